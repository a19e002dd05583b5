/*
 * Turns a script text into a slideshow video, with or without narration. The user picks options,
 * generation may first be gated behind rewarded ads (openSP, openDialog), and then
 * generateVideoByShots splits the script into shots and requests one image per shot in sequence
 * over HTTP, downloading each into the cache directory. Unless pyType is 0, each shot's voice line
 * is then synthesized to a WAV file, one utterance at a time, driven by TextToSpeech callbacks.
 * mergeImagesAndAudio runs FFmpeg on a single-thread executor to make one clip per image and
 * concatenate the clips; the result is saved to the work list and opened through HomeAct. The
 * lists imagePaths, audioPaths and shotVideos and the flag isGenerating are shared by these stages
 * across the main, OkHttp, TTS and executor threads.
 */
package com.melnomex.manjusc.ui.frag

import android.annotation.SuppressLint
import android.graphics.drawable.AnimationDrawable
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import android.view.Gravity
import android.view.View
import androidx.activity.OnBackPressedCallback
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import com.weltetra.wslib.Router
import com.weltetra.wslib.RouterArg
import com.weltetra.wslib.load
import com.weltetra.wslib.ui.BaseFragment
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lxj.xpopup.impl.LoadingPopupView
import com.melnomex.manjusc.R
import com.melnomex.manjusc.ads.Constants
import com.melnomex.manjusc.ads.NoteZsUtils
import com.melnomex.manjusc.databinding.FragGenerateBinding
import com.melnomex.manjusc.model.workBean
import com.melnomex.manjusc.ui.HomeAct
import com.melnomex.manjusc.ui.MineAct
import com.melnomex.manjusc.ui.dialog.Title2Dialog
import com.melnomex.manjusc.ui.dialog.TitleDialog
import com.melnomex.manjusc.utils.NumberToChinese
import com.melnomex.manjusc.utils.SharedPreferencesUtil
import com.zszmsdk.ZszmSdkListener
import com.zszmsdk.common.ZszmToastUtils
import com.milaVo.AdsResultSlot
import com.milaVo.AdsResultSlotItem
import com.milaVo.OnAdResultListener
import com.milaVo.ZszmAdNativeWrapper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.InetAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

@Router(event = "漫剧生成", path = "")
class GenerateFrag : BaseFragment<FragGenerateBinding>() {
    /**
     * Overwritten in initView from the "content" argument, so it holds a non-null string from then
     * on; saveWorkData stores it through toString().
     */
    @RouterArg
    private var content: String? = null
    /**
     * Each click handler in initView sets one of these four values and repaints its button group.
     * fgType chooses the style phrase appended to every image prompt, and pyType 0 skips speech
     * synthesis. zmType and blType are only passed on by goHome.
     */
    var fgType = 0
    var zmType = 1
    var blType = 3
    var pyType = 1
    private var tts: TextToSpeech? = null
    /**
     * Becomes true only inside the TextToSpeech init callback, and only when the Chinese locale is
     * accepted; generateShotAudio checks it before queuing any speech.
     */
    private var ttsInitialized = false
    /**
     * Counts rewarded ads closed in openDialog. It is not reset anywhere here, so reopening the
     * gate in the same fragment continues from the earlier count.
     */
    var numberVideo = 0
    override fun initData() {
        super.initData()
        // Back presses are routed to goHome, so leaving always goes through the confirmation
        // dialog.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                goHome()
            }
        })
    }

    override fun initView() {
        super.initView()
        ZszmAdNativeWrapper.getInstance().preLoadingAdUnion(requireActivity(), false, true, false)
        // orEmpty plus ifBlank turn a missing or blank argument into an empty string.
        content = arguments?.getString("content").orEmpty().ifBlank { "" }
        if (content != null) {
            viewBind.contentTv.text = content
            viewBind.contentTextTv.text = content
        }
        // The speech engine starts asynchronously, so ttsInitialized may still be false for a
        // short while after this call returns.
        initTts()
        initFFmpeg()
        viewBind.report.setOnClickListener { MineAct.start(MineAct.OPINION) }
        viewBind.goHomeTv.setOnClickListener {
            goHome()
        }
        viewBind.fengge1.setOnClickListener { fgType = 0;updateFgUI(0) }
        viewBind.fengge2.setOnClickListener { fgType = 1;updateFgUI(1) }
        viewBind.fengge3.setOnClickListener { fgType = 2;updateFgUI(2) }
        viewBind.zimu1.setOnClickListener { zmType = 0;updateZmUI(0) }
        viewBind.zimu2.setOnClickListener { zmType = 1;updateZmUI(1) }
        viewBind.buli1.setOnClickListener { blType = 0;updateBlUI(0) }
        viewBind.buli2.setOnClickListener { blType = 1;updateBlUI(1) }
        viewBind.buli3.setOnClickListener { blType = 2;updateBlUI(2) }
        viewBind.buli4.setOnClickListener { blType = 3;updateBlUI(3) }
        viewBind.peiyin1.setOnClickListener { pyType = 0;updatePyUI(0) }
        viewBind.peiyin2.setOnClickListener { pyType = 1;updatePyUI(1) }
        // Builds the prompt suffix from fgType. For example, fgType 1 gives "
        // 根据以上剧本生成图片，图片风格为清新卡通", which generateShotImage appends to each shot's text.
        viewBind.generateVideoTv.setOnClickListener {
            var fg = when (fgType) {
                0 -> "3D动画"
                1 -> "清新卡通"
                else -> "水墨国风"
            }
            fg = "图片风格为$fg"
            var script = viewBind.contentTextTv.text.toString().trim()
            val prompt = "  根据以上剧本生成图片，$fg"
            openSP(script, prompt)

        }
    }
     /**
      * Rebuilds the same script and prompt as the generate button. Confirming the dialog finishes
      * the activity whether or not a generation is running. If one is running, its inputs and
      * options are first handed to WorkEventQueue.
      */
     fun goHome(){
         var fg = when (fgType) {
             0 -> "3D动画"
             1 -> "清新卡通"
             else -> "水墨国风"
         }
         fg = "图片风格为$fg"
         var script = viewBind.contentTextTv.text.toString().trim()
         val prompt = "  根据以上剧本生成图片，$fg"
         TitleDialog(
             requireActivity(), "温馨提示",
             "漫剧生成中，离开后后台生成，确定要离开吗？", "确定", "取消"
         ).setOnConfirmListener { dialog ->
             if (isGenerating) {
                 // Arguments in order: script, prompt suffix, the four option values, 0, an empty
                 // string, and the current size of the work queue.
                 var workEvent = WorkEventQueue.WorkEvent(
                     script,
                     prompt,
                     fgType,
                     zmType,
                     blType,
                     pyType,
                     0,
                     "",
                     WorkEventQueue.getWorkQueue().size
                 )
                 WorkEventQueue.addWork(workEvent)
             }
             activity?.finish()
         }.show()
     }

    /**
     * The ad gate applies only when the user is not whitelisted and the config entry "spMJSC"
     * equals "Y". A load failure, a null slot or a slot with no items all start generation
     * directly.
     */
    fun openSP(contentStr: String, parameter: String){
        if (!NoteZsUtils.isWhiteList() && "Y" == NoteZsUtils.appConfigMap.get("spMJSC")){
            ZszmAdNativeWrapper.getInstance().loadingAdsSlot("JL", object : ZszmSdkListener<AdsResultSlot> {
                override fun onSuccess(adsResultSlot: AdsResultSlot?) {
                    if (adsResultSlot != null && adsResultSlot.slotItems.isNotEmpty()) {
                        openDialog(contentStr,parameter,adsResultSlot)
                    }else{
                        generateVideoByShots(contentStr, parameter)
                    }
                }
                override fun onFail(code: String?, msg: String?) {
                    generateVideoByShots(contentStr, parameter)
                }
            })
        }else{
            generateVideoByShots(contentStr, parameter)
        }
    }

    /**
     * jlSize comes from the config entry "number", or "3" when that entry is empty. With 3, the
     * button reads "观看视频(0/3)". The first two ad closes reopen this dialog and show a toast with
     * the remaining count (2, then 1), and the third close starts generation. An ad error starts
     * generation at once.
     */
    fun openDialog(contentStr: String, parameter: String,adsResultSlot: AdsResultSlot){
        var jlSize = if (ObjectUtils.isNotEmpty(NoteZsUtils.appConfigMap["number"])){
            NoteZsUtils.appConfigMap["number"].toString()
        }else{
            "3"
        }
        val btnPrimary = "观看视频(${numberVideo}/${jlSize.toInt()})"
        Title2Dialog(requireActivity(), "温馨提示", "由于生成视频需要一定成本，您需要观看部分广告后进行视频生成\n请您理解", btnPrimary,"取消")
            .setOnConfirmListener { dialog ->
                ZszmAdNativeWrapper.getInstance().showAggregationLoadRewardVideoAd(requireActivity(),adsResultSlot,object : OnAdResultListener {
                    override fun onError(code: Int, msg: String) {
                       generateVideoByShots(contentStr, parameter)
                    }
                    override fun onAdClose() {
                        // The dialog is rebuilt after each close so its button shows the updated
                        // count.
                        numberVideo++
                        if (numberVideo>=jlSize.toInt()){
                            generateVideoByShots(contentStr, parameter)
                        }else{
                            openDialog(contentStr, parameter,adsResultSlot)
                            ZszmToastUtils.showToastCenter("您已观看${numberVideo}次视频，还要观看${jlSize.toInt() - numberVideo}次视频就可以生成视频","DARK")
                        }

                    }
                    override fun adsRewards() {}
                    override fun onAdLoadFinish(item: AdsResultSlotItem?) {}
                    override fun onAdShow() {}
                })

            }
            .show()
    }

    /**
     * Counts consecutive non-429 HTTP errors for the shot being requested. It is reset on a
     * successful response and after the third failure.
     */
    var imageRetryCount = 0
    /**
     * Sends mobile-ffmpeg statistics and log lines to Logcat. An exception during setup is printed
     * and otherwise ignored.
     */
    private fun initFFmpeg() {
        try {
            Config.enableStatisticsCallback { newStatistics ->
                Log.d("FFmpeg", "Statistics: time=${newStatistics.time}, size=${newStatistics.size}")
            }
            Config.enableLogCallback { message ->
                Log.d("FFmpeg", "Log: ${message.text}")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    private fun initTts() {
        tts = TextToSpeech(mContext) { status ->
            if (status == TextToSpeech.SUCCESS) {
                // Setting the language can report missing or unsupported data without failing the
                // engine; in that case ttsInitialized stays false and the audio stage is skipped.
                val result = tts?.setLanguage(Locale.CHINA)
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    ToastUtils.make().setMode("dark").setGravity(Gravity.CENTER, 0, 0).show("不支持中文语音")
                } else {
                    ttsInitialized = true
                    tts?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                        override fun onStart(utteranceId: String?) {
                        }
                        override fun onDone(utteranceId: String?) {
                            // The id is a shot index; its queue entry is the one holding that
                            // shot. A null, non-numeric or unknown id gives -1, so no path is
                            // recorded for it.
                            val index = ttsQueue.indexOfFirst { it.first == utteranceId?.toIntOrNull() }
                            if (index in ttsQueue.indices) {
                                val audioPath = ttsQueue[index].second
                                if (File(audioPath).exists()) {
                                    audioPaths.add(audioPath)
                                }
                            }
                            // Only files that actually exist are counted. The merge starts once
                            // the queue is exhausted, with whatever audio was produced; otherwise
                            // the next queued text is submitted.
                            if (currentTtsIndex >= ttsQueue.size) {
                                // 所有音频生成完成，开始合成视频
                                activity?.runOnUiThread {
                                    mergeImagesAndAudio()
                                }
                            } else {
                                // 继续处理下一个
                                speakNext()
                            }
                        }
                        // Handled like onDone: a file that exists is still recorded, and the chain
                        // either submits the next text or starts the merge, so one failed
                        // utterance does not stop the others.
                        override fun onError(utteranceId: String?) {
                            val index = ttsQueue.indexOfFirst { it.first == utteranceId?.toIntOrNull() }
                            if (index in ttsQueue.indices) {
                                val audioPath = ttsQueue[index].second
                                if (File(audioPath).exists()) {
                                    audioPaths.add(audioPath)
                                }
                            }
                            if (currentTtsIndex < ttsQueue.size) {
                                speakNext()
                            } else {
                                activity?.runOnUiThread {
                                    mergeImagesAndAudio()
                                }
                            }
                        }
                    })
                }
            } else {
                ToastUtils.make().setMode("dark").setGravity(Gravity.CENTER, 0, 0).show("语音引擎初始化失败")
            }
        }
    }
    // initTts runs from initView, so the speech engine lives as long as the view.
    override fun onDestroyView() {
        tts?.shutdown()
        super.onDestroyView()
    }
    override fun onDestroy() {
        // A generation left running (goHome) may still hand work to the executor from the image
        // callbacks, so its thread is released only when no generation is running.
        if (!isGenerating) executor.shutdown()
        super.onDestroy()
    }
    /**
     * Index of the next ttsQueue entry to submit. It is incremented after submission, so when the
     * callback for the last entry arrives it equals ttsQueue.size and the merge starts.
     */
    internal var currentTtsIndex = 0
    /**
     * Submits one utterance, and the next one is submitted only from onDone or onError. The
     * entry's text is replaced by its output path before synthesis, so the callback can find the
     * file by shot index. For example, (2, "你好") becomes (2, ".../audio_2_<millis>.wav") with
     * utterance id "2".
     */
    internal fun speakNext() {
        if (currentTtsIndex < ttsQueue.size) {
            val (shotIndex, text) = ttsQueue[currentTtsIndex]
            val audioFileName = "audio_${shotIndex}_${System.currentTimeMillis()}.wav"
            val audioFile = File(mContext.cacheDir, audioFileName)
            ttsQueue[currentTtsIndex] = Pair(shotIndex, audioFile.absolutePath)
            val params = HashMap<String, String>()
            params[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = shotIndex.toString()
            tts?.synthesizeToFile(text, params, audioFile.absolutePath)
            currentTtsIndex++
        }
    }
    /**
     * Hides the options panel, shows the loading panel, and starts the loading background's frame
     * animation in a post. The cast assumes loadingIv's background is an AnimationDrawable.
     */
    fun updateUI(){
        viewBind.constraint1.visibility = View.GONE
        viewBind.constraint2.visibility = View.VISIBLE
        val animationDrawable  = (viewBind.loadingIv.background) as AnimationDrawable
        viewBind.loadingIv.post {
            animationDrawable.start()
        }
    }
    // 数据存储
    private val imagePaths = mutableListOf<String>()
    /**
     * imagePaths grows in shot order, but a shot whose image fails adds nothing, so list positions
     * can differ from shot indexes. audioPaths follows the order of the TTS callbacks. shotVideos
     * collects the clips that FFmpeg produced.
     */
    internal val audioPaths = mutableListOf<String>()
    private val shotVideos = mutableListOf<String>()
    // OkHttpClient
    private val okHttpClient by lazy {
        // Long timeouts suit slow image generation. The DNS lookup keeps only IPv4 addresses, so a
        // host that resolves only to IPv6 yields no address and the call fails.
        OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .dns { hostname ->
                InetAddress.getAllByName(hostname).filter { it is java.net.Inet4Address }
            }
            .build()
    }
    // 线程池
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Created on first use; the same popup is shown when generation starts and dismissed from
     * several callbacks.
     */
    private val load: LoadingPopupView by lazy {
        mContext.load("生成中...")
    }
    private var currentShotIndex = 0
    private var totalShots = 0
    @SuppressLint("CheckResult")
    internal fun generateVideoByShots(contentStr: String, parameter: String) {
        load.show()
        // 清空之前的数据
        imagePaths.clear()
        audioPaths.clear()
        shotVideos.clear()
        currentShotIndex = 0
        // Stays true until a terminal branch in mergeVideos or the empty-script branch clears it;
        // goHome and onDestroy read it.
        isGenerating = true
        // 1. 按镜头分割剧本内容
        val shots = splitScriptToShots(contentStr)
        totalShots = shots.size
        if (shots.isEmpty()) {
            activity?.runOnUiThread {
                load.dismiss()
                isGenerating = false
                ToastUtils.make().setMode("dark").setGravity(Gravity.CENTER, 0, 0).show("剧本内容为空")
            }
            return
        }
        // 2. 为每个镜头生成图片（串行执行）
        generateShotImage(shots, parameter, 0)
    }
    /**
     * 解析剧本，按"镜头X"分割
     */
     fun splitScriptToShots(script: String): List<String> {
        // For "镜头1 画面:A 配音:B 镜头2 画面:C 配音:D", splitting on "镜头" gives "", "1 画面:A 配音:B" and "2 画面:C
        // 配音:D". The empty piece is dropped because it lacks both keywords, and kept shots retain
        // their leading number. The "**镜头" marker takes precedence whenever it appears anywhere in
        // the script.
        val shotList = mutableListOf<String>()
        val shots = if (script.contains("**镜头")) {
            script.split("**镜头")
        } else {
            script.split("镜头")
        }
        for (shot in shots) {
            val trimmedShot = shot.trim()
            if (trimmedShot.contains("画面") && trimmedShot.contains("配音")) {
                shotList.add(trimmedShot)
            }
        }
        // If no piece contains both "画面" and "配音", the whole untrimmed script becomes a single
        // shot.
        if (shotList.isEmpty() && script.isNotEmpty()) {
            shotList.add(script)
        }
        return shotList
    }
    /**
     * 从镜头文本中提取配音
     */
     fun extractVoiceText(shot: String): String {
        // Matches only "配音:" with an ASCII colon, and +3 skips that marker. "画面:街道 配音:(风声)你好"
        // yields "你好". A shot that uses a full-width colon yields "", and everything after the
        // marker, including later lines, is kept.
        val voiceIndex = shot.indexOf("配音:")
        if (voiceIndex == -1) return ""
        var voice = shot.substring(voiceIndex + 3).trim()
        // 去掉音效描述如 (xxx)
        voice = voice.replace("\\([^)]*\\)".toRegex(), "").trim()
        return voice
    }
    /**
     * Each call sends one request, and its callback calls this again with the same or the next
     * index, so shots are generated strictly one after another on OkHttp's callback threads. When
     * index reaches shots.size, the audio stage starts from that callback.
     */
    private fun generateShotImage(shots: List<String>, prompt: String, index: Int) {
        if (index >= shots.size) {
            generateAudioForImages(shots)
            return
        }
        currentShotIndex = index
        val shot = shots[index]
        // 构建请求体
        val gson = com.google.gson.Gson()
        val requestBodyJson = JsonObject().apply {
            addProperty("model", "CogView-3-Flash")
            // The request prompt is the shot text followed by the style suffix built in initView
            // or goHome.
            addProperty("prompt", shot + prompt)
        }.toString()
        val mediaType = "application/json; charset=utf-8".toMediaType()
        val requestBody = (requestBodyJson.toRequestBody(mediaType))
        val request = Request.Builder()
            .url("${Constants.AI_BASE_URL}/api/paas/v4/images/generations")
            .addHeader("Authorization", "Bearer ${Constants.APIKEY}")
            .addHeader("Content-Type", "application/json")
            .post(requestBody)
            .build()
        okHttpClient.newCall(request).enqueue(object : Callback {
            // A network failure (including a timeout) retries the same shot after sleeping 2 s on
            // the callback thread; imageRetryCount is not used on this path.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                activity?.runOnUiThread {
                    load.dismiss()
                    ToastUtils.make().setMode("dark").setGravity(Gravity.CENTER, 0, 0).show("第${index + 1}个镜头请求超时，正在重试...")
                }
                try { Thread.sleep(2000) } catch (e: InterruptedException) { e.printStackTrace() }
                generateShotImage(shots, prompt, index)
            }
            override fun onResponse(call: Call, response: Response) {
                // The first response of any kind switches the screen to the loading panel.
                activity?.runOnUiThread {
                    load.dismiss()
                    updateUI()
                }
                // Any parse or download problem is only printed and the chain still moves to the
                // next shot, so that shot simply contributes no image.
                if (response.isSuccessful) {
                    imageRetryCount = 0
                    try {
                        val responseBody = response.body?.string()
                        val jsonResponse = gson.fromJson(responseBody, JsonObject::class.java)
                        if (jsonResponse.has("data")) {
                            val dataArray = jsonResponse.getAsJsonArray("data")
                            if (dataArray.size() > 0) {
                                val firstItem = dataArray[0].asJsonObject
                                if (firstItem.has("url")) {
                                    val imageUrl = firstItem.get("url").asString
                                    // 下载图片
                                    val imagePath = downloadImage(imageUrl)
                                    if (imagePath != null) {
                                        imagePaths.add(imagePath)
                                        activity?.runOnUiThread {
                                            load.dismiss()
                                            ToastUtils.make().setMode("dark").setGravity(Gravity.CENTER, 0, 0)
                                                .show("第${index + 1}个镜头已生成")
                                        }
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // 生成下一个镜头
                    generateShotImage(shots, prompt, index + 1)
                } else if (response.code != 429) {
                    // A shot gets three attempts. Counts 1 and 2 retry it; on the third failure
                    // the count resets and the shot is skipped. For example, three 500 responses
                    // for the second shot show "第2个镜头请求失败：500" and move on to the third shot.
                    response.close()
                    imageRetryCount++
                    if (imageRetryCount<3){
                        generateShotImage(shots, prompt, index)
                        return
                    }else{
                        imageRetryCount =0
                    }
                    // 失败继续下一个
                    activity?.runOnUiThread {
                        load.dismiss()
                        ToastUtils.make().setMode("dark").setGravity(Gravity.CENTER, 0, 0)
                            .show("第${index + 1}个镜头请求失败：${response.code}")
                    }
                    generateShotImage(shots, prompt, index + 1)
                } else {
                    // A 429 response waits 3 s and retries the same shot without touching
                    // imageRetryCount.
                    response.close()
                    activity?.runOnUiThread {
                        load.dismiss()
                        ToastUtils.make().setMode("dark").setGravity(Gravity.CENTER, 0, 0).show("请求过于频繁，${index+1}号镜头正在重试...")
                    }
                    try { Thread.sleep(3000) } catch (e: InterruptedException) { e.printStackTrace() }
                    generateShotImage(shots, prompt, index)
                }
            }
        })
    }


    /**
     * Blocking download, called from the OkHttp callback thread. The first read fills an 8-byte
     * header that chooses the file extension; the header is written back first and the rest is
     * then streamed. It returns null on an HTTP error, when that first read yields fewer than 8
     * bytes, or on any exception, and the response is closed in every case.
     */
    fun downloadImage(url: String): String? {
        var response: Response? = null
        return try {
            val request = Request.Builder().url(url).build()
            response = okHttpClient.newCall(request).execute()
            if (response.isSuccessful) {
                val inputStream = response.body?.byteStream()

                // 读取前几个字节检测图片格式
                val header = ByteArray(8)
                val read = inputStream?.read(header) ?: 0
                if (read < 8) return null

                val imageFormat = detectImageFormat(header)

                // Names are unique per millisecond, so repeated runs add new files to the cache
                // directory instead of overwriting.
                val imageFileName = "image_${System.currentTimeMillis()}$imageFormat"
                val imageFile = File(mContext.cacheDir, imageFileName)
                FileOutputStream(imageFile).use { fos ->
                    // 先写入已经读取的头部
                    fos.write(header, 0, read)
                    // 继续写入剩余内容
                    val bytes = ByteArray(4096)
                    var len: Int
                    // A null stream reads as -1, which ends the loop just as end of stream does.
                    while (inputStream?.read(bytes).also { len = it ?: -1 } != -1) {
                        fos.write(bytes, 0, len)
                    }
                }
                Log.d("GenerateFrag", "下载图片: $url -> ${imageFile.absolutePath}, 检测格式: $imageFormat")
                imageFile.absolutePath
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            response?.close()
        }
    }

    /**
     * Only the first four bytes are compared, in the order shown, and anything unmatched becomes
     * ".jpg". The WEBP branch checks only the leading four bytes, not the later ones its comment
     * lists.
     */
    private fun detectImageFormat(header: ByteArray): String {
        // downloadImage always passes 8 bytes, so this guard matters only for other callers.
        if (header.size < 4) return ".jpg"

        // JPG: FF D8 FF
        if (header[0] == 0xFF.toByte() && header[1] == 0xD8.toByte()) {
            return ".jpg"
        }
        // PNG: 8950 4E47
        if (header[0] == 0x89.toByte() && header[1] == 0x50.toByte() &&
            header[2] == 0x4E.toByte() && header[3] == 0x47.toByte()) {
            return ".png"
        }
        // WEBP: 52494646 ... 57454250
        if (header[0] == 0x52.toByte() && header[1] == 0x49.toByte() &&
            header[2] == 0x46.toByte() && header[3] == 0x46.toByte()) {
            return ".webp"
        }
        // GIF: 47494638
        if (header[0] == 0x47.toByte() && header[1] == 0x49.toByte() &&
            header[2] == 0x46.toByte() && header[3] == 0x38.toByte()) {
            return ".gif"
        }
        return ".jpg"
    }

    private fun generateAudioForImages(shots: List<String>) {
        // Runs on the callback thread of the last image request. With no images at all, the run
        // ends here with a toast.
        if (imagePaths.isEmpty()) {
            activity?.runOnUiThread {
                load.dismiss()
                ToastUtils.make().setMode("dark").setGravity(Gravity.CENTER, 0, 0).show("没有生成任何图片")
            }
            return
        }
        // 不配音直接合成视频
        if (pyType == 0) {
            mergeImagesAndAudio()
            return
        }
        // 为每个镜头生成语音
        generateShotAudio(shots)
    }

    /**
     * Pairs of (shot index, text to speak); speakNext replaces the text with the output file path
     * once that entry is submitted.
     */
    internal val ttsQueue = mutableListOf<Pair<Int, String>>()

    @SuppressLint("CheckResult")
    private fun generateShotAudio(shots: List<String>) {
        if (!ttsInitialized) {
            activity?.runOnUiThread {
                ToastUtils.make().setMode("dark").setGravity(Gravity.CENTER, 0, 0).show("语音引擎未初始化")
            }
            mergeImagesAndAudio()
            return
        }
        audioPaths.clear()
        ttsQueue.clear()
        currentTtsIndex = 0
        // Queue entries keep the shot's position, so voice lines in shots 0 and 2 give [(0, ...),
        // (2, ...)] and shot 1 gets no audio.
        for ((index, shot) in shots.withIndex()) {
            val voiceText = extractVoiceText(shot)
            if (voiceText.isNotEmpty()) {
                ttsQueue.add(Pair(index, voiceText))
            }
        }
        if (ttsQueue.isNotEmpty()) {
            speakNext()
        } else {
            mergeImagesAndAudio()
        }
    }

    // 合并图片和语音为视频
    var mergeRetryCount = 0
    /**
     * Work is posted to the single-thread executor, so FFmpeg never runs on the caller's thread
     * and stages queued here run one after another. The callers are the main thread, OkHttp
     * threads and mergeVideos on the executor.
     */
    internal fun mergeImagesAndAudio() {
        executor.execute {
            try {
                if (pyType == 0) {
                    // 不配音模式：只用图片生成视频
                    generateVideosWithoutAudio()
                } else {
                    // 有配音模式：图片+语音合成视频
                    generateVideosWithAudio()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                activity?.runOnUiThread {
                    load.dismiss()
                    ToastUtils.make().setMode("dark").setGravity(Gravity.CENTER, 0, 0).show("视频生成失败：${e.message}")
                }
            }
        }
    }

    /**
     * 不配音模式：图片生成视频
     */
    private fun generateVideosWithoutAudio() {
        // Each image becomes a 5-second clip at 1 frame per second. A failed image is skipped with
        // a toast and the rest continue.
        val durationPerShot = 5 // 每个镜头5秒
        for (i in imagePaths.indices) {
            val imagePath = imagePaths[i]
            val videoPath = File(mContext.cacheDir, "shot_${i}_${System.currentTimeMillis()}.mp4").absolutePath
            // 图片转视频命令
            Log.d("GenerateFrag", "图片文件: $imagePath, exists=${File(imagePath).exists()}")
            // "-loop 1" repeats the single input image, and "-t" cuts the output at the clip
            // length.
            val command = "-y -f image2 -loop 1 -framerate 1 -i $imagePath -c:v mpeg4 -qscale:v 10 -t $durationPerShot -pix_fmt yuv420p $videoPath"

            Log.d("GenerateFrag", "执行命令(无配音): $command")
            val rc = FFmpeg.execute(command)

            Config.printLastCommandOutput(100)
            if (rc == Config.RETURN_CODE_SUCCESS) {
                shotVideos.add(videoPath)
            } else {
                val errorOutput = Config.getLastCommandOutput()
                activity?.runOnUiThread {
                    ToastUtils.make().setMode("dark").setGravity(Gravity.CENTER, 0, 0).show("第${i + 1}个镜头视频生成失败，rc=$rc")
                }
                Log.e("GenerateFrag", "合成失败: $errorOutput")
                continue
            }
        }
        // 合并所有镜头视频
        mergeVideos()
    }

    /**
     * 有配音模式：图片+语音合成视频
     */
    private fun generateVideosWithAudio() {
        // Images and audio files are paired by list position, not by shot index. Three images with
        // two audio files give two clips, and the third image is unused.
        for (i in 0 until minOf(imagePaths.size, audioPaths.size)) {
            val imagePath = imagePaths[i]
            val audioPath = audioPaths[i]
            val videoPath = File(mContext.cacheDir, "shot_${i}_${System.currentTimeMillis()}.mp4").absolutePath

            val imageFile = File(imagePath)
            val audioFile = File(audioPath)
            Log.d("GenerateFrag", "图片文件: $imagePath, exists=${imageFile.exists()}")
            Log.d("GenerateFrag", "音频文件: $audioPath, exists=${audioFile.exists()}")

            // The looped image never ends on its own, so "-shortest" stops each clip when its
            // audio ends.
            val command = "-y -f image2 -loop 1 -framerate 1 -i $imagePath -i $audioPath -c:v mpeg4 -qscale:v 10 -c:a aac -shortest -pix_fmt yuv420p -movflags faststart $videoPath"

            Log.d("GenerateFrag", "执行命令(有配音): $command")

            Config.printLastCommandOutput(Log.ERROR)

            val rc = FFmpeg.execute(command)
            if (rc == Config.RETURN_CODE_SUCCESS) {
                shotVideos.add(videoPath)
            } else {
                val errorOutput = Config.getLastCommandOutput()
                activity?.runOnUiThread {
                    ToastUtils.make().setMode("dark").setGravity(Gravity.CENTER, 0, 0).show("第${i + 1}个镜头合成失败，rc=$rc")
                }
                Log.e("GenerateFrag", "合成失败: $errorOutput")
            }
        }
        mergeVideos()
    }

    /**
     * 合并所有镜头视频
     */
    @SuppressLint("CheckResult")
    private fun mergeVideos() {
        // Posted as a new task, so it runs after the current generateVideos task returns; a
        // re-queued mergeImagesAndAudio also waits behind it.
        executor.execute {
            try {
                val outputFileName = "merged_video_${System.currentTimeMillis()}.mp4"
                val mergedVideoFile = File(mContext.cacheDir, outputFileName)
                val mergedVideoPath = mergedVideoFile.absolutePath
                // No clip was produced. If images exist, and either dubbing is off or audio
                // exists, the whole merge is re-queued, up to 3 attempts counted by
                // mergeRetryCount. Otherwise the activity finishes with a failure toast.
                if (shotVideos.isEmpty()) {
                    if (imagePaths.isNotEmpty() && (pyType == 0 || audioPaths.isNotEmpty())) {
                        // 有图片和语音，需要重新合成
                        mergeRetryCount++
                        if (mergeRetryCount<3){
                            mergeImagesAndAudio()
                        }else{
                            mergeRetryCount = 0
                            activity?.runOnUiThread {
                                load.dismiss()
                                isGenerating = false
                                ToastUtils.make().setMode("dark").setGravity(Gravity.CENTER, 0, 0).show("视频生成失败")
                                activity?.finish()
                            }
                        }
                    } else {
                        activity?.runOnUiThread {
                            load.dismiss()
                            isGenerating = false
                            ToastUtils.make().setMode("dark").setGravity(Gravity.CENTER, 0, 0).show("视频生成失败")
                            activity?.finish()
                        }
                    }
                    return@execute
                }
                // 如果只有一个镜头，直接使用
                if (shotVideos.size == 1) {
                    // A single clip is copied rather than passed through FFmpeg.
                    File(shotVideos[0]).copyTo(mergedVideoFile, overwrite = true)
                } else {
                    // 创建视频列表文件
                    val listFile = File(mContext.cacheDir, "video_list.txt")
                    // The list holds one "file '<path>'" line per clip in shotVideos order. "-safe
                    // 0" allows the absolute cache paths, and "-c copy" joins the clips without
                    // re-encoding, relying on all clips sharing one encoding setup.
                    val listContent = shotVideos.joinToString("") { "file '$it'\n" }
                    listFile.writeText(listContent)
                    // 合并命令
                    val command = "-y -f concat -safe 0 -i ${listFile.absolutePath} -c copy $mergedVideoPath"
                    Log.d("GenerateFrag", "拼接命令: $command")
                    val rc = FFmpeg.execute(command)
                    if (rc != Config.RETURN_CODE_SUCCESS) {
                        // A failed concatenation is still recorded, as a type 2 entry with an
                        // empty video path.
                        saveWorkData("", 2)
                        isGenerating = false
                        activity?.runOnUiThread {
                            activity?.finish()
                            ToastUtils.make().setMode("dark").setGravity(Gravity.CENTER, 0, 0)
                                .show("视频生成失败")
                        }
                        return@execute
                    }
                }
                // On success, a type 1 entry with the merged path is saved, the activity finishes,
                // and the result screen opens with the script text and the video path.
                activity?.runOnUiThread {
                    val content = viewBind.contentTextTv.text.toString().trim()
                    saveWorkData(mergedVideoPath, 1)
                    isGenerating = false
                    activity?.finish()
                    HomeAct.start(HomeAct.RESULT,
                        mapOf(
                            "title" to "漫剧生成",
                            "content" to content,
                            "videoPath" to mergedVideoPath,
                        )
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                saveWorkData("", 2)
                isGenerating = false
                activity?.runOnUiThread {
                    activity?.finish()
                    ToastUtils.make().setMode("dark").setGravity(Gravity.CENTER, 0, 0).show("视频生成失败：${e.message}")
                }
            }
        }
    }

    /**
     * Reads the stored work list, appends one entry and writes the whole list back. The name
     * numbers entries by position: with 2 entries stored, it uses NumberToChinese.toChinese(3),
     * followed by a trailing space.
     */
    fun saveWorkData(videoUrl: String, type: Int) {
        val workList = SharedPreferencesUtil.getList("work_list")?.toMutableList()
            ?: mutableListOf()
        val workBean = workBean(
            id = "work_${System.currentTimeMillis()}",
            name = "创作${NumberToChinese.toChinese(workList.size + 1)} ",
            videoUrl = videoUrl,
            time = getCurrentDateOld(),
            text = content.toString(),
            type = type
        )
        workList.add(workBean)
        SharedPreferencesUtil.putList("work_list", workList)
    }

    /**
     * Formats today as yyyy-MM-dd and returns a fixed string if formatting throws.
     */
    fun getCurrentDateOld(): String {
        return try {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
            dateFormat.format(Date())
        } catch (e: Exception) {
            e.printStackTrace()
            "2026-01-01"
        }
    }

    /**
     * Written on the main and executor threads and read by goHome and onDestroy.
     */
    private var isGenerating = false


    /**
     * Shows the button whose index equals type in dark text on the selected background and all
     * others in grey. A type outside 0..2 leaves none selected; the other update*UI methods follow
     * the same pattern.
     */
    fun updateFgUI(type: Int) {
        viewBind.fengge1.setTextColor(if (type == 0) 0xFF101010.toInt() else 0xFF999999.toInt())
        viewBind.fengge1.setBackgroundResource(
            if (type == 0) R.drawable.bg_gen_text_sel else R.drawable.bg_gen_text_nor
        )
        viewBind.fengge2.setTextColor(if (type == 1) 0xFF101010.toInt() else 0xFF999999.toInt())
        viewBind.fengge2.setBackgroundResource(
            if (type == 1) R.drawable.bg_gen_text_sel else R.drawable.bg_gen_text_nor
        )
        viewBind.fengge3.setTextColor(if (type == 2) 0xFF101010.toInt() else 0xFF999999.toInt())
        viewBind.fengge3.setBackgroundResource(
            if (type == 2) R.drawable.bg_gen_text_sel else R.drawable.bg_gen_text_nor
        )
    }

    fun updateZmUI(type: Int) {
        viewBind.zimu1.setTextColor(if (type == 0) 0xFF101010.toInt() else 0xFF999999.toInt())
        viewBind.zimu1.setBackgroundResource(
            if (type == 0) R.drawable.bg_gen_text_sel else R.drawable.bg_gen_text_nor
        )
        viewBind.zimu2.setTextColor(if (type == 1) 0xFF101010.toInt() else 0xFF999999.toInt())
        viewBind.zimu2.setBackgroundResource(
            if (type == 1) R.drawable.bg_gen_text_sel else R.drawable.bg_gen_text_nor
        )
    }

    fun updateBlUI(type: Int) {
        viewBind.buli1.setTextColor(if (type == 0) 0xFF101010.toInt() else 0xFF999999.toInt())
        viewBind.buli1.setBackgroundResource(
            if (type == 0) R.drawable.bg_gen_text_sel else R.drawable.bg_gen_text_nor
        )
        viewBind.buli2.setTextColor(if (type == 1) 0xFF101010.toInt() else 0xFF999999.toInt())
        viewBind.buli2.setBackgroundResource(
            if (type == 1) R.drawable.bg_gen_text_sel else R.drawable.bg_gen_text_nor
        )
        viewBind.buli3.setTextColor(if (type == 2) 0xFF101010.toInt() else 0xFF999999.toInt())
        viewBind.buli3.setBackgroundResource(
            if (type == 2) R.drawable.bg_gen_text_sel else R.drawable.bg_gen_text_nor
        )
        viewBind.buli4.setTextColor(if (type == 3) 0xFF101010.toInt() else 0xFF999999.toInt())
        viewBind.buli4.setBackgroundResource(
            if (type == 3) R.drawable.bg_gen_text_sel else R.drawable.bg_gen_text_nor
        )
    }

    fun updatePyUI(type: Int) {
        viewBind.peiyin1.setTextColor(if (type == 0) 0xFF101010.toInt() else 0xFF999999.toInt())
        viewBind.peiyin1.setBackgroundResource(
            if (type == 0) R.drawable.bg_gen_text_sel else R.drawable.bg_gen_text_nor
        )
        viewBind.peiyin2.setTextColor(if (type == 1) 0xFF101010.toInt() else 0xFF999999.toInt())
        viewBind.peiyin2.setBackgroundResource(
            if (type == 1) R.drawable.bg_gen_text_sel else R.drawable.bg_gen_text_nor
        )
    }

}
