/*
 * Checks Logger's level filter and message format through ShadowLog, resetting the level after
 * each test.
 */
package com.obmevik.asr_engine

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LoggerTest {
  @After
  fun restoreDefaultLevel() {
    // currentLogLevel is shared state, so the level is reset to keep one test's setting out of the
    // other.
    Logger.currentLogLevel = Logger.LogLevel.NONE
  }

  @Test
  fun printsLevelsAtOrAboveCurrentWithCallersLocation() {
    Logger.currentLogLevel = Logger.LogLevel.INFO
    Logger.d("debug")
    Logger.i("info")
    Logger.w("Custom", "warn")

    // Untagged calls log under the caller's class name, so filtering on these two tags drops
    // unrelated output.
    val logs = ShadowLog.getLogs().filter { it.tag == "LoggerTest" || it.tag == "Custom" }
    // With INFO set, d is dropped while i and w pass, in that order.
    assertEquals(listOf("LoggerTest", "Custom"), logs.map { it.tag })
    // Format: "(Class:method:line) text".
    assertTrue(logs[0].msg, logs[0].msg.matches(Regex("""\(LoggerTest:printsLevelsAtOrAboveCurrentWithCallersLocation:\d+\) info""")))
    assertTrue(logs[1].msg, logs[1].msg.matches(Regex("""\(LoggerTest:printsLevelsAtOrAboveCurrentWithCallersLocation:\d+\) warn""")))
  }

  @Test
  fun logsNothingAtDefaultLevel() {
    Logger.e("error")
    Logger.e("Custom", "error", RuntimeException())

    assertEquals(emptyList<ShadowLog.LogItem>(), ShadowLog.getLogs().filter { it.tag == "LoggerTest" || it.tag == "Custom" })
  }
}
