package com.weltetra.wslib.net

import android.os.Handler
import android.os.Looper
import com.weltetra.wslib.R
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.lang.reflect.Type

/**
 * One backend request, answered by a [ResponseWrapper]; T is the type of its data.
 */
class ApiCall<T>(private val call: Call<ResponseBody>, val type: Type) {

    /**
     * [success] gets a reply with code 200; [fail] any other reply, or code -1 when no server
     * answered.
     */
    internal fun enqueue(success: (ResponseWrapper) -> Unit, fail: (ResponseWrapper) -> Unit) {
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val text = (response.body() ?: response.errorBody())?.string()
                val wrapper = ResponseWrapper.parse(text, response.code(), parseError())
                onMain { if (response.isSuccessful && wrapper.isSuccess) success(wrapper) else fail(wrapper) }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                LogUtils.w("request failed: ${call.request().url}", t.message)
                onMain { fail(ResponseWrapper(ResponseWrapper.NO_RESPONSE, "", null)) }
            }
        })
    }
}

/**
 * OkHttp answers on its own threads; the listeners run on the main thread.
 */
private fun onMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

internal fun parseError(): String = Utils.getApp().getString(R.string.PARSE_ERROR)

fun ApiCall<*>.start(success: (ResponseWrapper) -> Unit, fail: (ResponseWrapper) -> Unit) =
    enqueue(success, fail)

/**
 * Decodes the reply's data as [useBaseResp], or as the type the Api method declares. The data
 * text passes [resultTransfer] first. Data that cannot be decoded goes to [failListener].
 * [resultEndListener] runs last, after either listener.
 */
fun <T> ApiCall<T>.get(
    failListener: (ResponseWrapper) -> Unit = { LogUtils.w("request failed", it.code, it.msg) },
    useBaseResp: Type? = null,
    resultTransfer: ((String) -> String)? = null,
    resultEndListener: (() -> Unit)? = null,
    resultListener: (T) -> Unit
) {
    enqueue({ res ->
        val text = res.data?.let { resultTransfer?.invoke(it) ?: it }
        val result = JUtils.parse<T>(text, useBaseResp ?: type)
        if (result == null) {
            failListener(ResponseWrapper(ResponseWrapper.NOT_PARSED, parseError(), res.data))
        } else {
            resultListener(result)
        }
        resultEndListener?.invoke()
    }, {
        failListener(it)
        resultEndListener?.invoke()
    })
}

/**
 * [get] with the data type [t] and the failure listener [f].
 */
fun <T> ApiCall<T>.get(t: Type, f: (ResponseWrapper) -> Unit = { LogUtils.w("request failed", it.code, it.msg) }, r: (T) -> Unit) =
    get(failListener = f, useBaseResp = t, resultListener = r)

/**
 * [get] with the data type [type] and the failure listener [onResponse].
 */
@JvmName("getTyped")
fun <T> ApiCall<T>.get(type: Type? = null, onResponse: (ResponseWrapper) -> Unit, onSuccess: (T) -> Unit) =
    get(failListener = onResponse, useBaseResp = type, resultListener = onSuccess)
