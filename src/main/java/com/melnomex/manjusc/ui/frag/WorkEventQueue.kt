/*
 * Runs queued script-to-video jobs one at a time. Each script is split into shots, an image is
 * requested over HTTP for each shot and downloaded to the cache, and speech can be synthesized for
 * each shot with Android TextToSpeech. FFmpeg then turns each image, with its audio if any, into a
 * clip and joins the clips into one MP4. addWork and finishProcessing call processNext, which uses
 * the isProcessing flag under the queue lock so only one job runs; the per-job lists and indexes
 * are shared state reset when a job starts. Control moves as a chain of callbacks across the
 * single-thread executor, OkHttp callback threads and the speech listener, and each job's progress
 * is mirrored into the stored list under the key work_list.
 */
package com.melnomex.manjusc.ui.frag

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.melnomex.manjusc.ads.Constants
import com.melnomex.manjusc.model.workBean
import com.melnomex.manjusc.utils.NumberToChinese
import com.melnomex.manjusc.utils.SharedPreferencesUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.math.min
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Response

object WorkEventQueue {
    /**
     * One queued job. workIndex is the key that markCompleted, markFailed and getCurrentWork
     * search by, and workId links the job to its stored record once saveWorkData has created it.
     */
    data class WorkEvent(
        val content: String,
        val parameter: String,
        val fgType: Int,
        val zmType: Int,
        val blType: Int,
        val pyType: Int,
        var status: Int = 0, // 0:未处理 1:已处理 2:处理失败
        var videoUrl: String = "",
        var workIndex: Int = -1,  // 工作在队列中的索引
        var workId: String = ""
    )

    /**
     * Also serves as the lock object for every synchronized block here, including the flag checks
     * in processNext and finishProcessing.
     */
    private val queue = mutableListOf<WorkEvent>()
    /**
     * Set from the running job's workIndex; getCurrentWork and every later mark call rely on it,
     * so it has to hold its value until the job finishes.
     */
    private var currentWorkIndex = -1  // 当前处理的工作索引
    private var isProcessing = false
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Downloaded image files in shot order; a shot whose download failed adds nothing, so
     * positions can fall behind shot indexes.
     */
    private val imagePaths = mutableListOf<String>()
    private val audioPaths = mutableListOf<String>()
    private val shotVideos = mutableListOf<String>()
    // 队列相关变量
    private var currentShotIndex = 0
    private var totalShots = 0
    private var currentTtsIndex = 0
    /**
     * Pairs of shot index and text; speakNextQueue replaces each text with its output file path
     * before it synthesizes.
     */
    private var ttsQueue = mutableListOf<Pair<Int, String>>()

    /**
     * lateinit, so initialize must run before any job reaches downloadImage or writes a file to
     * the cache.
     */
    private lateinit var appContext: Context
    private var tts: TextToSpeech? = null

    // 初始化方法
    fun initialize(context: Context) {
        appContext = context.applicationContext
        tts = TextToSpeech(appContext) { status ->
            if (status == TextToSpeech.SUCCESS) tts?.setLanguage(Locale.CHINA)
        }
        // Only one text is synthesized at a time; its end, done or failed, moves the queue on.
        tts?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String?) {
            }
            override fun onDone(utteranceId: String?) {
                onSpeechEnd()
            }
            override fun onError(utteranceId: String?) {
                onSpeechEnd()
            }
        })
    }
    /**
     * Returns the backing list itself, so callers see later status and videoUrl changes.
     */
    fun getWorkQueue(): List<WorkEvent> {
        return queue
    }
    // 添加工作到队列
    fun addWork(event: WorkEvent) {
        synchronized(queue) {
            queue.add(event)
        }
        processNext() // 尝试处理下一个
    }

    // 获取下一个待处理的工作
    fun getNextWork(): WorkEvent? {
        synchronized(queue) {
            return queue.firstOrNull { it.status == 0 }
        }
    }

    // 标记工作完成
    fun markCompleted(workIndex: Int, videoUrl: String) {
        synchronized(queue) {
            // When several jobs share one workIndex, only the first match is updated.
            queue.firstOrNull { it.workIndex == workIndex }?.apply {
                status = 1
                this.videoUrl = videoUrl
            }
        }
    }

    // 标记工作失败
    fun markFailed(workIndex: Int) {
        synchronized(queue) {
            queue.firstOrNull { it.workIndex == workIndex }?.apply {
                status = 2
            }
        }
    }

    // 处理下一个工作
    fun processNext() {
        synchronized(queue) {
            if (isProcessing) return

            val nextWork = getNextWork() ?: return
            isProcessing = true
            startWork(nextWork)
        }
    }

    // 完成当前处理
    private fun finishProcessing() {
        synchronized(queue) {
            isProcessing = false
        }
        processNext()
    }

    // -------------------- 核心处理逻辑 --------------------
    private fun startWork(work: WorkEvent) {
        executor.execute {
            generateVideoByShotsQueue(work)
        }
    }

    /**
     * currentWorkIndex must be set before the first saveWorkData, since that call finds the job
     * through getCurrentWork; the status 0 call creates the stored record and its workId.
     */
    private fun generateVideoByShotsQueue(work: WorkEvent) {
        imagePaths.clear()
        audioPaths.clear()
        shotVideos.clear()
        currentShotIndex = 0

        currentWorkIndex = work.workIndex
        saveWorkData("",0)
        val shots = splitScriptToShots(work.content)
        totalShots = shots.size

        if (shots.isEmpty()) {
            saveWorkData("",2)
            markFailed(work.workIndex)
            finishProcessing()
            return
        }

        generateShotImageQueue(shots, work, 0)
    }

    /**
     * Requests one image per shot by recursion on index, with each call made from the previous
     * request's OkHttp callback; reaching shots.size moves on to audio.
     */
    private fun generateShotImageQueue(shots: List<String>, work: WorkEvent, index: Int) {
        if (index >= shots.size) {
            generateAudioForImagesQueue(shots)
            return
        }

        currentShotIndex = index
        val shot = shots[index]

        // 构建JSON请求体
        val json = JsonObject().apply {
            addProperty("model", "CogView-3-Flash")
            // The job's parameter text is appended to every shot's prompt.
            addProperty("prompt", shot + work.parameter)
        }

        val requestBody = json.toString()
            .toRequestBody("application/json; charset=utf-8".toMediaType())

        val request = Request.Builder()
            .url("${Constants.AI_BASE_URL}/api/paas/v4/images/generations")
            .addHeader("Authorization", "Bearer ${Constants.APIKEY}")
            .addHeader("Content-Type", "application/json")
            .post(requestBody)
            .build()

        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                // Only indexes 0 to 2 are retried, with no limit on attempts; a network failure on
                // the fourth shot (index 3) or later fails the whole job.
                if (index < 3) { // 仅前三个镜头失败时重试
                    try {
                        Thread.sleep(2000) // 延迟2秒再重试
                    } catch (e1: InterruptedException) {
                        e1.printStackTrace()
                    }
                    generateShotImageQueue(shots, work, index)
                } else {
                    saveWorkData("",2)

                    markFailed(work.workIndex)
                    finishProcessing()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    try {
                        val responseString = response.body?.string()
                        val jsonResponse = gson.fromJson(responseString, JsonObject::class.java)

                        // A successful reply that has no data[0].url, or an image that fails to
                        // download, still moves on to index + 1, so that shot simply has no image.
                        if (jsonResponse.has("data")) {
                            val dataArray = jsonResponse.getAsJsonArray("data")
                            if (dataArray.size() > 0) {
                                val firstImage = dataArray[0].asJsonObject
                                if (firstImage.has("url")) {
                                    val imageUrl = firstImage.get("url").asString
                                    val imagePath = downloadImage(imageUrl)
                                    imagePath?.let { imagePaths.add(it) }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    generateShotImageQueue(shots, work, index + 1)
                } else {
                    response.close()
                    // 处理429频率限制错误
                    if (response.code == 429) {
                        try {
                            Thread.sleep(3000) // 延迟3秒后重试
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                        generateShotImageQueue(shots, work, index)
                    } else {
                        saveWorkData("",2)
                        markFailed(work.workIndex)
                        finishProcessing()
                    }
                }
            }
        })
    }

    /**
     * Fails the job when no image at all was downloaded; pyType 0 skips speech and goes straight
     * to the video step.
     */
    private fun generateAudioForImagesQueue(shots: List<String>) {
        if (imagePaths.isEmpty()) {
            saveWorkData("",2)
            markFailed(currentWorkIndex)
            finishProcessing()
            return
        }

        val currentWork = getCurrentWork() ?: return
        if (currentWork.pyType == 0) {
            // 无配音直接生成视频
            mergeImagesAndAudioQueue()
            return
        }

        // 使用队列方式生成TTS
        generateShotAudioQueue(shots)
    }

    // 获取当前工作
    private fun getCurrentWork(): WorkEvent? {
        synchronized(queue) {
            return queue.firstOrNull { it.workIndex == currentWorkIndex }
        }
    }

    // 队列方式生成TTS
    private fun generateShotAudioQueue(shots: List<String>) {
        audioPaths.clear()
        ttsQueue.clear()
        currentTtsIndex = 0

        shots.forEachIndexed { index, shot ->
            val voiceText = extractVoiceText(shot)
            if (voiceText.isNotEmpty()) {
                ttsQueue.add(Pair(index, voiceText))
            }
        }

        if (ttsQueue.isNotEmpty()) {
            speakNextQueue()
        } else {
            mergeImagesAndAudioQueue()
        }
    }

    // TTS队列处理
    private fun speakNextQueue() {
        // One text is in progress at a time; the next call comes from onSpeechEnd after the
        // listener fires.
        if (currentTtsIndex < ttsQueue.size) {
            val (shotIndex, text) = ttsQueue[currentTtsIndex]

            // 生成音频文件路径
            val audioFileName = "audio_${shotIndex}_${System.currentTimeMillis()}.wav"
            val audioPath = File(appContext.cacheDir, audioFileName).absolutePath
            ttsQueue[currentTtsIndex] = Pair(shotIndex, audioPath)

            val params = HashMap<String, String>()
            // The utterance id is the shot index; onSpeechEnd does not read it and instead uses
            // currentTtsIndex.
            params[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = shotIndex.toString()
            // Advanced before synthesis, so in onSpeechEnd currentTtsIndex - 1 points at the entry
            // just finished.
            currentTtsIndex++
            // The listener's onDone/onError go on; a text the engine refuses goes on at once.
            if (tts?.synthesizeToFile(text, params, audioPath) != TextToSpeech.SUCCESS) {
                onSpeechEnd()
            }
        }
    }

    // 当前配音结束：记录文件，继续下一个或合成视频
    private fun onSpeechEnd() {
        // The file of a failed text may be missing; its clip is then skipped at the merge.
        audioPaths.add(ttsQueue[currentTtsIndex - 1].second)
        // After the last entry, for example the third of 3, the merge runs on the executor.
        if (currentTtsIndex >= ttsQueue.size) {
            mergeImagesAndAudioQueue()
            return
        }

        // 继续处理下一个
        speakNextQueue()
    }

    /**
     * Runs on the executor again, since it can be reached from a speech listener thread; any
     * exception fails the job.
     */
    private fun mergeImagesAndAudioQueue() {
        executor.execute {
            try {
                val currentWork = getCurrentWork()
                if (currentWork != null && currentWork.pyType == 0) {
                    generateVideosWithoutAudioQueue()
                } else {
                    generateVideosWithAudioQueue()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                saveWorkData("",2)
                markFailed(currentWorkIndex)
                finishProcessing()
            }
        }
    }

    // 无音频生成视频
    private fun generateVideosWithoutAudioQueue() {
        // Every existing image becomes a 5 second mpeg4 clip, with one frame per second taken from
        // the looped image.
        for (i in imagePaths.indices) {
            val imagePath = imagePaths[i]
            val outputPath = File(appContext.cacheDir, "shot_${i}_${System.currentTimeMillis()}.mp4").absolutePath

            if (File(imagePath).exists()) {
                val cmd = "-y -f image2 -loop 1 -framerate 1 -i $imagePath -c:v mpeg4 -qscale:v 10 -t 5 -pix_fmt yuv420p $outputPath"
                val rc = FFmpeg.execute(cmd)
                Config.printLastCommandOutput(100)
                if (rc == Config.RETURN_CODE_SUCCESS) {
                    shotVideos.add(outputPath)
                }
            }
        }
        mergeVideosQueue()
    }

    // 有音频生成视频
    private fun generateVideosWithAudioQueue() {
        // Images and audio files are paired by position, not by shot index; for example, 3 images
        // and 2 audio files give 2 clips.
        val totalShots = min(imagePaths.size, audioPaths.size)
        for (i in 0 until totalShots) {
            val imagePath = imagePaths[i]
            val audioPath = audioPaths[i]
            val outputPath = File(appContext.cacheDir, "shot_${i}_${System.currentTimeMillis()}.mp4").absolutePath

            val imageFile = File(imagePath)
            val audioFile = File(audioPath)

            if (imageFile.exists() && audioFile.exists()) {
                // The looped image never ends, so -shortest ends each clip when its audio ends.
                val cmd = "-y -f image2 -loop 1 -framerate 1 -i $imagePath -i $audioPath " +
                        "-c:v mpeg4 -qscale:v 10 -c:a aac -shortest -pix_fmt yuv420p -movflags faststart " +
                        outputPath

                val rc = FFmpeg.execute(cmd)
                Config.printLastCommandOutput(Log.ERROR)
                if (rc == Config.RETURN_CODE_SUCCESS) {
                    shotVideos.add(outputPath)
                }
            }
        }
        mergeVideosQueue()
    }

    /**
     * Queued behind the task that called it on the single-thread executor, so it starts only after
     * that task returns.
     */
    private fun mergeVideosQueue() {
        executor.execute {
            try {
                val outputFileName = "merged_video_${System.currentTimeMillis()}.mp4"
                val outputFile = File(appContext.cacheDir, outputFileName)
                val outputPath = outputFile.absolutePath // 获取实际路径

                if (shotVideos.isEmpty()) {
                    saveWorkData("",2)
                    markFailed(currentWorkIndex)
                    finishProcessing()
                    return@execute
                }

                // 如果只有一个视频，直接复制
                if (shotVideos.size == 1) {
                    File(shotVideos[0]).copyTo(outputFile, overwrite = true)
                } else {
                    val fileListTxt = File(appContext.cacheDir, "video_list.txt")
                    // Builds a concat demuxer list with one line per clip, in the form file
                    // '<path>'.
                    val fileListContent = shotVideos.joinToString("") { "file '$it'\n" }
                    fileListTxt.writeText(fileListContent)

                    // -safe 0 lets the list hold absolute paths, and -c copy joins the clips
                    // without re-encoding, which needs matching codecs in every clip.
                    val cmd = "-y -f concat -safe 0 -i ${fileListTxt.absolutePath} -c copy $outputPath"
                    val rc = FFmpeg.execute(cmd)

                    if (rc != Config.RETURN_CODE_SUCCESS) {
                        saveWorkData("",2)
                        markFailed(currentWorkIndex)
                        finishProcessing()
                        return@execute
                    }
                }

                // 标记工作完成
                markCompleted(currentWorkIndex, outputPath) // 使用实际路径
                saveWorkData(outputPath,1)

                finishProcessing()
            } catch (e: Exception) {
                e.printStackTrace()
                saveWorkData("",2)
                markFailed(currentWorkIndex)
                finishProcessing()
            }
        }
    }

    /**
     * Creates a stored record the first time a job has no workId; after that, it rewrites the
     * matching record's videoUrl and type and keeps its other fields. When no record with that
     * workId is found, the list is saved unchanged.
     */
    private fun saveWorkData(data: String,type: Int) {
        val workBeans = SharedPreferencesUtil.getList("work_list")?.toMutableList() ?: mutableListOf()
        val currentWork = getCurrentWork()
        val workId = currentWork?.workId

        if (workId.isNullOrEmpty()) {
            // 新建工作项
            val workBeanItem = workBean(
                id = "work_${System.currentTimeMillis()}",
                name = "创作${NumberToChinese.toChinese(workBeans.size + 1)} ",
                videoUrl = data,
                time = getCurrentDateOld(),
                text = currentWork?.content ?: "",
                type = type
            )
            workBeans.add(workBeanItem)
            // Stores the new id on the job so later calls for this job take the update branch.
            synchronized(queue) {
                currentWork?.workId = workBeanItem.id
            }
        } else {
            // 修改工作项
            val index = workBeans.indexOfFirst { it.id == workId }
            if (index >= 0) {
                // 获取旧的工作项并复制其他字段
                workBeans[index].let { oldItem ->
                    val updatedItem = workBean(
                        id = oldItem.id,  // 保持原始ID
                        name = oldItem.name,  // 保持原始名称
                        videoUrl = data,  // 确保覆盖旧的videoUrl值
                        time = oldItem.time,
                        text = oldItem.text,
                        type = type
                    )
                    workBeans[index] = updatedItem
                }
            }
        }

        SharedPreferencesUtil.putList("work_list", workBeans)
    }

    /**
     * Formats the current local time as year-month-day hour:minute:second, or returns a fixed
     * string if formatting throws.
     */
    private fun getCurrentDateOld(): String {
        return try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            sdf.format(Date())
        } catch (e: Exception) {
            e.printStackTrace()
            "2024-01-01 00:00:00"
        }
    }
    /**
     * Splits on "**镜头" when the script has it, otherwise on "镜头", and keeps only trimmed pieces
     * that hold both "画面" and "配音". For example, "镜头1 画面:A 配音:B 镜头2 画面:C 配音:D" gives 2 shots, and
     * the empty piece before the first marker is dropped.
     */
    fun splitScriptToShots(script: String): List<String> {
        val shotList = mutableListOf<String>()
        val lines = if (script.contains("**镜头")) {
            script.split("**镜头")
        } else {
            script.split("镜头")
        }
        for (line in lines) {
            val trimmedLine = line.trim()
            if (trimmedLine.contains("画面") && trimmedLine.contains("配音")) {
                shotList.add(trimmedLine)
            }
        }
        // If no piece qualifies, the whole script becomes one shot; an empty script gives an empty
        // list, and the job then fails.
        if (shotList.isEmpty() && script.isNotEmpty()) {
            shotList.add(script)
        }
        return shotList
    }

    /**
     * Takes everything after the first "配音:" to the end of the shot and removes any parenthesized
     * parts, so "画面:海 配音:你好(轻声)世界" gives "你好世界". The full-width colon form "配音：" is not matched
     * and gives "".
     */
    fun extractVoiceText(shot: String): String {
        val voiceStart = shot.indexOf("配音:")
        if (voiceStart == -1) {
            return ""
        }
        // The skip of 3 characters covers the two characters of "配音" and the ASCII colon.
        val voiceText = shot.substring(voiceStart + 3).trim() // 取出配音:后的文字
        return voiceText.replace("\\([^)]*\\)".toRegex(), "").trim()
    }

    private val gson by lazy { Gson() }
    /**
     * Built on first use and shared by all image requests: 30 second connect timeout and 60 second
     * read and write timeouts.
     */
    private val okHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Streams the URL into a cache file named with the current time, in 1024-byte reads. Any
     * exception returns null, so the shot is left without an image.
     */
    internal fun downloadImage(url: String): String? {
        try {
            val imageFileName = "image_${System.currentTimeMillis()}.png"
            val imageFile = File(appContext.cacheDir, imageFileName)
            URL(url).openStream().use { input ->
                FileOutputStream(imageFile).use { output ->
                    val buffer = ByteArray(1024)
                    var length: Int
                    while (input.read(buffer).also { length = it } != -1) {
                        output.write(buffer, 0, length)
                    }
                }
            }
            return imageFile.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
}
