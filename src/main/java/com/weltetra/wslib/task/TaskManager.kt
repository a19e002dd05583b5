package com.weltetra.wslib.task

import android.app.Application
import com.blankj.utilcode.util.SPStaticUtils

/**
 * Runs the start-up tasks: the plain ones at [start], the pre-tasks once the privacy terms are
 * accepted, at this start or an earlier one.
 */
class TaskManager private constructor() {
    private var app: Application? = null
    private val tasks = arrayListOf<Task>()
    private val preTasks = arrayListOf<Task>()
    private var started = false
    private var preTaskEnabled = false

    /**
     * Another application (a new start of the app) begins with empty task lists.
     */
    fun app(app: Application): TaskManager {
        if (this.app !== app) {
            tasks.clear()
            preTasks.clear()
            started = false
            preTaskEnabled = false
        }
        this.app = app
        return this
    }

    fun addTask(task: Task): TaskManager {
        tasks.add(task)
        return this
    }

    fun addPerTask(task: Task): TaskManager {
        preTasks.add(task)
        return this
    }

    fun start() {
        started = true
        run(tasks)
        // Alert.showPrivacy stores this flag when the user accepts the terms.
        if (SPStaticUtils.getBoolean(PRIVACY_ACCEPTED, false)) {
            preTaskEnabled = true
        }
        if (preTaskEnabled) run(preTasks)
    }

    /**
     * Called with true when the user accepts the privacy terms; the pre-tasks then run (at once
     * when [start] has run, else at [start]).
     */
    fun preTaskEnable(enable: Boolean) {
        preTaskEnabled = enable
        if (enable && started) run(preTasks)
    }

    private fun run(list: List<Task>) {
        val app = app ?: return
        list.filter { !it.isDone() }.forEach { it.doTask(app) }
    }

    companion object {
        private const val PRIVACY_ACCEPTED = "first_splash_xy"

        private val manager = TaskManager()

        fun newInstance(): TaskManager = manager
    }
}
