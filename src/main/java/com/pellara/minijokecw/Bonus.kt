package com.pellara.minijokecw

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import kotlin.random.Random

/**
 * Awards a random bonus once per visit and adds it to the stored score. A recreation, such as
 * after a rotation, keeps the shown bonus and adds nothing.
 */
class Bonus : AppCompatActivity() {
    //Bonus points
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bonus)
        val oKbutton = findViewById<Button>(R.id.bonusstartButton)
        val sharedpref = applicationContext.getSharedPreferences("pont", Context.MODE_PRIVATE)
        // With no saved score yet, the bonus is added to a starting value of 100.
        val startscore = sharedpref.getInt("pontszam", 100)
        //bonus, some nice number!
        val extrawin = (Random.nextInt(3) + 3) * 10
        findViewById<TextView>(R.id.bonustext).text = String.format(getString(R.string.extra), extrawin)
        //extra bonus
        if (savedInstanceState == null) with(sharedpref.edit()) {
            putInt("pontszam", startscore+extrawin)
            // apply() writes asynchronously, so the new score is not flushed before the next
            // screen reads it.
            apply()
        }
        oKbutton.setOnClickListener {
            intent = Intent(this,MainActivity::class.java)
            startActivity(intent)
            finish()
        }
    }
}
