package com.pellara.minijokecw

import android.app.AlertDialog
import android.content.Context
import android.os.Looper
import android.widget.Button
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import org.junit.Assert.assertEquals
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
        val start = Robolectric.buildActivity(Start::class.java).setup().get()

        listOf(R.id.startButton, R.id.resetButton, R.id.rateButton, R.id.gdprButton).forEach {
            assertTrue(start.findViewById<Button>(it).isShown)
        }
        val today = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
        assertEquals(today, context.getSharedPreferences("jokecrossword", 0).getString("lastdate", null))

        val form = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(form.isShowing)
        form.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(context).consentStatus)
    }
}
