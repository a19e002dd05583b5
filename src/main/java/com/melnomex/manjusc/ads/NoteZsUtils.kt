package com.melnomex.manjusc.ads

import android.app.Activity
import com.blankj.utilcode.util.LogUtils
import com.milaVo.AdsResultSlot
import com.milaVo.AdsResultSlotItem
import com.milaVo.OnAdResultListener
import com.milaVo.ZszmAdNativeWrapper
import com.zszmsdk.ZszmSdk
import com.zszmsdk.ZszmSdkListener

object NoteZsUtils {
    private const val TAG = "NoteZsUtils"

    /**
     * The app's remote config from the SDK: the ad switches "cpMain", "cpHome", "cpTab", "spMJSC"
     * ("Y" turns one on) and "number", the rewarded videos needed before generating.
     */
    val appConfigMap: Map<String, String>
        get() = ZszmSdk.getInstance().appConfig ?: emptyMap()

    /**
     * Reports the user's activation once the main screen is entered.
     */
    fun enterMainViewActive(activity: Activity) {
        ZszmSdk.getInstance().activate(activity, object : ZszmSdkListener<Boolean> {
            override fun onSuccess(result: Boolean?) {
                LogUtils.iTag(TAG, "activate: $result")
            }

            override fun onFail(code: String?, msg: String?) {
                LogUtils.wTag(TAG, "activate failed: $code $msg")
            }
        })
    }

    /**
     * Whitelisted users see no ads. False while the SDK has no profile yet.
     */
    fun isWhiteList(): Boolean {
        return ZszmSdk.getInstance().appProfile?.isWhiteList() ?: false
    }

    /**
     * Loads an interstitial ("CP") slot and shows it on the activity. title names the page in the
     * log.
     */
    fun loadingInterstitialAd(activity: Activity, title: String = "") {
        ZszmAdNativeWrapper.getInstance().loadingAdsSlot("CP", object : ZszmSdkListener<AdsResultSlot> {
            override fun onSuccess(adsResultSlot: AdsResultSlot?) {
                if (adsResultSlot == null || adsResultSlot.slotItems.isEmpty()) {
                    LogUtils.iTag(TAG, "interstitial $title: empty slot")
                    return
                }
                activity.runOnUiThread {
                    if (activity.isFinishing || activity.isDestroyed) return@runOnUiThread
                    ZszmAdNativeWrapper.getInstance().showAggregationInterstitialAd(activity, adsResultSlot,
                        object : OnAdResultListener {
                            override fun onError(code: Int, msg: String) {
                                LogUtils.wTag(TAG, "interstitial $title failed: $code $msg")
                            }

                            override fun onAdClose() {
                                LogUtils.iTag(TAG, "interstitial $title closed")
                            }

                            override fun adsRewards() {
                                LogUtils.iTag(TAG, "interstitial $title rewarded")
                            }

                            override fun onAdLoadFinish(item: AdsResultSlotItem?) {
                                LogUtils.iTag(TAG, "interstitial $title loaded")
                            }

                            override fun onAdShow() {
                                LogUtils.iTag(TAG, "interstitial $title shown")
                            }
                        })
                }
            }

            override fun onFail(code: String?, msg: String?) {
                LogUtils.wTag(TAG, "interstitial $title load failed: $code $msg")
            }
        })
    }
}
