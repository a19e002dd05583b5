/*
 * Keeps one selected item among the Menu children of this LinearLayout and can keep it in step
 * with a ViewPager or ViewPager2. Menu children are collected once inflation finishes. Clicks and
 * page callbacks both go through selChange, which updates select() on the old and new items, moves
 * any bound pager and notifies menuListener.
 */
package com.weltetra.wslib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2

/**
 * 多个 Menu 子 View 包在一起实现的菜单
 */
class MenuLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Index into menus of the selected item; starting at 0 selects the first Menu after inflation.
     */
    private var selIndex = 0
    private val menus = mutableListOf<Menu>()
    private var viewPager2: ViewPager2? = null
    private var viewPager: ViewPager? = null
    var menuListener: MenuListener? = null
    var initViewListener: ((MenuLayout, Menu, Int) -> Unit)? = null
        set(value) {
            // Replays the callback for every menu already collected; if set before inflation
            // finishes, menus is empty and nothing is invoked.
            field = value
            for (i in menus.indices) {
                initViewListener?.invoke(this, menus.get(i), i)
            }
        }

    override fun onFinishInflate() {            // Inflate 完成之后调用
        super.onFinishInflate()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is Menu) {
                // The tag counts Menu children only, so children [Menu, divider, Menu] get tags 0
                // and 1, matching menus and page positions.
                child.setTag(menus.size)
                menus.add(child)
                child.setOnClickListener(itemClickListener)
            }
        }
        for (i in menus.indices) {
            menus.get(i).select(i == selIndex)
        }
        menuListener?.menuSelect(this, menus.get(selIndex), selIndex)
    }

    private val itemClickListener = View.OnClickListener { v ->
        val index = v.getTag() as Int
        selChange(index)
    }

    fun selChange(index: Int) {
        // Choosing the current item again counts as a click, not a selection change.
        if (index == selIndex) {
            menuListener?.menuClick(this, menus[selIndex], selIndex)
        } else {
            menus[selIndex].select(false)
            // selIndex changes before the pagers move, so a page callback that re-enters selChange
            // with this index takes the first branch instead of swapping again.
            selIndex = index
            menus[index].select(true)
            viewPager2?.currentItem = index
            viewPager?.currentItem = index
            menuListener?.menuSelect(this, menus[selIndex], selIndex)
        }
    }

    /**
     * Menu clicks move the pager and swipes move the menu; page positions serve directly as menu
     * indices.
     */
    fun bind(viewPager: ViewPager2) {
        this.viewPager2 = viewPager
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                selChange(position)
            }
        })
    }

    fun bind(viewPager: ViewPager) {
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                selChange(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    interface Menu {
        fun select(isSelect: Boolean)
    }

    interface MenuListener {
        fun menuSelect(menuLayout: MenuLayout, menu: Menu, index: Int)
        fun menuClick(menuLayout: MenuLayout, menu: Menu, index: Int)
    }
}
