// Stand-in for Google's consent library (not served here): the consent statuses the app handles.
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED,
    NON_PERSONALIZED,
    UNKNOWN
}
