/*
 * Abstract NetConfig that adds visitor re-login on logout and three overridable AutoSize settings
 * read by WSMainTask.
 */
package com.weltetra.wslib

import com.weltetra.wslib.net.JUtils
import com.weltetra.wslib.net.NetConfig
import me.jessyan.autosize.unit.Subunits

/**
 * 自定义配置文件
 */
abstract class BaseConfig : NetConfig() {

    override fun logout() {
        super.logout()
        userData.postValue(null)
        vipInfo.postValue(null)
        loginInfo.postValue(null)
        LoginUtils.visitorsLogin { success, data ->
            if (success) {
                // userId is replaced only when the visitor login succeeds; it becomes an empty
                // string when parse yields null.
                userId = JUtils.parse<String?>(data, String::class.java, "userId") ?: ""
            }
        }
        Bus.post(Bus.LoginEvent(false))
    }

    /**
     * 是否开启dp,sp适配
     */
    open fun autoSize() = true

    /**
     * 私有字体缩放比例，-1表示不设置
     */
    open fun fontScale(): Float{
        return -1f
    }

    /**
     * 副单位适配
     */
    open fun subunits(): Subunits{
        return Subunits.NONE
    }
}
