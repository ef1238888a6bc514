// Stand-in for Google Mobile Ads (not served here): the reward a watched ad earns.
package com.google.android.gms.ads.rewarded;

/**
 * Empty here, unlike the real interface with getType and getAmount.
 */
public interface RewardItem {
}
