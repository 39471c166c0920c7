/*
 * Tests the main screen and holds helpers that the other screen tests share. JunkFolder builds one
 * file of each kind. launchGrantedMain and scan drive a scan to its end, and awaitMainLooper waits
 * for background work. The tests cover the storage permission flow, the storage and memory arcs,
 * and the sorting of junk found by a scan.
 */
package com.alrivel.clear

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Files of each kind in a folder of the tests' own under /mnt/sdcard, which stands in for the
 * phone's storage on this machine.
 */
internal val JUNK_DIR = File(Consts.SDCARD_ROOT, "clear-test")

/**
 * Builds known junk: a 3000-byte .apk, a 200-byte .log one folder down, 50-byte .tmp, 70-byte
 * .bak, a 10-byte .txt and an empty folder. The init block comes first in the class, so leftover
 * files are deleted before the files are written.
 */
internal class JunkFolder {
    init {
        JUNK_DIR.deleteRecursively()
    }
    val apk = file("a.apk", 3000)
    val log = file("sub/b.log", 200)
    val tmp = file("c.tmp", 50)
    val bak = file("d.bak", 70)
    val txt = file("e.txt", 10)
    // The empty folder's own length depends on the file system, so tests read it rather than using
    // a fixed number.
    val empty = File(JUNK_DIR, "empty").apply { mkdirs() }

    private fun file(name: String, size: Int) =
        File(JUNK_DIR, name).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }
}

/** Runs the main looper until [done], while the app's worker threads go on. */
internal fun awaitMainLooper(done: () -> Boolean) {
    // Fails after ten seconds. Each pass sleeps so worker threads can post their results, then
    // runs what they posted.
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/**
 * Granting the permission before the activity is built lets onCreate find it granted, so the scan
 * button works at once.
 */
internal fun launchGrantedMain(): MainActivity {
    shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/** Clicks clean_btn and waits for the scan to end. */
internal fun scan(activity: MainActivity) {
    // During a scan the button reads "扫描中" and is disabled. It is enabled again, reading "重新扫描",
    // once the scan ends.
    val button = activity.findViewById<Button>(R.id.clean_btn)
    assertTrue(button.performClick())
    assertEquals("扫描中", button.text.toString())
    assertFalse(button.isEnabled)
    awaitMainLooper { button.isEnabled }
    assertEquals("重新扫描", button.text.toString())
}

/** The size and unit that a screen shows, as "2.00 KB". */
internal fun Activity.shown() =
    findViewById<TextView>(R.id.size).text.toString() + " " + findViewById<TextView>(R.id.dw).text

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @After
    fun deleteJunk() {
        JUNK_DIR.deleteRecursively()
    }

    @Test
    fun asksForStoragePermissionAndScansOnlyOnceGranted() {
        // Built without the permission, the activity asks for it with request code 100.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(100, request.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions)

        activity.onRequestPermissionsResult(100, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("权限不足，请手动打开设置同意应用权限", ShadowToast.getTextOfLatestToast())
        // After a denial a toast explains the problem. The button has no click listener, so
        // performClick returns false.
        assertFalse(activity.findViewById<Button>(R.id.clean_btn).performClick())

        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(100, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        scan(activity)
    }

    @Test
    fun arcsShowUsedStorageAndUsedMemory() {
        // Robolectric's StatFs uses 4096-byte blocks. Of 15,000,000 blocks, 5,000,000 are free, so
        // 10,000,000 are used: 66.7%. That is 40.96e9 of 61.44e9 bytes, or 38.1GB of 57.2GB in
        // 1024³ units.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 15_000_000, 5_000_000, 5_000_000)
        val memory = ActivityManager.MemoryInfo()
        // 4 GiB total with 1.5 GiB free leaves 2.5 GiB used: 62.5%.
        memory.totalMem = 4L shl 30
        memory.availMem = 3L shl 29
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager::class.java))
            .setMemoryInfo(memory)
        val activity = launchGrantedMain()

        assertEquals(listOf("66.7%", "38.1GB/57.2GB", "存储空间"),
            activity.findViewById<ArcProgressBar>(R.id.arc_progress_cc).texts())
        assertEquals(listOf("62.5%", "2.5GB/4.0GB", "内存"),
            activity.findViewById<ArcProgressBar>(R.id.arc_progress_nc).texts())
    }

    @Test
    fun scanSortsJunkByKindAndHandsTheTotalToTheCleanScreen() {
        val junk = JunkFolder()
        val activity = launchGrantedMain()
        // Scanning twice checks that a rescan replaces the found lists and sizes instead of adding
        // to them.
        repeat(2) {
            scan(activity)

            assertEquals(listOf(junk.apk), Consts.apkFiles)
            assertEquals(listOf(junk.log), Consts.logFiles)
            // The .tmp and .bak files share one category in no fixed order, so they are compared
            // as a set. The .txt file falls in no category.
            assertEquals(setOf(junk.tmp, junk.bak), Consts.qtFiles.toSet())
            assertEquals(listOf(junk.empty), Consts.nullFiles)
            assertEquals(listOf(3000L, 200L, 120L, junk.empty.length()),
                listOf(Consts.apkSize, Consts.logSize, Consts.qtSize, Consts.nullSize))
            // 3000 + 200 + 120 bytes of files, plus the empty folder's length.
            val total = 3320 + junk.empty.length()
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(CleanActivity::class.java.name, started.component!!.className)
            assertEquals(total, started.getLongExtra("size", -1))
            assertEquals(String.format("%.2f KB", total / 1024f), activity.shown())
        }
    }
}
