/*
 * Wraps the ad SDK's mediation layer in a lazily created singleton. The singleton starts the SDK
 * and then loads reward video, splash and full-screen interstitial ads. Each loader builds an
 * AdSlot from the item's ad code, reports a request event, and relays the SDK's load, show, close,
 * error and reward callbacks to the caller's OnAdResultListener. Most of these events also go
 * through nodeUpEvent to ZszmAdNativeWrapper's uploadAdData, tagged with a short slot code and
 * "GROMORE"; show and close events add the shown network's eCPM details as JSON. The loaders call
 * TTAdSdk.getAdManager(), so they rely on init having run first.
 */
package com.milaVo.Gromore;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.google.gson.Gson;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.milaVo.AdsResultSlotItem;
import com.milaVo.AdsUtils;
import com.milaVo.OnAdInitListener;
import com.milaVo.OnAdResultListener;
import com.milaVo.ZszmAdNativeWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 聚合包装类实现 穿山甲 CSJAdSdk
 */
public class ZszmGromoreAdNativeWrapper {
    /**
     * The shared instance, created on the first getInstance call and never replaced afterwards.
     */
    private static ZszmGromoreAdNativeWrapper mAdWrapper;
    /**
     * The most recently loaded or cached reward ad. Both the load callback and the cached callback
     * write it, and the ad's close handler clears it.
     */
    private TTRewardVideoAd rewardVideoAd;
    private TTFullScreenVideoAd interstitialAd;
    /**
     * The app id from the latest init call, stored before the SDK is configured.
     */
    private String adAppId;

    /**
     * Private so that instances come only from getInstance.
     */
    private ZszmGromoreAdNativeWrapper() {

    }

    /**
     * The outer null check skips locking once the instance exists. The inner check, made under the
     * class lock, stops two threads that both saw null from each creating their own instance.
     */
    public static ZszmGromoreAdNativeWrapper getInstance() {
        if (null == mAdWrapper) {
            synchronized (ZszmGromoreAdNativeWrapper.class) {
                if (null == mAdWrapper) {
                    mAdWrapper = new ZszmGromoreAdNativeWrapper();
                }
            }
        }
        return mAdWrapper;
    }

    /**
     * Sets up and starts the SDK, then reports the outcome through listener.initResult. The result
     * is true only from the start callback's success; a start failure, or an exception thrown
     * while configuring, gives false.
     */
    public void init(Context context, String appId, String rtKey, OnAdInitListener listener) {
        this.adAppId = appId;
        try {
            // This flag map is handed to GlobalSetting before TTAdSdk.init runs, so it is already
            // set when the SDK starts.
            Map map = new HashMap();
            map.put("hieib", false);
            GlobalSetting.setConvOptimizeInfo(map);
            // The config turns on mediation and multi-process support and turns off debug mode.
            // The custom controller below sets what the SDK may collect.
            TTAdSdk.init(context, new TTAdConfig.Builder()
                    .appId(appId)//设置应用id
                    .debug(false)
                    .useMediation(true)
                    .supportMultiProcess(true)
                    .customController(new TTCustomController() {
                        // Every boolean in this controller returns false, so the SDK is refused
                        // location and Android ID access. The alist switch is also off.
                        @Override
                        public boolean alist() {
                            return false;
                        }

                        @Override
                        public boolean isCanUseLocation() {
                            return false;
                        }

                        @Override
                        public boolean isCanUseAndroidId() {
                            return false;
                        }

                        @Override
                        public MediationPrivacyConfig getMediationPrivacyConfig() {
                            // Limit-personal-ads and programmatic-recommend keep the parent
                            // class's values. OAID use is turned off.
                            return new MediationPrivacyConfig() {
                                @Override
                                public boolean isLimitPersonalAds() {
                                    return super.isLimitPersonalAds();
                                }

                                @Override
                                public boolean isProgrammaticRecommend() {
                                    return super.isProgrammaticRecommend();
                                }

                                @Override
                                public boolean isCanUseOaid() {
                                    return false;
                                }
                            };
                        }

                        @Override
                        public Map<String, Object> userPrivacyConfig() {
                            // Supplies the user privacy map. Its only entry sets
                            // "installUninstallListen" to the string "0".
                            Map map = new HashMap();
                            map.put("installUninstallListen", "0");
                            return map;
                        }


                    })
                    .build());
            //启动sdk，初始化完成后回调
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    // Runs from the SDK's asynchronous start callback, not inside init's own call.
                    listener.initResult(true);
                }

                @Override
                public void fail(int code, String msg) {
                    listener.initResult(false);
                }
            });
        } catch (Exception e) {
            // This only catches failures thrown while init is running. Failures from the
            // asynchronous start arrive through fail instead.
            listener.initResult(false);
        }
    }

    /**
     * Sends one tracking event for an ad slot. For errors, msgStr is the code and message joined
     * by a space: code 5 with msg "timeout" becomes "5 timeout". The mediation manager is read
     * only for show and close events. Request and error events pass null for it, and that null is
     * never touched.
     */
    private void nodeUpEvent(String slot, String nodeState, String msgStr, MediationBaseManager mediationInfo) {
        String jsonString = null;
        try {
            if ("EVENT_AD_UPFIT_TYPE".equals(nodeState) || "EVENT_AD_CLOSE_TYPE".equals(nodeState)) {
                // If the manager or its show eCPM info is null, this line throws. The catch at the
                // bottom then drops the whole event, upload included.
                MediationAdEcpmInfo networkInfo = mediationInfo.getShowEcpm();
                HashMap<String, Object> jsonQuery = new HashMap<String, Object>();
                jsonQuery.put("SdkName", networkInfo.getSdkName());
                jsonQuery.put("CustomSdkName", networkInfo.getCustomSdkName());
                jsonQuery.put("SlotId", networkInfo.getSlotId());
                jsonQuery.put("Ecpm", networkInfo.getEcpm());
                jsonQuery.put("ReqBiddingType", networkInfo.getReqBiddingType());
                jsonQuery.put("ErrorMsg", networkInfo.getErrorMsg());
                jsonQuery.put("RequestId", networkInfo.getRequestId());
                jsonQuery.put("RitType", networkInfo.getRitType());
                jsonQuery.put("AbTestId", networkInfo.getAbTestId());
                jsonQuery.put("ScenarioId", networkInfo.getScenarioId());
                jsonQuery.put("SegmentId", networkInfo.getSegmentId());
                jsonQuery.put("Channel", networkInfo.getChannel());
                jsonQuery.put("SubChannel", networkInfo.getSubChannel());
                jsonQuery.put("customData", networkInfo.getCustomData());
                // Gson writes the map as a flat JSON object with these keys. With default settings
                // it leaves out entries whose value is null.
                jsonString = new Gson().toJson(jsonQuery);
            }
            // For every state except show and close, jsonString stays null and the event is
            // uploaded without it. A show or close payload goes on only if it holds a numeric Ecpm;
            // any exception is swallowed below.
            if (jsonString != null) {
                new JSONObject(jsonString).getDouble("Ecpm");
            }
            //开始上报数据
            ZszmAdNativeWrapper.getInstance().uploadAdData(slot, nodeState, "GROMORE", msgStr, jsonString);
        } catch (Exception e) {
        }
    }

    /**
     * 激励视频
     **/
    public void loadRewardVideoAd(final Activity context, AdsResultSlotItem adItem, OnAdResultListener listener) {
        // The reward slot takes its code id from adItem, uses vertical orientation and turns on
        // bid notification. It also attaches a custom data string for each of three mediated
        // networks.
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adItem.getAdc()) //广告位id
                .setOrientation(TTAdConstant.VERTICAL)
                .setMediationAdSlot((new MediationAdSlot.Builder()
                        .setExtraObject("pangle", "pangleRewardCustomData")
                        .setExtraObject("gdt", "gdtRewardCustomData")
                        .setExtraObject("baidu", "baiduRewardCustomData")
                        .setBidNotify(true)
                        .build()))
                .build();
        //广告请求事件
        nodeUpEvent("JL", "EVENT_AD_REQUEST_TYPE", null,null);
        //调用loadRewardVideoAd异步请求激励视频广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            // The caller is told of the failure first, and then the error event is uploaded with
            // the joined code and message.
            @Override
            public void onError(int code, String msg) {
                if(listener!=null) {
                    listener.onError(code, msg);
                }
                //广告请求错误事件
                nodeUpEvent("JL", "EVENT_AD_ERROR_TYPE", code + " " + msg,null);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // The shared field holds the latest ad; the interaction callbacks use their own ad,
                // since a later load overwrites the field. Close clears it if it still holds this ad.
                rewardVideoAd = ad;
                // The interaction listener is attached before onAdLoadFinish runs, so a caller
                // that reacts to the load already gets the show, close and reward callbacks.
                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        // The show event uses "EVENT_AD_UPFIT_TYPE", which nodeUpEvent treats like
                        // close and fills with eCPM JSON.
                        if(listener!=null) {
                            listener.onAdShow();
                        }
                        //广告展示事件
                        nodeUpEvent("JL", "EVENT_AD_UPFIT_TYPE", null,ad.getMediationManager());
                    }

                    @Override
                    public void onAdVideoBarClick() { }

                    @Override
                    public void onAdClose() {
                        if(listener!=null) {
                            listener.onAdClose();
                        }
                        //广告关闭事件
                        nodeUpEvent("JL", "EVENT_AD_CLOSE_TYPE", null,ad.getMediationManager());
                        // Destroying comes after the close upload because nodeUpEvent reads the
                        // show eCPM from this same manager. If the order were swapped, the upload
                        // would read a destroyed manager.
                        if (ad.getMediationManager() != null) {
                            /** 销毁广告 */
                            ad.getMediationManager().destroy();
                            if (rewardVideoAd == ad) {
                                rewardVideoAd = null;
                            }
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                    }
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName,
                                               int errorCode, String errorMsg) {

                    }

                    @Override
                    public void onVideoError() {
                        // A playback failure reaches the caller as error 1001 with a fixed
                        // message. No tracking event is uploaded for it.
                        if(listener!=null) {
                            listener.onError(1001,"视频播放失败");
                        }
                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                        // The reward goes out only when the SDK marks it valid. The reward event
                        // carries no JSON, because nodeUpEvent adds JSON only for show and close.
                        if (isRewardValid) {
                            //发奖事件
                            if(listener!=null) {
                                listener.adsRewards();
                            }
                            nodeUpEvent("JL", "EVENT_AD_REWARD_TYPE", null,ad.getMediationManager());
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
                // The caller hears of the load only after the listener is attached. Showing
                // happens separately, in the cached callback.
                if (listener != null) {
                    listener.onAdLoadFinish(adItem);
                }
            }

            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd rewardVideoAd) {
                // Stores the cached ad in the shared field and shows it at once if its mediation
                // manager says it is ready. If it is not ready, nothing in this class shows it
                // later.
                ZszmGromoreAdNativeWrapper.this.rewardVideoAd = rewardVideoAd;
                if (rewardVideoAd.getMediationManager().isReady()) {
                    //广告已就绪，展示广告
                    rewardVideoAd.showRewardVideoAd(context);
                }
            }
        });
    }

    //加载开屏广告
    public void loadSplashAd(final Activity context, final ViewGroup parent, AdsResultSlotItem adItem, OnAdResultListener listener) {
        // The splash slot sets image size to the screen size in pixels. The express size is the
        // same width and height passed through AdsUtils.px2dip. It uses the same mediation extras
        // as the reward slot.
        TTAdNative mAdNative = TTAdSdk.getAdManager().createAdNative(context);
        final AdSlot adSlot = new AdSlot.Builder().setCodeId(adItem.getAdc())
                .setOrientation(TTAdConstant.VERTICAL)
                .setImageAcceptedSize(AdsUtils.getScreenWidthInPx(context), AdsUtils.getScreenHeightInPx(context))
                .setExpressViewAcceptedSize(AdsUtils.px2dip(context, AdsUtils.getScreenWidthInPx(context)), AdsUtils.px2dip(context, AdsUtils.getScreenHeightInPx(context)))
                .setMediationAdSlot((new MediationAdSlot.Builder()
                        .setExtraObject("pangle", "pangleRewardCustomData")
                        .setExtraObject("gdt", "gdtRewardCustomData")
                        .setExtraObject("baidu", "baiduRewardCustomData")
                        .setBidNotify(true)
                        .build()))
                .build();
        //广告请求事件
        nodeUpEvent("KP", "EVENT_AD_REQUEST_TYPE", null,null);
        mAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                // A successful load only informs the caller. The view is added later, in
                // onSplashRenderSuccess.
                if (listener != null) {
                    listener.onAdLoadFinish(adItem);
                }
            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                if(listener!=null) {
                    listener.onError(csjAdError.getCode(), csjAdError.getMsg());
                }
                nodeUpEvent("KP", "EVENT_AD_ERROR_TYPE", csjAdError.getCode() + " " + csjAdError.getMsg(),null);
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                // The show and close callbacks are attached before the splash view goes into the
                // parent, so the first show event is not missed.
                csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {

                    @Override
                    public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                        if(listener!=null) {
                            listener.onAdShow();
                        }
                        nodeUpEvent("KP", "EVENT_AD_UPFIT_TYPE", null,csjSplashAd.getMediationManager());

                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd csjSplashAd) {

                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
                        if(listener!=null) {
                            listener.onAdClose();
                        }
                        // The close event is uploaded before the manager is destroyed below,
                        // because the upload reads the show eCPM from it.
                        nodeUpEvent("KP", "EVENT_AD_CLOSE_TYPE", null,csjSplashAd.getMediationManager());
                        if (csjSplashAd != null && csjSplashAd.getMediationManager() != null) {
                            /** 销毁广告及资源 */
                            csjSplashAd.getMediationManager().destroy();
                        }
                    }
                });
                //获取SplashView
                View splashView = csjSplashAd.getSplashView();
                //把SplashView 添加到ViewGroup中
                parent.removeAllViews();
                // The parent is emptied first, so the splash view ends up as its only child.
                parent.addView(splashView);
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                // A render failure is reported exactly like a load failure, with the same error
                // event type and joined code and message.
                if(listener!=null) {
                    listener.onError(csjAdError.getCode(), csjAdError.getMsg());
                }
                nodeUpEvent("KP", "EVENT_AD_ERROR_TYPE", csjAdError.getCode() + " " + csjAdError.getMsg(),null);

            }
        }, 3500);  //参数是超时时间
    }

    //加载插屏广告
    public void loadInterstitialAd(final Activity context, AdsResultSlotItem adItem, OnAdResultListener listener) {
        // The interstitial uses the full-screen video API with the same slot settings as the
        // splash, but without a timeout argument.
        TTAdNative mAdNative = TTAdSdk.getAdManager().createAdNative(context);
        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adItem.getAdc()) //广告位id
                .setOrientation(TTAdConstant.VERTICAL)
                .setImageAcceptedSize(AdsUtils.getScreenWidthInPx(context), AdsUtils.getScreenHeightInPx(context))
                .setExpressViewAcceptedSize(AdsUtils.px2dip(context, AdsUtils.getScreenWidthInPx(context)), AdsUtils.px2dip(context, AdsUtils.getScreenHeightInPx(context)))
                .setMediationAdSlot((new MediationAdSlot.Builder()
                        .setExtraObject("pangle", "pangleRewardCustomData")
                        .setExtraObject("gdt", "gdtRewardCustomData")
                        .setExtraObject("baidu", "baiduRewardCustomData")
                        .setBidNotify(true)
                        .build()))
                .build();
        //广告请求事件
        nodeUpEvent("CP", "EVENT_AD_REQUEST_TYPE", null,null);
        // Loading and displaying are split here. The load callback only reports success, while
        // listener setup and showing wait for the cached callback.
        mAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                if(listener!=null) {
                    listener.onError(code, msg);
                }
                nodeUpEvent("CP", "EVENT_AD_ERROR_TYPE", code + " " + msg,null);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // The ad passed to this callback is not kept anywhere. The cached callback's ad is
                // the one that gets a listener and is shown.
                if(listener!=null) {
                    listener.onAdLoadFinish(adItem);
                }
            }
            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd fullScreenVideoAd) {
                // The interaction listener is attached before the ready check below, so the show
                // callback is in place when the ad is displayed.
                fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        if(listener!=null) {
                            listener.onAdShow();
                        }
                        fullScreenVideoAd.getMediationManager().getShowEcpm();
                        //广告显示事件
                        nodeUpEvent("CP", "EVENT_AD_UPFIT_TYPE", null,fullScreenVideoAd.getMediationManager());

                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                        if(listener!=null) {
                            listener.onAdClose();
                        }
                        // Uploads the close event with eCPM data before the manager is destroyed
                        // on the next lines.
                        nodeUpEvent("CP", "EVENT_AD_CLOSE_TYPE",null, fullScreenVideoAd.getMediationManager());
                        if (fullScreenVideoAd != null && fullScreenVideoAd.getMediationManager() != null) {
                            /** 销毁广告 */
                            fullScreenVideoAd.getMediationManager().destroy();
                        }
                    }

                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
                /** 展示广告 */
                if (fullScreenVideoAd != null) {
                    // The ad is shown only if its mediation manager reports ready. Otherwise it
                    // stays unshown, and this code does not retry.
                    if (fullScreenVideoAd.getMediationManager().isReady()) {
                        //广告已就绪，展示广告
                        fullScreenVideoAd.showFullScreenVideoAd(context);
                    }
                }
            }
        });
    }
}
