// Stand-in for Google Mobile Ads (not served here): names the network that ad request extras are for.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
