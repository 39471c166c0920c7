/*
 * Tests the cleaning helpers on the Robolectric file system and package manager. The cases are the
 * total memory read from /proc/meminfo, recursive folder and cache sizes, clearing the cache,
 * finding installed packages, and the system-app flag rule.
 */
package com.alrivel.clear

import android.content.ContextWrapper
import android.content.pm.ApplicationInfo
import android.os.Environment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CleanUtilsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun totalMemoryRfIsMemTotalOfProcMeminfoInBytes() {
        // The first meminfo line looks like "MemTotal: N kB". Splitting on whitespace gives N in
        // kB, and multiplying by 1024 gives bytes.
        val memTotal = File("/proc/meminfo").readLines()[0].split(Regex("\\s+"))
        assertEquals("MemTotal:", memTotal[0])
        assertEquals(memTotal[1].toLong() * 1024, CleanUtils.getTotalMemoryRf(app))
    }

    @Test
    fun folderSizesCountNestedFilesAndCacheIsCleared() {
        File(app.cacheDir, "a").writeBytes(ByteArray(300))
        File(app.cacheDir, "sub").mkdir()
        File(app.cacheDir, "sub/b").writeBytes(ByteArray(200))
        // Sizes add up through subfolders: 300 + 200 = 500. A folder that does not exist counts as
        // 0.
        assertEquals(500L, CleanUtils.getFolderSize(app.cacheDir))
        assertEquals(0L, CleanUtils.getFolderSize(File(app.cacheDir, "missing")))
        assertEquals(500L, CleanUtils.getTotalCacheSize(app))

        CleanUtils.clearAllCache(app)
        assertFalse(File(app.cacheDir, "a").exists() || File(app.cacheDir, "sub").exists())
        assertEquals(0L, CleanUtils.getTotalCacheSize(app))
        // With external storage mounted but no external cache folder, clearing must still return
        // without throwing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        CleanUtils.clearAllCache(object : ContextWrapper(app) {
            override fun getExternalCacheDir(): File? = null
        })
    }

    @Test
    fun findsTheAppsOwnPackageAndTellsSystemApps() {
        assertTrue(CleanUtils.getPackageInfos(app).any { it.packageName == app.packageName })
        assertTrue(CleanUtils.isInstallApp(app, app.packageName))
        assertFalse(CleanUtils.isInstallApp(app, "com.alrivel.none"))

        val info = ApplicationInfo()
        info.flags = ApplicationInfo.FLAG_SYSTEM
        assertTrue(CleanUtils.isSystemApp(info))
        // An updated system app does not count, so only FLAG_SYSTEM without
        // FLAG_UPDATED_SYSTEM_APP is a system app.
        info.flags = ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP
        assertFalse(CleanUtils.isSystemApp(info))
        info.flags = 0
        assertFalse(CleanUtils.isSystemApp(info))
    }
}
