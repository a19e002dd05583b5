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
     * Shared by both adapters. A click sets it to false, so rebinding after a selection change
     * shows the price without replaying the roll.
     */
    var useAnim = false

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
            itemState: (ItemVipBinding, Boolean) -> Unit = { vb, s -> setItemState(vb, s) },
            itemSelect: () -> Unit = {}
    ): BVQuickAdapter<VipProduct, ItemVipBinding> = BVQuickAdapter<VipProduct, ItemVipBinding>({
        // Default item width fits three cards across the screen. For example, a 1080 px screen at
        // density 3 gives (1080 - 117) / 3 = 321 px per card, plus 2.5 dp margins on each side.
        ItemVipBinding.inflate(it)
    }, layoutParams, { vb, _, e, l ->
        if (l.isNotEmpty() && e.productTitle == "永久会员") {
            // Coupon expiry countdown, shown as three two-digit groups
            val t = couponUtils.time()
            vb.note.setTextSize(if (couponUtils.isHasCoupon) 11.5f else 13f)
            vb.note.setPadding(SizeUtils.dp2px(if (couponUtils.isHasCoupon) 5f else 8f), 0, SizeUtils.dp2px(if (couponUtils.isHasCoupon) 5f else 8f), 0)
            vb.note.text = if (couponUtils.isHasCoupon) "" + t[0] + t[1] + ":" + t[2] + t[3] + ":" + t[4] + t[5] + "后失效" else e.productDesc
        }
    }, { vb, _, e ->
        vb.tag.text = e.productTag
        // The tag shows only on the selected product, and only when it has text.
        vb.tag.isVisible = !StringUtils.isEmpty(e.productTag) && e.isDefaultCheck == "1"
        vb.title.text = e.productTitle
        vb.price.text = e.vipPrice.trimDot()
        vb.animPrice.text = e.vipPrice.trimDot()
        vb.note.text = e.productDesc
        // Resets the size that the payload countdown may have shrunk to 11.5, because this holder
        // can be recycled.
        vb.note.setTextSize(13f)
        itemState.invoke(vb, e.isDefaultCheck == "1")
        if (e.productTitle == "永久会员") {
            // The lifetime tier rolls between the regular and the coupon price
            vb.animPrice.isVisible = true
            // INVISIBLE keeps the space of price, so switching between price and animPrice does
            // not move the layout.
            vb.price.isInvisible = true
            if (couponUtils.isHasCoupon) {
                if (viewModel.useCoupon) {
                    // The two prices are passed in opposite order depending on useCoupon. With a
                    // price of 198 and a discount of 30, the other value is 198 - 30.
                    vb.animPrice.setContent((JUtils.toNumber(e.vipPrice.trimDot()) - CouponUtils.discountAmount).toString(), e.vipPrice.trimDot(), useAnim)
                } else {
                    vb.animPrice.setContent(e.vipPrice.trimDot(), (JUtils.toNumber(e.vipPrice.trimDot()) - CouponUtils.discountAmount).toString(), useAnim)
                }
            } else {
                vb.animPrice.text = e.vipPrice.trimDot()
            }
            // Copies the final rolled text so the hidden price view matches it.
            vb.price.text = vb.animPrice.text.toString()
            // Each branch sets flags, text and size, so a recycled view never keeps the
            // strike-through or label from another tier.
            vb.originalPrice.paint.flags = 0
            vb.originalPrice.text = "有效期永久"
            vb.originalPrice.setTextSize(12f)
        } else {
            vb.animPrice.isInvisible = true
            vb.price.isVisible = true
            vb.originalPrice.paint.flags = STRIKE_THRU_TEXT_FLAG
            vb.originalPrice.text = "￥" + e.originalPrice.trimDot()
            vb.originalPrice.setTextSize(14f)
        }
    }).apply {
        this.attach(recyclerView, LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false))
        setOnItemClickListener { a, _, p ->
            val n = a.getItem(p)
            // Clicking the selected product does nothing: no rebind and no itemSelect callback.
            if (viewModel.selected == n) return@setOnItemClickListener
            useAnim = false
            // i becomes -1 when nothing was selected, or when the old selection is no longer in
            // the list. In that case only the clicked row is refreshed.
            val i = viewModel.selected?.let {
                val index = a.items.indexOf(it)
                it.isDefaultCheck = "0"
                index
            } ?: -1
            viewModel.selected = n
            viewModel.selected?.isDefaultCheck = "1"
            if (i != -1) a.notifyItemChanged(i)
            a.notifyItemChanged(p)
            itemSelect.invoke()
        }
    }

    /**
     * Same behaviour as the binding variant, but views are looked up by id from resource. Lookups
     * that return null are skipped.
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
            itemState: (BViewHolder, Boolean) -> Unit = { h, s -> setItemState(h, s) },
            itemSelect: () -> Unit = {}
    ): BHQuickAdapter<VipProduct> = BHQuickAdapter<VipProduct>(resource, layoutParams = layoutParams, payloadConvert = { h, _, e, l ->
        if (l.isNotEmpty() && e.productTitle == "永久会员") {
            // Coupon expiry countdown, shown as three two-digit groups
            val t = couponUtils.time()
            h.find<TextView>(R.id.note) {
                if (it != null) {
                    it.setTextSize(if (couponUtils.isHasCoupon) 11.5f else 13f)
                    it.setPadding(SizeUtils.dp2px(if (couponUtils.isHasCoupon) 5f else 8f), 0, SizeUtils.dp2px(if (couponUtils.isHasCoupon) 5f else 8f), 0)
                    it.text = if (couponUtils.isHasCoupon) "" + t[0] + t[1] + ":" + t[2] + t[3] + ":" + t[4] + t[5] + "后失效" else e.productDesc
                }
            }
        }
    }) { h, _, e ->
        h.text(R.id.tag, e.productTag)
        h.visibility(R.id.tag, if (!StringUtils.isEmpty(e.productTag) && e.isDefaultCheck == "1") View.VISIBLE else View.GONE)
        h.text(R.id.title, e.productTitle)
        h.text(R.id.price, e.vipPrice.trimDot())
        h.text(R.id.anim_price, e.vipPrice.trimDot())
        h.text(R.id.note, e.productDesc)
        h.textSize(R.id.note, 13)
        itemState.invoke(h, e.isDefaultCheck == "1")
        if (e.productTitle == "永久会员") {

            h.visible(R.id.anim_price)
            h.invisible(R.id.price)
            h.find<NumberRollingView>(R.id.anim_price) {
                if (couponUtils.isHasCoupon) {
                    if (viewModel.useCoupon) {
                        it?.setContent((JUtils.toNumber(e.vipPrice.trimDot()) - CouponUtils.discountAmount).toString(), e.vipPrice.trimDot(), useAnim)
                    } else {
                        it?.setContent(e.vipPrice.trimDot(), (JUtils.toNumber(e.vipPrice.trimDot()) - CouponUtils.discountAmount).toString(), useAnim)
                    }
                } else {
                    it?.text = e.vipPrice.trimDot()
                }
                // it?.text.toString() gives "null" when anim_price is missing from the layout.
                h.text(R.id.price, it?.text.toString())
            }
            h.find<TextView>(R.id.original_price) {
                it?.paint?.flags = 0
                it?.text = "有效期永久"
                it?.setTextSize(12f)
            }
        } else {
            h.invisible(R.id.anim_price)
            h.visible(R.id.price)
            h.find<TextView>(R.id.original_price) {
                it?.paint?.flags = STRIKE_THRU_TEXT_FLAG
                it?.text = "￥" + e.originalPrice.trimDot()
                it?.setTextSize(14f)
            }
        }
    }.apply {
        this.attach(recyclerView, LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false))
        setOnItemClickListener { a, _, p ->
            val n = a.getItem(p)
            if (viewModel.selected == n) return@setOnItemClickListener
            // Stops the next rebind from animating the price roll.
            useAnim = false
            val i = viewModel.selected?.let {
                val index = a.items.indexOf(it)
                it.isDefaultCheck = "0"
                index
            } ?: -1
            viewModel.selected = n
            viewModel.selected?.isDefaultCheck = "1"
            if (i != -1) a.notifyItemChanged(i)
            a.notifyItemChanged(p)
            itemSelect.invoke()
        }
    }

    private fun setItemState(h: BViewHolder, s: Boolean) {
        h.visibility(R.id.sel_bg, if (s) View.VISIBLE else View.GONE)
        h.find<SuperTextView>(R.id.bg) {
            it?.setShaderEnable(s)
            // The 1 dp outline appears only on unselected cards. Selected cards use the shader
            // instead.
            it?.setStrokeWidth(if (!s) SizeUtils.dp2px(1f).toFloat() else 0f)
        }
        h.find<SuperTextView>(R.id.note) {
            it?.setTextColor(if (s) Color.WHITE else Color.BLACK)
            it?.setShaderEnable(s)
        }
    }

    private fun setItemState(vb: ItemVipBinding, s: Boolean) {
        // Uses INVISIBLE, so the card keeps its size, while the holder variant uses GONE.
        vb.selBg.visibility = if (s) View.VISIBLE else View.INVISIBLE
        vb.bg.setShaderEnable(s)
        vb.bg.setStrokeWidth(if (!s) SizeUtils.dp2px(1f).toFloat() else 0f)
        vb.note.setTextColor(if (s) Color.WHITE else Color.BLACK)
        vb.note.setShaderEnable(s)
    }

}
