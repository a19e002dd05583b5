/*
 * Holds a parsed model response. Each Choice carries both a Delta, which holds incremental content
 * in streaming mode, and a complete Message for non-streaming replies.
 */
package com.weltetra.wslib

/**
 * 模型响应结果，流式响应中的增量输出内容在 Delta 对象中。
 */
data class DoubaoResult(
    val choices: List<Choice>?,
    val created: Int,
    val id: String,
    val model: String
){
    data class Choice(
        val delta: Delta,
        val index: Int,
        val message: Message,
    )

    data class Delta(
        val content: String,
        /**
         * 深度思考推理内容。
         */
        val reasoning_content: String,
        val role: String
    )

    data class Message(
        val content: String,
        val role: String
    )
}
