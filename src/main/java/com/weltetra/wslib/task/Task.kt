package com.weltetra.wslib.task

import android.app.Application

/**
 * A piece of start-up work run by [TaskManager]. A task calls [setDone] with true when its work is
 * finished; a task that is done is not run again.
 */
abstract class Task {
    private var done = false

    abstract fun doTask(app: Application)

    fun setDone(done: Boolean) {
        this.done = done
    }

    fun isDone(): Boolean = done
}
