package audio

import android.media.MediaPlayer

/**
 * Plays one local audio file at a time with Android's MediaPlayer. Starting a file stops the one
 * playing; the callback tells whether the file played to its end (false when it could not be
 * played or was stopped first).
 */
class AudioPlayerManager private constructor() {

    private var player: MediaPlayer? = null
    private var callback: ((Boolean) -> Unit)? = null

    /**
     * Path of the file playing, or of the last one played: callers stop playback, then compare
     * it with the tapped clip to tell a stop from a switch.
     */
    var playingPath: String? = null
        private set

    @get:JvmName("isPlayingProperty") val isPlaying: Boolean
        get() = player != null

    fun isPlaying(): Boolean = isPlaying

    fun getCurrentPath(): String? = playingPath

    fun play(path: String, callback: (Boolean) -> Unit) {
        stop()
        this.callback = callback
        playingPath = path
        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        try {
            mediaPlayer.setDataSource(path)
            mediaPlayer.setOnCompletionListener { finish(true) }
            mediaPlayer.setOnErrorListener { _, _, _ ->
                finish(false)
                true
            }
            mediaPlayer.prepare()
            mediaPlayer.start()
        } catch (e: Exception) {
            finish(false)
        }
    }

    fun stop() {
        finish(false)
    }

    fun release() {
        stop()
    }

    private fun finish(completed: Boolean) {
        val mediaPlayer = player ?: return
        player = null
        try {
            if (mediaPlayer.isPlaying) mediaPlayer.stop()
        } catch (ignored: IllegalStateException) {
        }
        mediaPlayer.release()
        val cb = callback
        callback = null
        cb?.invoke(completed)
    }

    companion object {
        @get:JvmName("instanceProperty") val instance: AudioPlayerManager by lazy { AudioPlayerManager() }

        fun getInstance(): AudioPlayerManager = instance
    }
}
