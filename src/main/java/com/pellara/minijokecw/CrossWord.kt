/*
 * Runs one crossword puzzle. It turns the loaded word list into a flat row-major cell list for a
 * square grid, then lets the player fill the selected word by tapping letter tiles into a row of
 * answer slots. Tapping a grid cell calls selectWord, which rebuilds the tiles (resetKeyboard) and
 * the slots (displayReset). The key, backspace, tip and anagram handlers then edit the slots
 * through the shared cursor and displaypslist, and checkSolved copies a correct answer back into
 * celldata and adds to the score. onPause saves the solved flags, the score and the free anagram
 * count to shared preferences, and both exit paths return the score and ad counter to the caller,
 * while interstitial and rewarded ads are loaded with a consent check.
 */
package com.pellara.minijokecw

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.OvershootInterpolator
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

import java.net.URL

/**
 * Reads the extras CROSSWORD, POSITION, BUTTONINDEX, PONTSZAM and ADCOUNT, and returns SOLVED,
 * POSITION, BUTTONINDEX, PONTSZAM and ADCOUNT as its result.
 */
class CrossWord : AppCompatActivity() {
    /**
     * Puzzle number from the CROSSWORD extra; it picks the word data, names the per-puzzle
     * preference keys and decides membership in the two bonus lists.
     */
    private var cwindex = 0
    private lateinit var gobackimagebutton: ImageButton
    /**
     * Four views that each show one character of the formatted score; writeScore fills them by
     * position.
     */
    private lateinit var scoretextview: MutableList<TextView>
    private lateinit var scoreplus: ImageView
    /**
     * Passed through unchanged from the POSITION extra into the result intent.
     */
    private var vicclistposition = 0
    private lateinit var crosswordgrid: GridView
    /**
     * Passed through unchanged from the BUTTONINDEX extra into the result intent.
     */
    private var buttonindex = 0
    private lateinit var crossworddata: List<CrossWordData>
    /**
     * Index into displaypslist of the next empty slot to fill. It is 0 after displayReset and
     * equals displaypslist.size once every empty slot holds a letter.
     */
    private var cursor = 0
    /**
     * One character per word in crossworddata order, "S" for solved and anything else for
     * unsolved; it is read only while building celldata, and later progress lives in the solved
     * flag of each word.
     */
    private lateinit var solved: String
    private lateinit var questiontextview: TextView
    /**
     * The ten letter tiles. Each tile's tag is its own index, so a slot can remember which tile
     * filled it and backspace can re-enable that tile.
     */
    private var keytextview = ArrayList<TextView>()
    /**
     * The ten answer slots; only the first selectedcellindex.size are shown. A slot's tag holds
     * the index of the tile placed in it, or -1 when it is empty.
     */
    private var displaytextview = ArrayList<TextView>()
    private lateinit var backspaceimageview: ImageView
    private lateinit var tippimageview: ImageView
    /**
     * While true, the next tip first rebuilds the tiles and clears the slots, so tips start from a
     * row without the player's own guesses.
     */
    private var firsttipp = true
    private lateinit var anagrammaimageview: ImageView
    private lateinit var bonuscounttextview: TextView
    private lateinit var solvedfullimageview: ImageView
    /**
     * Becomes true when no open cell is left empty; it is returned to the caller as SOLVED.
     */
    private var allsolved = false

    /**
     * One entry per grid cell in row-major order, so cell (x, y) sits at x + y * matrix size,
     * which matches GridView positions.
     */
    private  val celldata = ArrayList<CellDataClass>()
    /**
     * Cell state: letter "#" marks a block cell, null an open cell not yet solved, and a
     * one-character string a solved cell. fquestion and vquestion hold the index of the word using
     * the cell in direction "F" or "V", or -1; tipp holds the correct letter and selected marks
     * the cells of the current word.
     */
    data class CellDataClass(var fquestion: Int = -1,
                             var vquestion: Int = -1,
                             var letter: String? = "#",
                             var tipp: String = "",
                             var selected: Boolean = false
    )

    private var adapter : GridAdapter?=null
    /**
     * Direction of the current word. selectWord tries the other direction first, so tapping a
     * crossing cell again switches between its two words.
     */
    private var lastdirection = "F"
    private var actualquestionindex = 0
    private var actualword = ""
    /**
     * Letters shown on the tiles, in shuffled order.
     */
    private var keyletter: MutableList<Char> = ArrayList()
    /**
     * Cell indexes of the current word in letter order, so slot j shows cell selectedcellindex[j].
     */
    private var selectedcellindex : MutableList<Int> = ArrayList()
    /**
     * Slot positions whose cell is still empty, in order; only these slots take letters from keys
     * or tips.
     */
    private var displaypslist: MutableList<Int> = ArrayList()
    /**
     * Free anagram uses left for this puzzle; anagrammaClick spends these before charging points.
     */
    private var bonusanagramm = 0
    var pontszam = 0
    /**
     * Points per letter filled; 1 by default and 5 for the puzzles in the letter-bonus list.
     */
    private var betuertek = 1
    /**
     * Set only when the anagram bonus dialog was shown, and it decides whether onPause saves
     * bonusanagramm.
     */
    private var bonusindikator = false
    /**
     * Back-button taps left before an interstitial is tried; it arrives in ADCOUNT and is returned
     * in ADCOUNT.
     */
    private var adcounter = 0
    private lateinit var interstitialAd: InterstitialAd
    lateinit var rewardedAd: RewardedAd


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cross_word)

        gobackimagebutton = findViewById(R.id.backImageView)
        scoretextview = ArrayList()
        scoretextview.add(0, findViewById(R.id.helpscore1))
        scoretextview.add(1, findViewById(R.id.helpscore2))
        scoretextview.add(2, findViewById(R.id.helpscore3))
        scoretextview.add(3, findViewById(R.id.helpscore4))
        scoreplus = findViewById(R.id.helpscoreplus)
        crosswordgrid = findViewById(R.id.gridviewCrossWord)
        questiontextview = findViewById(R.id.questionTextView)
        keytextview.add(0, findViewById(R.id.keyboardTextView1))
        keytextview.add(1, findViewById(R.id.keyboardTextView2))
        keytextview.add(2, findViewById(R.id.keyboardTextView3))
        keytextview.add(3, findViewById(R.id.keyboardTextView4))
        keytextview.add(4, findViewById(R.id.keyboardTextView5))
        keytextview.add(5, findViewById(R.id.keyboardTextView21))
        keytextview.add(6, findViewById(R.id.keyboardTextView22))
        keytextview.add(7, findViewById(R.id.keyboardTextView23))
        keytextview.add(8, findViewById(R.id.keyboardTextView24))
        keytextview.add(9, findViewById(R.id.keyboardTextView25))
        displaytextview.add(0, findViewById(R.id.displayTextView1))
        displaytextview.add(1, findViewById(R.id.displayTextView2))
        displaytextview.add(2, findViewById(R.id.displayTextView3))
        displaytextview.add(3, findViewById(R.id.displayTextView4))
        displaytextview.add(4, findViewById(R.id.displayTextView5))
        displaytextview.add(5, findViewById(R.id.displayTextView6))
        displaytextview.add(6, findViewById(R.id.displayTextView7))
        displaytextview.add(7, findViewById(R.id.displayTextView8))
        displaytextview.add(8, findViewById(R.id.displayTextView9))
        displaytextview.add(9, findViewById(R.id.displayTextView10))
        backspaceimageview = findViewById(R.id.backspaceImageView)
        tippimageview = findViewById(R.id.tippImageView)
        anagrammaimageview = findViewById(R.id.anagrammaImageView)
        bonuscounttextview = findViewById(R.id.bonuscountTextView)
        solvedfullimageview = findViewById(R.id.solvedfullImageView)
        // The full-solve image stays hidden until every open cell is filled, and a tap on it hides
        // it again.
        solvedfullimageview.isVisible = false
        solvedfullimageview.setOnClickListener{it.isVisible = false}
        // The reward button stays hidden until a rewarded ad reports loaded.
        scoreplus.visibility = View.INVISIBLE

        //ads
        MobileAds.initialize(this)
        // Rewarded ads are created only above API level M. Below that, onRewardedAdLoaded never
        // runs, so the reward button never becomes visible.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            createAndLoadRewardedAd()
        }
        interstitialAd = createAndLoadInterstitialAd()

        cwindex = intent.getIntExtra("CROSSWORD", 0)
        vicclistposition = intent.getIntExtra("POSITION", 0)
        buttonindex = intent.getIntExtra("BUTTONINDEX", 0)
        pontszam = intent.getIntExtra("PONTSZAM", 100)
        adcounter = intent.getIntExtra("ADCOUNT", 3)

        // crossworddata kiolvasasa a matrix meretetezek + tablaszel
        with( LoadCrossWord(applicationContext)) {
            // The grid column count equals matrixSizeX, so GridView position and celldata index
            // describe the same cell.
            crossworddata = loadCrossWordData(cwindex)
            val matrixsize = matrixSizeX

            crosswordgrid.apply {
                numColumns = matrixsize
                columnWidth = matrixColumnWidth
                layoutParams.width = matrixWidth
            }
        // font & size korrekcio
            var buttonsize  = applicationContext.resources.getDimension(R.dimen.cwcellsize7)

            // For grids wider than 9 cells the answer slots use the alternate dimension resources.
            // The chosen size is applied to all ten slots.
            var buttontextsize = applicationContext.resources.getDimension(R.dimen.cwcelltextsize7)
            if (matrixsize>9) {
                buttonsize = applicationContext.resources.getDimension(R.dimen.displayupto10)
                buttontextsize = applicationContext.resources.getDimension(R.dimen.displaytextupto10)
            }

            displaytextview.forEachIndexed { index, _ ->
                displaytextview[index].layoutParams.apply {
                    width = buttonsize.toInt()
                    height = buttonsize.toInt()
                }
                displaytextview[index].textSize = buttontextsize
            }

            // celldata feltoltese alapertekekkel

            for (index in 0 until matrixsize*matrixsize) {
                // Every cell starts as a block ("#"); only cells covered by a word are opened
                // below. A 7×7 grid gets 49 entries.
                celldata.add(index, CellDataClass())
            }

            // solved kiolvasasa a preferenciakbol
            val solvedprefname = "solvedcw"+cwindex.toString()  //egyedi azonosito a megoldott allapotoknak
            // Each puzzle has its own preference file. When nothing is saved, the default is one
            // "N" per word, so every word counts as unsolved.
            val solvedpref = applicationContext.getSharedPreferences(solvedprefname, Context.MODE_PRIVATE)
            solved = solvedpref.getString("solved","N".repeat(crossworddata.size))!!


            // keresztrejtvny adatokbol itt alakul a celldata
            crossworddata.forEachIndexed { i, it ->
                val startindex = it.xposition+it.yposition*matrixsize

                // The start cell is x + y * size; for example x = 2, y = 1 in a 7-wide grid gives
                // cell 9.
                it.word.forEachIndexed { j, c ->    //word betui
                    val cellsindex = if (it.direction=="V")
                        // Direction "V" steps +1 along a row and "F" steps by the grid width down
                        // a column. From cell 9 in a 7-wide grid, letter 2 lands on 11 for "V" and
                        // on 23 for "F".
                        startindex+j
                    else
                        startindex+matrixsize*j
                    // megoldott allapot: letter beall
                    if ( solved[i].toString() == "S" ) {
                        // A solved word writes its letters. An unsolved word only opens block
                        // cells to null, so it never erases a letter written by a solved crossing
                        // word, whatever the word order.
                        celldata[cellsindex].letter = c.toString()
                        it.solved = true
                    }
                    else {
                        if ( celldata[cellsindex].letter == "#" ) celldata[cellsindex].letter = null
                    }
                    // A crossing cell ends up with both fquestion and vquestion set, which
                    // selectWord uses to switch direction.
                    when (it.direction) {
                        "F" ->  celldata[cellsindex].fquestion = i
                        "V" ->  celldata[cellsindex].vquestion = i
                    }
                    // Builds the word's cell list in letter order, so entry j of cellindex matches
                    // letter j of word. Selection, tips and solving all rely on that pairing.
                    crossworddata[i].cellindex.add(j,cellsindex)
                    // The correct letter is kept in tipp even for unsolved cells; writeBonusLetter
                    // reads it for tips.
                    celldata[cellsindex].tipp = c.toString()
                }
            }

            // kezdeti allapot
            adapter =  GridAdapter(celldata,matrixColumnWidth,matrixTextSize )
            // The adapter holds the same celldata list, so later changes appear after
            // notifyDataSetChanged.
            crosswordgrid.adapter = adapter
            val pontkey = "pontszam"
            // The stored score, default 50, replaces the score read from the intent.
            pontszam  = applicationContext.getSharedPreferences("pont", Context.MODE_PRIVATE).getInt(pontkey,50)

            writeScore(pontszam)


            // Selects the first unsolved word by its first cell; when every word is solved it
            // falls back to word 0.
            var selindex = crossworddata.indexOfFirst { !it.solved }
            if (selindex == -1) selindex = 0
            selectWord(crossworddata[selindex].cellindex[0]) // legels' nem megoldott szo kivalasztasa

            // osszes megoldott allapot ?
            val allsolvedcheck = celldata.indexOfFirst{ it.letter==null }
            // A puzzle counts as fully solved when no null cell remains. The image then grows from
            // 25% to full size and fades to 0.75 alpha over 2 seconds after a 0.5 second delay.
            if (allsolvedcheck == -1) {  // mindene meg van oldva
                allsolved = true
                solvedfullimageview.scaleX = 0.25F
                solvedfullimageview.scaleY = 0.25F
                solvedfullimageview.alpha = 0F
                solvedfullimageview.isVisible = true

                solvedfullimageview.animate().run {
                    duration = 2000
                    startDelay = 500
                    interpolator = OvershootInterpolator()
                    scaleX(1F)
                    scaleY(1F)
                    alpha(0.75F)

                }.start()
            }

            gobackimagebutton.setOnClickListener {
                 // Starting from 3, the third tap shows a loaded interstitial and resets the
                 // counter to 3. If no ad is ready the counter becomes 1, so the very next tap
                 // tries again.
                 adcounter--
                 if (adcounter==0) {  // ha lejart a counter
                     if (interstitialAd.isLoaded) {
                         adcounter = 3
                         interstitialAd.show()
                     }    // van kesz reklam kinyalni
                     else adcounter = 1  // ha meg nem toltodott be a reklam, a kovetkezo alkalommal ujra probaljuk
                 }
                 goBack()
            }

            crosswordgrid.setOnItemClickListener { _, _, position, _ ->
                if (celldata[position].letter!="#") {
                    // Block cells ignore taps; any other cell selects one of its words and redraws
                    // the grid highlight.
                    selectWord(position)
                    adapter!!.notifyDataSetChanged()
                }
            }

            // Bonus dialogs appear only while the puzzle is not yet fully solved.
            if (!allsolved) {

            // bonus dialog
            if (cwindex in listOf(1,7,13,16,112,115,128,132,60,152)) {
                // Puzzles in this list pay 5 points per filled letter and show the plain bonus
                // dialog.
                betuertek = 5 // ekkor a betuertek 5 jar
                bonusDialog(0,0)
            }

            // anagramma bonus dialog
            if (cwindex in listOf(
                    2, 176, 101, 118, 126, 61, 139,
                    87, 88, 154, 167, 169, 179, 185
                )
            ) {
                // bonus hivvas szukseges
                val bonuskey = "bonus"+cwindex.toString()
                // Free anagram uses are stored per puzzle, default 3. The dialog and counter
                // appear only while some remain; the else branch below clears the counter text for
                // puzzles outside this list.
                val bonuspref = applicationContext.getSharedPreferences("crosswordbonus", Context.MODE_PRIVATE)
                bonusanagramm = bonuspref.getInt(bonuskey, 3)
                if (bonusanagramm!=0) {
                    bonusDialog(1, bonusanagramm)
                    bonusindikator = true
                    bonuscounttextview.text = bonusanagramm.toString()
                }
            }
            else bonuscounttextview.text = null
            } // end not allsolved

            scoreplus.setOnClickListener {
                // Does nothing until a rewarded ad has loaded. A confirmation dialog comes first,
                // and only its start button shows the ad.
                if (rewardedAd.isLoaded) {

                val adCallback = object : RewardedAdCallback() {
                    override fun onRewardedAdOpened() {
                    }

                    override fun onRewardedAdClosed() {
                        // Loads the next rewarded ad after one closes; its load callback shows the
                        // reward button again.
                        createAndLoadRewardedAd()
                    }

                    override fun onUserEarnedReward(reward: RewardItem) {
                        // User earned reward

                        pontszam+=30
                        // Each earned reward adds 30 points and refreshes the score display.
                        writeScore(pontszam)
                    }

                    override fun onRewardedAdFailedToShow(errorCode: Int) {
                    }
                }

                val addialog = Dialog(this@CrossWord)
                addialog.apply {
                    requestWindowFeature(Window.FEATURE_NO_TITLE)
                    setCancelable(false)
                    setContentView(R.layout.rewardedad_dialog)
                }
                val cancelbutton: Button = addialog.findViewById(R.id.adcancelButton)
                cancelbutton.setOnClickListener { addialog.dismiss() }
                val startbutton: Button = addialog.findViewById(R.id.adstartButton)

                startbutton.setOnClickListener {
                    addialog.dismiss()
                    rewardedAd.show(this@CrossWord, adCallback)
                    // The button stays hidden until the next rewarded ad finishes loading.
                    scoreplus.visibility = View.INVISIBLE
                }
                addialog.show()

                }

            }
        }

    } // end onCreate

    fun createAndLoadRewardedAd() {
        // Builds a new RewardedAd on each call and keeps only the latest in the field. The load
        // callback is what makes the reward button visible.
        rewardedAd = RewardedAd(this, getResources().getString(R.string.ad_reward_id))
        val adLoadCallback = object : RewardedAdLoadCallback() {
            override fun onRewardedAdLoaded() {
                scoreplus.isVisible = true
            }
            override fun onRewardedAdFailedToLoad(errorCode: Int) {
            }
        }
        // When checkAdConsent returns true, the request carries the "npa" = "1" extra, the ads SDK
        // flag for non-personalized ads.
        if (checkAdConsent()) {
            val extras = Bundle()
            extras.putString("npa", "1")
            rewardedAd.loadAd(
                AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build(),
                adLoadCallback
            )
        }
        else rewardedAd.loadAd(AdRequest.Builder().build(), adLoadCallback)
    }

    /**
     * Highlights the word through a non-block cell and makes it current. If lastdirection is "F"
     * it tries the cell's "V" word first, otherwise the "F" word first, and falls back to the
     * other one. A crossing cell therefore alternates: after an "F" word, a tap picks the "V" word
     * and sets "V", and the next tap picks "F". A cell with only one word always gets that word.
     */
    private fun selectWord(position : Int) {
        // kijeloldt szo betui selected-re allitasa
         selectedcellindex.clear()
        celldata.forEach { it.selected = false }
        var selectedquestionindex = 0
        var question = ""

        when (lastdirection) {

            "F" ->
                for (i in 0..1) {
                    if (i==0)
                        selectedquestionindex = celldata[position].vquestion
                    else
                        selectedquestionindex = celldata[position].fquestion
                    if (selectedquestionindex > -1) {
                        crossworddata[selectedquestionindex].cellindex.forEach {
                            celldata[it].selected = true
                            selectedcellindex.add(it)
                        }
                        actualquestionindex = selectedquestionindex
                        question = crossworddata[selectedquestionindex].question
                        actualword = crossworddata[selectedquestionindex].word
                        lastdirection = if (i==0) "V" else "F"
                        break
                    }
                }

            else ->
                for (i in 0..1) {
                    if (i==0)
                        selectedquestionindex = celldata[position].fquestion
                    else
                        selectedquestionindex = celldata[position].vquestion
                    if (selectedquestionindex > -1) {
                        crossworddata[selectedquestionindex].cellindex.forEach {
                            celldata[it].selected = true
                            selectedcellindex.add(it)
                        }
                        actualquestionindex = selectedquestionindex
                        question = crossworddata[selectedquestionindex].question
                        actualword = crossworddata[selectedquestionindex].word
                        lastdirection = if (i==0) "F" else "V"
                        break
                    }
                }
        }

        // The tiles and slots must be rebuilt after selectedcellindex and actualword change,
        // because both read them.
        resetKeyboard(0)
        displayReset()

        // Handlers are rebound on every selection because checkSolved clears the backspace handler
        // after a correct word.
        backspaceimageview.setOnClickListener{backspaceClickListener()}
        tippimageview.setOnClickListener { tippClickListener() }
        firsttipp=true

        anagrammaimageview.setOnClickListener { anagrammaClick() }

        questiontextview.text = question

    }

    /**
     * Fills the tiles with the letters the current word still needs, which is each letter of
     * actualword minus those already present in its cells. Mode 0 pads with random letters not
     * found in the word up to ten tiles; mode 1 (anagram) hides all tiles first and shows only the
     * needed letters. For example, a four-letter word with one cell already filled needs 3
     * letters, and mode 0 adds 7 fillers.
     */
    private fun resetKeyboard(mode:Int) {
        if (mode==1) {  // anagramma valasztasa
            keytextview.forEach {it.visibility = View.INVISIBLE}
        }

        // The pool is A to Z plus six accented letters. Every letter of the word is removed from
        // it, so filler tiles never repeat a letter of the word.
        val alphabet = ('A'..'Z')+ "ÁÉÜŰÚÍ".toList()
        val keyalphabet = mutableListOf<Char>()

        keyalphabet.addAll(alphabet)
        val wordletter = this.actualword.toMutableList()

        for (i in wordletter) {
            keyalphabet.removeAll{it==i}
        }

        for (cellindexitem in selectedcellindex) {
            // Removes one occurrence for each letter already in the word's cells, so a repeated
            // letter still gets a tile per empty cell.
            celldata[cellindexitem].letter?.let { wordletter.remove(  it.single()  )  }
        }
        var itemshowvalue = wordletter.joinToString("")

        // Needs at most ten missing letters; the count of fillers is 10 minus the number of needed
        // letters.
        if (mode == 0) itemshowvalue += keyalphabet.shuffled().subList(0,10-wordletter.size).joinToString("")

        this.keyletter = itemshowvalue.toMutableList().shuffled().toMutableList()

        this.keyletter.forEachIndexed{index,item ->
            keytextview[index].text = item.toString()
            // Tiles are re-enabled, re-tagged and made fully opaque here, which undoes dimming
            // from earlier keys or tips.
            keytextview[index].setOnClickListener{keyClickListener(it)}
            keytextview[index].tag = index
            keytextview[index].alpha = 1F
            keytextview[index].isVisible = true
        }

    }

    /**
     * Hides and clears all ten slots, then shows one slot per cell of the current word with the
     * cell's present letter. For example, cells [empty, 'A', empty] give displaypslist [0, 2], and
     * cursor restarts at 0.
     */
    private fun displayReset() {  // kirako terulet torlese
        displaytextview.forEach { textView ->
            textView.isVisible = false
            textView.text = null
            textView.tag = -1
            textView.background = ContextCompat.getDrawable(applicationContext, R.drawable.cell_bg)
            textView.setOnClickListener(null)
        }
        this.displaypslist.clear()
        // toltes a selectedcellindex lista alapjan
         selectedcellindex.forEachIndexed { index, it  ->
            displaytextview[index].apply {
                // Slot index follows selectedcellindex order, which keeps slot j paired with
                // letter j of actualword.
                text = celldata[it].letter
                isVisible = true
            }
            // Only cells that are still empty become fillable slots; letters from crossing solved
            // words stay fixed.
            if (celldata[it].letter==null) displaypslist.add(index)
        }
        cursor = 0
    }

    private fun keyClickListener(v: View) {
        val buttonselect = v as TextView
        // Places the tile's letter in the next empty slot and stores the tile index in the slot's
        // tag. The tile is dimmed and its click is disabled so it cannot be used twice.
        if (cursor < displaypslist.size) {
            val butpos = displaypslist[cursor++]
            displaytextview[butpos].tag = buttonselect.tag as Int
            displaytextview[butpos].text = buttonselect.text
            buttonselect.apply {
                alpha =.15F
                setOnClickListener {}
            }
            // valasz vizsgalata
            checkSolved()
        }
        else firsttipp = true
    }

    /**
     * Undoes the last placed letter. The tile index saved in the slot's tag restores that tile's
     * opacity and click handler.
     */
    private fun backspaceClickListener() {
        if ( cursor > 0 ) {
            cursor--
            val butpos = displaypslist[cursor]
            // The tag must be a tile index here; cursor > 0 guarantees this slot was filled by a
            // key or a tip.
            val keyb = displaytextview[butpos].tag as Int
            keytextview[keyb].alpha = 1f
            keytextview[keyb].setOnClickListener{ keyClickListener(it) }
            displaytextview[displaypslist[cursor]].text = ""
            displaytextview[displaypslist[cursor]].tag = -1

            // If the row was full before this step, it may have been marked wrong, so every slot
            // background goes back to the plain cell look.
            if (cursor+1 == displaypslist.size)
                displaytextview.forEach { it.background = ContextCompat.getDrawable(applicationContext,
                    R.drawable.cell_bg) }
        }
    }


    /**
     * A tip needs an empty slot and more than 9 points, because each one costs 10, so the score
     * never goes below 0 this way.
     */
    private  fun tippClickListener() {
        if (cursor < displaypslist.size) {
            // The first tip after a selection or a full row rebuilds tiles and slots, so the tip
            // letter's tile is free again.
            if (pontszam > 9) {
                if (firsttipp) { // elso a tips-re
                    firsttipp = false
                    resetKeyboard(0)
                    displayReset()
                }
                writeBonusLetter()
            }
            else{
                val passtoast = Toast.makeText(applicationContext, getString(R.string.nopont), Toast.LENGTH_LONG)
                passtoast.setGravity(Gravity.CENTER, 0, 0)
                passtoast.show()
            }
        }
    }

    /**
     * Fills the next empty slot with the correct letter from the cell's tipp. The letter must come
     * from an undimmed tile showing it; the tile is then used up and 10 points are charged.
     */
    private  fun writeBonusLetter() {
        val butpos = displaypslist[cursor++] // kirako terulet kovetkezo mezo
        // butpos is a slot position, and slot position equals the index into selectedcellindex, so
        // this reads the cell behind that slot.
        val bonusletter = celldata[selectedcellindex[butpos]].tipp
        // megluemending keresem a betut a billentyurol
        var keyhittag = keytextview.indexOfFirst { it.text == bonusletter && it.alpha==1F }

        // No free tile holds the letter, for example when the player already used it in another
        // slot. The cursor step is then undone and no points are charged.
        if (keyhittag>-1) {
            // ha talalhato akkor beirjuk a kirakoteruletre

            displaytextview[butpos].apply {
                text = bonusletter
                tag = keytextview[keyhittag].tag as Int
            }
            keytextview[keyhittag].apply {
                alpha = .15F
                setOnClickListener {  }
            }
            // ponit levon
            pontszam -=10
            writeScore(pontszam)
            // valasz vizsgalata
            checkSolved()
        }
        else {
            val passtoast = Toast.makeText(applicationContext, getString(R.string.tst), Toast.LENGTH_LONG)
            passtoast.setGravity(Gravity.CENTER, 0, 0)
            passtoast.show()
            cursor--  //  mivel cursorilag mar nyomtuk de ird nem volt benne igy nem volt kirako modositas
        }

    }

    private fun anagrammaClick() {
        // Free uses go first; only when none are left does the anagram cost 10 points, which
        // requires more than 9 points.
        if (pontszam > 9 || bonusanagramm > 0) {

            if (bonusanagramm > 0) {
                bonusanagramm--
                bonuscounttextview.text = if (bonusanagramm > 0) bonusanagramm.toString() else null
            }
            else {
                 pontszam -= 10
                 writeScore(pontszam)
            }

            // Mode 1 shows only the missing letters, and the slots are cleared so every needed
            // tile is usable.
            resetKeyboard(1)
            displayReset()
        }
        else {
            val nopontoast = Toast.makeText(applicationContext, getString(R.string.nopont), Toast.LENGTH_LONG)
            nopontoast.setGravity(Gravity.CENTER, 0, 0)
            nopontoast.show()
        }
    }

    private fun checkSolved() {
        // Checks only once every empty slot is filled. The text of all ten slots is joined; hidden
        // slots were cleared by displayReset, so only the word's slots add letters.
        if (cursor == displaypslist.size) {
            var solvedword = ""
            displaytextview.forEach { solvedword+=it.text }
            // A match copies the slot letters into the grid cells and locks the row by disabling
            // backspace until the next selection.
            if (this.actualword == solvedword) {
                // helyes szo
                backspaceimageview.setOnClickListener {  }
                selectedcellindex.forEachIndexed { index, it ->  // tabla mezoketbe betu
                    celldata[it].letter = displaytextview[index].text.toString()
                    displaytextview[index].background = ContextCompat.getDrawable(applicationContext, R.drawable.bg_solved)

                }
                // uj pontszam
                pontszam+=displaypslist.count()*betuertek // hany darab mezot kelt feltolteni
                // Pays only for the cells that were empty. For example, 4 empty cells in a
                // letter-bonus puzzle give 4 × 5 = 20 points; letters from crossing words earn
                // nothing.
                writeScore(pontszam)
                // This flag is what onPause saves as "S" for this word.
                crossworddata[actualquestionindex].solved = true
                // osszes megoldott allapot ?
                val allsolvedcheck = celldata.indexOfFirst{ it.letter==null }
                // The same full-solve check and animation as on start, but without the start
                // delay.
                if (allsolvedcheck == -1) {  // mindene meg van oldva
                    allsolved = true
                    solvedfullimageview.scaleX = 0.25F
                    solvedfullimageview.scaleY = 0.25F
                    solvedfullimageview.alpha = 0F
                    solvedfullimageview.isVisible = true

                    solvedfullimageview.animate().run {
                        duration = 2000
                        interpolator = OvershootInterpolator()
                        scaleX(1F)
                        scaleY(1F)
                        alpha(0.75F)

                    }.start()
                }
                adapter!!.notifyDataSetChanged()
            }
            else { // nam egyezik meg a beut szo
                // A wrong answer marks the word's slots; backspace from the full row restores
                // them.
                selectedcellindex.forEachIndexed {index, _ ->
                    displaytextview[index].background = ContextCompat.getDrawable(applicationContext, R.drawable.bg_notsolved)
                }
            }
        }
    }   //  end checkSolved

    /**
     * Saves one character per word, "S" or "N", in crossworddata order, which is the format
     * onCreate reads. commit writes synchronously before the activity pauses.
     */
    override fun onPause() {
        println("> ONPAUSE --------------------->")
        val statustext = crossworddata.fold("") { rtn, cd ->
            rtn+ (if (cd.solved) "S" else "N")
        }
        val solvedprefname = "solvedcw"+this.cwindex.toString()
        val pref = applicationContext.getSharedPreferences(solvedprefname, Context.MODE_PRIVATE).edit()
        pref.putString("solved",statustext)
        pref.commit()

        // pontszam mentese
        val pontedit = applicationContext.getSharedPreferences("pont", Context.MODE_PRIVATE).edit()
        pontedit.putInt("pontszam",pontszam)
        pontedit.commit()

        // The free anagram count is saved only for puzzles where the anagram bonus dialog was
        // shown.
        if (this.bonusindikator) {
            val bonuskey = "bonus"+cwindex.toString()
            val bonusedit = applicationContext.getSharedPreferences("crosswordbonus", Context.MODE_PRIVATE).edit()
            bonusedit.putInt(bonuskey, bonusanagramm)
            bonusedit.commit()
        }

        super.onPause()
    }

     fun writeScore(score: Int) {
        // The score format resource must produce at least four characters, because view i shows
        // character i; characters after the fourth are not shown.
        val scorestring = String.format( getString(R.string.scoreformat), score)
        scoretextview.forEachIndexed{ index,it->
           it.text = scorestring[index].toString()
        }
     }

    /**
     * Returns the same result extras as goBack, then lets the default back handling run before
     * finishing.
     */
    override fun onBackPressed() {
        val resultIntent = Intent()
        resultIntent.apply {
            putExtra("SOLVED", allsolved)
            putExtra("POSITION", vicclistposition)
            putExtra("BUTTONINDEX", buttonindex)
            putExtra("PONTSZAM", pontszam)
            putExtra("ADCOUNT", adcounter)
        }
        setResult(Activity.RESULT_OK, resultIntent)
        super.onBackPressed()
        super.finish()
    }
    /**
     * Used by the back image button after the interstitial countdown; it returns the result and
     * finishes without default back handling.
     */
    private fun goBack() {
        val resultIntent = Intent()
        resultIntent.apply {
            putExtra("SOLVED", allsolved)
            putExtra("POSITION", vicclistposition)
            putExtra("BUTTONINDEX", buttonindex)
            putExtra("PONTSZAM", pontszam)
            putExtra("ADCOUNT", adcounter)
        }
        setResult(Activity.RESULT_OK, resultIntent)
        super.finish()
    }



    /**
     * Type 0 shows the letter-bonus layout and type 1 the anagram layout with count filled into
     * its text. Both layouts must contain closedlgImageButton, the only way to close the
     * non-cancelable dialog.
     */
    private fun bonusDialog(tipus: Int, count: Int) {
        val dialog = Dialog(this)
        dialog.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(false)
            when(tipus) {
                0 -> { setContentView(R.layout.bonusdialog)  }
            }
            when(tipus) {
                1 -> { setContentView(R.layout.bonusdialoganagramma)
                    val bonustext = findViewById<TextView>(R.id.bdptextTextView)
                    bonustext.text = String.format(getString(R.string.bda1p), count)
                }
            }
        }
        val closebutton = dialog.findViewById<ImageButton>(R.id.closedlgImageButton)
        closebutton.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }


    //////////////////   ADVERTISMENT //////////////////////

    private fun checkAdConsent(): Boolean {
        // Returns true when non-personalized ads are to be requested, which is also the default.
        // The listener sets it to false only for a PERSONALIZED status in the EEA or an unknown
        // location; an UNKNOWN status there opens the consent form.
        var mnpa = true
        val consentInformation = ConsentInformation.getInstance(this)
        val publisherIds = arrayOf("pub-0000000000000000")
        consentInformation.requestConsentInfoUpdate(publisherIds, object : ConsentInfoUpdateListener {
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                // User's consent status successfully updated.
                val consentInformation = ConsentInformation.getInstance(applicationContext)
                if ( consentInformation.isRequestLocationInEeaOrUnknown) {
                    when(consentStatus) { ConsentStatus.PERSONALIZED -> mnpa = false
                                          ConsentStatus.NON_PERSONALIZED -> mnpa = true
                                          ConsentStatus.UNKNOWN -> mnpa = displayConsentForm()  }
                    println("> Main -- onConsentInfoUpdated, Consent Status = ${consentStatus.name}")
                }
            }
            override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                // User's consent status failed to update.
                println("> onFailedToUpdateConsentInfo - $errorDescription")
            }
        })
        return mnpa
    }

    /**
     * Builds a consent form offering personalized and non-personalized options and shows it once
     * loaded. A load error stores NON_PERSONALIZED as the consent status, and closing the form
     * maps its status to the returned flag, where true means non-personalized.
     */
    private fun displayConsentForm(): Boolean {
        var mnpa = true
        val privacyUrl = URL("https://privacy.example/policy")
        lateinit var form: ConsentForm

        form = ConsentForm.Builder(this, privacyUrl)
            .withListener(object : ConsentFormListener() {
                override fun onConsentFormLoaded() {
                    super.onConsentFormLoaded()
                    form.show()

                }
                override fun onConsentFormError(reason: String?) {
                    super.onConsentFormError(reason)
                    // Set default status
                    ConsentInformation.getInstance(applicationContext).consentStatus = ConsentStatus.NON_PERSONALIZED

                }
                override fun onConsentFormClosed(consentStatus: ConsentStatus?, userPrefersAdFree: Boolean?) {
                    println("> Requesting Consent: onConsentFormClosed. Consent Status = $consentStatus")
                    when(consentStatus) {
                         ConsentStatus.PERSONALIZED -> mnpa = false
                            ConsentStatus.NON_PERSONALIZED -> mnpa = true
                            ConsentStatus.UNKNOWN -> mnpa = true
                            else -> {}
                        }
                    }
                })
            .withPersonalizedAdsOption()
            .withNonPersonalizedAdsOption()
            .build()
        form.load()
        return mnpa
    }

    /**
     * Builds a new request with the same consent handling and reloads the existing interstitial
     * after each close.
     */
    private fun requestNewInterstitial() {
        val adRequest = if (checkAdConsent())  {
            val extras = Bundle()
            extras.putString("npa", "1")
            AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
        }
        else AdRequest.Builder().build()
         interstitialAd.loadAd(adRequest)

    }
    private fun createAndLoadInterstitialAd(): InterstitialAd {
         // Assigns the field as well as returning it. The close listener reloads the ad so a fresh
         // one can be ready for the next back-button countdown.
         interstitialAd = InterstitialAd(this).apply {
            adUnitId = resources.getString(R.string.ad_intersitial_id)

            adListener = object: AdListener() {

                override fun onAdClosed() {
                    requestNewInterstitial()
                }
            }
        }

        val adRequest = if (checkAdConsent())  {
            val extras = Bundle()
            extras.putString("npa", "1")
            AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
        }
        else AdRequest.Builder().build()
        interstitialAd.loadAd(adRequest)
      return interstitialAd
    }


    /**
     * Draws each cell: block cells are blank and black, open cells show their letter on a
     * highlighted or plain background depending on selected. Every cell is sized to the grid
     * column width.
     */
    inner class GridAdapter(private val listData: List<CellDataClass>, private val cellsize: Int, private val celltextsize: Int): BaseAdapter() {

        inner class ViewHolder {
            lateinit var celltextview: TextView
        }


        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {  //position = index
            val view: View
            val holder: ViewHolder

            // Inflates a cell only when there is no recycled view, storing the holder in the
            // view's tag. A recycled view gets its holder back from that tag.
            if ( convertView == null ) {
                view = applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE).run {
                    (this as LayoutInflater).inflate( R.layout.cell_item, parent, false)
                }
                holder = ViewHolder()
                holder.apply { celltextview =  view.findViewById(R.id.cellTextView) }
                view.tag = holder
            }
            else {
                view = convertView
                holder = convertView.tag as ViewHolder
            }

            if (listData[position].letter == "#") {
                holder.celltextview.apply {
                    text = null
                    setBackgroundResource(R.drawable.cell_bg_black)
                }
            }
            else {
                holder.celltextview.apply {
                    text = listData[position].letter
                    setBackgroundResource(if(listData[position].selected) R.drawable.cell_bg_select else R.drawable.cell_bg)
                }
            }

            // Size and text size are set on every bind, recycled or new, so every cell matches the
            // column width.
            holder.celltextview.apply {
                layoutParams.width = cellsize
                layoutParams.height = cellsize
                textSize = celltextsize.toFloat()
            }

            return view
        }

        override fun getItem(position: Int): CellDataClass {
            return listData[position]
        }

        /**
         * Positions double as ids, since cells never move within celldata.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return listData.size
        }
    }
}
