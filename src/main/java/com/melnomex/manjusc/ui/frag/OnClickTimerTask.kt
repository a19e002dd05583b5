/*
 * Timer task that passes to SystemUtils.runOnMainThread a block that dismisses the loading dialog
 * and always reports the app as current; no version check is made.
 */
package com.melnomex.manjusc.ui.frag

import com.weltetra.wslib.toast
import com.melnomex.manjusc.utils.SystemUtils
import com.zszmsdk.commonView.ZszmLoadingDialog
import java.util.TimerTask

//更新的点击事件的行为
class OnClickTimerTask(var dialog: ZszmLoadingDialog) : TimerTask() {
    override fun run() {
        SystemUtils.runOnMainThread({
            dialog.dismiss()
            "当前为最新版本~".toast()
        })
    }
}
