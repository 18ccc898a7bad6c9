/*
 * Checks the plugin serves the host API while MainActivity lives and stops once it is destroyed.
 */
package com.obmevik.obmevik_app

import android.Manifest
import com.obmevik.asr_engine.DartSide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
  @Test
  fun startedActivityServesHostApiUntilDestroyed() {
    // With RECORD_AUDIO granted, a start using the microphone source succeeds instead of replying
    // -700.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
    val dart = DartSide()

    assertEquals(listOf(true), dart.call("initAsrEngine", DartSide.initParams(recordType = "Recorder")))
    // The microphone is allowed only through the activity's permission: the plugin holds the activity.
    assertEquals(listOf(true), dart.call("startAsrEngine", DartSide.startParams()))

    dart.activity.destroy()
    // After destroy no handler answers the channel, so the reply is null.
    assertNull(dart.call("stopAsrEngine"))
  }
}
