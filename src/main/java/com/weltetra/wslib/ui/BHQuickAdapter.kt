package com.weltetra.wslib.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter4.BaseQuickAdapter

/**
 * An adapter whose items are inflated from [resource] and bound through a [BViewHolder].
 * [layoutParams] may resize the item's params, [convert] binds an item fully and
 * [payloadConvert] a partial update (notifyItemChanged with a payload); without it a payload
 * update binds fully.
 */
open class BHQuickAdapter<T : Any>(
    @LayoutRes private val resource: Int,
    private val layoutParams: ((ViewGroup.MarginLayoutParams) -> ViewGroup.MarginLayoutParams)? = null,
    private val payloadConvert: ((holder: BViewHolder, position: Int, item: T, payloads: List<Any>) -> Unit)? = null,
    private val convert: (holder: BViewHolder, position: Int, item: T) -> Unit,
) : BaseQuickAdapter<T, BViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): BViewHolder {
        val view = LayoutInflater.from(context).inflate(resource, parent, false)
        layoutParams?.let {
            val params = view.layoutParams as? ViewGroup.MarginLayoutParams
                ?: ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            view.layoutParams = RecyclerView.LayoutParams(it.invoke(params))
        }
        return BViewHolder(view)
    }

    override fun onBindViewHolder(holder: BViewHolder, position: Int, item: T?) {
        item ?: return
        convert.invoke(holder, position, item)
    }

    override fun onBindViewHolder(holder: BViewHolder, position: Int, item: T?, payloads: List<Any>) {
        if (payloads.isEmpty() || payloadConvert == null) {
            onBindViewHolder(holder, position, item)
            return
        }
        item ?: return
        payloadConvert.invoke(holder, position, item, payloads)
    }
}
