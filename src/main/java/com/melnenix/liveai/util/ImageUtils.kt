/*
 * Reads the EXIF orientation of local image files and uses it to produce upright images and their
 * display size. rotateImageFile decodes a file, turns it with rotateBitmap and writes a PNG copy
 * through saveBitmapToFile into a unique file in the current activity's documents directory,
 * returning the new path or the original one. getSampledSize reports raw bounds for upright images
 * and otherwise decodes a downsampled, rotated bitmap and measures it. rotateBitmap recycles its
 * input whenever it returns a different bitmap, so callers must keep only the returned one.
 */
package com.melnenix.liveai.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import app.media.ImageFileHelper
import manager.ActivityStack
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ImageUtils {

    //本地图片的旋转方向
    fun getExifRotation(fileName: String?): Int {
        // Maps the orientation tag to 0, 90, 180 or 270; flipped, transposed or missing
        // orientations and any IOException give 0. fileName must not be null: the !! throws a
        // NullPointerException that this catch does not handle.
        try {
            val exif = ExifInterface(fileName!!)
            val rotation: Int = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
            var degrees = 0
            if (rotation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90
            } else if (rotation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180
            } else if (rotation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270
            }
            return degrees
        } catch (e: IOException) {
            e.printStackTrace()
            return 0
        }
    }

    //读取图片方向，并且旋转图片，如果不需要旋转则直接返回原路径
    fun rotateImageFile(imagePath: String?): String? {
        var imagePath = imagePath
        try {
            val bitmap = BitmapFactory.decodeFile(imagePath, null)
            val degree = getExifRotation(imagePath)
            // Only rotated images are rewritten, e.g. a ROTATE_90 photo is turned 90 degrees and
            // saved as PNG under its own file name, made unique in the documents directory.
            if (degree != 0) {
                //旋转图片
                val bitmap2 = rotateBitmap(bitmap, degree)
                val fileName = ImageFileHelper.getFileNameFromPath(imagePath)
                var outFile = ImageFileHelper.createUniqueFile(
                    fileName ?: "", ImageFileHelper.getDocumentsDir(
                        ActivityStack.getInstance().currentActivity()
                    )
                )

                // With no output file the caller gets the original, unrotated path.
                if (outFile == null) {
                    return imagePath
                }
                saveBitmapToFile(outFile, bitmap2)
                // rotateBitmap has already recycled the decoded bitmap if it made a new one, so
                // only the rotated copy is left to free here.
                bitmap2.recycle()
                // saveBitmapToFile deletes the file on any write failure, so its existence is the
                // success test.
                if (outFile.exists()) {
                    imagePath = outFile.absolutePath
                }
            }
        } catch (e: Exception) {
        }
        // Any exception caught above leaves imagePath at its last value, which is the original
        // path unless the rotated copy was written.
        return imagePath
    }

    /**
     * Returns [width, height]; both stay 0 if decoding throws.
     */
    fun getSampledSize(path: String?): IntArray {
        val size = IntArray(2)
        try {
            //判断是不是需要旋转显示
            val opts = BitmapFactory.Options()
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
            opts.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, opts)
            val photoWidth = opts.outWidth
            val photoHeight = opts.outHeight
            val rotation = getExifRotation(path)
            if (rotation == 0) {
                //如果不需要旋转显示，则直接显示即可
                size[0] = photoWidth
                size[1] = photoHeight
            } else {
                var maxWidth = 480f
                var maxHeight = 800f

                // For 90 and 270 degrees the limits swap, because the stored width becomes the
                // displayed height.
                if (rotation == 90 || rotation == 270) {

                    //发生旋转
                    maxWidth = 800f
                    maxHeight = 480f
                }

                //计算旋转后的宽高,先缩放最大的宽高
                var scaleFactor = 1;
                // Example: a 4000x3000 photo at 90 degrees is landscape and wider than 800, so
                // scaleFactor = (4000 / 800).toInt() = 5.
                if (photoWidth > photoHeight && photoWidth > maxWidth) {
                    scaleFactor = (photoWidth / maxWidth).toInt()
                } else if (photoWidth < photoHeight && photoHeight > maxHeight) {
                    scaleFactor = (photoHeight / maxHeight).toInt()
                }
                // Square images match neither branch and keep 1; the clamp keeps inSampleSize at
                // least 1.
                if (scaleFactor <= 0) {
                    scaleFactor = 1
                }
                val decodeOpts = BitmapFactory.Options()
                decodeOpts.inSampleSize = scaleFactor
                decodeOpts.inDither = true
                // 设置输出图片格式
                decodeOpts.inPreferredConfig = Bitmap.Config.ARGB_8888
                //最终大小
                var bitmap = BitmapFactory.decodeFile(path, decodeOpts)
                //旋转纠正
                bitmap = rotateBitmap(bitmap, rotation)
                // The size is read from the rotated bitmap, so it reflects the sample size the
                // decoder actually used and the swapped axes.
                size[0] = bitmap.width
                size[1] = bitmap.height
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }

    //图片旋转
    fun rotateBitmap(bm: Bitmap, degree: Int): Bitmap {
        // Rotates with a filtered matrix copy; on OutOfMemoryError the input comes back unchanged.
        // The reference check keeps bm alive when createBitmap returns the same instance.
        val m = Matrix()
        m.postRotate(degree.toFloat())
        var rotateBitmap: Bitmap? = null
        try {
            rotateBitmap = Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, m, true)
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }
        if (rotateBitmap == null) {
            return bm
        }
        if (bm != rotateBitmap) {
            bm.recycle()
        }
        return rotateBitmap
    }


    //保存图片
    fun saveBitmapToFile(outFile: File, bitmap: Bitmap): File {
        var outFile = outFile
        // Only the parent directories are created; the file itself is created below.
        if (!outFile.exists() || outFile.isDirectory) {
            outFile.parentFile?.mkdirs()
        }
        // Marks a compress or IO failure so the partial file is deleted in finally.
        var isHasError = false
        var outputStream: FileOutputStream? = null
        try {
            outFile.createNewFile()
            outputStream = FileOutputStream(outFile)
            // PNG is lossless, so the quality value 100 has no effect on the output.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                isHasError = true
            }
            outputStream.flush()
        } catch (e: IOException) {
            isHasError = true
        } finally {
            if (isHasError) {
                outFile.delete()
            }
            try {
                outputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()

                // A failed close also counts as a failed write and removes the file.
                outFile.delete()
            }
        }

        // The same File is returned whether or not writing succeeded; callers check exists().
        return outFile
    }
}
