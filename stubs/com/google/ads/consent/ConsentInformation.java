// Stand-in for Google's consent library (not served here). No server is asked: the status is the
// one last stored in the app's SharedPreferences, UNKNOWN until set, and the location is taken to
// be possibly in the EEA.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
    private static final String PREFERENCES = "consentinformation";
    private static final String STATUS = "status";
    private final Context context;

    private ConsentInformation(Context context) {
        // May be called before an activity has its base context, so the context is used later.
        this.context = context;
    }

    /**
     * A new object per call in this stub, unlike the real singleton; all state lives in
     * SharedPreferences.
     */
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    private SharedPreferences preferences() {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // Answers inside the call, ignoring the IDs.
        listener.onConsentInfoUpdated(getConsentStatus());
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences().getString(STATUS, ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        preferences().edit().putString(STATUS, consentStatus.name()).apply();
    }
}
