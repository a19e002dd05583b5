package com.melnomex.manjusc.model

/**
 * One stored work in "work_list". type is 0 while generating, 1 when done (videoUrl holds the
 * video path) and 2 when generation failed.
 */
data class workBean(
    val id: String,
    val name: String,
    val videoUrl: String,
    val time: String,
    val text: String,
    val type: Int
)
