package com.alrivel.clear

import android.Manifest
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launchesWithPermissionGranted() {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertNotNull(activity.findViewById<ArcProgressBar>(R.id.arc_progress_cc))
        assertNotNull(activity.findViewById<ArcProgressBar>(R.id.arc_progress_nc))
        assertNotNull(activity.findViewById<TextView>(R.id.size))
        assertNotNull(activity.findViewById<TextView>(R.id.dw))
        assertNotNull(activity.findViewById<TextView>(R.id.filename))
        assertTrue(activity.findViewById<Button>(R.id.clean_btn).isEnabled)
    }
}
