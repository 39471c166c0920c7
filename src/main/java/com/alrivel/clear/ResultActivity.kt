/*
 * Shows a byte count passed in the launching intent as KB or MB with two decimals; the back button
 * closes the screen.
 */
package com.alrivel.clear

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class ResultActivity : AppCompatActivity() {
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)
        findViewById<Button>(R.id.back).setOnClickListener {
            finish()
        }
        // A missing "size" extra falls back to 0, which shows as 0.00 KB.
        var size = intent.getLongExtra("size", 0)
        // The cutoff is decimal but both units divide by 1024: 999,999 shows 976.56 KB, while
        // 1,000,000 shows 0.95 MB.
        if(size<1000000){
            // String.format uses the default locale, so the decimal separator may be a comma.
            findViewById<TextView>(R.id.size).setText(""+String.format("%.2f",size/1024f))
            findViewById<TextView>(R.id.dw).setText("KB")
        }else{
            findViewById<TextView>(R.id.size).setText(""+String.format("%.2f",size/1024f/1024))
            findViewById<TextView>(R.id.dw).setText("MB")
        }
    }
}
