/*
 * Sets up the main screen as three tab fragments stacked in one container, with a bottom
 * MenuLayout choosing which is visible. Each tab is created once into a fixed array and added
 * hidden. The menu listener hides every tab before showing the selected index, so one tab is
 * visible after each selection. Back presses use a double-press check that sends the task to the
 * background instead of finishing the activity.
 */
package com.melnomex.manjusc.ui

import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import com.weltetra.wslib.Bus
import com.weltetra.wslib.Router
import com.weltetra.wslib.ui.BaseActivity
import com.weltetra.wslib.widget.MenuLayout
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.melnomex.manjusc.R
import com.melnomex.manjusc.ads.Constants
import com.melnomex.manjusc.ads.NoteZsUtils
import com.melnomex.manjusc.bean.WorkEvent
import com.melnomex.manjusc.databinding.ActivityMainBinding
import com.melnomex.manjusc.ui.frag.HomeFrag
import com.melnomex.manjusc.ui.frag.MineFrag
import com.melnomex.manjusc.ui.frag.WorkFrag

@Router(event = "router_main", path = "")
class MainActivity : BaseActivity<ActivityMainBinding>() {
    /**
     * Slot order must match the menu indices (0 home, 1 work, 2 mine), because menuSelect indexes
     * this array directly.
     */
    private val frags: Array<Fragment?> = arrayOfNulls(3)
    /**
     * Time in ms of the last back press that showed the toast; starting at 0 sends the first press
     * into the toast branch.
     */
    private var lastTime: Long = 0

    override fun initView() {
        super.initView()

        NoteZsUtils.enterMainViewActive(this) // 用户激活
        if (!NoteZsUtils.isWhiteList() && "Y" == NoteZsUtils.appConfigMap["cpMain"]) {
            // 插屏广告
            NoteZsUtils.loadingInterstitialAd(this, "首页")
        }

        for (i in 0..2) {
            if (frags[i] == null) {
                when (i) {
                    0 -> frags[i] = HomeFrag()
                    1 -> frags[i] = WorkFrag()
                    else -> frags[i] = MineFrag()
                }
                // Added hidden (isHide true), so no tab shows until one is selected.
                FragmentUtils.add(supportFragmentManager, frags[i]!!, R.id.content, true)
            }
        }
        viewBind.menu.menuListener = object : MenuLayout.MenuListener {
            override fun menuSelect(menuLayout: MenuLayout, menu: MenuLayout.Menu, index: Int) {
                for (frag in frags) {
                    if (frag != null) FragmentUtils.hide(frag)
                }
                FragmentUtils.show(frags[index]!!)
                when (index) {
                    1 -> {
                        // Selecting the work tab posts WorkEvent(0) on the bus on every selection.
                        Bus.post(WorkEvent(0))
                    }
                }

                if (!NoteZsUtils.isWhiteList() && "Y" == NoteZsUtils.appConfigMap["cpTab"]) {
                    // 插屏广告
                    NoteZsUtils.loadingInterstitialAd(this@MainActivity)
                }
            }

            override fun menuClick(menuLayout: MenuLayout, menu: MenuLayout.Menu, index: Int) {
            }
        }
        // Marks the first menu item selected and shows the home tab explicitly.
        viewBind.menu.selChange(0)
        FragmentUtils.show(frags[0]!!)
    }

    override fun initData() {
        super.initData()
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // A toast at 5000 followed by a press at 5600 gives 600 < 1000 and backgrounds
                    // the task; a press at 6200 gives 1200, shows the toast again and resets
                    // lastTime.
                    if (TimeUtils.getNowMills() - lastTime < 1000) {
                        moveTaskToBack(true)
                    } else {
                        ToastUtils.showShort("再按一次退出！")
                        lastTime = TimeUtils.getNowMills()
                    }
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // 防录屏
        if (Constants.isScreenRecording()) window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
    }

    override fun statusBarLightMode(): Boolean {
        return false
    }
}
