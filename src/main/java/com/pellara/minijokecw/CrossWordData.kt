package com.pellara.minijokecw

/**
 * One row of a puzzle file: a word, its clue and its start cell.
 */
data class CrossWordData (
        var xposition: Int =0,
        var yposition: Int=0,
        var direction: String="",
        var word: String="",
        var question: String="",
        var solved: Boolean = false,
        var cellindex: MutableList<Int> = mutableListOf<Int>() //cellindex of this word in the matrix
)
