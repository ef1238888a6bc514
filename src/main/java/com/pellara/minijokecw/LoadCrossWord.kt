/*
 * Loads a crossword from an asset text file chosen by number and picks cell, grid and text sizes
 * for drawing it. Each line of the file becomes one entry. The first line is a header whose x and
 * y hold the matrix width and height, and the rest are the words. The size properties read that
 * header or values set by measureMatrix, so they hold meaningful values only after
 * loadCrossWordData has run.
 */
package com.pellara.minijokecw

import android.content.Context

class LoadCrossWord (private val context: Context) {
    private val zeros = "000"
    private val cws = "cw"
    private val txts = ".txt"
    private var crossword = mutableListOf<CrossWordData>()
    var matrixColumnWidth = 0
        private set
    var matrixTextSize = 0
        private set
    private var matrixGridWidth = 0

    fun loadCrossWordData(cwindex: Int): List<CrossWordData> {
        // Pads the number to three digits: 7 gives zerodiff 2 and path cw007.txt, and 42 gives
        // cw042.txt. A number of four or more digits makes zerodiff negative, and substring
        // throws.
        val zerodiff = 3 - cwindex.toString().length
        val cwzeros = zeros.substring(0, zerodiff)
        val path = cws+ cwzeros +cwindex.toString()+txts
        val bufferedReader = context.assets.open(path).bufferedReader()
        // use closes the reader even if reading fails, and a missing asset already throws from
        // open.
        val fileContent= bufferedReader.use { it.readText() }
        val contentlist = fileContent.split("\n").toList()
        var idx = 0
        for (crosswordline in contentlist) {
            // Each line needs at least five fields separated by ';', and the first two must be
            // integers. A line with fewer fields or a non-numeric position throws. Because the
            // split is on "\n" only, a carriage return stays at the end of the question.
            val stringlist = crosswordline.split(";").toList()
            crossword.add(idx, CrossWordData())
            crossword[idx].xposition = stringlist[0].toInt()
            crossword[idx].yposition = stringlist[1].toInt()
            crossword[idx].direction = stringlist[2]
            crossword[idx].word = stringlist[3]
            crossword[idx].question = stringlist[4]
            idx++
        }
        //measuring the size of the matrix:(x and y size is stored in index 0)
        measureMatrix()
        // Drops the header entry; the result is a view backed by crossword, not a copy.
        return crossword.subList(1, crossword.size)
    }

    private val matrixSizeY: Int get() = crossword[0].yposition
    val matrixSizeX: Int get() = crossword[0].xposition
    /**
     * The larger of the two header values, e.g. 7 wide and 9 high gives 9.
     */
    val matrixSize: Int get() = if (matrixSizeY > matrixSizeX) matrixSizeY else matrixSizeX
    private fun measureMatrix() {
            // Sizes are chosen by width alone. Widths from 5 to 11 each have their own dimension
            // resources, and any other width uses the size-5 set. getDimension returns pixels,
            // which toInt truncates.
            when (matrixSizeX) {
                5 -> {
                    matrixColumnWidth = context.resources.getDimension(R.dimen.cwcellsize5).toInt()
                    matrixGridWidth = context.resources.getDimension(R.dimen.cwgridsize5).toInt()
                    matrixTextSize = context.resources.getDimension(R.dimen.cwcelltextsize5).toInt()
                }
                6 -> {
                    matrixColumnWidth = context.resources.getDimension(R.dimen.cwcellsize6).toInt()
                    matrixGridWidth = context.resources.getDimension(R.dimen.cwgridsize6).toInt()
                    matrixTextSize = context.resources.getDimension(R.dimen.cwcelltextsize6).toInt()
                }
                7 -> {
                    matrixColumnWidth = context.resources.getDimension(R.dimen.cwcellsize7).toInt()
                    matrixGridWidth = context.resources.getDimension(R.dimen.cwgridsize7).toInt()
                    matrixTextSize = context.resources.getDimension(R.dimen.cwcelltextsize7).toInt()
                }
                8 -> {
                    matrixColumnWidth = context.resources.getDimension(R.dimen.cwcellsize8).toInt()
                    matrixGridWidth = context.resources.getDimension(R.dimen.cwgridsize8).toInt()
                    matrixTextSize = context.resources.getDimension(R.dimen.cwcelltextsize8).toInt()
                }
                9 -> {
                    matrixColumnWidth = context.resources.getDimension(R.dimen.cwcellsize9).toInt()
                    matrixGridWidth = context.resources.getDimension(R.dimen.cwgridsize9).toInt()
                    matrixTextSize = context.resources.getDimension(R.dimen.cwcelltextsize9).toInt()
                }
                10 -> {
                    matrixColumnWidth = context.resources.getDimension(R.dimen.cwcellsize10).toInt()
                    matrixGridWidth = context.resources.getDimension(R.dimen.cwgridsize10).toInt()
                    matrixTextSize = context.resources.getDimension(R.dimen.cwcelltextsize10).toInt()
                }
                11 -> {
                    matrixColumnWidth = context.resources.getDimension(R.dimen.cwcellsize11).toInt()
                    matrixGridWidth = context.resources.getDimension(R.dimen.cwgridsize11).toInt()
                    matrixTextSize = context.resources.getDimension(R.dimen.cwcelltextsize11).toInt()
                }
                else -> {
                    matrixColumnWidth = context.resources.getDimension(R.dimen.cwcellsize5).toInt()
                    matrixGridWidth = context.resources.getDimension(R.dimen.cwgridsize5).toInt()
                    matrixTextSize = context.resources.getDimension(R.dimen.cwcelltextsize5).toInt()
                }
            }
    }
    val matrixWidth: Int get() {
        // Column widths plus 7 per column, e.g. 40-pixel cells and 6 columns give 240 + 42 = 282.
        return matrixColumnWidth * matrixSizeX + matrixSizeX*7
    }
}
