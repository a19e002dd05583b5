package com.weltetra.wslib.net

import com.google.gson.JsonParser

/**
 * The backend's reply: {"code":200,"msg":"…","data":…}. [data] holds the data as JSON text.
 * A request that reached no server has code -1 and an empty message.
 */
class ResponseWrapper(val code: Int, val msg: String, val data: String?) {

    val isSuccess: Boolean get() = code == SUCCESS

    companion object {
        const val SUCCESS = 200
        const val NO_RESPONSE = -1
        const val NOT_PARSED = -2

        /**
         * A body that is not the wrapper gives [NOT_PARSED], or the HTTP code when that is an error.
         */
        fun parse(text: String?, httpCode: Int, parseError: String): ResponseWrapper {
            val json = try {
                JsonParser.parseString(text ?: "").takeIf { it.isJsonObject }?.asJsonObject
            } catch (e: Exception) {
                null
            }
            if (json == null || !json.has("code")) {
                return if (httpCode in 200..299) ResponseWrapper(NOT_PARSED, parseError, text)
                else ResponseWrapper(httpCode, "", text)
            }
            val msg = json.get("msg")?.takeIf { !it.isJsonNull }?.asString ?: ""
            val data = json.get("data")?.takeIf { !it.isJsonNull }?.toString()
            return ResponseWrapper(json.get("code").asInt, msg, data)
        }
    }
}
