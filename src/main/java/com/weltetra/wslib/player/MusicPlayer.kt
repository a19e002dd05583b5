/*
 * Plays audio from a path string or an AssetFileDescriptor through one lazily created MediaPlayer,
 * and reports progress to a listener as (state, position, duration). The companion keeps one
 * shared instance and forwards play, path and release to it. play resets the player, sets the
 * source and calls prepareAsync; the prepared callback starts playback and begins a
 * once-per-second progress tick on the main thread, which pause and resume stop and restart.
 * Completion without looping, errors and release drop the player, url and listener, so the next
 * play builds a new MediaPlayer.
 */
package com.weltetra.wslib.player

import android.content.res.AssetFileDescriptor
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.weltetra.wslib.exo.Logs
import java.io.File

/**
 * @Description: 音乐播放器
 */
class MusicPlayer {
    companion object {
        private val musicPlayer by lazy { MusicPlayer() }
        /**
         * State codes passed as the first listener argument; outside the progress tick the other
         * two arguments are fixed values, 0 and 1, or 1 and 1 on normal completion.
         */
        const val Prepared = 0  //准备播放
        const val END = 1       //停止
        const val PLAYING = 2   //播放中

        const val ERROR = -1

        fun play(
            url: Any?,
            isLoop: Boolean? = false,
            playerListener: ((Int, Long, Long) -> Unit)? = null
        ) {
            musicPlayer.play(url, isLoop, playerListener)
        }

        fun path(path: String, playerListener: ((Int, Long, Long) -> Unit)? = null) {
            musicPlayer.path(path, playerListener)
        }

        fun release() {
            musicPlayer.release()
        }

        /**
         * Prepares a separate MediaPlayer synchronously, blocking the caller, just to read the
         * duration in milliseconds; any failure releases it and returns 0.
         */
        fun audioDuration(path: String): Int {
            val mediaPlayer: MediaPlayer = MediaPlayer()
            try {
                mediaPlayer.setDataSource(path)
                mediaPlayer.prepare()
                val duration: Int = mediaPlayer.duration
                mediaPlayer.release()
                return duration
            } catch (e: Exception) {
                mediaPlayer.release()
            }
            return 0
        }
    }

    var player: MediaPlayer? = null
    var playUrl: Any? = null
    var isPause: Boolean = false
    private var playerListener: ((Int, Long, Long) -> Unit)? = null

    /**
     * Builds the player on first use and attaches error and prepared callbacks that read and clear
     * this instance's shared state.
     */
    private fun player(): MediaPlayer {
        if (player == null) {
            player = MediaPlayer()
            player?.setAudioStreamType(AudioManager.STREAM_MUSIC)

            player?.setOnErrorListener { _, _, _ ->
                player?.release()
                player = null
                isPause = false
                playerListener?.invoke(ERROR, 0L, 1L)
                playerListener = null
                handler.removeCallbacksAndMessages(null)
                false
            }

            // Playback starts only here, after asynchronous preparation; Prepared is reported a
            // second time, since play reports it before prepareAsync.
            player?.setOnPreparedListener {
                player?.start()
                playerListener?.invoke(Prepared, 0L, 1L)
                handler.sendEmptyMessageDelayed(PLAYING, 1000)
            }
        }
        return player!!
    }

    /**
     * Each PLAYING message reports position and duration, then reposts itself only while playing,
     * so the tick ends on its own after a stop or pause. For example, 2500 ms into a 10000 ms
     * track the listener gets (2, 2500, 10000).
     */
    private val handler: Handler by lazy {
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == PLAYING) {
                    playerListener?.invoke(PLAYING, player?.currentPosition?.toLong() ?: 0L, player?.duration?.toLong() ?: 1L)
                    if (player?.isPlaying == true) {
                        sendEmptyMessageDelayed(PLAYING, 1000)
                    }
                }
            }
        }
    }

    fun play(url: Any?, isLoop: Boolean? = false, playerListener: ((Int, Long, Long) -> Unit)? = null) {
        try {
            Logs.i("MusicPlayer", "play $url")
            // Playing the url that is already playing acts as a toggle: it stops and reports END
            // but keeps the player and listener.
            if (playUrl != null && playUrl == url && player?.isPlaying == true) {
                //同一个地址，停止播放
                playerListener?.invoke(END, 0L, 1L)
                player?.stop()
                playUrl = null
                return
            }
            // Any other playing track is stopped, and its old listener hears END before it is
            // replaced.
            if (player?.isPlaying == true) {
                player?.stop()
                this.playerListener?.invoke(END, 0L, 1L)
            }
            // Returns an existing player to the idle state so setDataSource is allowed again.
            player?.reset()
            this.playerListener = playerListener
            if (url == null) {
                playerListener?.invoke(ERROR, 0L, 1L)
                return
            }
            playUrl = url
            if (url is String) {
                player().setDataSource(url)
            } else if (url is AssetFileDescriptor) {
                player().setDataSource(url.fileDescriptor, url.startOffset, url.length)
            }
            playerListener?.invoke(Prepared, 0L, 1L)
            player().prepareAsync()
            // Looping restarts the same player; otherwise everything is cleared and END is
            // reported with position 1 of 1.
            player().setOnCompletionListener {
                if (isLoop == true) {
                    it.start()
                } else {
                    player?.release()
                    player = null
                    playUrl = null
                    this.playerListener?.invoke(END, 1L, 1L)
                    this.playerListener = null
                }
            }
        } catch (e: Exception) {
            // Errors from setting the source or preparing drop the player and report ERROR to the
            // new listener.
            Logs.w("MusicPlayer", "error $e")
            player?.release()
            player = null
            playerListener?.invoke(ERROR, 0L, 1L)
            this.playerListener = null
        }
    }

    fun seek(msec: Int) {
        player?.seekTo(msec)
    }

    fun path(path: String, playerListener: ((Int, Long, Long) -> Unit)? = null) {
        val file = File(path)
        // Checks that the file exists before any player state is touched.
        if (!file.exists()) {
            playerListener?.invoke(ERROR, 0L, 1L)
            this.playerListener = null
            return
        }
        play(path, false, playerListener)
    }

    fun playing(): Boolean {
        return player?.isPlaying == true
    }

    fun pause() {
        player?.pause()
        isPause = true
        // Removing pending messages stops the progress tick; resume schedules it again after one
        // second.
        handler.removeCallbacksAndMessages(null)
    }

    fun resume() {
        player?.start()
        isPause = false
        handler.sendEmptyMessageDelayed(PLAYING, 1000)
    }

    fun release() {
        Logs.i(this, "release$player")
        isPause = false
        // The current listener hears END before it is cleared.
        playerListener?.invoke(END, 0L, 1L)
        player?.stop()
        player?.release()
        player = null
        playUrl = null
        playerListener = null
    }

}
