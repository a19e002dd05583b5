package com.weltetra.wslib

/**
 * A MagicIndicator title given as an object: the tab shows title().
 */
interface IndicatorTitle {
    fun title(): String
}
