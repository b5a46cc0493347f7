// Stand-in for Google Mobile Ads, which no registry serves here: only the members this app calls.
package com.google.android.gms.ads.reward;

/**
 * Has no members, unlike the real getType and getAmount.
 */
public interface RewardItem {
}
