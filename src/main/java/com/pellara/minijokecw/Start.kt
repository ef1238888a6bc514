/*
 * Serves as the launch screen: it sends the start button to Bonus or MainActivity, and the other
 * buttons to Reset, Gdpr or the store page. Each onCreate compares the saved "lastdate" with
 * today's yyyyMMdd string and then overwrites it. As a result, the bonus route is chosen only on
 * the first launch after the day has changed. Ad consent runs as a chain: onCreate requests
 * consent info, checkAdConsent repeats the request when the location is EEA-or-unknown and the
 * status is UNKNOWN, and displayConsentForm loads and shows the form. The outcome of that chain is
 * stored in npa.
 */
package com.pellara.minijokecw

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus

import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Start : AppCompatActivity() {
    lateinit var consentForm: ConsentForm
    private var npa = false
    private val gdprurlstring = "https://docs.google.com/document/d/DOCUMENT_ID/edit?usp=sharing"
    private var inEEA: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)

        val preferences = applicationContext.getSharedPreferences("jokecrossword", MODE_PRIVATE)
        // The "X" sentinel marks a first-ever launch. It is replaced by today's date, so that
        // launch does not go to Bonus.
        var lastdateDefault = "X"
        var currentdate = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
        var lastdateString = preferences.getString("lastdate", lastdateDefault)
        if (lastdateString == lastdateDefault) lastdateString = currentdate

        // Any mismatch counts, not only an earlier day. If the stored value is yesterday's string,
        // this is true; a second launch today reads today's string and gets false.
        val toBonus = !lastdateString.equals(currentdate)

        // The date is saved before any button is pressed, so it is overwritten even if the user
        // never presses start.
        var editor =preferences.edit()
        editor.putString("lastdate",currentdate)
        editor.apply()


        val startbutton = findViewById<Button>(R.id.startButton)
        val resetbutton = findViewById<Button>(R.id.resetButton)
        val ratebutton = findViewById<Button>(R.id.rateButton)
        val gdprbutton = findViewById<Button>(R.id.gdprButton)

        //Determine Consent:
        ConsentInformation.getInstance(this)
            .requestConsentInfoUpdate(arrayOf("pub-XXXXXXXXXXXXXXXX"), object : ConsentInfoUpdateListener {
                override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                    // User's consent status successfully updated.
                    // Eldöntjük, hogy tartózkodik-e EEA területen:
                    inEEA = ConsentInformation.getInstance(applicationContext).isRequestLocationInEeaOrUnknown
                    // Ha EEA, vagy UNKNOWN a Location, és az UNKNOWN a User Consent
                    if (inEEA && consentStatus == ConsentStatus.UNKNOWN) {
                        checkAdConsent()
                    }
                }

                // On failure nothing changes: npa stays false and no form appears.
                override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                    // User's consent status failed to update.
                }
            })


        startbutton.setOnClickListener {
            // This assigns the activity's own intent property and replaces the intent Start was
            // launched with.
            intent = if (toBonus) Intent(this, Bonus::class.java)
                    else Intent(this, MainActivity::class.java)
            startActivity(intent)
        }

        resetbutton.setOnClickListener {
            intent = Intent(this, Reset::class.java)
            startActivity(intent)
        }

        ratebutton.setOnClickListener {
            val appPackageName = "com.pellara.minijokecw" // package name
            // The market: URI opens the Play Store app. If no activity handles it, the catch opens
            // the web page instead.
            try {
                startActivity(
                        Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=$appPackageName")))
            }
            catch (e: ActivityNotFoundException) {
                startActivity(
                        Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
            }
        }

        gdprbutton.setOnClickListener {
            intent = Intent(this, Gdpr::class.java)
            startActivity(intent)
        }

    }


    private fun checkAdConsent() {
        val consentInformation = ConsentInformation.getInstance(this)
        val publisherIds = Array(1){"pub-XXXXXXXXXXXXXXXX"}
        consentInformation.requestConsentInfoUpdate(publisherIds, object : ConsentInfoUpdateListener {
            // This request is a second one, made after onCreate's request already reported
            // UNKNOWN. Only a still-UNKNOWN status leads to the form.
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                when (consentStatus) {
                    ConsentStatus.PERSONALIZED -> {
                        npa = false
                    }
                    ConsentStatus.NON_PERSONALIZED -> {
                        npa = true
                    }
                    ConsentStatus.UNKNOWN -> {
                        displayConsentForm()
                    }
                }
            }

            override fun onFailedToUpdateConsentInfo(errorDescription: String) {

            }
        })
    }

    private fun displayConsentForm() {
        // The lateinit consentForm is assigned here before load(), because the listener's
        // onConsentFormLoaded reads it to call show().
        consentForm = ConsentForm.Builder(this, URL(gdprurlstring))
            .withListener(object : ConsentFormListener() {
                override fun onConsentFormLoaded() {
                    super.onConsentFormLoaded()
                    consentForm.show()
                }
                override fun onConsentFormError(reason: String?) {
                    super.onConsentFormError(reason)
                    // After a load error, consent is recorded as non-personalized in
                    // ConsentInformation, but npa is not changed here.
                    ConsentInformation.getInstance(applicationContext).setConsentStatus(ConsentStatus.NON_PERSONALIZED)
                }

                override fun onConsentFormClosed(
                        consentStatus: ConsentStatus?,
                        userPrefersAdFree: Boolean?
                ) {
                    // A null status leaves npa as it was. UNKNOWN is handled like PERSONALIZED and
                    // sets npa to false.
                    if (consentStatus != null) {
                        when (consentStatus) {
                            ConsentStatus.PERSONALIZED -> {
                                npa = false
                            }
                            ConsentStatus.NON_PERSONALIZED -> {
                                npa = true
                            }
                            ConsentStatus.UNKNOWN -> {
                                npa = false
                            }
                        }
                    }
                }
            })
            .withPersonalizedAdsOption()
            .withNonPersonalizedAdsOption()
            .build()
        // Loading runs in the background, and the form is shown only through onConsentFormLoaded.
        consentForm.load()
    }



}
