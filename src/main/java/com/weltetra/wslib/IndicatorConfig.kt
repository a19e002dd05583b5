package com.weltetra.wslib

import android.graphics.Color

/**
 * The settings MagicIndicator.line builds its tabs from.
 * [titles]: Strings, string resource ids or IndicatorTitles. [colors]: normal title colour,
 * selected title colour, then the line colour (and for the offset line, its end colour).
 * Sizes are pixels; null falls back to line's defaults.
 */
class IndicatorConfig(
    var titles: List<Any> = emptyList(),
    var colors: List<Int> = listOf(0xFF8A8A8A.toInt(), 0xFF1A1A1A.toInt(), 0xFF6F3CFF.toInt()),
    /** The ViewPager or ViewPager2 the tabs follow; null moves the line on clicks only. */
    var viewPager: Any? = null,
    var leftPad: Int? = null,
    var rightPad: Int = 0,
    /** True spreads the tabs over the whole width. */
    var adjustMode: Boolean? = null,
    /** Scale of an unselected title (selected is 1). */
    var minScale: Float? = null,
    /** Title size in sp. */
    var textSize: Float? = null,
    var itemLeftPadding: Int = 0,
    var itemTopPadding: Int = 0,
    var itemRightPadding: Int = 0,
    var itemBottomPadding: Int = 0,
    /** True makes every title bold. */
    var bold: Boolean? = null,
    /** True makes the selected title bold (when bold is not set). */
    var selBold: Boolean = false,
    var isShowLine: Boolean = true,
    /** A filled rounded block behind the selected title instead of a line. */
    var isWrap: Boolean = false,
    /** A gradient line shifted right by xOffset (OffsetLinePagerIndicator). */
    var isOffset: Boolean = false,
    /** LinePagerIndicator's mode. */
    var mode: Int? = null,
    var lineHeight: Int? = null,
    var lineWidth: Int? = null,
    var roundRadius: Int? = null,
    var xOffset: Int? = null,
    var yOffset: Float = 0f,
    /** The offset line's end colour when colors has no fourth entry. */
    var selectedBgEndColor: Int = Color.TRANSPARENT,
)
