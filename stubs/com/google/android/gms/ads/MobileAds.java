// Stand-in for Google Mobile Ads, which no registry serves here: only the members this app calls.
// No ad service is reached; the rewarded video it hands out plays nothing.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * initialize does nothing here, while the real one starts the SDK. Each getRewardedVideoAdInstance
 * call makes a new object, where the real one returns a singleton.
 */
public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd(context);
    }
}
