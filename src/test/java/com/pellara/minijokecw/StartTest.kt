/*
 * Covers the opening screen and the screens it leads to. Start stores today's date, asks for ad
 * consent through the consent form when no choice is stored, and sends its start button to Bonus
 * on a new day and straight to the list otherwise. Reset clears stored progress only after its
 * confirm button, rate opens the store or falls back to the web page, and Gdpr lets the consent
 * choice be made again. Consent is kept in SharedPreferences, so each test stores it, or leaves it
 * UNKNOWN, before building Start.
 */
package com.pellara.minijokecw

import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.content.Context
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun launchShowsButtonsStoresDateAndAsksForConsent() {
        // Nothing is stored yet, so the consent status is UNKNOWN on this launch.
        val start = Robolectric.buildActivity(Start::class.java).setup().get()

        listOf(R.id.startButton, R.id.resetButton, R.id.rateButton, R.id.gdprButton).forEach {
            assertTrue(start.findViewById<Button>(it).isShown)
        }
        // lastdate holds the day as yyyyMMdd in the default locale; the new-day test below sets it
        // to a past day.
        val today = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
        assertEquals(today, context.getSharedPreferences("jokecrossword", 0).getString("lastdate", null))

        // With the status UNKNOWN the consent form appears as an AlertDialog.
        val form = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(form.isShowing)
        // The negative button is the non-personalized option; AlertDialog passes the click on
        // through a handler message, so the looper is idled before the stored status is read.
        form.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(context).consentStatus)
    }

    private fun prefs(name: String) = context.getSharedPreferences(name, 0)

    @Test
    fun newDayLeadsThroughTheBonusAndTheSameDayStraightToTheList() {
        // Any day before today counts as a new day; 50 points is the base the bonus is measured
        // from.
        prefs("jokecrossword").edit().putString("lastdate", "20000101").commit()
        prefs("pont").edit().putInt("pontszam", 50).commit()
        // With a choice stored, Start shows no consent form, as the GDPR test checks.
        consentGiven()
        val start = Robolectric.buildActivity(Start::class.java).setup().get()
        start.findViewById<Button>(R.id.startButton).performClick()
        val toBonus = shadowOf(start).nextStartedActivity
        assertEquals(Bonus::class.java.name, toBonus.component!!.className)

        // recreate destroys and rebuilds Bonus, yet the bonus must be granted once: a doubled
        // amount of 60, 80 or 100 falls outside 30, 40 and 50.
        val bonus = Robolectric.buildActivity(Bonus::class.java, toBonus).setup().recreate().get()
        val extra = prefs("pont").getInt("pontszam", 0) - 50
        assertTrue(extra in listOf(30, 40, 50))
        // The text shows the same amount that was added.
        assertEquals(bonus.getString(R.string.extra, extra), bonus.findViewById<TextView>(R.id.bonustext).text.toString())
        bonus.findViewById<Button>(R.id.bonusstartButton).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(bonus).nextStartedActivity.component!!.className)

        // Start stored today's date at its first launch, so this second one skips Bonus and opens
        // the list.
        val again = Robolectric.buildActivity(Start::class.java).setup().get()
        again.findViewById<Button>(R.id.startButton).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    private fun consentGiven() {
        ConsentInformation.getInstance(context).consentStatus = ConsentStatus.PERSONALIZED
    }

    @Test
    fun resetClearsProgressOnlyWhenConfirmed() {
        // Seeds every kind of progress: points, the solved record, a per-crossword record and a
        // crossword bonus flag, so each can be seen to survive or go.
        prefs("pont").edit().putInt("pontszam", 120).commit()
        prefs("solvedvicc").edit().putString("solved", "TFFF").commit()
        prefs("solvedcw3").edit().putString("solved", "SNNN").commit()
        prefs("crosswordbonus").edit().putInt("bonus2", 1).commit()

        // Reset is built on its own, without passing through Start.
        val declined = Robolectric.buildActivity(Reset::class.java).setup().get()
        // Declining returns to Start and leaves the seeded points at 120.
        declined.findViewById<Button>(R.id.noresetButton).performClick()
        assertEquals(Start::class.java.name, shadowOf(declined).nextStartedActivity.component!!.className)
        assertEquals(120, prefs("pont").getInt("pontszam", 0))

        val reset = Robolectric.buildActivity(Reset::class.java).setup().get()
        // Confirming returns to Start with points back at 50 and the three stored keys removed,
        // not merely emptied.
        reset.findViewById<Button>(R.id.resetButton).performClick()
        assertEquals(Start::class.java.name, shadowOf(reset).nextStartedActivity.component!!.className)
        assertEquals(50, prefs("pont").getInt("pontszam", 0))
        assertFalse(prefs("solvedvicc").contains("solved"))
        assertFalse(prefs("solvedcw3").contains("solved"))
        assertFalse(prefs("crosswordbonus").contains("bonus2"))
    }

    @Test
    fun rateOpensTheStoreOrElseTheWebPage() {
        consentGiven()
        val start = Robolectric.buildActivity(Start::class.java).setup().get()
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pellara.minijokecw"))
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.pellara.minijokecw"))
        // Registers an app for each link, so both intents resolve at first.
        listOf(market to "store", web to "browser").forEach { (intent, app) ->
            shadowOf(context.packageManager).addResolveInfoForIntent(intent, ResolveInfo().apply {
                activityInfo = ActivityInfo().apply { packageName = app; name = app }
            })
        }
        // With activity checking on, startActivity throws ActivityNotFoundException for an intent
        // that no app resolves.
        shadowOf(context as Application).checkActivities(true)
        start.findViewById<Button>(R.id.rateButton).performClick()
        // The store link is tried first and succeeds while it resolves.
        assertEquals(market.data, shadowOf(start).nextStartedActivity.data)

        // With the store app gone, the market link fails and the web page is opened instead.
        shadowOf(context.packageManager).removeResolveInfosForIntent(market, "store")
        start.findViewById<Button>(R.id.rateButton).performClick()
        assertEquals(web.data, shadowOf(start).nextStartedActivity.data)
    }

    @Test
    fun gdprStoresTheChoiceMadeOnItsForm() {
        consentGiven()
        val start = Robolectric.buildActivity(Start::class.java).setup().get()
        // A choice is stored, so Start launches without the form.
        assertEquals(null, ShadowDialog.getLatestDialog())
        start.findViewById<Button>(R.id.gdprButton).performClick()
        val toGdpr = shadowOf(start).nextStartedActivity
        val gdpr = Robolectric.buildActivity(Gdpr::class.java, toGdpr).setup().get()
        // The set button shows the consent form again; its negative button, once the looper runs
        // the click, replaces PERSONALIZED with NON_PERSONALIZED.
        gdpr.findViewById<Button>(R.id.gdprsetButton).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(context).consentStatus)
        // gdpr.npa is expected true after that choice.
        assertTrue(gdpr.npa)
    }
}
