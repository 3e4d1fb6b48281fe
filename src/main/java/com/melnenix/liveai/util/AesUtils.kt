package com.melnenix.liveai.util

import android.util.Base64
import java.io.IOException
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * AES for encrypted response bodies: AES/ECB/PKCS5Padding over Base64 text.
 */
object AesUtils {

    /** Decrypts the Base64 [data] with the 16-byte [key]; an undecryptable body is an IOException. */
    @Throws(IOException::class)
    fun decrypt(data: String, key: String): String = try {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"))
        String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), Charsets.UTF_8)
    } catch (e: Exception) {
        throw IOException("Cannot decrypt the response", e)
    }
}
