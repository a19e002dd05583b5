package com.melnomex.manjusc.bean

/**
 * Posted on the Bus when the works tab is selected; WorkFrag reloads its list on any type.
 */
data class WorkEvent(val type: Int)
