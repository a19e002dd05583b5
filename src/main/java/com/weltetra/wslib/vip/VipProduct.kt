/*
 * Holds one VIP plan from the VIP list, with prices kept as strings.
 */
package com.weltetra.wslib.vip

/**
 * isDefaultCheck "1" marks the preselected plan, and "2" marks the plan paid for when a coupon is
 * used.
 */
data class VipProduct(
    val appId: Int,
    val id: Int,
    var isDefaultCheck: String,
    val originalPrice: String,// 原价
    val productDesc: String,
    val productId: String,
    val productTag: String,
    val productTitle: String,
    val sortNum: Int,
    val validDay: String,// 有效天数
    val viewSiteType: String,
    val vipLevel: String,// vip等级
    val vipPrice: String,// 会员价
    val vipUseCount: String?,
    var vipUsePoint: String?
)
