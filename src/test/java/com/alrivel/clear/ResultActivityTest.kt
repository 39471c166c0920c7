/*
 * Tests that the result screen shows the "size" extra in KB below 1,000,000 bytes and in MB from
 * there on, dividing by 1024 or 1024². The back button finishes it.
 */
package com.alrivel.clear

import android.content.Intent
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResultActivityTest {

    private fun open(size: Long) = Robolectric.buildActivity(ResultActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), ResultActivity::class.java).putExtra("size", size)
    ).setup().get()

    @Test
    fun showsFreedBytesInKbBelowAMillionElseMbAndBackFinishes() {
        // 999999 / 1024 is 976.56, so it stays in KB.
        assertEquals("976.56 KB", open(999_999).shown())
        val activity = open(1_000_000)
        // 1000000 / 1048576 is 0.95: the switch point is decimal, but the divisor is binary.
        assertEquals("0.95 MB", activity.shown())

        activity.findViewById<Button>(R.id.back).performClick()
        assertTrue(activity.isFinishing)
    }
}
