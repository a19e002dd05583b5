/*
 * Records raw PCM from the microphone with AudioRecord and, on stop, joins the recorded chunks
 * into one WAV file at the caller's path. start asks for the record-audio permission, then doStart
 * opens the recorder and launches a writer thread that streams reads into a chunk file until the
 * shared state leaves STATUS_START. pause stops capture and so ends that loop; resume joins the
 * old thread and starts a new one, which opens the next chunk file. stop ends the last chunk, and
 * synthesis writes a 44-byte header followed by every chunk in order; release then deletes the
 * chunks and returns state to STATUS_FREE.
 */
package com.weltetra.wslib.player

import android.content.Context
import android.media.AudioFormat.CHANNEL_IN_MONO
import android.media.AudioFormat.ENCODING_PCM_16BIT
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Log

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.weltetra.wslib.PermissionTools
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils
import com.hjq.permissions.permission.PermissionLists

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

import kotlin.annotation.AnnotationRetention.RUNTIME
import kotlin.annotation.AnnotationTarget.FIELD

/** pcm 录音，停止录音后合成 wav */
object PcmRecordUtils {

    /**
     * Size of each read from the recorder, taken from getMinBufferSize in doStart; the writer
     * allocates its read buffer at this size.
     */
    private var bufferSize = 0
    private var audioRecord: AudioRecord? = null
    /**
     * Listener given to start; it is invoked on the caller's thread and also on the writer thread.
     */
    private var stateCallback: ((Int, Any?) -> Unit)? = null

    /**
     * Chunk files in recording order; each writer run appends one, and synthesis concatenates them
     * in this order.
     */
    private val chunkFiles = ArrayList<File>()
    /**
     * Cache folder named after the output file's base name that holds the chunks; release deletes
     * it.
     */
    private var directory: String? = null
    private var path: String? = null
    /**
     * Index of the current chunk file, reset to 0 by doStart and release.
     */
    private var chunkIndex = 0
    /**
     * Current writer thread; resume, stop and release join it, so a new writer or the merge never
     * overlaps an unfinished chunk.
     */
    private var writer: Thread? = null
    private var config = Config()

    // Written by the caller's thread and read by the writer thread's loop.
    @Volatile
    private var state = State.STATUS_FREE
    /**
     * The state field only ever holds STATUS_FREE, STATUS_START or STATUS_PAUSE; STATUS_BUFFER and
     * STATUS_ERROR are only sent to the listener.
     */
    @Target(FIELD)
    @Retention(RUNTIME)
    annotation class State {
        companion object {
            const val STATUS_START = 2
            const val STATUS_PAUSE = 3
            const val STATUS_STOP = 4
            const val STATUS_FREE = 0
            const val STATUS_ERROR = -1
            const val STATUS_READY = 1
            const val STATUS_BUFFER = 5
        }
    }

    /**
     * Passed to AudioRecord; rate and the channel mask also feed the WAV header, whose sample
     * width stays 16 bits, matching the default ENCODING_PCM_16BIT.
     */
    data class Config(
        val source: Int = MediaRecorder.AudioSource.MIC,
        val rate: Int = 16000,
        val channel: Int = CHANNEL_IN_MONO,
        val encoding: Int = ENCODING_PCM_16BIT
    )

    /**
     * Rejects the call unless state is STATUS_FREE, and opens the recorder only once the
     * permission request reports at least one granted permission; otherwise the listener gets
     * STATUS_ERROR.
     */
    fun start(
        context: Context,
        path: String,
        config: Config,
        stateListener: (code: Int, data: Any?) -> Unit
    ) {
        if (state != State.STATUS_FREE) {
            stateListener(State.STATUS_ERROR, "任务正在运行中。。。")
            return
        }
        this.stateCallback = stateListener
        /**
         * Only a LifecycleOwner context gets automatic cleanup; its destruction calls release,
         * which deletes the chunks without writing a WAV.
         */
        if (context is LifecycleOwner) {
            context.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onCreate(owner: LifecycleOwner) {
                    super.onCreate(owner)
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
                }

                override fun onDestroy(owner: LifecycleOwner) {
                    super.onDestroy(owner)
                    release()
                    owner.lifecycle.removeObserver(this)
                }
            })
        }

        this.path = path
        PermissionTools.get(context)
            .permission(PermissionLists.getRecordAudioPermission())
            .request { grantedList, deniedList ->
                if (grantedList.isNotEmpty()) {
                    doStart(config)
                } else {
                    stateListener(State.STATUS_ERROR, "未正确授予权限~")
                }
            }
    }

    private fun doStart(config: Config) {
        // Kept for the wav header that synthesis writes.
        this.config = config
        bufferSize = AudioRecord.getMinBufferSize(config.rate, config.channel, config.encoding)
        audioRecord = AudioRecord(
            config.source,
            config.rate,
            config.channel,
            config.encoding,
            bufferSize
        )
        audioRecord!!.startRecording()

        chunkFiles.clear()

        // For a path like /x/clip.wav the chunks go under the cache path's clip folder; mkdirs
        // creates it when missing.
        directory = File(PathUtils.getInternalAppCachePath(), FileUtils.getFileNameNoExtension(path))
            .run {
                mkdirs()
                absolutePath
            }
        chunkIndex = 0

        writer = Thread { writeDataTOFile() }.apply { start() }
    }

    /**
     * Runs on the writer thread: picks this run's chunk file, sets STATUS_START, then reads and
     * appends until pause changes the state. Errors are logged and end the run; the stream is
     * closed in finally.
     */
    private fun writeDataTOFile() {
        val audioData = ByteArray(bufferSize)

        var fos: FileOutputStream? = null
        var fileName: String
        try {
            // The first run sees STATUS_FREE and keeps temp0.pcm; a run started by resume sees
            // STATUS_PAUSE and moves to the next index, so the second resume writes temp2.pcm.
            fileName = "temp${chunkIndex}.pcm"
            if (state == State.STATUS_PAUSE) {
                fileName = "temp${++chunkIndex}.pcm"
            }
            File(directory, fileName).apply {
                chunkFiles.add(this)
                fos = FileOutputStream(this)
            }
            // Set here, so state stays STATUS_FREE or STATUS_PAUSE until this thread is running.
            state = State.STATUS_START
            stateCallback?.invoke(State.STATUS_START, "start")
            while (state == State.STATUS_START) {
                val read = audioRecord!!.read(audioData, 0, bufferSize)
                // 将录制的数据写入文件
                if (read > 0) {
                    fos!!.write(audioData, 0, read)
                    // The listener gets the shared buffer; only its first read bytes are new, and
                    // the next read overwrites it, so a listener that keeps data must copy it.
                    stateCallback?.invoke(State.STATUS_BUFFER, audioData)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("AudioRecorder", e.toString())
        } finally {
            if (fos != null) {
                fos.close()
            }
        }
    }

    /**
     * Pausing twice does nothing; any state other than STATUS_START or STATUS_PAUSE reports
     * STATUS_ERROR.
     */
    fun pause() {
        when(state){
            State.STATUS_START ->{
                audioRecord?.stop()
                state = State.STATUS_PAUSE
                stateCallback?.invoke(State.STATUS_PAUSE,"已暂停任务")
            }
            State.STATUS_PAUSE ->{

            }
            else ->{
                stateCallback?.invoke(State.STATUS_ERROR,"无效操作")
            }
        }
    }

    fun resume() {
        if (state != State.STATUS_PAUSE){
            stateCallback?.invoke(State.STATUS_ERROR,"无效操作")
            return
        }
        // Waiting here lets the old writer close its chunk before the next one is opened.
        writer?.join()
        audioRecord?.startRecording()
        writer = Thread { writeDataTOFile() }.apply { start() }
    }

    /**
     * Reports STATUS_FREE with the WAV path on success or STATUS_ERROR, and in both cases release
     * then deletes the chunks.
     */
    fun stop() {
        pause()
        writer?.join()
        // 释放资源
        audioRecord?.release()
        audioRecord = null
        if (synthesis()){
            state = State.STATUS_FREE
            stateCallback?.invoke(State.STATUS_FREE,path)
        } else {
            state = State.STATUS_FREE
            stateCallback?.invoke(State.STATUS_ERROR,"音频合成失败~")
        }
        release()
    }

    /**
     * Safe to call in any state: it pauses an active recording first, so the join below can
     * finish.
     */
    fun release() {
        if (state == State.STATUS_START) pause()
        writer?.join()
        // 释放资源
        audioRecord?.release()
        audioRecord = null
        FileUtils.delete(directory)
        chunkFiles.clear()
        chunkIndex = 0

        state = State.STATUS_FREE

        directory = null
        path = null
    }

    /**
     * Sums the chunk sizes for the header, then copies the header and each chunk into path; any
     * exception returns false.
     */
    private fun synthesis(): Boolean {
        var length = 0
        chunkFiles.forEach {
            length += it.length().toInt()
        }
        try {
            val header = Header().apply {
                // The RIFF size counts everything after its own 8 bytes: 32000 data bytes give
                // 32000 + 44 - 8 = 32036.
                fileLength = length + 44 - 8
                fmtHdrLeth = 16
                bitsPerSample = 16
                // The recording's own layout: one bit per channel in the mask, at its rate.
                channels = Integer.bitCount(config.channel).toShort()
                // 1 is the WAV tag for uncompressed PCM.
                formatTag = 0x0001
                samplesPerSec = config.rate
                // For the 16 kHz mono default, 1 channel * 16 bits / 8 = 2 bytes per frame, so
                // avgBytesPerSec = 2 * 16000 = 32000.
                blockAlign = (channels * bitsPerSample / 8).toShort()
                avgBytesPerSec = blockAlign * samplesPerSec
                dataHdrLeth = length
            }
            val headerBytes: ByteArray = header.header
            // The fixed layout is 4+4+4+4+4+2+2+4+4+2+2+4+4 = 44 bytes.
            if (headerBytes.size != 44) {
                return false
            }

            val bfs = ByteArray(4 * 1024)

            // 给 wav 设置头信息
            BufferedOutputStream(FileOutputStream(path)).use { bos ->
                bos.write(headerBytes, 0, headerBytes.size)
                // 写入数据
                chunkFiles.forEach {
                    BufferedInputStream(FileInputStream(it)).use { bis ->
                        var r = bis.read(bfs)
                        while (r != -1) {
                            bos.write(bfs, 0, r)
                            r = bis.read(bfs)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    // 这里得到可播放的音频文件
    private class Header {
        /**
         * Bytes 04~07, the RIFF size set by synthesis.
         */
        var fileLength = 0
        val fileID = charArrayOf('R', 'I', 'F', 'F') // 00~03 : "RIFF"
        var wavTag = charArrayOf('W', 'A', 'V', 'E') // 08~11 : "WAVE"
        var fmtHdrID = charArrayOf('f', 'm', 't', ' ') // 12~15 : 'fmt '
        var fmtHdrLeth = 0 // 16~19
        var formatTag: Short = 0 // 20~21
        /**
         * Bytes 22~23; samplesPerSec 24~27, avgBytesPerSec 28~31, blockAlign 32~33, bitsPerSample
         * 34~35.
         */
        var channels: Short = 0
        var samplesPerSec = 0
        var avgBytesPerSec = 0
        var blockAlign: Short = 0
        var bitsPerSample: Short = 0
        var dataHdrID = charArrayOf('d', 'a', 't', 'a') // 36~39 :data
        var dataHdrLeth = 0 // 40~43

        //The method used to get the header of the wave file
        val header: ByteArray
            get() {
                // Writes the fields in WAV order, numbers little-endian.
                val bos = ByteArrayOutputStream()
                writeChar(bos, fileID)
                writeInt(bos, fileLength)
                writeChar(bos, wavTag)
                writeChar(bos, fmtHdrID)
                writeInt(bos, fmtHdrLeth)
                writeShort(bos, formatTag.toInt())
                writeShort(bos, channels.toInt())
                writeInt(bos, samplesPerSec)
                writeInt(bos, avgBytesPerSec)
                writeShort(bos, blockAlign.toInt())
                writeShort(bos, bitsPerSample.toInt())
                writeChar(bos, dataHdrID)
                writeInt(bos, dataHdrLeth)
                bos.flush()
                val r = bos.toByteArray()
                bos.close()
                return r
            }

        private fun writeShort(bos: ByteArrayOutputStream, s: Int) {
            val mybyte = ByteArray(2)
            // Little-endian: byte 0 gets bits 0-7 and byte 1 bits 8-15, so 1 becomes 01 00.
            mybyte[1] = (s shl 16 shr 24).toByte()
            mybyte[0] = (s shl 24 shr 24).toByte()
            bos.write(mybyte)
        }

        private fun writeInt(bos: ByteArrayOutputStream, n: Int) {
            val buf = ByteArray(4)
            // 16000 (0x3E80) becomes 80 3E 00 00.
            buf[3] = (n shr 24).toByte()
            buf[2] = (n shl 8 shr 24).toByte()
            buf[1] = (n shl 16 shr 24).toByte()
            buf[0] = (n shl 24 shr 24).toByte()
            bos.write(buf)
        }

        private fun writeChar(bos: ByteArrayOutputStream, id: CharArray) {
            for (i in id.indices) {
                val c = id[i]
                // write(Int) keeps only the low 8 bits, so each ASCII tag char becomes one byte.
                bos.write(c.code)
            }
        }
    }
}
