package com.weltetra.wslib.net

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.blankj.utilcode.util.Utils

/**
 * Key-value storage. Each id is its own SharedPreferences file; the calls without an id use the
 * default one. Objects other than strings and numbers are kept as Gson JSON.
 */
object MMKVUtils {
    private const val DEFAULT_ID = "mmkv_default"

    private var app: Context? = null

    fun init(app: Application) {
        this.app = app
    }

    fun with(id: String): Store =
        Store((app ?: Utils.getApp()).getSharedPreferences(id, Context.MODE_PRIVATE))

    fun put(key: String, value: Any?) = with(DEFAULT_ID).put(key, value)

    fun long_(key: String, def: Long = 0L): Long = with(DEFAULT_ID).long_(key, def)

    fun remove(key: String) = with(DEFAULT_ID).remove(key)

    class Store(private val sp: SharedPreferences) {

        /**
         * A null value removes the key.
         */
        fun put(key: String, value: Any?) {
            val editor = sp.edit()
            when (value) {
                null -> editor.remove(key)
                is String -> editor.putString(key, value)
                is Long -> editor.putLong(key, value)
                is Int -> editor.putInt(key, value)
                is Boolean -> editor.putBoolean(key, value)
                is Float -> editor.putFloat(key, value)
                else -> editor.putString(key, JUtils.GSON().toJson(value))
            }
            editor.apply()
        }

        fun long_(key: String, def: Long = 0L): Long = sp.getLong(key, def)

        fun string(key: String): String? = sp.getString(key, null)

        fun remove(key: String) {
            sp.edit().remove(key).apply()
        }
    }
}
