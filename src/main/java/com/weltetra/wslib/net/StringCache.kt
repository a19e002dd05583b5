package com.weltetra.wslib.net

import java.lang.reflect.Type

/**
 * Values kept as JSON in storage, each with an expiry. The expiry given to [put] counts seconds
 * when positive and whole days when negative (-3L keeps a value for three days); 0 keeps it
 * until it is replaced.
 */
object StringCache {
    private const val STORE = "string_cache"
    private const val DAY_MILLIS = 24 * 60 * 60 * 1000L

    private class Entry(val value: String?, val expireAt: Long)

    fun put(key: String, value: Any?, expire: Long = 0L) {
        val now = System.currentTimeMillis()
        val expireAt = when {
            expire > 0 -> now + expire * 1000
            expire < 0 -> now - expire * DAY_MILLIS
            else -> 0L
        }
        MMKVUtils.with(STORE).put(key, Entry(JUtils.GSON().toJson(value), expireAt))
    }

    /**
     * The value while it has not expired, else null.
     */
    fun <T> get(key: String, clazz: Class<T>): T? {
        val entry = entry(key) ?: return null
        if (expired(entry)) return null
        return JUtils.parse(entry.value, clazz)
    }

    /**
     * Hands [block] whether the value is still valid, and the value even when it has expired
     * (null when there is none), so a caller can fall back on a stale one.
     */
    fun <T> get(key: String, type: Type, block: (Boolean, T?) -> Unit) {
        val entry = entry(key)
        if (entry == null) {
            block(false, null)
            return
        }
        block(!expired(entry), JUtils.parse<T>(entry.value, type))
    }

    private fun entry(key: String): Entry? =
        JUtils.parse(MMKVUtils.with(STORE).string(key), Entry::class.java)

    private fun expired(entry: Entry) =
        entry.expireAt != 0L && entry.expireAt <= System.currentTimeMillis()
}
