package com.alrivel.clear

import android.content.Intent
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResultActivityTest {

    @Test
    fun opensWithSize() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ResultActivity::class.java)
            .putExtra("size", 2048L)
        val activity = Robolectric.buildActivity(ResultActivity::class.java, intent).setup().get()

        assertEquals("2.00", activity.findViewById<TextView>(R.id.size).text.toString())
        assertEquals("KB", activity.findViewById<TextView>(R.id.dw).text.toString())
    }
}
