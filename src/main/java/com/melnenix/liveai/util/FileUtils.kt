package com.melnenix.liveai.util

import android.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * Writes downloaded and server-sent audio into local files.
 */
object FileUtils {

    private val client by lazy { OkHttpClient() }

    /**
     * Downloads [url] into [file], replacing it. Returns false, leaving no file behind, when the
     * download fails.
     */
    suspend fun saveFile(file: File, url: String): Boolean = withContext(Dispatchers.IO) {
        try {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body
                if (!response.isSuccessful || body == null) return@use false
                file.parentFile?.mkdirs()
                file.outputStream().use { body.byteStream().copyTo(it) }
                true
            }
        } catch (e: Exception) {
            file.delete()
            false
        }
    }

    /**
     * Writes the Base64 [data] the server sent, decoded, into [file]. Returns false when it cannot
     * be decoded or written.
     */
    fun writeFile(file: File, data: String): Boolean = try {
        file.parentFile?.mkdirs()
        file.writeBytes(Base64.decode(data, Base64.DEFAULT))
        true
    } catch (e: Exception) {
        file.delete()
        false
    }
}
