package com.weltetra.wslib

/**
 * A feature with counted free uses; [key] names its counter in the user's freeCount.
 */
interface UseLevel {
    val key: String
}
