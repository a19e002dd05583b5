/*
 * Streams a server's event reply to a listener. get builds the request, wraps the OkHttp call in a
 * RequestTask, optionally ties it to a lifecycle and enqueues it. The reply is read on OkHttp's
 * worker thread, but every report is posted to the main looper through onMain. The task's
 * cancelled state is checked when each posted report runs, so cancelling also drops reports
 * already queued. All requests share one lazily built client.
 */
package com.weltetra.wslib.net

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.LogUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Server-sent events over OkHttp: the reply is read line by line and each "data:" line is handed
 * to the listener as it is, on the main thread, until the stream ends or says "[DONE]".
 */
object SseClient {
    /**
     * The read timeout applies to each read, not to the whole stream, so a stream stays open as
     * long as lines keep arriving within five minutes of each other.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.MINUTES)
            .build()
    }

    private fun onMain(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    class RequestTask(private val call: Call) {
        val isCanceled: Boolean get() = call.isCanceled()

        /**
         * Cancelling makes a blocked read throw IOException. That exception reaches fail, whose
         * isCanceled check keeps it from the listener.
         */
        fun cancel() = call.cancel()
    }

    open class EventSourceListener {
        open fun onEvent(task: RequestTask, data: String) {
            LogUtils.d("sse event", data)
        }

        open fun onFailure(task: RequestTask, t: Throwable?) {
            LogUtils.w("sse failure", t?.message)
        }
    }

    /**
     * POSTs [body] as JSON, or GETs when it is null. A request tied to [owner] is cancelled when
     * the owner is destroyed; a cancelled request reports nothing more.
     */
    fun get(
        url: String,
        body: String?,
        headers: Map<String, String>?,
        owner: LifecycleOwner?,
        listener: EventSourceListener
    ): RequestTask {
        val request = Request.Builder().url(url).apply {
            headers?.forEach { (name, value) -> header(name, value) }
            header("Accept", "text/event-stream")
            if (body != null) post(body.toRequestBody("application/json; charset=utf-8".toMediaType()))
        }.build()
        val call = client.newCall(request)
        val task = RequestTask(call)
        owner?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                task.cancel()
            }
        })
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                fail(e)
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    response.use {
                        if (!it.isSuccessful) {
                            fail(IOException("HTTP ${it.code}"))
                            // This leaves onResponse, and use still closes the response.
                            return
                        }
                        val source = it.body.source()
                        while (true) {
                            val line = source.readUtf8Line() ?: break
                            // Other SSE lines are skipped: event:, id:, comments and blank
                            // separators.
                            if (!line.startsWith("data:")) continue
                            // The payload is compared after trimming, so "data: [DONE]" ends the
                            // stream without being delivered.
                            if (line.removePrefix("data:").trim() == "[DONE]") break
                            // The full line is delivered with its prefix, so 'data: {"a":1}'
                            // reaches onEvent unchanged.
                            onMain { if (!task.isCanceled) listener.onEvent(task, line) }
                        }
                    }
                } catch (e: IOException) {
                    fail(e)
                }
            }

            private fun fail(e: Throwable) {
                onMain { if (!task.isCanceled) listener.onFailure(task, e) }
            }
        })
        return task
    }
}
