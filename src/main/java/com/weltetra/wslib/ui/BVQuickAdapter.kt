package com.weltetra.wslib.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.chad.library.adapter4.BaseQuickAdapter

/**
 * An adapter whose items are ViewBindings.
 * [viewBinding] inflates an item (e.g. `ItemXBinding.inflate(it)`); since that drops the root's
 * XML params, [setRVItemParams] gets WRAP_CONTENT params to size the item. [initView] binds an
 * item fully, [payloadInitView] binds a partial update (notifyItemChanged with a payload); without
 * it a payload update binds fully.
 */
open class BVQuickAdapter<T : Any, VB : ViewBinding>(
    private val viewBinding: (LayoutInflater) -> VB,
    private val setRVItemParams: ((ViewGroup.MarginLayoutParams) -> ViewGroup.MarginLayoutParams)? = null,
    private val payloadInitView: ((viewBind: VB, position: Int, item: T, payloads: List<Any>) -> Unit)? = null,
    private val initView: (viewBind: VB, position: Int, item: T) -> Unit,
) : BaseQuickAdapter<T, BVQuickAdapter.VH<VB>>() {

    class VH<VB : ViewBinding>(val viewBind: VB) : RecyclerView.ViewHolder(viewBind.root)

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): VH<VB> {
        val vb = viewBinding.invoke(LayoutInflater.from(context))
        setRVItemParams?.let {
            vb.root.layoutParams = RecyclerView.LayoutParams(
                it.invoke(
                    ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )
            )
        }
        return VH(vb)
    }

    override fun onBindViewHolder(holder: VH<VB>, position: Int, item: T?) {
        item ?: return
        initView.invoke(holder.viewBind, position, item)
    }

    override fun onBindViewHolder(holder: VH<VB>, position: Int, item: T?, payloads: List<Any>) {
        if (payloads.isEmpty() || payloadInitView == null) {
            onBindViewHolder(holder, position, item)
            return
        }
        item ?: return
        payloadInitView.invoke(holder.viewBind, position, item, payloads)
    }
}
