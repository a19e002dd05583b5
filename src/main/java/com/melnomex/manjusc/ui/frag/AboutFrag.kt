/*
 * Shows the app name, the version prefixed with "V ", and a hidden tap counter on the icon that
 * reveals the device id.
 */
package com.melnomex.manjusc.ui.frag

import android.widget.Toast
import com.weltetra.wslib.Router
import com.weltetra.wslib.ui.BaseFragment
import com.blankj.utilcode.util.AppUtils
import com.melnomex.manjusc.ads.Constants
import com.melnomex.manjusc.databinding.FragAboutBinding
import com.zszmsdk.ZszmPropertiesUtils
import okhttp3.internal.platform.PlatformRegistry

@Router(event = "关于我们",path = "")
class AboutFrag : BaseFragment<FragAboutBinding>() {

    override fun initView() {
        super.initView()
        viewBind.name.setText(AppUtils.getAppName())
        viewBind.version.setText("V " + AppUtils.getAppVersionName())
        viewBind.icon.setOnClickListener {
            // The counter lives in Constants, not in the fragment; when an increment makes it 6,
            // it resets to 0 and the device id is shown in a long toast.
            Constants.number++
            if (Constants.number == 6) {
                Constants.number = 0
                Toast.makeText(requireActivity(),ZszmPropertiesUtils.getDeviceId(PlatformRegistry.applicationContext).toString(),Toast.LENGTH_LONG).show()
            }
        }
    }
}
