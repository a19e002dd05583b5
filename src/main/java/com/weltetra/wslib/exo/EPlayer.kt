/*
 * Wraps one ExoPlayer bound to a PlayerView, which is built on first use and then driven through
 * ready, play, pause, seek, stop and release. A main-looper handler reports position and duration
 * once a second while a progress listener is set: play and seek restart that tick, and pause drops
 * it. When isLifecycle is set and the view's context is a LifecycleOwner, the host's pause, resume
 * and destroy pause, resume and release the player. Resume only restarts playback that play
 * started and that handPause did not stop.
 */
package com.weltetra.wslib.exo

import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.blankj.utilcode.util.StringUtils

class EPlayer(
    val view: PlayerView,
    val isLifecycle: Boolean = true
) : DefaultLifecycleObserver, Player.Listener {

    /**
     * Set by handPause and cleared by play; while it is set, resume does not restart playback, so
     * a user pause survives a host pause and resume.
     */
    private var handPause = false
    /**
     * Set by play and cleared by stop; resume only plays when it is true.
     */
    private var isPlay = false

    /**
     * The URI last given to ready, which ready compares against to skip reloading the same media;
     * release clears it so the next ready reloads.
     */
    private var videoUri: String? = null
    /**
     * Built on first access, which also attaches it to the view; it starts paused and loops the
     * whole playlist until repeatMode changes that.
     */
    val player by lazy {
        val player = ExoPlayer.Builder(view.context).build()
        view.player = player
        player.playWhenReady = false
        player.repeatMode = Player.REPEAT_MODE_ALL
        player
    }
    private val handler by lazy {
        object : Handler(Looper.getMainLooper()) {
            // Reports progress once a second while playing
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // Message 1 is the only tick, and it reschedules itself only while the player is
                // playing, a listener is set and the duration is known, so the chain ends when any
                // of these fails, until play or seek starts a new one.
                if (msg.what == 1) {
                    if (!player.isPlaying) return
                    if (null != progressListener) {
                        if (player.contentPosition >= 0 && player.duration > 0) {
                            progressListener?.invoke(player.contentPosition, player.duration)
                            sendEmptyMessageDelayed(1, 1000)
                        }
                    }
                }
            }
        }
    }
    var progressListener: ((position: Long, duration: Long) -> Unit)? = null

    /**
     * Observing is skipped when isLifecycle is false, leaving the holder of this object, such as
     * EPlayerManager, to forward lifecycle calls.
     */
    init {
        if (isLifecycle && view.context is LifecycleOwner) {
            (view.context as LifecycleOwner).lifecycle.addObserver(this)
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    fun addListener(listener: Player.Listener) {
        player.addListener(listener)
    }

    fun removeListener(listener: Player.Listener) {
        player.removeListener(listener)
    }

    fun repeatMode(repeatMode: Int) {
        player.repeatMode = repeatMode
    }

    fun ready(videoUri: String, isPlay: Boolean = true) {
        // The same URI is not reloaded: calling ready twice with one URI and isPlay true just
        // calls play on the item already prepared.
        if (StringUtils.equals(this.videoUri, videoUri)) {
            if (isPlay) play() else player.pause()
            return
        }
        Logs.i(this, "play:$isPlay ready:$videoUri")
        this.videoUri = videoUri
        // Before playing, the current item is paused and rewound and isPlay is cleared, which play
        // sets again; with isPlay false the old state is kept and setMediaItem simply replaces the
        // item.
        if (isPlay) stop()
        // 转换为MediaItem
        val mediaItem = MediaItem.fromUri(videoUri)
        // 设置MediaItem并准备播放
        player.setMediaItem(mediaItem)
        player.prepare()
        if (isPlay) play()
    }

    /**
     * Appends after any item set by ready and prepares again; with REPEAT_MODE_ALL the whole list
     * loops.
     */
    fun addMediaItems(urls: List<String>) {
        urls.forEach {
            // 转换为MediaItem
            player.addMediaItem(MediaItem.fromUri(it))
        }
        player.prepare()
    }

    fun play() {
        Logs.i(this, "play:$videoUri")
        // Guarded so that a second play on a running player only refreshes the flags and the tick.
        if (!player.isPlaying) player.play()
        handPause = false
        isPlay = true
        if (null != progressListener) {
            // Drops a running tick first, so playing again never starts a second chain.
            handler.removeCallbacksAndMessages(null)
            handler.sendEmptyMessageDelayed(1, 1000)
        }
    }

    /**
     * Unlike pause, this blocks resume until play is called again.
     */
    fun handPause() {
        handPause = true
        pause()
    }

    fun pause() {
        player.pause()
        if (null != progressListener)
            handler.removeCallbacksAndMessages(null)
    }

    /**
     * Restarts the tick so the next report comes one second after the seek.
     */
    fun seek(positionMs: Long) {
        player.seekTo(positionMs)
        if (null != progressListener) {
            handler.removeCallbacksAndMessages(null)
            handler.sendEmptyMessageDelayed(1, 1000)
        }
    }

    /**
     * Clearing isPlay means a later resume will not restart this player.
     */
    fun stop() {
        isPlay = false
        pause()
        player.seekTo(0)
    }

    /**
     * Stops playback, frees the ExoPlayer and forgets the URI; the lazy property keeps returning
     * the released ExoPlayer.
     */
    fun release() {
        stop()
        player.release()
        videoUri = null
        if (null != progressListener)
            handler.removeCallbacksAndMessages(null)
    }

    val isPlaying: Boolean
        get() = player.isPlaying

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        pause()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        resume()
    }

    /**
     * Example: after play, a host onPause and onResume play again; after play and then handPause,
     * the same onPause and onResume leave it paused.
     */
    fun resume() {
        if (!handPause && isPlay) play()
    }

    /**
     * Releases the player and stops observing the host, matching the registration made in init.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        release()
        if (isLifecycle && view.context is LifecycleOwner) {
            (view.context as LifecycleOwner).lifecycle.removeObserver(this)
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)
        Logs.w(this, "err:$error")
    }
}
