/*
 * Tests the screen that lists junk by category. It shows the scanned total passed in the "size"
 * extra and one row per category, sized from the shared Consts values. It cleans only the checked
 * categories, then passes the freed byte count to the result screen.
 */
package com.alrivel.clear

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CleanActivityTest {
    /**
     * Removes the junk folder that a test's scan created, so the next test starts empty.
     */
    @After
    fun deleteJunk() {
        JUNK_DIR.deleteRecursively()
    }

    private fun open(intent: Intent) =
        Robolectric.buildActivity(CleanActivity::class.java, intent).setup().get()

    /**
     * Puts each given number under the "size" extra. With no numbers there is no extra, and the
     * screen shows "0.00 KB".
     */
    private fun open(vararg size: Long) = open(Intent(RuntimeEnvironment.getApplication(),
        CleanActivity::class.java).apply { size.forEach { putExtra("size", it) } })

    private fun CleanActivity.row(position: Int): View =
        findViewById<RecyclerView>(R.id.list).findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun showsScannedSizeAndOneRowPerCategoryAndBackFinishes() {
        // The Consts sizes are static and shared, so they are set before the screen opens and
        // builds its rows from them. For example, 512000 / 1024 gives the "500.00K" row, and a
        // size of 0 shows as a bare "0".
        Consts.qtSize = 0
        Consts.apkSize = 512_000
        Consts.logSize = 2_097_152
        Consts.nullSize = 4096
        assertEquals("0.00 KB", open().shown())
        // 3145728 bytes is 3 × 1048576, so it shows as "3.00 MB".
        assertEquals("3.00 MB", open(3_145_728).shown())
        val activity = open(2048)
        assertEquals("2.00 KB", activity.shown())

        assertEquals(4, activity.findViewById<RecyclerView>(R.id.list).childCount)
        assertEquals(listOf("垃圾缓存 0", "无用安装包 500.00K", "日志文件 2.00M", "空文件夹 4.00K"),
            (0..3).map {
                activity.row(it).findViewById<TextView>(R.id.name).text.toString() + " " +
                    activity.row(it).findViewById<TextView>(R.id.size).text
            })
        assertEquals(ArcProgressBar(activity).funTest, activity.getFunTest())

        activity.findViewById<View>(R.id.back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cleansExactlyTheCheckedCategoriesAndHandsTheFreedBytesToTheResult() {
        // Adds a 20000-byte .temp file beside the standard junk, so the kept category has a large
        // size that is easy to spot.
        val junk = JunkFolder()
        File(JUNK_DIR, "big.temp").writeBytes(ByteArray(20_000))
        val main = launchGrantedMain()
        scan(main)
        val activity = open(shadowOf(main).nextStartedActivity)
        val check = { row: Int -> activity.row(row).findViewById<CheckBox>(R.id.check).performClick() }
        // Two clicks on the first row leave it as it was, and its files survive. Checking rows 1
        // and 2 selects the .apk and .log files.
        check(0)
        check(0)
        check(1)
        check(2)
        activity.findViewById<Button>(R.id.ljql).performClick()
        // Cleaning runs off the main thread, so the test waits until the screen finishes.
        awaitMainLooper { activity.isFinishing }

        assertFalse(junk.apk.exists() || junk.log.exists())
        assertTrue(junk.tmp.exists() && junk.bak.exists() && junk.txt.exists() && junk.empty.exists())
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ResultActivity::class.java.name, started.component!!.className)
        // The freed bytes are the .apk and .log sizes: 3000 + 200 = 3200.
        assertEquals(3200L, started.getLongExtra("size", -1))
        // What remains is 20000 + 50 + 70 = 20120 bytes of .temp, .tmp and .bak files, plus the
        // empty folder's own length.
        assertEquals(String.format("%.2f KB", (20_120 + junk.empty.length()) / 1024f), activity.shown())
    }
}
