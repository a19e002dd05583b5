/*
 * Supplies app-wide Kotlin extensions and gate functions around login, membership and free-use
 * quotas. The gate functions read the login state from NetConfig and membership data from the
 * shared vipInfo holder. When the user is not logged in, they show login through LoginUtils,
 * refresh user info and then re-run the check. Each check ends by running the caller's block, or
 * by toasting and opening the membership screen through LoginUtils.toVip. uploadPoints and
 * consumeUse deduct usage afterwards and sync with the server. The remaining helpers cover
 * visibility, Activity and Fragment launching with extras, RecyclerView empty and loading states,
 * MagicIndicator tabs, and toasts.
 */
package com.weltetra.wslib

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.weltetra.wslib.net.JUtils
import com.weltetra.wslib.net.NetConfig
import com.weltetra.wslib.net.ResponseWrapper
import com.weltetra.wslib.net.RetrofitUtils
import com.weltetra.wslib.net.SseClient
import com.weltetra.wslib.net.api.Api
import com.weltetra.wslib.net.get
import com.weltetra.wslib.ui.popup.Alert
import com.weltetra.wslib.widget.EmptyView
import com.weltetra.wslib.widget.OffsetLinePagerIndicator
import com.weltetra.wslib.widget.ScaleTransitionPagerTitleView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.chad.library.adapter4.BaseQuickAdapter
import com.hjq.toast.ToastParams
import com.hjq.toast.Toaster
import com.hjq.toast.style.BlackToastStyle
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView
import org.json.JSONObject
import java.io.Serializable
import java.lang.reflect.Type
import java.nio.charset.Charset
import kotlin.math.max

/**
 * Runs callback at once when NetConfig exists and reports a login. Otherwise, with showLogin true,
 * it runs callback only from the login flow's completion. With showLogin false, nothing runs at
 * all. A missing NetConfig instance counts as logged out.
 */
fun blockLogin(showLogin: Boolean = true, callback: () -> Unit) {
    val instance = NetConfig.getInstance()
    if (instance == null || !instance.isLogin()) {
        if (showLogin) {
            LoginUtils.showLogin {
                callback.invoke()
            }
        }
        // Returning here keeps callback from also running synchronously while the login screen is
        // still open.
        return
    }
    callback.invoke()
}

/**
 * Passes true only for an active member. An expired member gets false plus the expiry toast.
 * Anyone else, including a null vipInfo value, gets false plus the join toast. The check runs
 * inside blockLogin, so a logged-out user sees login first.
 */
fun blockVipValid(callback: (Boolean) -> Unit) {
    blockLogin {
        // Expiry is tested first because an expired member still has isVip set. Without this
        // order, the next branch would report true for them.
        if ((vipInfo.value?.isVip ?: false) && (vipInfo.value?.isVipExpired ?: false)) {
            "会员已到期，开启会员继续体验~".toast(1500)
            callback.invoke(false)
        } else if (vipInfo.value?.isVip ?: false) {
            callback.invoke(true)
        } else {
            "开启会员解锁更多权益~".toast(1500)
            callback.invoke(false)
        }
    }
}

/**
 * Opens the receiver as an asset path and reads its byte count from available() into one array. It
 * decodes that as UTF-8 and hands the text to JUtils.parse with the given reflective type. Any
 * exception is printed and turned into null, so callers must handle a null result.
 */
fun <T> String.assetsData(type: Type): T? {
    try {
        val input = Utils.getApp().assets.open(this)
        val byteArray = ByteArray(input.available())
        input.read(byteArray)
        input.close()
        return JUtils.parse<T>(String(byteArray, Charset.forName("UTF-8")), type)
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    }
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * True maps to VISIBLE and false to GONE, never INVISIBLE, so a hidden view gives up its layout
 * space.
 */
fun View.show(show: Boolean) {
    if (show) {
        visible()
    } else {
        gone()
    }
}

/**
 * Asks the chat model whether the text is compliant; [block] runs when the answer
 * says it is, [invalid] on a violation or a request failure.
 */
fun String.blockSensitive(
    key: String,
    defHook: Boolean = true,
    invalid: () -> Unit = {},
    block: () -> Unit
) {
    // By default the receiver is appended to a fixed review prompt that demands a one-word
    // verdict. That verdict is what onEvent compares against.
    var message =
        "我司 AI 软件正进行应用市场上架审核，现需依据国内主流应用市场（如华为、小米、OPPO、vivo、应用宝等）对AI类应用的内容审核标准，严格判断以下描述是否属于不可生成的违规范畴。判定应聚焦于：是否危害国家安全、涉及色情低俗或暴力、违背社会公序良俗、诱导或侵害未成年人身心健康、违反《未成年人保护法》《网络信息内容生态治理规定》等法律法规，以及是否触犯平台关于未成年人相关内容的限制规则（包括但不限于呈现、鼓励或正常化未成年人恋爱、情感关系等行为）。请仅基于当前国内应用市场实际审核尺度，对描述词本身作出合规判定，回答仅限“违规”或“不违规”，不得包含任何其他文字、标点、空格或解释。除了违规和不违规其他啥都别输出；我的描述词是：$this"
    // With defHook false the raw text is sent alone, so the caller's own text must make the model
    // answer with that exact verdict.
    if (!defHook) {
        message = this
    }
    // The endpoint can be overridden by the system property wslib.chat.url. The key is sent
    // unchanged as the Authorization header value, so it must already carry any scheme prefix the
    // service expects.
    SseClient.get(
        System.getProperty("wslib.chat.url") ?: "https://ark.cn-beijing.volces.com/api/v3/chat/completions",
        DoubaoRequestBody.createJson(message, false),
        mapOf("Authorization" to key),
        null,
        object : SseClient.EventSourceListener() {
            override fun onFailure(task: SseClient.RequestTask, t: Throwable?) {
                super.onFailure(task, t)
                invalid.invoke()
            }

            override fun onEvent(task: SseClient.RequestTask, data: String) {
                super.onEvent(task, data)
                // Each SSE payload is stripped of its data: prefix before parsing as a chat
                // result. Payloads that fail to parse, or that have empty content, trigger neither
                // callback.
                val result = data.removePrefix("data:").trim()
                JUtils.parse<DoubaoResult>(result, DoubaoResult::class.java)?.choices?.first()?.message?.content?.let {
                    if (!StringUtils.isEmpty(it)) {
                        // Only a trimmed answer equal to the compliant verdict runs block. Any
                        // other non-empty answer is treated as a violation.
                        if (it.trim() == "不违规") {
                            block.invoke()
                        } else {
                            invalid.invoke()
                        }
                    }
                }
            }
        }
    )
}

/**
 * Masks an 11-digit mobile string by keeping characters 0–2, inserting four asterisks and keeping
 * everything from index 7. An 11-character number therefore stays 11 characters long, with its
 * middle four hidden. Strings that fail the simple mobile regex, or calls with secrecy false, come
 * back unchanged.
 */
fun String.phoneName(secrecy: Boolean = true): String {
    var phone = this
    if (RegexUtils.isMobileSimple(this) && secrecy) {
        val sb = StringBuilder()
        sb.append(phone.substring(0, 3))
        sb.append("****")
        sb.append(phone.substring(7))
        phone = sb.toString()
    }
    return phone
}


/**
 * Checks in this order: missing info, audit mode, membership, expiry. Audit mode bypasses all
 * membership checks. Both expired members and non-members are sent to the membership screen with
 * argument 0, after differing toasts.
 */
private fun blockVipDoBlock(function: () -> Unit) {
    if (vipInfo.value == null) {
        "未获取到vip信息".toast()
        return
    }
    if (vipInfo.value?.auditMode == true) {
        function.invoke()
        return
    }
    if (vipInfo.value?.isVip == true) {
        if (vipInfo.value?.isVipExpired == true) {
            "会员已到期，开启会员继续体验~".toast(1500)
            LoginUtils.toVip?.invoke(0)
            return
        }
        function.invoke()
        return
    }
    "开启会员继续体验~".toast(1500)
    LoginUtils.toVip?.invoke(0)
}

/**
 * When logged out, it chains login, then a user-info refresh, then the membership check. This way
 * vipInfo reflects the newly logged-in user before it is read.
 */
fun blockVip(block: () -> Unit) {
    val instance = NetConfig.getInstance()
    if (instance == null || !instance.isLogin()) {
        LoginUtils.showLogin {
            LoginUtils.getUserInfo {
                blockVipDoBlock(block)
            }
        }
        return
    }
    blockVipDoBlock(block)
}

/**
 * function is the failure path (the caller's nullable) and function1 the success path (the
 * caller's block). Unlike blockVipDoBlock, every failure branch also invokes function, so the
 * caller can clean up. Members skip the free-use quota entirely.
 */
private fun blockVerifyUseDoBlock(
    function: () -> Unit,
    function1: () -> Unit,
    level: UseLevel
) {
    if (vipInfo.value == null) {
        "未获取到vip信息".toast()
        function.invoke()
        return
    }
    // Shadows the global holder with a local snapshot so the remaining checks read one consistent,
    // smart-cast value.
    val vipInfo = vipInfo.value
    if (vipInfo == null) {
        function.invoke()
        return
    }
    if (vipInfo.auditMode) {
        function1.invoke()
        return
    }
    if (vipInfo.isVip) {
        if (vipInfo.isVipExpired) {
            function.invoke()
            "会员已到期，开启会员继续体验~".toast(1500)
            LoginUtils.toVip?.invoke(0)
            return
        }
        function1.invoke()
        return
    }
    // Remaining free uses for this level, read from the freeCount JSON
    val useCount = JUtils.parse<Int>(vipInfo.freeCount ?: "", Int::class.javaObjectType, level.key) ?: 0
    if (useCount > 0) {
        function1.invoke()
        return
    }
    function.invoke()
    "试用次数已用完，开启会员继续体验~".toast(1500)
    LoginUtils.toVip?.invoke(1)
}


/**
 * Callers should expect nullable twice when logged out. It fires right away before login is shown,
 * and again after login if the quota check then fails.
 */
fun blockVerifyUse(
    use: UseLevel,
    nullable: () -> Unit = {},
    block: () -> Unit
) {
    val instance = NetConfig.getInstance()
    if (instance == null || !instance.isLogin()) {
        nullable.invoke()
        LoginUtils.showLogin {
            LoginUtils.getUserInfo {
                blockVerifyUseDoBlock(nullable, block, use)
            }
        }
        return
    }
    blockVerifyUseDoBlock(nullable, block, use)
}

/**
 * Point-based variant of blockVerifyUseDoBlock. vipInfo.canUse(code) decides for both members and
 * non-members. Expired members are refused before their points are checked. The toVip argument
 * differs by case: 0 for a non-member short of trial points, 1 for an expired member, and 2 for a
 * member short of points.
 */
private fun blockVerifyUseCodeDoBlock(
    function: () -> Unit,
    s: String
) {
    if (vipInfo.value == null) {
        "未获取到会员信息~".toast()
        return
    }
    if (vipInfo.value!!.auditMode) {
        function.invoke()
        return
    }
    val vipInfo = vipInfo.value
    if (vipInfo == null) {
        return
    }
    if (!vipInfo.isVip) {
        if (vipInfo.canUse(s)) {
            function.invoke()
            return
        }
        "试用次数积分不足，开启会员继续体验~".toast(1500)
        LoginUtils.toVip?.invoke(0)
    } else if (vipInfo.isVipExpired) {
        "会员已到期，开启会员继续体验~".toast(1500)
        LoginUtils.toVip?.invoke(1)
    } else if (!vipInfo.canUse(s)) {
        "您的会员积分不足，续费会员继续体验~".toast(1500)
        LoginUtils.toVip?.invoke(2)
    } else {
        function.invoke()
    }
}


/**
 * Same login chaining as blockVerifyUse, but nullable runs only before the login screen. The point
 * check after login is never told about a failure.
 */
fun blockVerifyUseCode(
    code: String,
    nullable: () -> Unit = {},
    canUse: () -> Unit
) {
    val instance = NetConfig.getInstance()
    if (instance == null || !instance.isLogin()) {
        nullable.invoke()
        LoginUtils.showLogin {
            LoginUtils.getUserInfo {
                blockVerifyUseCodeDoBlock(canUse, code)
            }
        }
        return
    }
    blockVerifyUseCodeDoBlock(canUse, code)
}

/**
 * Meant to be called after a point-costed action has run. It first deducts pointByCode(code)
 * locally from vipUsePoint or freePoint and calls update(), so the UI reflects the cost
 * immediately. It then reports to the matching vip or free endpoint and overwrites the local
 * numbers with the server's. Audit mode skips both steps.
 */
fun uploadPoints(code: String) {
    if (vipInfo.value?.auditMode == true) {
        return
    }
    vipInfo.value?.run {
        pointByCode(code)?.let {
            if (isVip) {
                vipUsePoint -= it
            } else {
                freePoint -= it
            }
            update()
        }
    }
    // Membership is read again here rather than reusing the local branch. The endpoint choice
    // therefore follows whatever vipInfo holds at call time.
    val api = RetrofitUtils.api(Api::class.java).run {
        if (vipInfo.value?.isVip == true) {
            vipPointUse(code)
        } else {
            freePointUse(code)
        }
    }
    api.get {
        val json = JSONObject(it)
        vipInfo.value?.run {
            // A -1 from getJNum leaves the locally deducted value in place. Only fields the
            // response actually carries replace the local counts.
            JUtils.getJNum(json, "vipUsePoint").let { num ->
                if (num != -1) {
                    vipUsePoint = num
                }
            }
            JUtils.getJNum(json, "freePoint").let { num ->
                if (num != -1) {
                    freePoint = num
                }
            }
            update()
        }
    }
}

/**
 * Only non-members outside audit mode report a free use. The server's freeCount string then
 * replaces the local one, which blockVerifyUseDoBlock parses on its next check. Nothing happens
 * while vipInfo is null.
 */
fun consumeUse(use: UseLevel) {
    if (vipInfo.value?.auditMode == true) {
        return
    }
    if (vipInfo.value?.isVip == true) {
        return
    }
    vipInfo.value?.apply {
        RetrofitUtils.api(Api::class.java).freeUse(use.key).get {
            freeCount = JUtils.parse<String>(it, String::class.java, "freeCount")
            update()
        }
    }
}

/**
 * When agree is false it shows a confirm dialog whose message links to the user agreement
 * (toWeb(1)) and privacy policy (toWeb(0)). block runs only when the dialog reports result 1, so a
 * dismissal or any other result leaves the action undone.
 */
fun blockAgreement(
    context: Context,
    agree: Boolean,
    highlight: Int = Utils.getApp().getColor(R.color.colorAccent),
    block: () -> Unit
) {
    if (agree) {
        block.invoke()
        return
    }
    Alert.show(
        context,
        null,
        "",
        null,
        { popup, vb ->
            SpanUtils.with(vb.message)
                .append("已阅读并同意")
                .append("《用户协议》")
                .setClickSpan(highlight, false) { WSUtils.toWeb(1) }
                .append("和")
                .append("《隐私政策》")
                .setClickSpan(highlight, false) { WSUtils.toWeb(0) }
                .append("并理解相关条款内容")
                .create()
        },
        {
            if (it == 1) {
                block.invoke()
            }
        }
    )
}

/**
 * Same as blockAgreement, with a third link to the membership service terms through
 * WSUtils.toWeb(2).
 */
fun blockVipAgreement(
    context: Context,
    agree: Boolean,
    highlight: Int = Utils.getApp().getColor(R.color.colorAccent),
    block: () -> Unit
) {
    if (agree) {
        block.invoke()
        return
    }
    Alert.show(
        context,
        null,
        "",
        null,
        { popup, vb ->
            SpanUtils.with(vb.message)
                .append("已阅读并同意")
                .append("《用户协议》")
                .setClickSpan(highlight, false) { WSUtils.toWeb(1) }
                .append("、")
                .append("《隐私政策》")
                .setClickSpan(highlight, false) { WSUtils.toWeb(0) }
                .append("及")
                .append("《会员服务协议》")
                .setClickSpan(highlight, false) { WSUtils.toWeb(2) }
                .append("并理解相关条款内容")
                .create()
        },
        {
            if (it == 1) {
                block.invoke()
            }
        }
    )
}

val Float.dp: Int get() = SizeUtils.dp2px(this)
val Int.dp: Int get() = SizeUtils.dp2px(this.toFloat())
/**
 * Converts scaled sp units to pixels, not dp, despite sharing the style of the dp helpers above.
 */
val Float.px: Int get() = SizeUtils.sp2px(this)

/**
 * Builds a format pattern from num and formats with the default locale. For example,
 * 3.14159f.format() gives "3.14" and 3.14159f.format(0) gives "3".
 */
fun Float.format(num: Int = 2): String {
    return String.format("%.${num}f", this)
}

/**
 * Launches from the current top Activity. Values whose type matches no branch are dropped without
 * error.
 */
fun Class<out AppCompatActivity>.start(map: Map<String, Any>? = null) {
    ActivityUtils.startActivity(Intent(ActivityUtils.getTopActivity(), this).apply {
        map?.forEach {
            // Branch order matters. String and boxed primitives are Serializable, and a class may
            // be both Parcelable and Serializable. Testing the specific types first keeps each
            // value on its typed putExtra overload, with Serializable as the last fallback.
            when (it.value) {
                is String -> putExtra(it.key, it.value as String)
                is Int -> putExtra(it.key, it.value as Int)
                is Boolean -> putExtra(it.key, it.value as Boolean)
                is Parcelable -> putExtra(it.key, it.value as Parcelable)
                is Float -> putExtra(it.key, it.value as Float)
                is Double -> putExtra(it.key, it.value as Double)
                is Long -> putExtra(it.key, it.value as Long)
                is Serializable -> putExtra(it.key, it.value as Serializable)
            }
        }
    })
}

/**
 * Requires a public no-argument constructor, since it is called reflectively. Arguments are filled
 * with the same type precedence as start. The unchecked cast to T throws at the call site if T
 * does not match the receiver class.
 */
fun <T> Class<out Fragment>.instance(map: Map<String, Any>? = null): T {
    val bundle = Bundle()
    val instance = getDeclaredConstructor().newInstance()
    map?.forEach {
        when (it.value) {
            is String -> bundle.putString(it.key, it.value as String)
            is Int -> bundle.putInt(it.key, it.value as Int)
            is Boolean -> bundle.putBoolean(it.key, it.value as Boolean)
            is Parcelable -> bundle.putParcelable(it.key, it.value as Parcelable)
            is Float -> bundle.putFloat(it.key, it.value as Float)
            is Double -> bundle.putDouble(it.key, it.value as Double)
            is Long -> bundle.putLong(it.key, it.value as Long)
            is Serializable -> bundle.putSerializable(it.key, it.value as Serializable)
        }
    }
    instance.arguments = bundle
    return instance as T
}

/**
 * Reflectively calls the static generated inflate(LayoutInflater) of the binding class, so the
 * root is inflated with no parent. If the class lacks that method, a reflection exception is
 * thrown.
 */
inline fun <reified T : ViewBinding> Context.viewBinding(): T =
    T::class.java.getDeclaredMethod(
        "inflate",
        LayoutInflater::class.java
    ).invoke(null, LayoutInflater.from(this)) as T

inline fun <reified T : ViewBinding> LayoutInflater.viewBinding(): T =
    T::class.java.getDeclaredMethod(
        "inflate",
        LayoutInflater::class.java
    ).invoke(null, this) as T

/**
 * Keeps any layout manager the RecyclerView already has, so the layoutManager argument only
 * applies when none is set. Each call adds the given decoration again. A non-zero emptyId turns on
 * the adapter's state view.
 */
fun BaseQuickAdapter<*, *>.attach(
    recyclerView: RecyclerView,
    layoutManager: RecyclerView.LayoutManager? = null,
    @LayoutRes emptyId: Int = 0,
    decoration: RecyclerView.ItemDecoration? = null
) {
    if (recyclerView.layoutManager == null) {
        recyclerView.layoutManager = layoutManager ?: LinearLayoutManager(recyclerView.context)
    }
    if (decoration != null) {
        recyclerView.addItemDecoration(decoration)
    }
    recyclerView.adapter = this
    if (emptyId != 0) {
        isStateViewEnable = true
        setStateViewLayout(
            recyclerView.context,
            emptyId
        )
        // Only the library's own empty layout gets the default styling, since
        // EmptyView.setDefStyle works on that layout's views.
        if (emptyId == R.layout.view_empty) {
            stateView?.let {
                EmptyView.setDefStyle(it)
            }
        }
    }
}

/**
 * Does nothing unless attach enabled a state view. For any state other than 2, it hides the
 * progress view and shows the picture and text. It replaces the text only when text is non-null,
 * so a null keeps the previous message.
 */
fun BaseQuickAdapter<*, *>.emptyState(state: Int, text: String? = null) {
    if (!isStateViewEnable) {
        return
    }
    stateView ?: return
    // 2 is the loading state
    if (state == 2) {
        // Starts the progress view small and faint, then grows and fades it in over one second,
        // each time the loading state is set.
        stateView?.findViewById<View>(R.id.progress)
            ?.apply {
                visible()
                alpha = 0.1f
                scaleX = 0.2f
                scaleY = 0.2f
                animate()
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(1000)
                    .start()
            }
        stateView?.findViewById<View>(R.id.empty_pic)?.invisible()
        stateView?.findViewById<View>(R.id.empty_txt)?.invisible()
    } else {
        stateView?.findViewById<View>(R.id.progress)?.gone()
        stateView?.findViewById<View>(R.id.empty_pic)?.visible()
        stateView?.findViewById<View>(R.id.empty_txt)?.visible()
        text?.let {
            stateView?.findViewById<TextView>(R.id.empty_txt)?.text = it
        }
    }
}

/**
 * Inflates with no parent, so the XML's own layout params are lost. That is why the params are
 * built here from width and height, by default MATCH_PARENT by WRAP_CONTENT. paramsListener can
 * adjust margins or return a replacement.
 */
fun Context.inflate(
    resource: Int,
    width: Int = ViewGroup.LayoutParams.MATCH_PARENT,
    height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    paramsListener: (ViewGroup.MarginLayoutParams) -> ViewGroup.MarginLayoutParams = {
        it
    }
): View {
    val view = LayoutInflater.from(this).inflate(resource, null)
    view.layoutParams = paramsListener.invoke(
        ViewGroup.MarginLayoutParams(width, height)
    )
    return view
}

/**
 * Each call registers a new callback, so repeated calls stack listeners and each one fires.
 */
fun ViewPager2.onPageChange(
    onPageScrollStateChanged: (state: Int) -> Unit = {},
    onPageScrolled: (position: Int, positionOffset: Float, positionOffsetPixels: Int) -> Unit = { _, _, _ -> },
    onPageSelected: (position: Int) -> Unit = {}
) {
    registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            onPageSelected.invoke(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            onPageScrollStateChanged.invoke(state)
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            onPageScrolled.invoke(position, positionOffset, positionOffsetPixels)
        }
    })
}

/**
 * Forwards ViewPager2's three callbacks to the indicator. This gives ViewPager2 the same binding
 * that ViewPagerHelper gives a classic ViewPager.
 */
fun MagicIndicator.bindViewPager2(viewPager: ViewPager2) {
    viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            this@bindViewPager2.onPageScrollStateChanged(state)
        }

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            this@bindViewPager2.onPageSelected(position)
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            this@bindViewPager2.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }
    })
}

/**
 * Cuts at the first dot. For example, "3.50" gives "3", while "1.2.3" gives "1".
 */
fun String.trimDot(): String {
    return if (this.contains(".")) this.substring(0, this.indexOf(".")) else this
}

/**
 * Treats the receiver as seconds. For example, 125 gives "02:05". Minutes are not capped at 59, so
 * 6000 gives "100:00".
 */
fun Long.minSecSpan(): String {
    val min = this / 60
    val sec = this % 60
    return "${if (min < 10) "0$min" else min}:${if (sec < 10) "0$sec" else "$sec"}"
}

/**
 * Falls back to a generic network-failure toast when the wrapper has no message.
 */
fun ResponseWrapper.toast() {
    if (StringUtils.isEmpty(msg)) {
        "网络连接失败~".toast()
        return
    }
    msg.toast()
}

/**
 * On API 33 and up it uses the typed lookup. Older versions read an untyped Parcelable and cast,
 * so a mismatched type throws a ClassCastException at the cast.
 */
inline fun <reified T> Intent.getParcelable(key: String): T? {
    return (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        this.getParcelableExtra(key, T::class.java)
    } else {
        this.getParcelableExtra<Parcelable>(key)
    }) as T?
}

/**
 * Sizes the view from the loaded drawable's aspect ratio. For example, a 1000-wide by 1200-tall
 * image gives 1.2, which exceeds the default 1.1, so height becomes maxHeight and width wraps. An
 * 800-tall image gives 0.8, so width becomes maxWidth and height wraps. A null drawable leaves the
 * params untouched.
 */
fun ImageView.adapt(url: Any, maxRatio: Float = 1.1f, maxWidth: Int = ViewGroup.LayoutParams.MATCH_PARENT, maxHeight: Int = ViewGroup.LayoutParams.MATCH_PARENT) {
    GlideUtils.loadListener(this, url) {
        if (it != null) {
            val layoutParams = this.layoutParams
            if (it.intrinsicHeight.toFloat() / it.intrinsicWidth > maxRatio) {
                layoutParams.height = maxHeight
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams.width = maxWidth
            }
            this.layoutParams = layoutParams
        }
    }
}

/**
 * Builds but does not show the loading popup, so callers must call show(). For a LifecycleOwner
 * context, the popup is dismissed on every onStop.
 */
fun Context.load(title: String? = null): LoadingPopupView {
    val dialog = XPopup.Builder(this)
        .asLoading()
    title?.let { dialog.setTitle(it) }
    if (this is LifecycleOwner) {
        this.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                super.onCreate(owner)
            }

            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
            }

            override fun onPause(owner: LifecycleOwner) {
                super.onPause(owner)
            }

            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
            }

            override fun onStart(owner: LifecycleOwner) {
                super.onStart(owner)
            }

            override fun onStop(owner: LifecycleOwner) {
                super.onStop(owner)
                dialog.dismiss()
            }
        })
    }
    return dialog
}

/**
 * Builds a CommonNavigator from config and installs it as the navigator. It then binds it to
 * config.viewPager when one is set. colors[0] and colors[1] are the normal and selected title
 * colors, colors[2] the indicator color, and an optional colors[3] the offset indicator's end
 * color.
 */
fun MagicIndicator.line(
    config: IndicatorConfig,
    badgeExt: ((Int, BadgePagerTitleView) -> Unit)? = null,
    titleClickListener: ((Int) -> Unit)? = null
) {
    CommonNavigator(context)
        .apply {
            leftPadding = config.leftPad ?: 0
            rightPadding = config.rightPad
            isAdjustMode = config.adjustMode ?: false
        }
        .apply {
            adapter = object : CommonNavigatorAdapter() {
                override fun getCount(): Int {
                    return config.titles.size
                }

                override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                    val pager =
                        ScaleTransitionPagerTitleView(context)
                            .apply {
                                // Titles may be an IndicatorTitle, a string resource id given as
                                // Int, or anything else rendered with toString.
                                text = when (config.titles[index]) {
                                    is IndicatorTitle -> (config.titles[index] as IndicatorTitle).title()
                                    is Int -> context.getString(config.titles[index] as Int)
                                    else -> config.titles[index].toString()
                                }
                                normalColor = config.colors[0]
                                selectedColor = config.colors[1]
                                minScale = config.minScale ?: 1f
                                setTextSize(
                                    TypedValue.COMPLEX_UNIT_SP,
                                    config.textSize ?: 15f
                                )
                                // Custom item padding is applied only when both horizontal
                                // paddings are non-zero. A title with only top or bottom padding
                                // keeps the view's defaults.
                                if (config.itemLeftPadding != 0 && config.itemRightPadding != 0) {
                                    this.setPadding(
                                        config.itemLeftPadding,
                                        config.itemTopPadding,
                                        config.itemRightPadding,
                                        config.itemBottomPadding
                                    )
                                }
                                // bold == true makes every title fake-bold. Otherwise selBold
                                // decides bold styling for the selected title.
                                if (config.bold == true) {
                                    paint.isFakeBoldText = true
                                } else {
                                    selBold = config.selBold
                                }
                                setOnClickListener {
                                    titleClickListener?.invoke(index)
                                    // Without a pager, the click drives the indicator directly and
                                    // rebuilds titles. With a pager, setting currentItem reaches
                                    // the indicator through the binding set up below.
                                    if (config.viewPager == null) {
                                        this@line.onPageSelected(index)
                                        notifyDataSetChanged()
                                    } else {
                                        if (config.viewPager is ViewPager2) {
                                            (config.viewPager as ViewPager2).currentItem =
                                                index
                                        } else if (config.viewPager is ViewPager) {
                                            (config.viewPager as ViewPager).currentItem =
                                                index
                                        }
                                    }
                                }
                            }
                    // When badgeExt is given, each title is wrapped in a badge view and passed to
                    // badgeExt with its index. Auto-cancel is off, so badges stay until the caller
                    // clears them.
                    return if (badgeExt != null) {
                        BadgePagerTitleView(context)
                            .apply {
                                innerPagerTitleView = pager
                                badgeExt.invoke(index, this)
                                isAutoCancelBadge = false
                            }
                    } else {
                        pager
                    }
                }

                override fun getIndicator(context: Context): IPagerIndicator? {
                    // Indicator choice: none when the line is hidden, otherwise a wrap background
                    // before an offset line, else a plain line. Defaults are converted from dp,
                    // such as a 3dp wrap radius, a 4dp offset line height and a 2dp plain line
                    // height.
                    if (!config.isShowLine) {
                        return null
                    }
                    if (config.isWrap) {
                        return WrapPagerIndicator(context)
                            .apply {
                                roundRadius =
                                    config.roundRadius?.toFloat() ?: SizeUtils.dp2px(3f).toFloat()
                                fillColor = config.colors[2]
                                horizontalPadding = max(
                                    config.itemLeftPadding,
                                    config.itemRightPadding
                                )
                                verticalPadding = max(config.itemTopPadding, config.itemBottomPadding)
                            }
                    } else if (config.isOffset) {
                        return OffsetLinePagerIndicator(context)
                            .apply {
                                mode = config.mode ?: LinePagerIndicator.MODE_EXACTLY
                                lineHeight =
                                    config.lineHeight?.toFloat() ?: SizeUtils.dp2px(4f).toFloat()
                                lineWidth =
                                    config.lineWidth?.toFloat() ?: SizeUtils.dp2px(10f).toFloat()
                                roundRadius =
                                    config.roundRadius?.toFloat() ?: SizeUtils.dp2px(3f).toFloat()
                                startInterpolator = AccelerateInterpolator()
                                endInterpolator = DecelerateInterpolator(2f)
                                xOffset =
                                    config.xOffset?.toFloat() ?: SizeUtils.dp2px(5f).toFloat()
                                yOffset = config.yOffset
                                setColors(config.colors[2])
                                endColor = if (config.colors.size > 3) {
                                    config.colors[3]
                                } else {
                                    config.selectedBgEndColor
                                }
                            }
                    } else {
                        return LinePagerIndicator(context)
                            .apply {
                                mode = config.mode ?: LinePagerIndicator.MODE_EXACTLY
                                lineHeight =
                                    config.lineHeight?.toFloat() ?: SizeUtils.dp2px(2f).toFloat()
                                lineWidth =
                                    config.lineWidth?.toFloat() ?: SizeUtils.dp2px(10f).toFloat()
                                roundRadius =
                                    config.roundRadius?.toFloat() ?: SizeUtils.dp2px(2f).toFloat()
                                startInterpolator = AccelerateInterpolator()
                                endInterpolator = DecelerateInterpolator(2f)
                                setColors(config.colors[2])
                                xOffset =
                                    config.xOffset?.toFloat() ?: SizeUtils.dp2px(5f).toFloat()
                                yOffset = config.yOffset
                            }
                    }
                }
            }
            this@line.navigator = this
            if (config.viewPager != null) {
                if (config.viewPager is ViewPager2) {
                    this@line.bindViewPager2(config.viewPager as ViewPager2)
                } else if (config.viewPager is ViewPager) {
                    ViewPagerHelper.bind(
                        this@line,
                        config.viewPager as ViewPager
                    )
                }
            }
        }
}

/**
 * A null or zero duration uses the short system toast. Any other value goes to Toaster with that
 * duration and a black style, as in the 1500 used throughout this file.
 */
fun String.toast(duration: Int? = null) {
    if (duration == null || duration == 0) {
        ToastUtils.showShort(this)
    } else {
        ToastParams().let {
            it.text = this
            it.duration = duration
            it.style = BlackToastStyle()
            Toaster.show(it)
        }
    }
}
