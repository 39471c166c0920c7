/*
 * Tests the arc progress view through its private fields: layout attributes set the first text,
 * the stroke width and the maximum, and progress maps onto a 270-degree sweep. A second test
 * checks which setter values are refused.
 */
package com.alrivel.clear

import android.graphics.Color
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Reads a private field by reflection so the tests can check state the view exposes only by
 * drawing it.
 */
internal fun ArcProgressBar.field(name: String): Any? =
    ArcProgressBar::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this)

/** The three lines of text the arc draws. */
internal fun ArcProgressBar.texts() = listOf(field("mFirstText"), field("mSecondText"), field("mThirdText"))

@RunWith(RobolectricTestRunner::class)
class ArcProgressBarTest {

    // Sets the progress, then runs the main looper one simulated second so the animation ends. It
    // returns the finished sweep angle rather than one from mid-animation.
    private fun progressTo(arc: ArcProgressBar, progress: Float): Any? {
        arc.setProgress(progress)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return arc.field("mCurrentAngleSize")
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun layoutAttributesSetTextStrokeAndMaximumThatProgressMapsOnto() {
        // Under xhdpi the density is 2, so a 5dp stroke becomes 10 pixels.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.firstText, "42%")
            .addAttribute(R.attr.strokeWidth, "5dp")
            .addAttribute(R.attr.maxProgress, "1000")
            .build()
        val arc = ArcProgressBar(RuntimeEnvironment.getApplication(), attrs)

        assertEquals("42%", arc.texts()[0])
        assertEquals(10, arc.field("mStrokeWidth"))
        // The angle is progress / max × 270, so 300 / 1000 × 270 = 81.
        assertEquals(81f, progressTo(arc, 300f))
        // Progress above the maximum is clamped, so 5000 becomes 1000 and sweeps the full 270.
        assertEquals(270f, progressTo(arc, 5000f))
        assertEquals(1000f, arc.field("mCurrentProgress"))
        arc.setMaxProgress(500f)
        // Halving the maximum doubles the angle: 300 / 500 × 270 = 162.
        assertEquals(162f, progressTo(arc, 300f))
    }

    @Test
    fun rejectsNegativeValuesAndColourZeroButTakesOpaqueColours() {
        val arc = ArcProgressBar(RuntimeEnvironment.getApplication())
        arc.setFirstTextColor(Color.BLACK)
        assertEquals(Color.BLACK, arc.field("mFirstTextColor"))

        // Each negative size or duration, and each colour of 0 (fully transparent), must throw.
        // Opaque black, set just above, is kept.
        listOf<() -> Unit>(
            { arc.setProgress(-1f) }, { arc.setMaxProgress(-1f) }, { arc.setStrokeWidth(-1) },
            { arc.setAnimatorDuration(-1) }, { arc.setProgressColor(0) }, { arc.setArcBgColor(0) },
            { arc.setFirstTextColor(0) }, { arc.setSecondTextColor(0) }, { arc.setThirdTextColor(0) },
        ).forEach { assertThrows(IllegalArgumentException::class.java, it) }
    }
}
