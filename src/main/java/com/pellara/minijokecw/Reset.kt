/*
 * Offers a choice to leave saved progress alone or wipe it, then returns to the Start screen
 * either way. Resetting clears the "crosswordbonus" preferences file, every numbered "solvedcw"
 * file and the "solvedvicc" file, and then writes a starting score of 50 under "pontszam" in the
 * "pont" file. Both buttons go through the local goBack function.
 */
package com.pellara.minijokecw

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

class Reset: AppCompatActivity() {
    lateinit var resetbutton: Button
    lateinit var noresetbutton: Button
    /**
     * Used as an inclusive upper bound, so 202 crossword files are cleared, not 201.
     */
    val REJTVENYSZAM = 201

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset)

        resetbutton = findViewById(R.id.resetButton)
        noresetbutton = findViewById(R.id.noresetButton)

        // Starts Start and then calls finish(), so Reset leaves the back stack and Back from Start
        // does not return here.
        fun goBack() {
            intent = Intent(this, Start::class.java)
            startActivity(intent)
            finish()
        }

        noresetbutton.setOnClickListener {
            goBack()
        }
        resetbutton.setOnClickListener {
            // reset
            // bonus
            var preferences = applicationContext.getSharedPreferences("crosswordbonus", MODE_PRIVATE)
            var editor = preferences.edit()
            editor.clear()
            editor.apply()

            //crosswords
            for (i in 0..REJTVENYSZAM) {
                // The range 0..REJTVENYSZAM includes both ends: with 201 this clears solvedcw0
                // through solvedcw201.
                var s = "solvedcw" + i.toString()
                preferences = applicationContext.getSharedPreferences(s, MODE_PRIVATE)
                editor = preferences.edit()
                editor.clear()
                editor.apply()
            }

            //vicc
            preferences = applicationContext.getSharedPreferences("solvedvicc", MODE_PRIVATE)
            editor = preferences.edit()
            editor.clear()
            editor.apply()

            // pontszam
            // 50-el indítunk.
            val sharedPreferences = applicationContext.getSharedPreferences("pont", MODE_PRIVATE)
            val sharedPreferencesEditor = sharedPreferences.edit()
            // The score is rewritten after "pont" is cleared, so a reset never leaves it missing
            // or zero.
            sharedPreferencesEditor.putInt("pontszam", 50)
            // commit() writes synchronously, unlike the apply() calls above, so the new score is
            // saved before goBack opens Start.
            sharedPreferencesEditor.commit()
            goBack()
        }

    }

}
