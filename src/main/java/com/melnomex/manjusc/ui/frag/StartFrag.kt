/*
 * Turns the user's text into a multi-shot comic script by streaming it from a chat-completions
 * service. initView wires the input panel (constraint), the character counter and the buttons.
 * next checks the trimmed text, appends a fixed instruction and calls streamingChat, which reads
 * the streamed "data: " lines on the OkHttp thread. Each content delta is appended and shown in
 * the output panel (constraint2) once updateUI has swapped the panels. A final [DONE] either
 * restores the input panel, when the reply starts with a fixed prefix, or finishes the activity
 * and opens HomeAct with the whole script.
 */
package com.melnomex.manjusc.ui.frag

import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import com.weltetra.wslib.Router
import com.weltetra.wslib.load
import com.weltetra.wslib.ui.BaseFragment
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.lxj.xpopup.impl.LoadingPopupView
import com.melnomex.manjusc.ads.Constants
import com.melnomex.manjusc.databinding.FragStartBinding
import com.melnomex.manjusc.ui.HomeAct
import com.melnomex.manjusc.ui.MineAct
import com.melnomex.manjusc.ui.dialog.TipDialog
import com.melnomex.manjusc.utils.SensitiveCheckUtil
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

@Router(
    event = "剧本生成",
    path = ""
)
class StartFrag :
    BaseFragment<FragStartBinding>() {

    /**
     * Set in initView, so a paste before initView runs reads no clipboard and inserts nothing.
     */
    private var clipboardManager: ClipboardManager? = null

    /**
     * Lazily built popups are created on first show and then reused, so every show and dismiss
     * acts on the same instance.
     */
    private val load: LoadingPopupView by lazy {
        mContext.load("内容检测中...")
    }
    private val generatingLoad: LoadingPopupView by lazy {
        mContext.load("生成中...")
    }
    override fun initView() {
        super.initView()
        // Start state: the input panel is shown and the generating panel hidden; both
        // stream-failure paths restore this same pair.
        viewBind.constraint.visibility = View.VISIBLE
        viewBind.constraint2.visibility = View.GONE
        clipboardManager =
            requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager


        viewBind.report.setOnClickListener {
            MineAct.start(MineAct.OPINION)
        }
        viewBind.clear.setOnClickListener {
            // Clearing an already empty field only shows a toast.
            if (viewBind.contentTv.text.isEmpty()){
                ToastUtils.make().setMode("dark").setGravity(Gravity.CENTER,0,0).show("请输入内容")
                return@setOnClickListener
            }
            viewBind.contentTv.text.clear()
        }
        viewBind.nextTv.setOnClickListener {
            next()
        }
        viewBind.paste.setOnClickListener { paste() }
        viewBind.goHomeTv.setOnClickListener {
            activity?.finish()
        }
        viewBind.contentTv.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // The counter shows the raw length including spaces, while next checks the trimmed
            // text; for "  ab " the counter reads 5/1000 but next measures 2.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val length = s.toString().length

                viewBind.tvNumber.post {
                    viewBind.tvNumber.text = "${length}/1000"
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

    }

    /**
     * Checks run in order: empty text, then the sensitive-word check with a dialog, then the
     * length limit. For example, 1001 trimmed characters are rejected and 1000 pass.
     */
    fun next() {
        load.show()
        val text = viewBind.contentTv.text.toString().trim()
        if (text.isEmpty()){
            ToastUtils.make().setMode("dark").setGravity(Gravity.CENTER,0,0).show("请输入内容")
            load.dismiss()
            return
        }
        // Resetting the flag makes the next paste read the clipboard again instead of reusing the
        // cached text.
        hasReadClipboard = false
        load.dismiss()

        if (SensitiveCheckUtil.isIllegal(text)){
            TipDialog(requireActivity(),"内容违规提示","对不起，您的文本内容设计敏感内容，请修改后重试","我知道了"){

            }.show()
            return
        }
        if (text.length>1000){
            ToastUtils.make().setMode("dark").setGravity(Gravity.CENTER,0,0).show("内容太长")
            load.dismiss()
            return
        }
        // The fixed instruction follows after a space, so the prompt sent can exceed 1000
        // characters; the limit applies only to the user's text.
        val contentStr=text+" 根据以上内容生成一个有多张图片组成的漫剧的剧本，每个镜头一张图片场景和需要的配音，每个镜头前以镜头1或者镜头2以此类推开头，且每个镜头包含画面和配音,回复结果直接显示剧本内容"
        streamingChat(contentStr)
    }

    /**
     * Must run on the main thread. The cast needs loadingIv's background to be an
     * AnimationDrawable, and the animation start is posted to the view's queue.
     */
    fun updateUI() {
        viewBind.constraint.visibility = View.GONE
        viewBind.constraint2.visibility = View.VISIBLE
        val animationDrawable = viewBind.loadingIv.background as AnimationDrawable
        viewBind.loadingIv.post {
            animationDrawable.start()
        }
    }


    fun streamingChat(contentStr: String) {
        generatingLoad.show()
        // A new client is built for each call, with no shared connection state between
        // generations.
        val client = OkHttpClient()
        val gson = Gson()
        // 构建请求体
        val messagesArray = JsonArray()
        val messageObj = JsonObject().apply {
            addProperty("role", "user")
            addProperty("content", contentStr)
        }
        messagesArray.add(messageObj)

        // With stream set to true the reply arrives as "data: " lines, one JSON chunk each, which
        // onResponse parses line by line.
        val requestBodyJson = JsonObject().apply {
            addProperty("model", "glm-4-flash-250414")
            add("messages", messagesArray)
            addProperty("temperature", 1.0)
            addProperty("stream", true)
        }.toString()

        val mediaType = "application/json; charset=utf-8".toMediaType()
        val requestBody = requestBodyJson.toRequestBody(mediaType)

        // 构建请求
        val request = Request.Builder()
            .url("${Constants.AI_BASE_URL}/api/paas/v4/chat/completions")
            .addHeader("Authorization", "Bearer ${Constants.APIKEY}")
            .addHeader("Content-Type", "application/json")
            .post(requestBody)
            .build()
        // enqueue runs both callbacks off the main thread, so every view change goes through
        // runOnUiThread; activity?. skips that work once the fragment is detached.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                activity?.runOnUiThread {
                    generatingLoad.dismiss()
                    ToastUtils.make().setMode("dark").setGravity(Gravity.CENTER,0,0).show("网络错误，请检查网络连接")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // The panels switch before the first line is read, so the output panel is visible
                // while chunks arrive.
                if (response.isSuccessful) {
                    activity?.runOnUiThread {
                        generatingLoad.dismiss()
                        updateUI()
                    }
                    val source = response.body.byteStream()
                    val reader = BufferedReader(InputStreamReader(source))
                    // Chunks are appended on the OkHttp thread. Each posted UI update shows the
                    // text taken there right after its chunk, so the main thread never reads the
                    // builder while it is being appended to.
                    val content = StringBuilder()
                    var line: String?
                    try {
                        // readLine returns null at the end of the body, which ends the loop; also
                        // stores each line in line for the body.
                        while (reader.readLine().also { line = it } != null) {
                            line?.trim()?.let {
                                if (it.startsWith("data: ")) {
                                    // Drops the six-character "data: " prefix, so "data: [DONE]"
                                    // becomes "[DONE]".
                                    val data = it.substring(6)
                                    // Returning here skips the throw after the loop, while finally
                                    // still closes the reader.
                                    if (data == "[DONE]") {
                                        activity?.runOnUiThread {
                                            // The check runs on the whole accumulated text, so
                                            // only a reply that starts with this prefix brings the
                                            // input panel back.
                                            if (content.toString().startsWith("很抱歉")) {
                                                viewBind.constraint.visibility = View.VISIBLE
                                                viewBind.constraint2.visibility = View.GONE
                                                ToastUtils.make().setMode("dark").setGravity(Gravity.CENTER,0,0).show("剧本生成失败，请重新输入")
                                                return@runOnUiThread
                                            }
                                            // The activity is finished first, then HomeAct is
                                            // started with the full script under the key
                                            // "content".
                                            activity?.finish()
                                            HomeAct.start(HomeAct.GENERATE, mapOf("content" to content.toString()))
                                        }
                                        return
                                    }
                                    // A chunk that fails to parse is logged and skipped, and the
                                    // stream keeps going.
                                    try {
                                        val json = gson.fromJson(data, JsonObject::class.java)
                                        val choices = json.getAsJsonArray("choices")
                                        // Only the first choice is read; a chunk with no choices,
                                        // or with a delta without content, adds nothing.
                                        if (choices != null && choices.size() > 0) {
                                            val choice = choices[0].asJsonObject
                                            val delta = choice.getAsJsonObject("delta")
                                            if (delta.has("content")) {
                                                content.append(delta.get("content").asString)
                                                val text = content.toString()
                                                activity?.runOnUiThread {
                                                    try {
                                                        viewBind.contentTextTv.text = text
                                                        viewBind.contentScrollView.post {
                                                            viewBind.contentScrollView.smoothScrollTo(
                                                                0,
                                                                viewBind.contentTextTv.bottom
                                                            )
                                                        }
                                                    } catch (e: Exception) {
                                                        e.printStackTrace()

                                                    }
                                                }
                                            }
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()

                                    }
                                }
                            }
                        }
                        // The stream ended without [DONE], so the script is incomplete.
                        throw IOException("stream ended before [DONE]")
                    } catch (e: Exception) {

                        // Catches read errors as well as the IOException thrown when the stream
                        // ends without [DONE].
                        e.printStackTrace()
                        // A broken or cut-off stream brings the input panel back.
                        activity?.runOnUiThread {
                            viewBind.constraint.visibility = View.VISIBLE
                            viewBind.constraint2.visibility = View.GONE
                            ToastUtils.make().setMode("dark").setGravity(Gravity.CENTER,0,0).show("生成失败，请重试")
                        }
                    } finally {
                        // Closing the reader also closes the response body stream under it.
                        reader.close()
                    }
                } else {
                    // For a non-2xx reply the body is closed unread, and only the HTTP code is shown.
                    response.close()
                    // The status code was already received with the response, so it can still be
                    // read after close.
                    activity?.runOnUiThread {
                        generatingLoad.dismiss()
                        ToastUtils.make().setMode("dark").setGravity(Gravity.CENTER,0,0).show("请求失败：${response.code}")
                    }
                }
            }
        })
    }

    /**
     * On the first call since the last next, the text of the clipboard's first item is cached;
     * later calls reuse that text.
     */
    fun paste() {
        if (!hasReadClipboard) {
            // 首次读取剪贴板
            val primaryClip = clipboardManager?.primaryClip
            if (primaryClip != null && primaryClip.itemCount > 0) {
                cachedClipboardText = primaryClip.getItemAt(0).text.toString()
            }
            hasReadClipboard = true
        }

        // With nothing cached, the method does nothing and shows no toast.
        cachedClipboardText?.let { clipboardText ->
            // 获取编辑文本框的当前光标位置
            val startPos = viewBind.contentTv.selectionStart
            val endPos = viewBind.contentTv.selectionEnd

            // 在光标位置插入剪贴板内容
            val editable: Editable = viewBind.contentTv.text
            // replace swaps the selected range for the clipboard text; with no selection start
            // equals end, so the text is inserted at the cursor. Selecting 2..5 in "abcdefg" and
            // pasting "X" gives "abXfg".
            editable.replace(startPos, endPos, clipboardText)
            ToastUtils.make().setMode("dark").setGravity(Gravity.CENTER,0,0).show("已完成粘贴")
        }
    }

    /**
     * Stays true across pastes, so changes to the clipboard are not picked up until next resets
     * it.
     */
    private var hasReadClipboard = false
    private var cachedClipboardText: String? = null
}
