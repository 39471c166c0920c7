package com.alrivel.clear

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CleanActivityTest {

    @Test
    fun opensWithSizeAndFourRows() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CleanActivity::class.java)
            .putExtra("size", 2048L)
        val activity = Robolectric.buildActivity(CleanActivity::class.java, intent).setup().get()

        val list = activity.findViewById<RecyclerView>(R.id.list)
        assertEquals(4, list.adapter!!.itemCount)
        assertEquals(4, list.childCount)
    }
}
