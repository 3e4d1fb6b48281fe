package qrcode

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/**
 * Draws QR codes with ZXing's encoder.
 */
object QrCodeUtil {

    /**
     * Encodes [content] as a black-on-white QR code of [sizePx] square pixels with a one-module
     * margin; null when it cannot be encoded.
     */
    fun createQrCode(content: String, sizePx: Int): Bitmap? {
        if (content.isEmpty() || sizePx <= 0) return null
        return try {
            val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1)
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, sizePx, sizePx, hints)
            val pixels = IntArray(sizePx * sizePx) { i ->
                if (matrix.get(i % sizePx, i / sizePx)) Color.BLACK else Color.WHITE
            }
            Bitmap.createBitmap(pixels, sizePx, sizePx, Bitmap.Config.ARGB_8888)
        } catch (e: Exception) {
            null
        }
    }
}
