// Stand-in for Google's consent library (not served here): callbacks of a consent form.
package com.google.ads.consent;

/**
 * Lacks onConsentFormOpened, which the real listener has.
 */
public abstract class ConsentFormListener {
    public void onConsentFormLoaded() {
    }

    public void onConsentFormError(String reason) {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }
}
