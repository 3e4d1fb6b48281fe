/*
 * Groups stateless helpers that turn bitmaps into PNG data or saved images and resolve MediaStore
 * and content URIs to files or paths. Others create directories and non-clashing file names, and
 * check whether files exist. Only isExistingFile calls another method here, so the rest can be
 * used in any order. The one shared value is the download subpath constant. Failures are mostly
 * absorbed, so callers get null or an empty string instead of an exception. The exceptions are
 * copyUriToCacheFile, which declares IOException, and the non-null assertion on the query in
 * findMediaUriByName.
 */
package app.media

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.FileUtils
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.webkit.MimeTypeMap
import com.tencent.bugly.crashreport.CrashReport
import com.melnenix.liveai.util.ScreenshotUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import kotlin.random.Random

object ImageFileHelper {
    /**
     * Joined under the app's private files directory by getDownloadDir. The leading slash does not
     * escape that parent, because File(parent, child) resolves the child beneath it.
     */
    const val RECORD_DOWNLOAD_PATH = "/record/download/"


    fun encodeBitmapToBase64(bitmap: Bitmap): String? {
        val outputStream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 does not change the bytes; Base64.DEFAULT also
        // wraps the encoded output with line breaks.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        val byteArray = outputStream.toByteArray()
        return Base64.encodeToString(byteArray, Base64.DEFAULT)
    }

    /*
     * 将图片保存到Pictures目录
     */
    fun saveBitmapToPictures(bitmap: Bitmap, fileName: String): File? {
        // Writes into the shared public Pictures directory. An existing file with the same name is
        // overwritten, and any IOException during writing yields null.
        val picturesDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES
        )
        if (!picturesDir.exists()) {
            picturesDir.mkdirs()
        }
        val imageFile = File(picturesDir, "$fileName.png")
        return try {
            FileOutputStream(imageFile).use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                outputStream.flush()
            }
            imageFile
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    /*
     * 保存到MediaStore
     */
    fun saveBitmapToMediaStore(context: Context, bitmap: Bitmap, fileName: String): Uri? {
        // On Android 10 and later the row is placed under Pictures and marked pending. This keeps
        // it hidden from other apps until the bytes are written and the flag is cleared to 0
        // further down.
        val contentValues = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "$fileName.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }
        }
        val uri = context.contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            contentValues
        ) ?: return null
        return try {
            // A null stream throws here and is caught below, where the already inserted row is
            // deleted before returning null.
            val outputStream = context.contentResolver.openOutputStream(uri)!!
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            outputStream.close()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.clear()
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
                context.contentResolver.update(uri, contentValues, null, null)
            }
            uri
        } catch (e: Exception) {
            e.printStackTrace()
            // 发生错误时删除已创建的记录
            context.contentResolver.delete(uri, null, null)
            null
        }
    }

    /**
     * 截取View
     */
    fun captureView(view: View): Bitmap {
        return ScreenshotUtils.captureView(view)
    }

    /*
     * 读取文件内容为Base64编码
     */
    fun readFileAsBase64(file: File): String? {
        // The whole file is read with a single read call into a buffer sized by file.length(). On
        // IOException the result is an empty string rather than null.
        var base64: String? = null
        try {
            FileInputStream(file).use { inputStream ->
                val bytes = ByteArray(file.length().toInt())
                inputStream.read(bytes)
                base64 = Base64.encodeToString(bytes, Base64.DEFAULT)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return base64 ?: ""
    }

    /*
     * 根据文件名创建唯一的文件
     */
    fun createUniqueFile(name: String?, directory: File?): File? {
        // A name that already exists gets a counter before its extension: report.pdf becomes
        // report(1).pdf, then report(2).pdf, until a free name is found. Because the check is
        // dotIndex > 0, a leading-dot name like .nomedia is kept whole and gives .nomedia(1).
        if (name == null) return null
        var fileName = name
        var file = File(directory, fileName)
        if (file.exists()) {
            val dotIndex = fileName.lastIndexOf('.')
            var nameWithoutExtension = fileName
            var extension = ""
            if (dotIndex > 0) {
                nameWithoutExtension = fileName.substring(0, dotIndex)
                extension = fileName.substring(dotIndex)
            }
            var suffixNumber = 0
            while (file.exists()) {
                suffixNumber++
                fileName = nameWithoutExtension + "(" + suffixNumber + ")" + extension
                file = File(directory, fileName)
            }
        }
        return try {
            // createNewFile returns false if the chosen file appeared after the existence check,
            // and null is returned in that case.
            if (file.createNewFile()) {
                file
            } else {
                null
            }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 获取文档存储目录
     */
    fun getDocumentsDir(context: Context): File? {
        // The documents folder lives in the app cache directory, so the system may clear it; the
        // returned value is never null.
        val documentsDir = File(context.cacheDir, "documents")
        if (!documentsDir.exists()) {
            documentsDir.mkdirs()
        }
        return documentsDir
    }

    @SuppressLint("Range")
    fun getDisplayPathFromUri(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        val projection = arrayOf(
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
        )
        context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            cursor.moveToFirst()
            return try {
                cursor.getString(cursor.getColumnIndex(projection[0]))!!
            } catch (e: Exception) {
                return ""
            }
        }
        return ""
    }

    fun getImageSize(imagePath: String?): IntArray {
        // inJustDecodeBounds reads only the image header, so no pixels are allocated; if decoding
        // fails, both returned entries are -1.
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeFile(imagePath, options)
        return intArrayOf(
            options.outWidth,
            options.outHeight
        )
    }

    /**
     * 根据媒体名称查找媒体Uri
     */
    @SuppressLint("Range")
    fun findMediaUriByName(context: Context, path: String): Uri? {
        // Matches by file name only: /a/b/c.jpg is searched as DISPLAY_NAME c.jpg, and a path with
        // no slash is used whole since lastIndexOf gives -1. Only the first matching row's _ID
        // becomes a content URI, and null is returned when nothing matches.
        val mediaType = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver = context.contentResolver

        // 构造查询条件
        val imageName = path.substring(path.lastIndexOf("/") + 1)

        val selection =
            MediaStore.Images.Media.DISPLAY_NAME + "= ?"
        val selectionArgs = arrayOf(imageName)

        // 执行查询
        val cursor = contentResolver.query(mediaType, null, selection, selectionArgs, null)!!
        var uri: Uri? = null
        // 检查查询结果
        if (cursor.moveToFirst()) {
            val idColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID)
            val id = cursor.getLong(idColumnIndex)
            uri = ContentUris.withAppendedId(mediaType, id)
        }

        // 关闭游标
        cursor.close()
        return uri
    }

    /**
     * 根据文件路径获取文件名
     */
    fun getFileNameFromPath(filePath: String?): String? {
        // Keeps the text after the last slash, so dir/x.txt gives x.txt. A string without a slash
        // comes back unchanged, and null stays null.
        return filePath?.substring(filePath.lastIndexOf('/') + 1)
    }


    /**
     * 获取文件下载路径
     */
    fun getDownloadDir(context: Context): String {
        // File normalises the joined path, so the returned string ends in record/download with no
        // trailing slash.
        val fileDir = File(context.filesDir.absolutePath, RECORD_DOWNLOAD_PATH)
        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }
        return fileDir.path
    }

    /**
     * 判断文件是否存在
     */
    fun isExistingFile(file: File?): Boolean {
        if (null == file) {
            return false
        }
        return isExistingFilePath(file.path)
    }

    /**
     * Only a regular file counts, so a directory at the path returns false, as do null and empty
     * paths.
     */
    fun isExistingFilePath(path: String?): Boolean {
        if (path.isNullOrEmpty()) {
            return false
        }
        try {
            val file = File(path)
            return file.exists() && file.isFile
        } catch (e: Exception) {
            return false
        }
    }

    @Throws(IOException::class)
    fun copyUriToCacheFile(context: Context, sourceUri: Uri): File? {
        // File URIs are returned as the existing file without copying, and any scheme other than
        // file or content gives null. Content URIs are copied into the cache directory under a new
        // name: the current millis, a random number from 0 to 9998, a dot and the extension
        // MimeTypeMap gives for the MIME type.
        return if (sourceUri.scheme == ContentResolver.SCHEME_FILE) {
            File(requireNotNull(sourceUri.path))
        } else if (sourceUri.scheme == ContentResolver.SCHEME_CONTENT) {
            val contentResolver = context.contentResolver
            val fileName = "" + System.currentTimeMillis() +
                    Random.nextInt(0, 9999) + '.' + MimeTypeMap
                .getSingleton()
                .getExtensionFromMimeType(contentResolver.getType(sourceUri))
            val inputStream = contentResolver.openInputStream(sourceUri)
            inputStream.use {
                // android.os.FileUtils.copy needs Android 10, so on older versions, or when no
                // input stream is returned, the result is null; use still closes any stream that
                // was opened.
                if (inputStream != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val destinationFilename = context.cacheDir.absolutePath + "/" + fileName
                    val source = File(destinationFilename)
                    FileOutputStream(source).use { destination ->
                        FileUtils.copy(inputStream, destination)
                    }
                    source
                } else null
            }
        } else {
            null
        }
    }

    /**
     * Null or empty input gives null. Any exception from parsing is reported through CrashReport
     * and also gives null.
     */
    fun parseUri(url: String?): Uri? {
        try {
            if (url.isNullOrEmpty()) return null
            return Uri.parse(url)
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
            return null
        }
    }
}
