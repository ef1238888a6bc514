/*
 * Holds one entry's mutable fields, each with a placeholder default, so an instance can be created
 * empty and filled later.
 */
package com.pellara.minijokecw

/**
 * viccRejtvenyStatus starts as four false flags, and both lists start empty.
 */
data class ViccListData(
        var viccCim: String = "C",
        var viccStatus: Int = 0,
        var viccText: String = "V",
        var viccPoen: String = "P",
        var viccPoenCrypt: String = "X",
        var viccRejtveny: List<Int> = emptyList(),
        var viccRejtvenyStatus: BooleanArray = BooleanArray(4),
        var viccBetuk: List<String> = emptyList(),
        var viccFazis: List<String> = emptyList()
        )
