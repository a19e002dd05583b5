/*
 * Application-wide coroutine scope that runs work on the IO dispatcher under one SupervisorJob,
 * which cancel() stops.
 */
package com.weltetra.wslib

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class AppCoroutineScope : CoroutineScope {
    /**
     * A SupervisorJob keeps one child's failure from cancelling its siblings.
     */
    private val job: CompletableJob = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.IO + CoroutineName("app-scope")

    /**
     * 取消所有子任务
     */
    fun cancel() {
        job.cancel()
    }
}
