/*
 * Records microphone audio to AAC in an MPEG-4 container with a lazily built MediaRecorder,
 * reporting a companion code, elapsed seconds and a path to a listener. start prepares and starts
 * the recorder and, when given a maximum, runs a one-second timer that reports PROGRESS on the
 * main thread and END after the last tick. cancel, end and release dispose the timer, stop and
 * release the recorder and clear the field, so the next access builds a new one.
 */
package com.weltetra.wslib.player

import android.content.Context
import android.media.MediaRecorder
import android.os.Build

import com.weltetra.wslib.exo.Logs
import com.blankj.utilcode.util.PathUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import java.io.File
import java.util.concurrent.TimeUnit

/**
 * MediaRecorder 录制管理类
 */

class RecordUtils(val context: Context) {

    /**
     * Output file of the current recording, sent with START, PAUSE and END and returned by
     * release.
     */
    private var path = ""
    /**
     * Seconds counted by the timer; it only advances when start was given a maximum.
     */
    private var time = 0L
    private var disposable: Disposable? = null
    private var recorderListener: ((Int, data: Long?, path: String?) -> Unit)? = null

    /**
     * Every read of a null field builds and configures a new recorder, even inside release.
     * Source, format and encoder are set in the order MediaRecorder requires, before start sets
     * the file and prepares.
     */
    private var recorder: MediaRecorder? = null
        get() {
            if (field == null) {
                field =
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) MediaRecorder() else MediaRecorder(
                        context
                    )
                field!!.setOnErrorListener { mr, what, extra ->
                    recorderListener?.invoke(ERROR, 0, null)
                    Logs.w("RecordUtils", "what$what")
                }
                field?.setOnInfoListener(object : MediaRecorder.OnInfoListener {
                    override fun onInfo(mr: MediaRecorder?, what: Int, extra: Int) {
                        // Reaching either the max duration or the max file size stops and releases
                        // the recorder.
                        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                            cancel()
                        }
                        Logs.i("RecordUtils", "info what$what")
                    }
                })
                field?.setAudioSource(MediaRecorder.AudioSource.MIC)
                field?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                field?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            }
            return field
        }

    /**
     * max is in seconds; -1 means no limit and no timer. A setup failure reports ERROR instead of
     * START.
     */
    fun start(path: String? = null, max: Int = -1, recorderListener: (Int, data: Long?, path: String?) -> Unit) {
        this.recorderListener = recorderListener
        this.path = path ?: "${PathUtils.getInternalAppCachePath()}${File.separator}record_${System.currentTimeMillis()}.m4a"
        try {
            if (max != -1) {
                // Milliseconds, set before prepare: max = 60 gives 60000.
                recorder?.setMaxDuration(max * 1000) // 设置录音的时间
            }
            recorder?.setOutputFile(this.path)
            recorder?.prepare()
            recorder?.start()
            if (max != -1) {
                interval(max)
            }
            recorderListener(START,0,this.path)
        } catch (e: Exception) {
            e.printStackTrace()
            // Releasing and dropping the failed recorder makes the next start build a new one.
            recorder?.release()
            recorder = null
            recorderListener(ERROR, 0, null)
            Logs.w("RecordUtils", "start $e ${this.path}")
        }
    }

    private fun interval(take: Int) {
        time = 0 // 记录录音时长

        // max = 60 yields PROGRESS 1 to 60, then END; the Disposable kept in onSubscribe lets
        // release stop it, after which no END comes.
        Observable.interval(1, TimeUnit.SECONDS)
            .take(take.toLong())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {

                override fun onNext(value: Long) {
                    time += 1
                    recorderListener?.invoke(PROGRESS, time, null)
                }

                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }

                override fun onComplete() {
                    recorderListener?.invoke(END, time, null)
                }

                override fun onError(e: Throwable) {
                }
            })
    }

    /**
     * Reports PAUSE with the elapsed seconds and the file path.
     */
    fun cancel() {
        release()
        recorderListener?.invoke(PAUSE, time, path)
    }

    fun end() {
        cancel()
        // END follows the PAUSE from cancel; the second release finds no recorder, so it only
        // builds a fresh one and releases it again.
        recorderListener?.invoke(END, time, path)
        release()
    }

    /**
     * Disposes the timer first, so no PROGRESS or END follows, and clears the error listener
     * before stopping.
     */
    fun release(): String {
        try {
            Logs.w("RecordUtils", "cancel $path")
            disposable?.dispose()
            recorder?.setOnErrorListener(null)
            // Stop can throw when nothing was recorded; the recorder is still released in finally
            // and reset below.
            recorder?.stop()
        } catch (e: Exception) {
            e.printStackTrace()
            Logs.w("RecordUtils", "cancel $e")
        } finally {
            recorder?.release()
        }
        recorder = null
        return path
    }

    companion object {
        const val PROGRESS = 0
        const val END = 1
        const val PAUSE = 2
        const val START = 3
        const val ERROR = -1
    }
}
