/*
 * Stand-in for the maker's ad layer core (com.milaVo; no registry serves it): the events of one
 * ad, as the network wrappers report them.
 */
package com.milaVo;

public interface OnAdResultListener {
    void onError(int code, String msg);

    void onAdLoadFinish(AdsResultSlotItem item);

    void onAdShow();

    void adsRewards();

    void onAdClose();
}
