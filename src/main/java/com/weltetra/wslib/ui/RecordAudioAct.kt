package com.weltetra.wslib.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.hjq.permissions.permission.PermissionLists
import com.weltetra.wslib.PermissionTools
import com.weltetra.wslib.R
import com.weltetra.wslib.databinding.WsActivityRecordAudioBinding
import com.weltetra.wslib.minSecSpan
import com.weltetra.wslib.player.RecordUtils
import java.io.File

/**
 * Records audio for the picture selector: the button starts recording (asking for the
 * microphone first) and stops it; the recording then goes back to the caller as the result's
 * data Uri (also under MediaStore.EXTRA_OUTPUT). Recording stops by itself after
 * [MAX_SECONDS]. Leaving without stopping cancels and deletes the recording.
 */
class RecordAudioAct : BaseActivity<WsActivityRecordAudioBinding>() {
    private val recorder by lazy { RecordUtils(this) }
    private var recording = false

    override fun initView() {
        super.initView()
        viewBind.wsRecordButton.setOnClickListener {
            if (recording) {
                stop()
            } else {
                PermissionTools.get(this)
                    .permission(PermissionLists.getRecordAudioPermission())
                    .request { _, deniedList ->
                        if (deniedList.isEmpty()) {
                            start()
                        } else {
                            viewBind.wsRecordTip.setText(R.string.ws_record_denied)
                        }
                    }
            }
        }
    }

    private fun start() {
        viewBind.wsRecordTip.text = ""
        viewBind.wsRecordTime.text = 0L.minSecSpan()
        recorder.start(null, MAX_SECONDS) { state, data, _ ->
            when (state) {
                RecordUtils.START -> showRecording(true)
                RecordUtils.PROGRESS -> viewBind.wsRecordTime.text = (data ?: 0L).minSecSpan()
                // The time limit was reached (END from the timer, PAUSE from the recorder).
                RecordUtils.END, RecordUtils.PAUSE -> stop()
                RecordUtils.ERROR -> {
                    showRecording(false)
                    viewBind.wsRecordTip.setText(R.string.ws_record_failed)
                }
            }
        }
    }

    private fun stop() {
        if (!recording) {
            return
        }
        showRecording(false)
        val file = File(recorder.release())
        if (!file.isFile || file.length() == 0L) {
            viewBind.wsRecordTip.setText(R.string.ws_record_failed)
            return
        }
        val uri = Uri.fromFile(file)
        setResult(Activity.RESULT_OK, Intent().setData(uri).putExtra(MediaStore.EXTRA_OUTPUT, uri))
        finish()
    }

    private fun showRecording(on: Boolean) {
        recording = on
        viewBind.wsRecordButton.isSelected = on
        viewBind.wsRecordButton.setText(if (on) R.string.ws_record_stop else R.string.ws_record_start)
    }

    override fun onDestroy() {
        if (recording) {
            recording = false
            File(recorder.release()).delete()
        }
        super.onDestroy()
    }

    companion object {
        const val MAX_SECONDS = 300
    }
}
