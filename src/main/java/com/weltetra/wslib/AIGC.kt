/*
 * Marks content as AI-generated in two ways. image() writes an "AIGC"-prefixed JSON label into a
 * file's EXIF image description. text() appends the JSON of a fresh AIGCMetaData to a string as
 * zero-width characters, one character per bit, and extractWatermark() reads those trailing
 * characters back into UTF-8 text. Producer and ID values come from AIGCMetaData defaults, which
 * read NetConfig.instance each time an instance is built.
 */
package com.weltetra.wslib

import androidx.collection.ArrayMap
import androidx.exifinterface.media.ExifInterface
import com.weltetra.wslib.net.JUtils
import com.weltetra.wslib.net.NetConfig
import com.blankj.utilcode.util.TimeUtils
import java.io.File
import java.io.IOException
import kotlin.math.min

/**
 * AI生成数据标识
 */
object AIGC {
    /**
     * 图片加水印
     */
    fun image(file: File) {
        try {
            val ei = ExifInterface(file.absolutePath)
            val description = ei.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION)
            // The prefix check makes repeat calls do nothing, so a stamped file is not rewritten;
            // a missing description counts as empty.
            if (description.orEmpty().contains("AIGC")) return
            val data = AIGCMetaData()
            val labelMap = ArrayMap<String, Any>()
            labelMap["Label"] = 1
            labelMap["ContentProducer"] = data.serviceProvider
            labelMap["ProduceID"] = data.contentID
            labelMap["ReservedCode1"] = ""
            labelMap["ContentPropagator"] = data.serviceProvider
            labelMap["PropagateID"] = data.contentID
            labelMap["ReservedCode2"] = ""
            ei.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, "AIGC${JUtils.GSON().toJson(labelMap)}")
            // An IOException from opening or saving the file is caught and ignored.
            ei.saveAttributes()
        } catch (_: IOException) {
        }
    }

    /**
     * 文本加水印
     */
    fun text(text: String): String {
        // A new AIGCMetaData is built on each call, so its time field, and so the embedded bits,
        // differ between calls.
        return embedWatermark(text, JUtils.GSON().toJson(AIGCMetaData()))
    }

    /**
     * 文本 - 读取元数据
     */
    fun extractWatermark(watermarkedText: String): String? {
        //读取水印
        val hiddenBinary = StringBuilder()

        // Scans backward from the end and stops at the first character that is neither marker, so
        // only the trailing run is read; the bits are collected last-first and reversed below.
        for (i in watermarkedText.length - 1 downTo 0) {
            when (watermarkedText[i]) {
                ZERO_WIDTH_SPACE -> {
                    hiddenBinary.append('0')
                }

                ZERO_WIDTH_NONJOINER -> {
                    hiddenBinary.append('1')
                }

                else -> {
                    break // Stop if a non-watermark character is found
                }
            }
        }

        val hiddenBinaryString = hiddenBinary.reverse().toString()

        if (hiddenBinaryString.isEmpty())
            return null

        try {
            // Rounds the bit count up to a multiple of 8; for example, 10 bits become 16 by
            // padding six '0' bits at the end.
            val paddedLength = ((hiddenBinaryString.length + 7) / 8) * 8
            val paddedBinary = hiddenBinaryString.padEnd(paddedLength, '0')

            val secretBytes = ArrayList<Byte>()
            for (i in paddedBinary.indices step 8) {
                val byte = paddedBinary.substring(i, min(i + 8, paddedBinary.length)).toUByte(2)
                secretBytes.add(byte.toByte())
            }

            // Any exception while parsing is printed and returned as null, the same result as text
            // with no marker characters.
            return secretBytes.toByteArray().toString(Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * 文本 - 插入水印
     */
    fun embedWatermark(originalText: String, secretInfo: String): String {
        //待隐藏内容转为字节
        val secretBytes = secretInfo.toByteArray().map { it.toUByte() }

        //将隐藏内容转换为二进制
        val binaryList = secretBytes.map { it.toString(2).padStart(8, '0') }

        //将二进制隐写内容变成不可见字符
        val invisibleBinaryList = StringBuilder().apply {
            // Each byte becomes eight characters, most significant bit first; for example, 'A'
            // (0x41) is 01000001, which gives ZERO_WIDTH_SPACE, ZERO_WIDTH_NONJOINER, five
            // ZERO_WIDTH_SPACEs, then ZERO_WIDTH_NONJOINER.
            binaryList.forEach { byte ->
                byte.forEach { bit ->
                    append(
                        when (bit) {
                            '0' -> ZERO_WIDTH_SPACE
                            else -> ZERO_WIDTH_NONJOINER
                        }
                    )
                }
            }
        }.toString()

        //隐藏内容加入文案结尾，产生水印内容
        return originalText + invisibleBinaryList
    }

    /**
     * AIGC元数据
     */
    data class AIGCMetaData(
        val serviceProvider: String = NetConfig.instance?.appId().toString(),//用作ContentProducer“内容制作者”和ContentPropagator “内容传播者”
        val contentID: String = NetConfig.instance?.channelId() ?: "",//用作ProduceID和PropagateID
        val time: String = TimeUtils.millis2String(TimeUtils.getNowMills(), "yyyy-MM-dd EEEE HH:mm:ss"),
        val label: String = "AIGC"//固定值
    )

    private const val ZERO_WIDTH_SPACE = '\u200B'
    private const val ZERO_WIDTH_NONJOINER = '\u200C'
}
