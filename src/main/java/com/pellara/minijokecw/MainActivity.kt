/*
 * Shows a list of jokes, each with up to four crossword buttons and a punchline that stays partly
 * hidden until its crosswords are solved. onCreate loads the stored score and the joke list, then
 * binds the list through ViccListAdapter. Tapping a crossword button starts CrossWord for a result
 * with request code 1, passing the joke position and button index. onActivityResult reads back the
 * score, the ad counter and the solved flag, reveals punchline letters for every solved crossword
 * of that joke, saves the flag in the "solved" preference string and redraws the list.
 */
package com.pellara.minijokecw

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

class MainActivity : AppCompatActivity() {
    /**
     * Number of jokes covered by the solved preference string, at four flags each; also passed to
     * LoadVicc.
     */
    private val KERDESSZAM = 201
    private lateinit var setButton: ImageView
    private lateinit var viccList: ListView
    private lateinit var viccAdapter: ViccListAdapter
    /**
     * The adapter holds this same list object, so edits made in onActivityResult show up after
     * notifyDataSetChanged.
     */
    private var viccListData: MutableList<ViccListData> = mutableListOf()
    private lateinit var scoreplusbutton: ImageButton
    /**
     * Help score, read from the pont preferences (default 50) and replaced by every CrossWord
     * result.
     */
    private var pontszam: Int = 0
    /**
     * Sent with every crossword launch and overwritten by the returned ADCOUNT extra; onCreate
     * starts it at 5.
     */
    var adcounter: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // With no stored value the score starts at 50.
        pontszam = applicationContext.getSharedPreferences("pont", MODE_PRIVATE).getInt("pontszam", 50)
        writeScore(pontszam)

        scoreplusbutton = findViewById<ImageButton>(R.id.helpscoreplus)
        // The score-plus button starts hidden, and nothing in this file makes it visible.
        scoreplusbutton.setVisibility(View.INVISIBLE)
        adcounter = 5

        // instantiate views
        viccList = findViewById(R.id.viccListView)
        val loadVicc = LoadVicc(applicationContext, KERDESSZAM)
        loadVicc.loadViccSolved()
        viccListData = loadVicc.loadViccListData()
        viccAdapter = ViccListAdapter(viccListData)
        viccList.adapter = viccAdapter

        // instantiate views.
        setButton = findViewById(R.id.setImageView)

        setButton.setOnClickListener(View.OnClickListener {
            intent = Intent(this, Start::class.java)
            startActivity(intent)
            // finish() removes this screen, so pressing Back from Start does not return to the
            // list.
            finish()
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the one every crossword button uses in getView. Other request codes,
        // cancelled results and results without data change nothing.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // When CrossWord omits an extra, these defaults apply: position -1, not
                    // solved, button 5, ad count 1 and score 100.
                    val position = data.getIntExtra("POSITION", -1)
                    val solved = data.getBooleanExtra("SOLVED", false)
                    val buttonIndex = data.getIntExtra("BUTTONINDEX", 5)
                    adcounter = data.getIntExtra("ADCOUNT", 1)
                    pontszam = data.getIntExtra("PONTSZAM", 100)
                    writeScore(pontszam)

                    if (solved) {
                        // The returned crossword is marked solved first, so the rebuild loop below
                        // includes it.
                        viccListData[position].viccRejtvenyStatus[buttonIndex] = solved
                        // The rebuild starts from the current hidden punchline, so letters already
                        // revealed stay revealed.
                        val poenarray = viccListData[position].viccPoenCrypt.toCharArray()
                        // For each solved crossword i, viccFazis[i] acts as a mask that must be at
                        // least as long as viccPoen. A non-space at an index reveals the punchline
                        // letter there. For example, with viccPoen "HA HA" and mask "x   x",
                        // indexes 0 and 4 reveal H and A.
                        for (i in viccListData[position].viccRejtveny.indices) {
                            var index = 0
                            for (c in viccListData[position].viccPoen) {
                                if (viccListData[position].viccRejtvenyStatus[i] && viccListData[position].viccFazis[i][index] != ' ') {
                                    poenarray[index] = c
                                }
                                index++
                            }
                        }
                        viccListData[position].viccPoenCrypt = String(poenarray)

                        val sharedPreferences =
                            applicationContext.getSharedPreferences(
                                "solvedvicc",
                                MODE_PRIVATE
                            )
                        // The solved record holds four 'T'/'F' flags per joke, one per crossword,
                        // so a missing or shorter one is padded to 4 * KERDESSZAM with 'F'. Joke 2,
                        // crossword 1 is character 2 * 4 + 1 = 9.
                        val stringToSet = (sharedPreferences.getString("solved", null) ?: "").padEnd(4 * KERDESSZAM, 'F')

                        val editor = sharedPreferences.edit()
                        // chunked(4) gives one 4-character part per joke, so parts[position] is
                        // this joke's record and its character buttonIndex is the crossword flag.
                        // joinToString rebuilds the string at the same length.
                        val parts = stringToSet.chunked(4).toMutableList()

                        val part = parts[position].toCharArray()
                        part[buttonIndex] = 'T'

                        parts[position] = String(part)

                        val reconstructedText = parts.joinToString("")
                        editor.putString("solved", reconstructedText)
                        editor.apply()

                        // Redraws the rows, so the new icon and the newly revealed punchline text
                        // appear.
                        viccAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Formats the score with R.string.scoreformat and puts characters 0 to 3 into the four
     * TextViews, one character each. The formatted string must be at least four characters long,
     * or the indexing fails.
     */
    private fun writeScore(score: Int) {
        var scorelist: MutableList<TextView> = mutableListOf()
        scorelist.add(0, findViewById(R.id.helpscore1))
        scorelist.add(1, findViewById(R.id.helpscore2))
        scorelist.add(2, findViewById(R.id.helpscore3))
        scorelist.add(3, findViewById(R.id.helpscore4))
        var scoreformat = this.getString(R.string.scoreformat)
        var scorestring = String.format(scoreformat, score)
        scorelist.forEachIndexed { index, element ->
            element.setText(scorestring[index].toString())
        }
    }

    // adapter class
    inner class ViccListAdapter(val listData: MutableList<ViccListData>) :
        BaseAdapter() {

        override fun getCount(): Int {
            return listData.size
        }

        override fun getItem(position: Int): Any {
            return listData[position]
        }

        override fun getItemId(position: Int): Long {
            // The row position serves as the item id.
            return position.toLong()
        }

        /**
         * Binds one joke row. It reuses the cached ViewHolder when one exists, sets button
         * visibility and icons from the joke's crossword count and status, fills in the texts and
         * attaches click listeners that launch CrossWord.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var convertView: View? = convertView
            val holder: ViewHolder
            // A new intent is built for each bind and shared by the row's four listeners. Each
            // click overwrites every extra before launching, so only the values from that click
            // are sent.
            val crosswordIntent: Intent = Intent(this@MainActivity, CrossWord::class.java)
            // A view without a tag was not inflated here, so it is inflated and gets a new
            // ViewHolder. Otherwise the cached views are reused without calling findViewById
            // again.
            if (convertView?.getTag() == null) {
                val layoutInflater =
                    applicationContext.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = layoutInflater.inflate(R.layout.list_item_vicc, parent, false)
                holder = ViewHolder()
                holder.viccbackground = convertView
                    .findViewById(R.id.viccbackgroundView) as ConstraintLayout
                holder.cwbuttons.add(0, convertView.findViewById<ImageView>(R.id.vicc01StatusImageButton))
                holder.cwbuttons.add(1, convertView.findViewById<ImageView>(R.id.vicc02StatusImageButton))
                holder.cwbuttons.add(2, convertView.findViewById<ImageView>(R.id.vicc03StatusImageButton))
                holder.cwbuttons.add(3, convertView.findViewById<ImageView>(R.id.vicc04StatusImageButton))
                holder.cimtextview = convertView.findViewById<TextView>(R.id.viccCimTextView)
                holder.vicctextview = convertView.findViewById<TextView>(R.id.viccTextView)
                holder.poentextview = convertView.findViewById<TextView>(R.id.poenTextView)
                convertView.setTag(holder)
            } else {
                holder = convertView!!.getTag() as ViewHolder
            }

            // Buttons past the joke's crossword count become INVISIBLE. They keep their space in
            // the layout and do not take clicks, so their listeners cannot fire.
            val numberOfCw = listData[position].viccRejtveny.size
            holder.cwbuttons.forEachIndexed { index, button ->
                if (index < numberOfCw) {
                    button.setVisibility(View.VISIBLE)
                } else {
                    button.setVisibility(View.INVISIBLE)
                }
            }

            // icons
            holder.cwbuttons[0].setImageResource(
                if (listData[position].viccRejtvenyStatus[0]) R.drawable.ic_cw_ok
                else R.drawable.ic_cw_not
            )
            // All four icons read viccRejtvenyStatus indexes 0 to 3, even for hidden buttons, so
            // every joke's status list needs at least four entries.
            holder.cwbuttons[1].setImageResource(
                if (listData[position].viccRejtvenyStatus[1]) R.drawable.ic_cw_ok
                else R.drawable.ic_cw_not
            )
            holder.cwbuttons[2].setImageResource(
                if (listData[position].viccRejtvenyStatus[2]) R.drawable.ic_cw_ok
                else R.drawable.ic_cw_not
            )
            holder.cwbuttons[3].setImageResource(
                if (listData[position].viccRejtvenyStatus[3]) R.drawable.ic_cw_ok
                else R.drawable.ic_cw_not
            )

            // text
            holder.cimtextview.text = listData[position].viccCim
            holder.vicctextview.text = listData[position].viccText
            holder.poentextview.text = listData[position].viccPoenCrypt

            // click
            holder.cwbuttons[0].setOnClickListener {
                // Listeners are set again on every bind, so a recycled row launches the crossword
                // for its current position. adcounter is read at click time, and request code 1
                // sends the result to onActivityResult.
                crosswordIntent.putExtra("CROSSWORD", listData[position].viccRejtveny[0])
                crosswordIntent.putExtra("POSITION", position)
                crosswordIntent.putExtra("BUTTONINDEX", 0)
                crosswordIntent.putExtra("ADCOUNT", adcounter)
                startActivityForResult(crosswordIntent, 1)
            }
            holder.cwbuttons[1].setOnClickListener {
                crosswordIntent.putExtra("CROSSWORD", listData[position].viccRejtveny[1])
                crosswordIntent.putExtra("POSITION", position)
                crosswordIntent.putExtra("BUTTONINDEX", 1)
                crosswordIntent.putExtra("ADCOUNT", adcounter)
                startActivityForResult(crosswordIntent, 1)
            }
            holder.cwbuttons[2].setOnClickListener {
                crosswordIntent.putExtra("CROSSWORD", listData[position].viccRejtveny[2])
                crosswordIntent.putExtra("POSITION", position)
                crosswordIntent.putExtra("BUTTONINDEX", 2)
                crosswordIntent.putExtra("ADCOUNT", adcounter)
                startActivityForResult(crosswordIntent, 1)
            }
            holder.cwbuttons[3].setOnClickListener {
                crosswordIntent.putExtra("CROSSWORD", listData[position].viccRejtveny[3])
                crosswordIntent.putExtra("POSITION", position)
                crosswordIntent.putExtra("BUTTONINDEX", 3)
                crosswordIntent.putExtra("ADCOUNT", adcounter)
                startActivityForResult(crosswordIntent, 1)
            }
            // The returned view carries the holder as its tag, ready to be reused on the next
            // bind.
            return convertView
        }

        // view holder class
        inner class ViewHolder {
            lateinit var viccbackground: ConstraintLayout
            /**
             * Filled in order 0 to 3, so a button's index matches its crossword index and status
             * index.
             */
            var cwbuttons: ArrayList<ImageView> = ArrayList()
            lateinit var cimtextview: TextView
            lateinit var vicctextview: TextView
            lateinit var poentextview: TextView
        }
    }
}
