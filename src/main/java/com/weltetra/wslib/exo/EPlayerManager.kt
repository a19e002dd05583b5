/*
 * Keeps EPlayer instances keyed by list position and treats the one at the selected index as the
 * current player. Host pause and resume reach only that player, while host destroy releases every
 * stored one. ready prepares an item without playing it, except at the position chosen by
 * firstAutoPlay, which starts at once. play(index) pauses the current player before switching the
 * selection and playing the new one.
 */
package com.weltetra.wslib.exo

import androidx.collection.ArrayMap
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.ui.PlayerView

class EPlayerManager(val owner: LifecycleOwner) : DefaultLifecycleObserver {

    /**
     * Keys are positions, so putting or readying a position again replaces its entry.
     */
    private val _wrappers by lazy {
        ArrayMap<Int, EPlayer>()
    }
    /**
     * Stays -1 until index or play(index) selects a position, so player() returns null unless an
     * entry was stored under -1.
     */
    private var _index = -1
    /**
     * -1 turns autoplay off; readying the position equal to this value starts that player.
     */
    private var firstNum = -1

    init {
        owner.lifecycle.addObserver(this)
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


    fun player(): EPlayer? = getPlayer(_index)

    fun index(index: Int) {
        _index = index
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        player()?.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        player()?.onResume(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        release()
        owner.lifecycle.removeObserver(this)
    }

    fun show(isShow: Boolean) {
        if (isShow) player()?.resume() else player()?.pause()
    }

    fun putPlayer(index: Int, player: EPlayer) {
        _wrappers[index] = player
    }

    fun getPlayer(index: Int): EPlayer? {
        return if (_wrappers.containsKey(index)) {
            _wrappers[index]
        } else null
    }

    fun firstAutoPlay(playNum: Int) {
        this.firstNum = playNum
    }

    fun ready(index: Int, videoUri: String, view: PlayerView) {
        // Reuses the EPlayer kept in the view's tag, so a recycled view keeps one ExoPlayer; a new
        // one gets isLifecycle false because this manager forwards lifecycle calls.
        val wrapper = view.tag as EPlayer? ?: EPlayer(view, false)
        if (view.tag == null) view.tag = wrapper
        wrapper.ready(videoUri, false)
        _wrappers[index] = wrapper
        if (firstNum >= 0 && index == firstNum) {
            wrapper.play()
        }
    }

    fun ready(index: Int, videoUri: String, player: EPlayer) {
        player.ready(videoUri, false)
        _wrappers[index] = player
        if (firstNum >= 0 && index == firstNum) {
            player.play()
        }
    }

    /**
     * Example: with position 2 playing, play(5) pauses 2, selects 5 and plays it; if 5 has no
     * entry, nothing plays.
     */
    fun play(index: Int) {
        pause()
        _index = index
        play()
    }

    fun play() {
        Logs.i(this, "$_index play")
        player()?.play()
    }

    fun pause() {
        Logs.i(this, "$_index pause")
        player()?.pause()
    }

    fun handPause() {
        player()?.handPause()
    }

    /**
     * Releases each stored player, whether or not it is the current one.
     */
    fun release() {
        _wrappers.forEach {
            it.value.release()
        }
    }

}
