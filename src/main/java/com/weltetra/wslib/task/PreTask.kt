package com.weltetra.wslib.task

/**
 * A start-up task that may run only once the user has accepted the privacy terms.
 */
abstract class PreTask : Task()
