/*
 * Checks the joke list screen: what a fresh install shows for the first joke, its masked
 * punchline, its crossword icons and the four-digit score, that the settings icon leads to Start,
 * and how a crossword's result is merged into the stored record of solved crosswords. Results are
 * handed to the activity through Robolectric as if a crossword had returned them.
 */
package com.pellara.minijokecw

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private fun row(main: MainActivity, position: Int): View =
        main.findViewById<ListView>(R.id.viccListView).getChildAt(position)

    /**
     * Identifies which drawable resource an icon shows.
     */
    private fun icon(row: View, id: Int) = shadowOf(row.findViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun listShowsJokesWithMaskedPunchlinesIconsAndScore() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val first = row(main, 0)
        assertEquals("Orvosnál", first.findViewById<TextView>(R.id.viccCimTextView).text)
        assertEquals("Valaki beront a rendelőbe:\n– Doktor úr, senki nem vesz észre!\nMire az orvos:",
            first.findViewById<TextView>(R.id.viccTextView).text)
        // With nothing solved every letter is hidden: the dash, 13 blanks and the exclamation
        // mark.
        assertEquals("–" + " ".repeat(13) + "!", first.findViewById<TextView>(R.id.poenTextView).text)
        assertEquals(R.drawable.ic_cw_not, icon(first, R.id.vicc01StatusImageButton))
        // Joke 0 shows two crossword icons; the third is hidden but keeps its place in the row.
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.vicc02StatusImageButton).visibility)
        assertEquals(View.INVISIBLE, first.findViewById<View>(R.id.vicc03StatusImageButton).visibility)
        // A fresh install starts at 50 points.
        assertEquals("0050", listOf(R.id.helpscore1, R.id.helpscore2, R.id.helpscore3, R.id.helpscore4)
            .joinToString("") { main.findViewById<TextView>(it).text })

        main.findViewById<View>(R.id.setImageView).performClick()
        assertEquals(Start::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun solvingANewJokeExtendsAShorterSolvedRecord() {
        val context = RuntimeEnvironment.getApplication()
        // A record only four flags long, covering joke 0 alone, with crossword 1 solved.
        context.getSharedPreferences("solvedvicc", 0).edit().putString("solved", "TFFF").commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The click starts a crossword for result, so the list has a pending request for
        // receiveResult to answer.
        row(main, 1).findViewById<View>(R.id.vicc01StatusImageButton).performClick()
        // The extras say the first crossword of joke 1 was solved.
        val result = Intent().putExtra("POSITION", 1).putExtra("SOLVED", true).putExtra("BUTTONINDEX", 0)
        shadowOf(main).receiveResult(Intent(main, CrossWord::class.java), Activity.RESULT_OK, result)

        // The short record is padded to 804 flags and slot 4, joke 1's first, set: TFFF + TFFF +
        // 796 F, with the old T kept.
        assertEquals("TFFFTFFF" + "F".repeat(4 * 199), context.getSharedPreferences("solvedvicc", 0).getString("solved", null))
    }
}
