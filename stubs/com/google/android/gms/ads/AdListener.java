// Stand-in for Google Mobile Ads (not served here): callbacks of an interstitial ad.
package com.google.android.gms.ads;

/**
 * Only onAdClosed exists here; the real listener also has onAdLoaded and others.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
