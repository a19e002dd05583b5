/*
 * Feedback form that checks the content and contact fields, then sends both, with the device code,
 * as one text string through CustomerWebService. A loading dialog created in initView is shown
 * before sending and dismissed in either callback. Success closes the host activity, while failure
 * leaves the form open for another try.
 */
package com.melnomex.manjusc.ui.frag

import com.weltetra.wslib.Router
import com.weltetra.wslib.OnClick
import com.weltetra.wslib.ui.BaseFragment
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.melnomex.manjusc.R
import com.melnomex.manjusc.databinding.FragOpinionBinding
import com.zszmsdk.ZszmSdk
import com.zszmsdk.ZszmSdkListener
import com.zszmsdk.commonView.ZszmLoadingDialog
import com.zszmsdk.webservice.CustomerWebService
import android.view.Gravity
import android.view.View

/**
 * 意见反馈
 */
@Router(event = "意见反馈",path = "")
class OpinionFrag : BaseFragment<FragOpinionBinding>() {
    var loadingDialog : ZszmLoadingDialog? = null
    override fun initView() {
        super.initView()
        loadingDialog = ZszmLoadingDialog(requireActivity())
    }
    /**
     * @OnClick注解表示这是一个点击事件处理方法
     * @param v 被点击的视图
     */
    @OnClick
    private fun onClick(v: View) {
        val phone = viewBind.phone.text.toString()
        val input  = viewBind.input.text.toString()
        //检查输入的内容是否为空，输入验证。
        if (viewBind.input.text.isNullOrEmpty()){
            ToastUtils.showShort("请输入反馈内容~")
        } else if (viewBind.phone.text.isNullOrEmpty()){
            ToastUtils.showShort("请输入联系方式~")
        }else{
            KeyboardUtils.hideSoftInput(activity) //隐藏软键盘
            loadingDialog?.show()
            commit(phone, input)
        }
    }
    fun commit(connectMobile: String, connectContent: String ) {
        // Everything is packed into one string with an empty first argument: phone 123 and content
        // slow give "vip:否, 联系方式:123, 反馈内容:slow, 设备号:" followed by the device code and a trailing
        // space.
        CustomerWebService.customerAdvisePush("", "vip:否, " +
                "联系方式:$connectMobile" + ", 反馈内容:$connectContent" + ", 设备号:" + ZszmSdk.getInstance()
            .getAppProfile().dDeviceCode +" ", object :
            ZszmSdkListener<Boolean?> {
            override fun onSuccess(result: Boolean?) {
                // initView has already set loadingDialog, because a click needs the view to exist.
                if (loadingDialog!!.isShowing) {
                    loadingDialog?.dismiss()
                }
                ToastUtils.make().setMode("dark").setGravity(Gravity.CENTER, 0, 0)
                    .show("反馈信息提交成功")
               activity?.finish()
            }

            override fun onFail(code: String?, message: String?) {
                if (loadingDialog!!.isShowing) {
                    loadingDialog?.dismiss()
                }
                ToastUtils.showShort("反馈失败,错误码$code,$message")
            }
        })
    }

    override fun clickIds(): IntArray {
        return intArrayOf(R.id.submit)
    }
}
