/*
 * Checks text against a fixed local word list by substring matching, and can also report the first
 * hit or mask every hit. Each check scans the whole set on every call, so its cost grows with the
 * list size times the text length.
 */
package com.melnomex.manjusc.utils

/**
 * 本地文字敏感词检测工具
 */
object SensitiveCheckUtil {

    private val sensitiveWords = setOf(
        "傻逼",
        "废物",
        "脑残",
        "垃圾",
        "畜生",
        "狗东西",
        "他妈",
        "卧槽",
        "色情",
        "黄色",
        "裸聊",
        "约炮",
        "嫖娼",
        "卖淫",
        "情趣",
        "丝袜",
        "少妇",
        "露骨",
        "私密照",
        "大尺度",
        "荤段子",
        "杀人",
        "暴力",
        "自残",
        "自杀",
        "跳楼",
        "砍人",
        "斗殴",
        "血腥",
        "虐杀",
        "赌博",
        "刷单",
        "诈骗",
        "高利贷",
        "套路贷",
        "博彩",
        "洗钱",
        "外挂",
        "毒品",
        "吸毒",
        "枪支",
        "爆炸",
        "假证",
        "盗版",
        "破解",
        "反动",
        "台独",
        "港独",
        "分裂",
        "谣言",
        "造谣"
    )

    /**
     * 判断文字是否包含敏感词
     */
    fun isIllegal(content: String): Boolean {
        if (content.isBlank()) return false
        if (sensitiveWords.isEmpty()) return false
        // Blank text is never flagged; ignoreCase only matters for letters, since matching is a
        // plain substring search.
        return sensitiveWords.any { word ->
            content.contains(word, ignoreCase = true)
        }
    }

    /**
     * 获取第一个命中的敏感词（用于提示）
     */
    fun getFirstIllegalWord(content: String): String? {
        if (content.isBlank()) return null
        // setOf keeps declaration order, so the first match is the earliest word in the list, not
        // the earliest one in the content.
        return sensitiveWords.firstOrNull { word ->
            content.contains(word, ignoreCase = true)
        }
    }

    /**
     * 过滤敏感词（替换为 ***）
     */
    fun filterSensitive(content: String): String {
        var result = content
        // Each hit becomes exactly three asterisks whatever its length, and the words are replaced
        // one after another in list order.
        sensitiveWords.forEach { word ->
            result = result.replace(word, "***", ignoreCase = true)
        }
        return result
    }

    // 自定义敏感词：目前不做任何处理
    fun addCustomSensitiveWord(words: List<String>) {
    }
}
