/*
 * Converts an integer from 0 to 9999 into Chinese numerals by pairing each digit with its place
 * unit; any value outside that range returns a fixed out-of-range text.
 */
package com.melnomex.manjusc.utils

object NumberToChinese {
    private val numbers = arrayOf("零", "一", "二", "三", "四", "五", "六", "七", "八", "九")
    private val units = arrayOf("", "十", "百", "千")

    fun toChinese(num: Int): String {
        if (num in 0..9999) {
            if (num == 0) return "零"
            val str = num.toString()
            val len = str.length
            val sb = StringBuilder()
            for (i in str.indices) {
                val digit = str[i].toString().toInt()
                // A run of zeros collapses into one 零, leading zeros add nothing and a trailing 零
                // is dropped: 1005 gives 一千零五, and 1200 gives 一千二百.
                if (digit == 0) {
                    if (sb.isNotEmpty() && sb.last() != '零') sb.append("零")
                } else {
                    sb.append(numbers[digit]).append(units[len - i - 1])
                }
            }
            return sb.toString().removeSuffix("零")
        }
        return "超出范围"
    }
}
