/*
 * Builds the joke list from the bundled vicclist.txt asset and merges in puzzle progress kept in
 * shared preferences. loadViccListData first calls loadViccSolved, then turns every five
 * qualifying lines into one ViccListData with per-phase letter masks and a partly hidden
 * punchline. Progress is one string of T/F flags, four per joke, matched to jokes in file order.
 */
package com.pellara.minijokecw

import android.content.Context

class LoadVicc(private val context: Context, private val kerdesszam: Int) {

    fun loadViccListData(): MutableList<ViccListData> {
        val solved = loadViccSolved()

        val viccKapcsolat = mutableListOf<ViccListData>()
        val viccTomb = mutableListOf<String>()

        context.assets.open("vicclist.txt").bufferedReader().use {
            viccTomb.addAll(it.readText().split("\n"))
        }

        var oneViccObj = ViccListData()

        // Each joke is made of five lines longer than two characters:
        // title, text, punchline, puzzle numbers and letter groups.
        var i = 0
        var j = 0
        viccTomb.forEach {
            // Lines of two characters or fewer, blank separators included, are skipped and do not
            // advance i.
            if (it.length > 2) {
                when (i) {
                    0 -> oneViccObj.viccCim = it
                    1 -> oneViccObj.viccText = it.replace("#","\n")
                    2 -> oneViccObj.viccPoen = it.replace("#","").replace("\n","")
                    // Non-numeric entries are dropped, so this list sets how many phases the joke
                    // has.
                    3 -> oneViccObj.viccRejtveny = it.split(",").filter{ it.toIntOrNull() != null }.map { it.toInt() }
                    4 -> oneViccObj.viccBetuk = it.split(",").toList()
                }
                i++

                if (i > 4) {
                    viccKapcsolat.add(j, ViccListData())

                    viccKapcsolat[j].viccCim = oneViccObj.viccCim
                    viccKapcsolat[j].viccText = oneViccObj.viccText
                    viccKapcsolat[j].viccPoen = oneViccObj.viccPoen
                    viccKapcsolat[j].viccRejtveny = oneViccObj.viccRejtveny
                    viccKapcsolat[j].viccBetuk = oneViccObj.viccBetuk

                    // Chunk j holds this joke's flags: position index is the phase, and only "T"
                    // marks it solved.
                    solved?.get(j)?.forEachIndexed { index, c ->
                        viccKapcsolat[j].viccRejtvenyStatus[index] = c.toString() == "T"
                    }

                    val delimiters = charArrayOf(' ','-',',','.','!','?','–','2')
                    var str = ""

                    // Starting mask keeps delimiters and turns every other character into a space,
                    // so positions stay aligned with the punchline.
                    viccKapcsolat[j].viccPoen.forEach { c ->
                        str += if (c in delimiters)
                            c
                        else
                            " "
                    }

                    val viccFazisList = mutableListOf<String>()
                    // Phase k keeps punchline characters found in viccBetuk[k] (case-sensitive)
                    // plus delimiters; punchline "Ha ha!" with letters "Ha" gives "Ha  a!".
                    for (k in viccKapcsolat[j].viccRejtveny.indices) {
                        viccFazisList.add(k, "")
                        viccKapcsolat[j].viccPoen.forEachIndexed { _, c ->
                            viccFazisList[k] += if ((c !in viccKapcsolat[j].viccBetuk[k]) && (c !in delimiters))
                                    " "
                                else
                                    c
                        }
                        viccKapcsolat[j].viccFazis = viccFazisList
                    }

                    val charStr = str.toCharArray()

                    // Reveal the letters of every solved phase in the punchline
                    for (k in viccKapcsolat[j].viccRejtveny.indices) {
                        // Continuing the example, if phase 0 is solved the mask "     !" becomes
                        // "Ha  a!"; unsolved phases reveal nothing.
                        viccKapcsolat[j].viccPoen.forEachIndexed { l, c ->
                            if (viccKapcsolat[j].viccRejtvenyStatus[k] && viccKapcsolat[j].viccFazis[k][l] != ' ') {
                                charStr[l] = c
                            }
                        }
                    }
                    str = String(charStr)

                    viccKapcsolat[j].viccPoenCrypt = str

                    // A trailing group of fewer than five lines is never added.
                    i = 0
                    j++
                }
            }
        }

        return viccKapcsolat
    }

    fun loadViccSolved(): List<String>? {
        var solved: String? = null
        val viccSolved = context.getSharedPreferences("solvedvicc", Context.MODE_PRIVATE)
        solved = viccSolved.getString("solved", null)
        // On first run an all-F string is stored, so every phase starts unsolved.
        if (solved == null) {
            val set = viccSolved.edit()
            solved = "FFFF".repeat(kerdesszam)
            set.clear()
            set.apply()
            set.putString("solved", solved)
            set.apply()
        }
        // The padding stays in memory only; it is not written back to preferences.
        if (solved.length < kerdesszam * 4) {
            solved = solved + "FFFF".repeat((kerdesszam * 4) - solved.length)
        }
        return solved.chunked(4)
    }
}
