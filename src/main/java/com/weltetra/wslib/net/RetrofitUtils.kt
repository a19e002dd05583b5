package com.weltetra.wslib.net

import android.os.Handler
import android.os.Looper
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Builds the backend services on NetConfig's base URL. Every request carries the app id, the
 * channel, the device code and the token (the signed-in user's, else the visitor's). Replies are
 * delivered on the main thread.
 */
object RetrofitUtils {
    private const val DEVICE_STORE = "net_device"
    private const val KEY_DEVICE_CODE = "device_code"

    private var retrofit: Retrofit? = null
    private var baseUrl: String? = null
    private val services = HashMap<Class<*>, Any>()

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(Interceptor { chain ->
                val builder = chain.request().newBuilder()
                builder.header("deviceCode", deviceCode())
                NetConfig.getInstance()?.let { config ->
                    builder.header("appId", config.appId().toString())
                    builder.header("channelId", config.channelId())
                    val token = if (config.isLogin) config.token else config.interimToken
                    token?.let { builder.header("token", it) }
                    config.userId()?.let { builder.header("userId", it) }
                }
                chain.proceed(builder.build())
            })
            .build()
    }

    /**
     * A service is made once per base URL; a changed base URL builds them again.
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> api(service: Class<T>): T {
        val url = (NetConfig.getInstance()?.baseUrl() ?: NetConfig.defaultBaseUrl())
            .let { if (it.endsWith("/")) it else "$it/" }
        if (retrofit == null || url != baseUrl) {
            retrofit = Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .addCallAdapterFactory(ApiCallAdapterFactory)
                .build()
            baseUrl = url
            services.clear()
        }
        return services.getOrPut(service) { retrofit!!.create(service) as Any } as T
    }

    /**
     * A code made once per installation, so the backend knows a returning visitor.
     */
    private fun deviceCode(): String {
        val store = MMKVUtils.with(DEVICE_STORE)
        return store.string(KEY_DEVICE_CODE) ?: UUID.randomUUID().toString().also {
            store.put(KEY_DEVICE_CODE, it)
        }
    }

    /**
     * Lets the Api declare ApiCall<T>: the raw body is fetched, T is kept for decoding the data.
     */
    private object ApiCallAdapterFactory : CallAdapter.Factory() {
        override fun get(
            returnType: Type,
            annotations: Array<out Annotation>,
            retrofit: Retrofit
        ): CallAdapter<*, *>? {
            if (getRawType(returnType) != ApiCall::class.java) return null
            val dataType = getParameterUpperBound(0, returnType as ParameterizedType)
            return object : CallAdapter<ResponseBody, ApiCall<Any>> {
                override fun responseType(): Type = ResponseBody::class.java

                override fun adapt(call: Call<ResponseBody>): ApiCall<Any> = ApiCall(call, dataType)
            }
        }
    }
}
