package com.melnomex.manjusc.utils

import android.content.Context
import android.content.SharedPreferences
import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melnomex.manjusc.model.workBean

/**
 * Lists of works kept as Gson JSON strings in the app's SharedPreferences, one list per key.
 */
object SharedPreferencesUtil {
    private const val SP_NAME = "manju_sp"
    private val gson = Gson()

    private val sp: SharedPreferences
        get() = Utils.getApp().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    /**
     * Returns null when nothing was stored under the key.
     */
    fun getList(key: String): List<workBean>? {
        val json = sp.getString(key, null) ?: return null
        return gson.fromJson(json, object : TypeToken<List<workBean>>() {}.type)
    }

    /**
     * Replaces the whole list stored under the key.
     */
    fun putList(key: String, list: List<workBean>) {
        sp.edit().putString(key, gson.toJson(list)).apply()
    }
}
