/*
 * Builds the JSON body for a chat request. createJson wraps one text string as the only content of
 * a single user Message, keeps the default model and reasoning settings, and serializes the result
 * with the Gson instance from JUtils. The user default is read from NetConfig each time a body is
 * constructed, with a fallback when getInstance() returns null.
 */
package com.weltetra.wslib

import com.weltetra.wslib.net.JUtils
import com.weltetra.wslib.net.NetConfig

/**
 * user	String	否	用于区分调用用户，以方便使用者排查问题
 * model	String	是	Model ID，访问的模型 ID
 * stream	Boolean	否	true为流式输出，返回类型为SSE
 * false 为非流式输出，返回为一个完整的 JSON 对象。
 */
data class DoubaoRequestBody(
    val messages: List<Message>?,
    val stream: Boolean = true,
    val reasoning_effort: String = "minimal",
    val model: String = "doubao-seed-1-6-251015",
    val user: String = NetConfig.getInstance()?.userId() ?: "",
) {

    /**
     * Each subclass fixes the type tag: "text" for text parts and "image_url" for image parts.
     */
    open class Content(val type: String)
    data class MessageContent(val text: String): Content("text")

    data class ImgMessageContent(val image_url: String? = null): Content("image_url")

    data class Thinking(val type: String = "disabled")
    /**
     * role	string	角色信息
     * content	数组	表示消息的内容，可以只传文本,也可以传入图片列表，用于多模态模型。
     */
    data class Message(
        val role: String? = "user",
        val content: List<Content>?
    )

    companion object {
        /**
         * stream defaults to true for SSE output; pass false to ask for one complete JSON object
         * instead.
         */
        fun createJson(content: String, stream: Boolean = true): String {
            val msg = DoubaoRequestBody(
                messages = arrayListOf(
                    Message(
                        content = arrayListOf(
                            MessageContent(content)
                        )
                    )),
                stream = stream,
            )
            return JUtils.GSON().toJson(msg)
        }
    }
}
