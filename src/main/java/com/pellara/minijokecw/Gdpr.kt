/*
 * Lets the user set ad consent by tapping a button, which builds and loads a consent form for the
 * policy URL and shows it once it has loaded. The form listener is the only place results land. A
 * load error forces the shared consent status to non-personalized, and closing the form maps the
 * chosen status onto npa.
 */
package com.pellara.minijokecw

import android.os.Bundle
import android.widget.Button
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import androidx.appcompat.app.AppCompatActivity
import java.net.URL

class Gdpr : AppCompatActivity() {
    lateinit var consentForm: ConsentForm
    var npa: Boolean = false
    val consentInformation: ConsentInformation = ConsentInformation.getInstance(this@Gdpr)
    val publisherIds = arrayOf("pub-0000000000000000")
    val gdprurlstring = "https://privacy.example/gdpr-policy"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gdpr)

        val buttongdpr: Button = findViewById(R.id.gdprsetButton)
        buttongdpr.setOnClickListener {
            displayConsentForm()
        }
    }

    fun displayConsentForm() {
        // The built form is stored in the lateinit field before load runs, because
        // onConsentFormLoaded reads that field to show it.
        consentForm = ConsentForm.Builder(this@Gdpr, URL(gdprurlstring))
                .withListener(object : ConsentFormListener() {
                    override fun onConsentFormLoaded() {
                        super.onConsentFormLoaded()
                        consentForm.show()
                    }

                    override fun onConsentFormError(reason: String?) {
                        super.onConsentFormError(reason)
                        // When the form fails to load, the user is never asked, and consent falls
                        // back to non-personalized.
                        ConsentInformation.getInstance(applicationContext).consentStatus = ConsentStatus.NON_PERSONALIZED
                    }

                    override fun onConsentFormClosed(consentStatus: ConsentStatus?, userPrefersAdFree: Boolean?) {
                        println("> Requesting Consent: onConsentFormClosed. Consent Status = $consentStatus")
                        // UNKNOWN is treated like PERSONALIZED, while a null status reaches the
                        // else branch and leaves npa as it was.
                        when (consentStatus) {
                            ConsentStatus.PERSONALIZED -> npa=false
                            ConsentStatus.NON_PERSONALIZED -> npa=true
                            ConsentStatus.UNKNOWN -> npa=false
                            else -> {}
                        }
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build()
        consentForm.load()
    }
}
