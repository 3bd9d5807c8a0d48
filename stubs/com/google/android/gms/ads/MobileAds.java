/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): hands out a rewarded
 * video ad that never loads.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // Gives a new ad on every call; the SDK returns one shared instance.
        return new RewardedVideoAd();
    }
}
