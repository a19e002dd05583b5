/*
 * Personal center screen that shows the total cache size and the app version, and routes taps on
 * its rows through the @OnClick handler. The rows clear the cache, run a timed update check, open
 * web pages, or open MineAct pages. The cache figure is the sum of the internal and external cache
 * directories and is measured again after each clearing. The update row shares one Timer, which
 * onDestroy cancels.
 */
package com.melnomex.manjusc.ui.frag

import android.content.Intent
import android.view.View
import com.weltetra.wslib.OnClick
import com.weltetra.wslib.Router
import com.weltetra.wslib.ui.BaseFragment
import com.weltetra.wslib.ui.popup.Alert
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileUtils
import com.melnomex.manjusc.R
import com.melnomex.manjusc.databinding.FragMineBinding
import com.melnomex.manjusc.ui.MineAct
import com.melnomex.manjusc.ui.activity.WebActivity
import com.zszmsdk.commonView.ZszmLoadingDialog
import java.util.Timer

@Router(event = "个人中心",path = "")
class MineFrag : BaseFragment<FragMineBinding>() {
    // One timer thread serves every tap on the update row; it is stopped with the fragment.
    private val timer = Timer()

    override fun initView() {
        super.initView()
        viewBind.cache.subTitle(
            ConvertUtils.byte2FitMemorySize(
                    FileUtils.getLength(mContext.cacheDir)+
                    FileUtils.getLength(mContext.externalCacheDir)))
        viewBind.update.subTitle( "V" + AppUtils.getAppVersionName())
    }

    @OnClick
    private fun onClick(v: View) {
        when (v.id) {
            R.id.cache -> {
                // Size is measured before and after deletion, and the alert reports the
                // difference: 5 MB before and 1 MB left afterwards shows 4 MB cleared.
                val lenth = FileUtils.getLength(mContext.cacheDir) + FileUtils.getLength(mContext.externalCacheDir)
                FileUtils.delete(mContext.cacheDir)
                FileUtils.delete(mContext.externalCacheDir)
                val lenth2 = FileUtils.getLength(mContext.cacheDir) + FileUtils.getLength(mContext.externalCacheDir)
                Alert.show(mContext, null, "已清理${ConvertUtils.byte2FitMemorySize(lenth - lenth2)}",
                    null, { popup, vb ->
                        vb.cancel.visibility = View.GONE
                        // The alert hides its title and cancel views, and its final callback is
                        // empty.
                        vb.title.visibility = View.GONE }, {})
                viewBind.cache.subTitle(
                    ConvertUtils.byte2FitMemorySize(
                        FileUtils.getLength(mContext.cacheDir) + FileUtils.getLength(mContext.externalCacheDir)
                    )
                )
            }

            R.id.update -> {
                var dialog = ZszmLoadingDialog(requireActivity())
                dialog.show()
                // The loading dialog stays up for 2000 ms until OnClickTimerTask dismisses it;
                // when onDestroy cancels the timer, any task still pending is dropped.
                timer.schedule(OnClickTimerTask(dialog),2000)
            }

            // Both web rows open WebActivity and differ only in the TitleWeb extra.
            R.id.user -> startActivity(Intent(requireActivity(),WebActivity::class.java).putExtra("TitleWeb","customerService"))
            R.id.privacy -> startActivity(Intent(requireActivity(),WebActivity::class.java).putExtra("TitleWeb","privacyService"))
            R.id.about -> MineAct.start(MineAct.ABOUT)
            R.id.opinion ->MineAct.start(MineAct.OPINION)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }

    /**
     * Lists exactly the ids that the when branches in onClick handle.
     */
    override fun clickIds(): IntArray {
        return intArrayOf(R.id.opinion, R.id.about,R.id.cache,R.id.update,R.id.user,R.id.privacy)
    }
}
