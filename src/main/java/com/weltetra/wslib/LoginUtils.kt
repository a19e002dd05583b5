/*
 * Runs the app's login flows and keeps login state in memory. loginType reports which methods the
 * server enables and caches that list. doWxLogin, smsLogin and doOneKey/oneKey start a login, and
 * each server reply goes to handleLogin, which parses UserInfo, saves the token and user id,
 * fetches user details into userData and vipInfo, then posts events and runs the callback that
 * showLogin stored. doWxLogin must install weiChatCodeListener before the WeChat reply reaches
 * wxCodeHandle. VipInfo turns membership data and point balances into VIP and affordability
 * checks.
 */
package com.weltetra.wslib

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable
import com.weltetra.wslib.net.JUtils
import com.weltetra.wslib.net.LogPost
import com.weltetra.wslib.net.MMKVUtils
import com.weltetra.wslib.net.NetConfig
import com.weltetra.wslib.net.RetrofitUtils
import com.weltetra.wslib.net.StringCache
import com.weltetra.wslib.net.api.Api
import com.weltetra.wslib.net.get
import com.blankj.utilcode.util.StringUtils
import com.google.gson.annotations.Expose
import com.google.gson.reflect.TypeToken
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.greenrobot.eventbus.EventBus

object LoginUtils {

	@Retention(AnnotationRetention.RUNTIME)
	annotation class LoginState {
		companion object {
			const val LOGIN_START = 0
			const val LOGIN_SUCCESS = 1
			const val LOGIN_FAIL = 2
			const val LOGIN_CANCEL = 3
			const val LOGIN_AUTH_FAIL = 4
			const val LOGIN_END = 6
		}
	}

	/**
	 * Stays null until a loginType fetch succeeds and is never cleared here, so every later call
	 * in the process reuses the first list.
	 */
	private var types: List<LoginType>? = null

	data class LoginType(
		val appId: Int,
		val id: Int,
		val isCheck: Int,
		val loginName: String,
		val loginStatus: Int,
		val loginType: String,
		val sortNum: Int
	)

	var toLogin: (() -> Unit)? = null

	var toVip: ((year: Int) -> Unit)? = null

	/**
	 * Pending action. showLogin sets it, handleLogin runs it once after a successful login and
	 * then clears it, and cancelLogin drops it.
	 */
	var loginCallback: (() -> Unit)? = null

	fun showLogin(loginCallback: (() -> Unit)) {
		//缓存下来
		this.loginCallback = loginCallback
		// If the user is already logged in, the action runs at once and is cleared. Otherwise it
		// waits for handleLogin.
		if (NetConfig.instance?.isLogin == true) {
			loginCallback.invoke()
			this.loginCallback = null
			return
		}
		// If no host hook is set, no login screen opens, but the callback stays stored.
		toLogin?.invoke()
	}

	fun cancelLogin() {
		loginCallback = null
	}

	fun wxCodeHandle(resp: BaseResp?) {
		// Any response other than an auth response is ignored, and an auth response is dropped
		// when no listener is set.
		if (resp != null && resp is SendAuth.Resp) {
			weiChatCodeListener?.invoke(resp.errCode, resp.code)
		}
	}

	fun loginType(typeListener: (error: String?, oneClick: Boolean, wxLogin: Boolean, phoneLogin: Boolean) -> Unit) {

		if (types != null) {
			// A method counts as enabled only if it is present with loginStatus 1. A "wx" entry
			// with status 0, or no entry at all, gives false.
			val oneClick = types?.firstOrNull { it.loginType == "oneclick" }?.loginStatus == 1
			val wxLogin = types?.firstOrNull { it.loginType == "wx" }?.loginStatus == 1
			val phoneLogin = types?.firstOrNull { it.loginType == "phone" }?.loginStatus == 1
			typeListener.invoke(null, oneClick, wxLogin, phoneLogin)
			return
		}

		// On failure all flags are false and the cache stays null, so the next call asks the
		// server again.
		RetrofitUtils.api(Api::class.java).loginType().get(
			failListener = {
				typeListener.invoke(it.msg, false, false, false)
			},
			useBaseResp = object : TypeToken<List<LoginType>>() {}.type,
			resultListener = {
				types = it
				val oneClick = it.firstOrNull { it.loginType == "oneclick" }?.loginStatus == 1
				val wxLogin = it.firstOrNull { it.loginType == "wx" }?.loginStatus == 1
				val phoneLogin = it.firstOrNull { it.loginType == "phone" }?.loginStatus == 1
				typeListener.invoke(null, oneClick, wxLogin, phoneLogin)
			}
		)
	}

	/**
	 * 跳转到微信
	 */
	fun wxLogin(api: IWXAPI): Boolean {
		val req = SendAuth.Req()
		req.scope = "snsapi_userinfo"
		req.state = "wechat_sdk_demo_test"
		// Returns whether the SDK accepted the request, which doWxLogin does not check.
		return api.sendReq(req)
	}

	/**
	 * 游客登录
	 */
	fun visitorsLogin(isLoad: Boolean = false, callback: ((status: Boolean, msg: String) -> Unit)? = null) {
		val visitorsData = StringCache.get("visitorsData", String::class.java)
		// The cached visitor reply is reused unless isLoad forces a refresh, or the cache is null
		// or empty.
		if (!isLoad && !StringUtils.isEmpty(visitorsData)) {
			callback?.invoke(true, visitorsData ?: "")
			return
		}
		RetrofitUtils.api(Api::class.java).visitorsLogin().get(
			useBaseResp = String::class.java,
			failListener = {
				callback?.invoke(false, it.msg)
			},
			resultListener = {
				StringCache.put("visitorsData", it)
				JUtils.parse(it, String::class.java, "appUserToken")?.let {
					// A missing appUserToken leaves the interim token unchanged, but the callback
					// still reports success.
					NetConfig.instance?.interimToken = it
				}
				callback?.invoke(true, it)
			}
		)
	}

	/**
	 * 获取用户信息
	 */
	fun getUserInfo(error: ((String?) -> Unit)? = null, userListener: ((UserData) -> Unit)) {

		// resultTransfer turns an empty-string pointConfig into an empty array before parsing, so
		// the List field parses. On success, auditflag 1 becomes auditMode true in VipInfo.
		RetrofitUtils.api(Api::class.java).getUserInfo().get(
			useBaseResp = UserData::class.java,
			failListener = {
				error?.invoke(it.msg)
			},
			resultTransfer = {
				it.replace("\"pointConfig\":\"\"", "\"pointConfig\":[]")
			},
			resultListener = {
				NetConfig.instance?.ext = JUtils.GSON().toJson(it)

				userData.value = it
				vipInfo.value = VipInfo(
					it.membershipLevel, it.status, it.vipUseCount, it.freeCount,
					(it.auditflag == 1), freePoint = it.freePoint,
					vipUsePoint = it.vipUsePoint, pointConfig = it.pointConfig
				)
				userListener.invoke(it)
			}
		)
	}

	/**
	 * A single slot. Each doWxLogin call replaces it, so only the latest caller receives the code.
	 */
	var weiChatCodeListener: ((errorCode: Int, code: String?) -> Unit)? = null

	/**
	 * 微信登录
	 */
	fun doWxLogin(api: IWXAPI, loginListener: ((state: Int, msg: String?) -> Unit)) {

		//检测回调
		weiChatCodeListener = { errorCode, code ->
			if (errorCode == BaseResp.ErrCode.ERR_OK && !StringUtils.isEmpty(code)) {
				//请求登录
				RetrofitUtils.api(Api::class.java).wechatLogin(code!!).get(
					failListener = {
						loginListener(LoginState.LOGIN_FAIL, it.msg)
					},
					resultEndListener = {
						loginListener(LoginState.LOGIN_END, null)
					},
					resultListener = {
						handleLogin(it, loginListener)
					}
				)

			} else {
				// A user cancel maps to LOGIN_CANCEL. Any other error code, or an OK result with
				// an empty code, maps to LOGIN_AUTH_FAIL.
				loginListener(
					if (errorCode == BaseResp.ErrCode.ERR_USER_CANCEL) LoginState.LOGIN_CANCEL else LoginState.LOGIN_AUTH_FAIL,
					null
				)
			}
		}

		// The listener is installed first. LOGIN_START then follows whatever sendReq returned.
		wxLogin(api)

		loginListener(LoginState.LOGIN_START, null)

	}

	/**
	 * 短信登录
	 */
	fun smsLogin(
		phone: String,
		code: String,
		loginListener: ((state: Int, msg: String?) -> Unit)
	) {
		// LOGIN_START is reported before the request, and the raw reply string goes to
		// handleLogin.
		loginListener(LoginState.LOGIN_START, null)
		RetrofitUtils.api(Api::class.java).loginBySms(phone, code).get(
			failListener = {
				loginListener(LoginState.LOGIN_FAIL, it.msg)
			},
			resultEndListener = {
				loginListener(LoginState.LOGIN_END, null)
			},
			resultListener = {
				handleLogin(it, loginListener)
			}
		)
	}

	/**
	 * Set from outside this code. While it is null, doOneKey does nothing and calls no listener.
	 */
	var onKeyLogin: OnKeyLogin? = null

	/**
	 * 一键登录
	 */
	fun doOneKey(activity: Activity, loginListener: ((state: Int, msg: String?) -> Unit)) {

		onKeyLogin?.showOneKeyLogin(activity) { state, token, carrier ->
			when (state) {
				// Only state 1 carries a token and carrier. States -3 and -1 report an auth
				// failure, and any other state reports nothing.
				1 -> {
					oneKey(token, carrier, loginListener)
				}
				-3, -1 -> {
					loginListener(LoginState.LOGIN_AUTH_FAIL, "获取手机号失败~")
				}
			}
		}
	}

	fun oneKey(token: String?, carrier: String?, loginListener: ((state: Int, msg: String?) -> Unit)) {
		loginListener(LoginState.LOGIN_START, null)
		// START is already sent, so a missing token or carrier yields START then FAIL, with no END
		// from this path.
		if (token.isNullOrEmpty() || carrier.isNullOrEmpty()) {
			loginListener(LoginState.LOGIN_FAIL, "获取token失败~")
			return
		}

		RetrofitUtils.api(Api::class.java).onKeyLogin(token, carrier).get(
			failListener = {
				loginListener(LoginState.LOGIN_FAIL, it.msg)
			},
			resultEndListener = {
				loginListener(LoginState.LOGIN_END, null)
			},
			resultListener = {
				handleLogin(it, loginListener)
			}
		)

	}

	data class UserInfo(
		val appId: Int,
		val appUserToken: String,
		val channelId: String,
		val deviceCode: String,
		val nickname: String? = "",
		val plateFormId: String? = "",
		val userId: String,
		val phone: String? = "",
		val errmsg: String? = ""
	) : Parcelable {

		override fun describeContents() = 0

		/**
		 * The write order here must match the read order in createFromParcel field for field, or
		 * values land in the wrong properties.
		 */
		override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
			writeInt(appId)
			writeString(appUserToken)
			writeString(channelId)
			writeString(deviceCode)
			writeString(nickname)
			writeString(plateFormId)
			writeString(userId)
			writeString(phone)
			writeString(errmsg)
		}

		companion object {
			@JvmField
			val CREATOR: Parcelable.Creator<UserInfo> = object : Parcelable.Creator<UserInfo> {
				// The non-null fields use !!, so a parcel holding null for any of them throws.
				override fun createFromParcel(source: Parcel): UserInfo =
					UserInfo(
						source.readInt(),
						source.readString()!!,
						source.readString()!!,
						source.readString()!!,
						source.readString(),
						source.readString(),
						source.readString()!!,
						source.readString(),
						source.readString()
					)

				override fun newArray(size: Int): Array<UserInfo?> = arrayOfNulls(size)
			}
		}
	}

	private fun handleLogin(txt: String, loginListener: ((state: Int, msg: String?) -> Unit)? = null) {
		val info = JUtils.parse(txt, UserInfo::class.java)
		// A non-empty errmsg counts as failure even when the rest parsed. A reply that does not
		// parse reports the default message.
		if (info == null || !StringUtils.isEmpty(info.errmsg)) {
			loginListener?.invoke(LoginState.LOGIN_FAIL, info?.errmsg ?: "登录失败~")
			return
		}
		// The token and user id are stored before the detail fetch so that the request can use the
		// new session.
		NetConfig.instance?.setTokenAndUserId(info.appUserToken, info.userId)
		loginInfo.value = info
		//获取详细信息
		getUserInfo { }
		loginListener?.invoke(LoginState.LOGIN_SUCCESS, null)

		EventBus.getDefault().post(Bus.LoginEvent(true))
		LogPost.loginLog()
		LogPost.eventLog("登录")
		loginCallback?.invoke()
		// Cleared after running, so one showLogin call triggers at most one callback.
		loginCallback = null
	}

	data class UserData(
		val appId: Int,
		val endTime: String?,
		val endTimeFlag: String?,
		val headImgUrl: String,
		val membershipLevel: String?,
		val nickName: String?,
		val status: Int?,
		val userId: String,
		val phone: String?,
		val openId: String?,
		val vipUseCount: Int,
		val freeCount: String,
		val auditflag: Int,
		val freePoint: Int = 0,
		val vipUsePoint: Int = 0,
		val pointConfig: List<VipInfo.PointConfig>? = null
	)

	/**
	 * 用户会员信息
	 */
	data class VipInfo(
		val membershipLevel: String?,
		val status: Int?,
		var vipUseCount: Int,
		var freeCount: String?,
		var auditMode: Boolean = false,
		var freePoint: Int = 0,
		var vipUsePoint: Int = 0,
		@Expose(serialize = true)
		val pointConfig: List<PointConfig>? = null
	) {

		data class PointConfig(
			val functionCode: String,
			val point: Int
		)

		/**
		 * 判断是否是vip
		 */
		val isVip: Boolean get() {
			return !StringUtils.isEmpty(membershipLevel)
		}

		/**
		 * 判断是否已经到期
		 */
		val isVipExpired: Boolean get() {
			// Status 1 means expired. A null status or any other value means not expired.
			return status != null && status == 1
		}

		/**
		 * 判断是否vip可用，既没有到期。
		 */
		fun isVipValid(): Boolean {
			// For example, level "gold" with status 0 is valid, and the same level with status 1
			// is not.
			return isVip && !isVipExpired
		}

		/**
		 * 保存
		 */
		fun update() {
			with(MMKVUtils) {
				// Saves the whole object under "vip_info" in the "user" store.
				with("user").put("vip_info", this@VipInfo)
			}
		}

		/**
		 * 判断code是否可用
		 */
		fun canUse(code: String): Boolean {
			if (pointConfig == null) return false
			val config = pointByCode(code)
			if (config != null) {
				// The balance is chosen by isVip alone. With a cost of 5, a VIP with vipUsePoint 3
				// gets false, and a non-VIP with freePoint 5 gets true.
				if (isVip) return config <= vipUsePoint//vip积分余额
				return config <= freePoint //免费积分余额
			}
			// A code with no config entry cannot be used.
			return false
		}

		/**
		 * 获取point
		 */
		fun pointByCode(code: String?): Int? {
			if (code == null) return null
			// If a code appears more than once, the first entry wins.
			return pointConfig?.firstOrNull { it.functionCode == code }?.point
		}
	}
}
