/*
 * Builds and attaches a horizontal list adapter for VIP product cards, either through a generated
 * view binding or through a layout resource with id lookups, and keeps the selected product in the
 * shared VipViewModel. Each full bind reads the product's isDefaultCheck flag to style the card,
 * and the lifetime tier additionally shows a rolling price that depends on the coupon state and
 * viewModel.useCoupon. A click moves the "1"/"0" flag from the old selection to the new one,
 * stores the product in the view model and rebinds both rows. Payload binds only refresh the
 * lifetime card's note with the coupon countdown.
 */
package com.weltetra.wslib.vip

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weltetra.wslib.CouponUtils
import com.weltetra.wslib.R
import com.weltetra.wslib.attach
import com.weltetra.wslib.trimDot
import com.weltetra.wslib.databinding.ItemVipBinding
import com.weltetra.wslib.net.JUtils
import com.weltetra.wslib.ui.BHQuickAdapter
import com.weltetra.wslib.ui.BVQuickAdapter
import com.weltetra.wslib.ui.BViewHolder
import com.weltetra.wslib.widget.NumberRollingView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.coorchice.library.SuperTextView

object VipAdapter {
    /**
     * Shared by every adapter built here and passed to setContent on each lifetime-tier bind; each
     * click resets it to false, so the rebinds caused by a selection change set prices without
     * animation.
     */
    var useAnim = false

    /**
     * The default width fits three cards across the screen: on a 1080px screen at density 3, 39dp
     * is 117px, so each card is (1080 - 117) / 3 = 321px wide, with about 8px on each side.
     */
    @SuppressLint("SetTextI18n")
    fun attach(
            recyclerView: RecyclerView,
            couponUtils: CouponUtils,
            viewModel: VipViewModel,
            layoutParams: (ViewGroup.MarginLayoutParams) -> ViewGroup.MarginLayoutParams = {
                it.width = (ScreenUtils.getAppScreenWidth() - SizeUtils.dp2px(39f)) / 3
                it.leftMargin = SizeUtils.dp2px(2.5f)
                it.rightMargin = SizeUtils.dp2px(2.5f)
                it
            },
            itemState: (ItemVipBinding, Boolean) -> Unit = { vb, selected -> setItemState(vb, selected) },
            itemSelect: () -> Unit = {}
    ): BVQuickAdapter<VipProduct, ItemVipBinding> = BVQuickAdapter<VipProduct, ItemVipBinding>({
        ItemVipBinding.inflate(it)
    }, layoutParams, { vb, _, item, payloads ->
        if (payloads.isNotEmpty() && item.productTitle == "永久会员") {
            // Coupon expiry countdown, shown as three two-digit groups
            val times = couponUtils.time()
            // A coupon shrinks the text and padding to fit the longer countdown. For example,
            // digits 0,1,2,3,4,5 give "01:23:45" followed by the suffix.
            vb.note.setTextSize(if (couponUtils.isHasCoupon) 11.5f else 13f)
            vb.note.setPadding(SizeUtils.dp2px(if (couponUtils.isHasCoupon) 5f else 8f), 0, SizeUtils.dp2px(if (couponUtils.isHasCoupon) 5f else 8f), 0)
            vb.note.text = if (couponUtils.isHasCoupon) "" + times[0] + times[1] + ":" + times[2] + times[3] + ":" + times[4] + times[5] + "后失效" else item.productDesc
        }
    }, { vb, _, item ->
        vb.tag.text = item.productTag
        // The tag shows only when it is non-empty and the product is selected, so selecting
        // another product hides it on the old card.
        vb.tag.isVisible = !StringUtils.isEmpty(item.productTag) && item.isDefaultCheck == "1"
        vb.title.text = item.productTitle
        vb.price.text = item.vipPrice.trimDot()
        vb.animPrice.text = item.vipPrice.trimDot()
        vb.note.text = item.productDesc
        // The payload pass may have set 11.5f, so a full bind restores the default size on
        // recycled holders.
        vb.note.setTextSize(13f)
        // The "1" flag is the only selection signal the bind reads, which is why the click handler
        // rewrites it before notifying.
        itemState.invoke(vb, item.isDefaultCheck == "1")
        if (item.productTitle == "永久会员") {
            // The lifetime tier rolls between the regular and the coupon price
            vb.animPrice.isVisible = true
            // Invisible rather than gone, so price still takes layout space while animPrice is
            // drawn.
            vb.price.isInvisible = true
            if (couponUtils.isHasCoupon) {
                if (viewModel.useCoupon) {
                    // The discounted amount comes first here and the full price first in the other
                    // branch; with price 198 and discount 30, the pair is 168 and 198 in one order
                    // or the other.
                    vb.animPrice.setContent((JUtils.toNumber(item.vipPrice.trimDot()) - CouponUtils.discountAmount).toString(), item.vipPrice.trimDot(), useAnim)
                } else {
                    vb.animPrice.setContent(item.vipPrice.trimDot(), (JUtils.toNumber(item.vipPrice.trimDot()) - CouponUtils.discountAmount).toString(), useAnim)
                }
            } else {
                vb.animPrice.text = item.vipPrice.trimDot()
            }
            // Keeps the hidden price text equal to the shown amount, so both views measure alike.
            vb.price.text = vb.animPrice.text.toString()
            // Holders are recycled, so this clears the strike-through that non-lifetime rows set
            // on the same view.
            vb.originalPrice.paint.flags = 0
            vb.originalPrice.text = "有效期永久"
            vb.originalPrice.setTextSize(12f)
        } else {
            vb.animPrice.isInvisible = true
            vb.price.isVisible = true
            vb.originalPrice.paint.flags = STRIKE_THRU_TEXT_FLAG
            vb.originalPrice.text = "￥" + item.originalPrice.trimDot()
            vb.originalPrice.setTextSize(14f)
        }
    }).apply {
        // Lays the cards out in a single horizontal row.
        this.attach(recyclerView, LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false))
        setOnItemClickListener { adapter, _, position ->
            val product = adapter.getItem(position)
            // Clicking the card that is already selected changes nothing and triggers no rebind.
            if (viewModel.selected == product) return@setOnItemClickListener
            useAnim = false
            // oldIndex becomes -1 when nothing was selected, or when the old selection is no longer
            // in the list. In that case only the clicked row is refreshed.
            val oldIndex = viewModel.selected?.let {
                // The index is looked up before the flag is cleared; if the old product is no
                // longer in the list, indexOf returns -1.
                val index = adapter.items.indexOf(it)
                it.isDefaultCheck = "0"
                index
            } ?: -1
            // For example, with index 2 selected and index 0 clicked, row 2 gets "0" and row 0
            // gets "1", then both rows are rebound.
            viewModel.selected = product
            viewModel.selected?.isDefaultCheck = "1"
            if (oldIndex != -1) adapter.notifyItemChanged(oldIndex)
            adapter.notifyItemChanged(position)
            // Runs after the view model and flags are updated, so the callback sees the new
            // selection.
            itemSelect.invoke()
        }
    }

    /**
     * Same behaviour as the binding overload, but views are found by id in the given layout
     * resource, and each find block receives a nullable view, so every access is null-guarded.
     */
    @SuppressLint("SetTextI18n")
    fun attach(
            @LayoutRes resource: Int = 0,
            recyclerView: RecyclerView,
            couponUtils: CouponUtils,
            viewModel: VipViewModel,
            layoutParams: (ViewGroup.MarginLayoutParams) -> ViewGroup.MarginLayoutParams = {
                it.width = (ScreenUtils.getAppScreenWidth() - SizeUtils.dp2px(39f)) / 3
                it.leftMargin = SizeUtils.dp2px(2.5f)
                it.rightMargin = SizeUtils.dp2px(2.5f)
                it
            },
            itemState: (BViewHolder, Boolean) -> Unit = { holder, selected -> setItemState(holder, selected) },
            itemSelect: () -> Unit = {}
    ): BHQuickAdapter<VipProduct> = BHQuickAdapter<VipProduct>(resource, layoutParams = layoutParams, payloadConvert = { holder, _, item, payloads ->
        if (payloads.isNotEmpty() && item.productTitle == "永久会员") {
            // Coupon expiry countdown, shown as three two-digit groups
            val times = couponUtils.time()
            holder.find<TextView>(R.id.note) {
                if (it != null) {
                    it.setTextSize(if (couponUtils.isHasCoupon) 11.5f else 13f)
                    it.setPadding(SizeUtils.dp2px(if (couponUtils.isHasCoupon) 5f else 8f), 0, SizeUtils.dp2px(if (couponUtils.isHasCoupon) 5f else 8f), 0)
                    it.text = if (couponUtils.isHasCoupon) "" + times[0] + times[1] + ":" + times[2] + times[3] + ":" + times[4] + times[5] + "后失效" else item.productDesc
                }
            }
        }
    }) { holder, _, item ->
        holder.text(R.id.tag, item.productTag)
        // Uses GONE here, unlike isVisible, but the rule is the same: a non-empty tag on the
        // selected product.
        holder.visibility(R.id.tag, if (!StringUtils.isEmpty(item.productTag) && item.isDefaultCheck == "1") View.VISIBLE else View.GONE)
        holder.text(R.id.title, item.productTitle)
        holder.text(R.id.price, item.vipPrice.trimDot())
        holder.text(R.id.anim_price, item.vipPrice.trimDot())
        holder.text(R.id.note, item.productDesc)
        holder.textSize(R.id.note, 13)
        itemState.invoke(holder, item.isDefaultCheck == "1")
        if (item.productTitle == "永久会员") {

            holder.visible(R.id.anim_price)
            holder.invisible(R.id.price)
            // The price is copied inside this block, so it runs after animPrice's text has been
            // set in either branch.
            holder.find<NumberRollingView>(R.id.anim_price) {
                if (couponUtils.isHasCoupon) {
                    if (viewModel.useCoupon) {
                        it?.setContent((JUtils.toNumber(item.vipPrice.trimDot()) - CouponUtils.discountAmount).toString(), item.vipPrice.trimDot(), useAnim)
                    } else {
                        it?.setContent(item.vipPrice.trimDot(), (JUtils.toNumber(item.vipPrice.trimDot()) - CouponUtils.discountAmount).toString(), useAnim)
                    }
                } else {
                    it?.text = item.vipPrice.trimDot()
                }
                // If animPrice is missing, it?.text.toString() yields the string "null".
                holder.text(R.id.price, it?.text.toString())
            }
            holder.find<TextView>(R.id.original_price) {
                it?.paint?.flags = 0
                it?.text = "有效期永久"
                it?.setTextSize(12f)
            }
        } else {
            holder.invisible(R.id.anim_price)
            holder.visible(R.id.price)
            holder.find<TextView>(R.id.original_price) {
                it?.paint?.flags = STRIKE_THRU_TEXT_FLAG
                it?.text = "￥" + item.originalPrice.trimDot()
                it?.setTextSize(14f)
            }
        }
    }.apply {
        // This overload uses the same click flow as the binding overload, with the same flag moves
        // and row refreshes.
        this.attach(recyclerView, LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false))
        setOnItemClickListener { adapter, _, position ->
            val product = adapter.getItem(position)
            if (viewModel.selected == product) return@setOnItemClickListener
            useAnim = false
            val oldIndex = viewModel.selected?.let {
                val index = adapter.items.indexOf(it)
                it.isDefaultCheck = "0"
                index
            } ?: -1
            viewModel.selected = product
            viewModel.selected?.isDefaultCheck = "1"
            if (oldIndex != -1) adapter.notifyItemChanged(oldIndex)
            adapter.notifyItemChanged(position)
            itemSelect.invoke()
        }
    }

    /**
     * Selected cards show sel_bg, turn on the shader of the bg and note views, drop the 1dp stroke
     * and use white note text; unselected cards reverse each of these.
     */
    private fun setItemState(holder: BViewHolder, selected: Boolean) {
        holder.visibility(R.id.sel_bg, if (selected) View.VISIBLE else View.GONE)
        holder.find<SuperTextView>(R.id.bg) {
            it?.setShaderEnable(selected)
            it?.setStrokeWidth(if (!selected) SizeUtils.dp2px(1f).toFloat() else 0f)
        }
        holder.find<SuperTextView>(R.id.note) {
            it?.setTextColor(if (selected) Color.WHITE else Color.BLACK)
            it?.setShaderEnable(selected)
        }
    }

    private fun setItemState(vb: ItemVipBinding, selected: Boolean) {
        // Uses INVISIBLE where the holder version uses GONE, so sel_bg keeps its space in this
        // layout.
        vb.selBg.visibility = if (selected) View.VISIBLE else View.INVISIBLE
        vb.bg.setShaderEnable(selected)
        vb.bg.setStrokeWidth(if (!selected) SizeUtils.dp2px(1f).toFloat() else 0f)
        vb.note.setTextColor(if (selected) Color.WHITE else Color.BLACK)
        vb.note.setShaderEnable(selected)
    }

}
