/*
 * Drives the crossword screen end to end under Robolectric: each test opens a crossword by tapping
 * a status icon in the joke list, types on the on-screen keyboard, and checks the answer boxes,
 * grid cells, four-digit score and stored progress. The list activity is built by the first open
 * of a test and reused, and back hands every crossword's result to it, so a later open sees what
 * earlier crosswords sent back as well as what they stored. Points start at 50, so each score
 * assertion is read against that base.
 */
package com.pellara.minijokecw

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.core.view.isVisible
import android.widget.GridView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CrossWordTest {
    /**
     * The ten letter keys the tests press; shownKeys keeps only the visible ones, so an anagram
     * that hides keys shows up as a shorter list, five for LEVES and four for CICA.
     */
    private val keys = listOf(R.id.keyboardTextView1, R.id.keyboardTextView2, R.id.keyboardTextView3,
        R.id.keyboardTextView4, R.id.keyboardTextView5, R.id.keyboardTextView21, R.id.keyboardTextView22,
        R.id.keyboardTextView23, R.id.keyboardTextView24, R.id.keyboardTextView25)
    /**
     * The ten answer boxes of the current word; answer joins their text, so empty boxes add
     * nothing and three typed letters read as a three-letter string.
     */
    private val displays = listOf(R.id.displayTextView1, R.id.displayTextView2, R.id.displayTextView3,
        R.id.displayTextView4, R.id.displayTextView5, R.id.displayTextView6, R.id.displayTextView7,
        R.id.displayTextView8, R.id.displayTextView9, R.id.displayTextView10)

    /**
     * Robolectric gives every test empty SharedPreferences, which is where the consent stub keeps
     * its status, so a known status is stored again before each test.
     */
    @Before
    fun consentGiven() {
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).consentStatus = ConsentStatus.NON_PERSONALIZED
    }

    /**
     * Set by the first open and reused by later ones in the same test, so every crossword is
     * started from, and returns its result to, this one list activity.
     */
    private lateinit var main: ActivityController<MainActivity>

    /** Opens the list and taps status icon [button] of joke [joke], as a player does. */
    private fun open(joke: Int, button: Int): ActivityController<CrossWord> {
        // setup runs create, start and resume, so the list rows are laid out before getChildAt
        // reads them.
        if (!::main.isInitialized) main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val row = main.get().findViewById<ListView>(R.id.viccListView).getChildAt(joke)
        // Button 0 is a joke's first crossword icon and 1 its second; the tests rely on row 0
        // giving crosswords 1 and 2 and row 1 giving crossword 3.
        val icons = listOf(R.id.vicc01StatusImageButton, R.id.vicc02StatusImageButton)
        row.findViewById<View>(icons[button]).performClick()
        // The tap is expected to start an activity for result, and that same intent, extras
        // included, builds the crossword below.
        val intent = shadowOf(main.get()).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(CrossWord::class.java, intent).setup()
    }

    /** Leaves the crossword through its back arrow, or Back, and hands the result to the list. */
    private fun back(cw: ActivityController<CrossWord>, arrow: Boolean = true) {
        if (arrow) cw.get().findViewById<View>(R.id.backImageView).performClick() else cw.get().onBackPressed()
        // The crossword goes through pause, stop and destroy before its result reaches the list,
        // so whatever it does on those steps has already happened when the list reacts.
        cw.pause().stop().destroy()
        val shadow = shadowOf(cw.get())
        // Hands the code and data the crossword set to the list's pending request for CrossWord,
        // which Robolectric passes to onActivityResult.
        shadowOf(main.get()).receiveResult(Intent(main.get(), CrossWord::class.java), shadow.resultCode, shadow.resultIntent)
    }

    private fun CrossWord.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * The score is shown as four one-digit views; joined they read like 0055 for 55 points.
     */
    private fun CrossWord.score() = listOf(R.id.helpscore1, R.id.helpscore2, R.id.helpscore3, R.id.helpscore4)
        .joinToString("") { text(it) }
    private fun CrossWord.answer() = displays.joinToString("") { text(it) }
    private fun CrossWord.shownKeys() = keys.map { findViewById<TextView>(it) }.filter { it.isShown }
    /**
     * Presses, for each letter, the first visible key showing that letter at full opacity, so a
     * key whose alpha was lowered is passed over; if no key fits, first throws
     * NoSuchElementException and the test fails.
     */
    private fun CrossWord.type(letters: String) = letters.forEach { c ->
        shownKeys().first { it.text == c.toString() && it.alpha == 1F }.performClick()
    }
    /**
     * Grid cells are numbered row by row: cell (x, y) of a grid size cells wide is item x + y *
     * size, so (4, 1) on the 5-wide crossword 1 is item 9. The click passes no view and id 0.
     */
    private fun CrossWord.tap(x: Int, y: Int, size: Int) =
        findViewById<GridView>(R.id.gridviewCrossWord).run { performItemClick(null, x + y * size, 0) }
    /**
     * Reads the letter held in the adapter's item for that cell; it is null for an empty cell,
     * which the wrong-answer check relies on.
     */
    private fun CrossWord.cell(x: Int, y: Int, size: Int) =
        (findViewById<GridView>(R.id.gridviewCrossWord).adapter.getItem(x + y * size) as CrossWord.CellDataClass).letter
    private fun CrossWord.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Runs what is queued on the main looper, such as the ad loads that the ad stubs post there.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun playFillsSelectsFlipsAndScoresWords() {
        val cw = open(1, 0).get()  // crossword 3, 7 by 7

        assertEquals("Ebéd előtt kanállal esszük", cw.text(R.id.questionTextView))
        assertEquals(10, cw.shownKeys().size)
        cw.type("LEV")
        assertEquals("LEV", cw.answer())
        // Backspace removes only the last typed letter.
        cw.click(R.id.backspaceImageView)
        assertEquals("LE", cw.answer())
        cw.type("VES")
        // Once all five letters are typed, the across word is written into row 0 of the grid,
        // cells 0 to 4.
        assertEquals("LEVES", (0..4).joinToString("") { cw.cell(it, 0, 7)!! })
        assertEquals("0055", cw.score())

        cw.tap(0, 0, 7)  // the crossing cell flips to the down word
        assertEquals("Zümmögő rovar", cw.text(R.id.questionTextView))
        // The down word shares its first cell with LEVES, so its first box already holds that L
        // before anything is typed.
        assertEquals("L", cw.answer())
        cw.type("GÉY")
        val box = cw.findViewById<TextView>(R.id.displayTextView2)
        // L followed by GÉY does not spell the down word: the second box gets the not-solved
        // background, the cell under the L stays empty and the score stays at 55.
        assertEquals(R.drawable.bg_notsolved, shadowOf(box.background).createdFromResId)
        assertEquals(null, cw.cell(0, 1, 7))
        assertEquals("0055", cw.score())
    }

    @Test
    fun solvedCrosswordLastsAndRevealsItsPunchlineLetters() {
        var cw = open(0, 0)  // crossword 1: every letter is worth 5 points
        // KUTYA fills row 0; tapping its first cell then switches to the down word starting with
        // that K, and APU completes it in column 0.
        cw.get().type("KUTYA")
        cw.get().tap(0, 0, 5)
        cw.get().type("APU")
        back(cw)
        // Opening again after leaving through the arrow shows that the letters were kept.
        cw = open(0, 0)
        assertEquals("K", cw.get().cell(0, 0, 5))
        assertEquals("U", cw.get().cell(0, 3, 5))
        // Eight letters were typed at 5 points each, KUTYA and APU: 50 + 8 × 5 = 90. The shared K
        // was typed once.
        assertEquals("0090", cw.get().score())
        assertFalse(cw.get().findViewById<View>(R.id.solvedfullImageView).isVisible)
        // Cell (4, 1) lies under the last A of KUTYA, so its down word starts with that A and LMA
        // finishes it; after it the whole crossword counts as solved.
        cw.get().tap(4, 1, 5)
        cw.get().type("LMA")
        assertTrue(cw.get().findViewById<View>(R.id.solvedfullImageView).isVisible)
        // This time the system Back leaves, and idle runs any work the list posted while handling
        // the result before the list is read.
        back(cw, arrow = false)
        idle()

        // Solving crossword 1 reveals only some letters of the first joke's punchline; the rest
        // stay blanks.
        val punchline = "– A köv  k    !"
        val row = main.get().findViewById<ListView>(R.id.viccListView).getChildAt(0)
        assertEquals(punchline, row.findViewById<TextView>(R.id.poenTextView).text.toString())
        // One T or F per crossword, four per joke, 804 flags in all; the leading T marks crossword
        // 1 as solved.
        val flags = RuntimeEnvironment.getApplication().getSharedPreferences("solvedvicc", 0).getString("solved", null)!!
        assertEquals("TFFF" + "F".repeat(4 * 200), flags)
        assertEquals(R.drawable.ic_cw_ok,
            shadowOf(row.findViewById<ImageView>(R.id.vicc01StatusImageButton).drawable).createdFromResId)
        // 105 = 90 + 3 × 5 for LMA, now shown by the list as well.
        assertEquals("0105", listOf(R.id.helpscore1, R.id.helpscore2, R.id.helpscore3, R.id.helpscore4)
            .joinToString("") { main.get().findViewById<TextView>(it).text })

        // A new list activity reads the same stored state, so the revealed letters survive a
        // restart and crossword 1 still opens as solved.
        val restarted = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val again = restarted.findViewById<ListView>(R.id.viccListView).getChildAt(0)
        assertEquals(punchline, again.findViewById<TextView>(R.id.poenTextView).text.toString())
        assertTrue(open(0, 0).get().findViewById<View>(R.id.solvedfullImageView).isVisible)
    }

    @Test
    fun tipCostsTenPointsAndNeedsThem() {
        val cw = open(1, 0).get()
        // E is a wrong first letter here; the tip leaves the right one, L, in its place and takes
        // 10 points: 50 − 10 = 40.
        cw.type("E")
        cw.click(R.id.tippImageView)
        assertEquals("L", cw.answer())
        assertEquals("0040", cw.score())

        // Points are an int under pontszam in the pont preferences; 9 is one short of a tip's
        // price, so the next crossword refuses it, leaves the boxes empty and shows the nopont
        // toast.
        RuntimeEnvironment.getApplication().getSharedPreferences("pont", 0).edit().putInt("pontszam", 9).commit()
        val poor = open(1, 0).get()
        poor.click(R.id.tippImageView)
        assertEquals("", poor.answer())
        assertEquals(poor.getString(R.string.nopont), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anagramUsesFreeTurnsThenPointsThenRefuses() {
        var cw = open(0, 1)  // crossword 2: three free anagrams
        // Crossword 2 opens with a dialog announcing three free anagrams.
        assertEquals(cw.get().getString(R.string.bda1p, 3),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.bdptextTextView).text)
        cw.get().click(R.id.anagrammaImageView)
        // The anagram leaves visible only the keys of the answer's letters; both sides are sorted,
        // so the two C count but their order does not.
        assertEquals("CICA".toList().sorted(), cw.get().shownKeys().map { it.text[0] }.sorted())
        // A free use lowers the count from 3 to 2 and costs no points.
        assertEquals("2", cw.get().text(R.id.bonuscountTextView))
        assertEquals("0050", cw.get().score())
        back(cw)
        // Reopened after leaving, crossword 2 still shows 2, so the count is kept between visits.
        cw = open(0, 1)
        assertEquals("2", cw.get().text(R.id.bonuscountTextView))

        // On crossword 3 the anagram is paid: 10 points go and only the five keys of LEVES stay.
        val paid = open(1, 0).get()
        paid.click(R.id.anagrammaImageView)
        assertEquals("0040", paid.score())
        assertEquals(5, paid.shownKeys().size)

        // With 9 points the anagram is refused: all ten keys stay and the nopont toast appears.
        RuntimeEnvironment.getApplication().getSharedPreferences("pont", 0).edit().putInt("pontszam", 9).commit()
        val poor = open(1, 0).get()
        poor.click(R.id.anagrammaImageView)
        assertEquals(10, poor.shownKeys().size)
        assertEquals(poor.getString(R.string.nopont), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun bonusDialogsShowOnlyOnTheirCrosswords() {
        // Crossword 1 opens a dialog of another layout, without the free-anagram text, and its
        // close button dismisses it.
        open(0, 0)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(null, dialog.findViewById<View>(R.id.bdptextTextView))
        dialog.findViewById<View>(R.id.closedlgImageButton).performClick()
        assertFalse(dialog.isShowing)

        // reset forgets the earlier dialogs, so null below means crossword 3 opened none.
        ShadowDialog.reset()
        open(1, 0)
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    @Test
    fun everyThirdReturnThroughTheArrowShowsAnInterstitial() {
        // Eight visits, each left through the arrow, collect the ADCOUNT extra of every result; -1
        // would mean the extra was missing.
        val counts = (1..8).map {
            val cw = open(1, 0)
            back(cw)
            shadowOf(cw.get()).resultIntent.getIntExtra("ADCOUNT", -1)
        }
        // The count falls by one per return from 4 to 1, then starts again at 3, so 1 comes on the
        // 4th and 7th returns, three apart.
        assertEquals(listOf(4, 3, 2, 1, 3, 2, 1, 3), counts)
    }

    @Test
    fun rewardedAdAddsThirtyPoints() {
        val cw = open(1, 0).get()
        // The plus button offers a rewarded ad for points.
        val plus = cw.findViewById<View>(R.id.helpscoreplus)
        assertTrue(plus.isShown)
        plus.performClick()
        // Cancelling the ad dialog closes it and changes nothing: still 50.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.adcancelButton).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("0050", cw.score())
        plus.performClick()
        // Starting it runs the stub ad, which grants the reward inside show: 50 + 30 = 80. The
        // button hides while no ad is loaded, and idle runs the load the stub posts, after which
        // it is expected back.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.adstartButton).performClick()
        assertEquals("0080", cw.score())
        assertFalse(plus.isShown)
        idle()
        assertTrue(plus.isShown)
    }
}
