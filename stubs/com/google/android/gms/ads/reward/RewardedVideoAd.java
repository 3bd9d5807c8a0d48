/*
 * Stand-in for the Google Mobile Ads rewarded video ad: no ad ever loads. loadAd tells the
 * listener that loading failed, isLoaded stays false and show does nothing.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

public class RewardedVideoAd {
    /** The SDK's "no fill" error code. */
    public static final int ERROR_CODE_NO_FILL = 3;
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String ad_unit_id, PublisherAdRequest request) {
        // The failure arrives at once, inside loadAd, and the unit id and request are ignored; the
        // SDK reports asynchronously.
        if (listener != null) listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void resume(Context context) {
    }

    public void pause(Context context) {
    }

    public void destroy(Context context) {
    }
}
