/*
 * Checks the two loaders directly against the bundled data. LoadVicc builds the joke list, marks
 * each joke's crosswords solved from the stored flag string and masks the punchline letters that
 * unsolved crosswords keep hidden; LoadCrossWord reads one crossword's words and derives the grid
 * width and pixel sizes from them.
 */
package com.pellara.minijokecw

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoadTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun storedFlagsRevealTheirLetterGroupsAndShortRecordsArePadded() {
        // Six flags, fewer than the list needs: index 5 is joke 1's second slot, crossword 4, as
        // each joke owns four slots; missing flags read as unsolved.
        context.getSharedPreferences("solvedvicc", 0).edit().putString("solved", "FFFFFT").commit()
        val jokes = LoadVicc(context, 2).loadViccListData()

        assertEquals(2, jokes.size)
        // Joke 1 owns crosswords 3 and 4.
        assertEquals(listOf(3, 4), jokes[1].viccRejtveny)
        assertEquals(listOf(false, true, false, false), jokes[1].viccRejtvenyStatus.toList())
        // Only crossword 4's letters of the punchline show; joke 0, with nothing solved, shows
        // just the dash, 13 blanks and the closing mark.
        assertEquals("–           n, még má  i   ér!", jokes[1].viccPoenCrypt)
        assertEquals(listOf(false, false, false, false), jokes[0].viccRejtvenyStatus.toList())
        assertEquals("–" + " ".repeat(13) + "!", jokes[0].viccPoenCrypt)
    }

    @Test
    fun crosswordFileIsPaddedToThreeDigitsAndSizesTheGrid() {
        val loader = LoadCrossWord(context)
        val words = loader.loadCrossWordData(4)

        assertEquals(4, words.size)
        // Each word holds x, y, direction, answer and clue, in file order.
        assertEquals(CrossWordData(0, 0, "V", "BORRAVALÓK", "A pincér ezeket reméli"), words[0])
        assertEquals(CrossWordData(7, 5, "V", "SÖR", "Habos, kesernyés ital"), words[3])
        // BORRAVALÓK has 10 letters, so the grid is 10 cells wide and uses the 10-cell dimension;
        // the total width is 10 columns plus 70.
        assertEquals(10, loader.matrixSizeX)
        val cell = context.resources.getDimension(R.dimen.cwcellsize10).toInt()
        assertEquals(cell, loader.matrixColumnWidth)
        assertEquals(cell * 10 + 70, loader.matrixWidth)

        val small = LoadCrossWord(context).apply { loadCrossWordData(1) }
        // Crossword 1 picks the 5-cell dimension instead.
        assertEquals(context.resources.getDimension(R.dimen.cwcellsize5).toInt(), small.matrixColumnWidth)
    }
}
