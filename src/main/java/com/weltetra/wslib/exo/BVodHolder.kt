package com.weltetra.wslib.exo

import android.view.View
import android.view.WindowManager
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils

/**
 * Holds one EPlayer per list item. The player never observes a lifecycle itself, so whoever owns
 * the list must pause and release it.
 */
abstract class BVodHolder(view: View) : RecyclerView.ViewHolder(view), Player.Listener {

    protected var isInit = false
    lateinit var player: EPlayer
    abstract fun playerView(): PlayerView

    private var _isLoading = false

    /**
     * Safe to call on every bind. The player is created only once per holder.
     */
    fun initView() {
        if (isInit) return
        // Passing false for isLifecycle keeps the player from tying itself to the activity
        // lifecycle.
        player = EPlayer(playerView(), false).apply {
            progressListener = { position, duration ->
            }
            addListener(this@BVodHolder)
        }
        isInit = true
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        Logs.i(this, "playbackState:$playbackState")
    }

    override fun onRenderedFirstFrame() {
        super.onRenderedFirstFrame()
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {
        super.onIsLoadingChanged(isLoading)
        _isLoading = isLoading
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
        // A stall while loading flips isPlaying off though play is still wanted. Skipping only
        // that change keeps the screen-on flag from being cleared mid-load, while a start or a
        // pause during the usual loading ahead still sets or clears it.
        if (_isLoading && !isPlaying && player.player.playWhenReady) return
        if (isPlaying) {
            // The flag is set on the top activity's window, not the one hosting this view.
            ActivityUtils.getTopActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            ActivityUtils.getTopActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        super.onPlayWhenReadyChanged(playWhenReady, reason)
        // A pause during a stall leaves isPlaying false, so onIsPlayingChanged is not called and
        // the flag is cleared here.
        if (!playWhenReady) {
            ActivityUtils.getTopActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)
        Logs.w(this, "err:$error")
    }

}
