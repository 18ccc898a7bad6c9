/*
 * Checks which speech events reach the Dart side. Each test listens and initialises first, then
 * feeds text as audio, and the engine reports the growing transcript as a partial result. partial
 * and final build the expected events and differ only in the last flag.
 */
package com.obmevik.asr_engine

import com.bytedance.speech.speechengine.SpeechEngineGenerator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SpeechStreamEventTest {
  private val dart = DartSide().apply {
    listen()
    call("initAsrEngine", DartSide.initParams())
  }

  private fun partial(text: String) = SpeechEvent(0, "", 0, text, 0, false)

  private fun final(text: String) = SpeechEvent(0, "", 0, text, 0, true)

  private fun feed(text: String) = dart.call("feedAudio", text.toByteArray())

  private fun restartFromServer() =
    SpeechEngineGenerator.lastInstance!!.sendServerMessage(1003, """{"err_code":1013,"err_msg":"restart"}""")

  @Test
  fun partialResultsReachDartSideButEmptyOnesDoNot() {
    dart.call("startAsrEngine", DartSide.startParams())
    // An empty chunk yields a partial with empty text, which must not be forwarded.
    feed("")
    feed("你好")

    assertEquals(listOf(partial("你好")), dart.events)
  }

  @Test
  fun autoStopSendsRepeatAfterSilenceAsFinalOnce() {
    dart.call("startAsrEngine", DartSide.startParams(autoStop = true, vadEndSlienceTime = 300))
    feed("你好")
    feed("。")
    Thread.sleep(350)
    feed("！")
    feed("再见")

    // Trace: 你好 arrives as a partial, and 你好。 gives no event. After 350 ms, past the 300 ms
    // silence time, 你好。！ comes as the final. 再见 then gives nothing.
    assertEquals(listOf(partial("你好"), final("你好。！")), dart.events)
  }

  @Test
  fun restartErrorWithAutoStopSendsLastPartialAsFinal() {
    dart.call("startAsrEngine", DartSide.startParams(autoStop = true))
    feed("你好")
    restartFromServer()

    assertEquals(listOf(partial("你好"), final("你好")), dart.events)
    // Once the final is sent the session is over, so feeding fails with -3.
    assertEquals(listOf("-3", "feed audio failed", null), feed("再见"))
  }

  @Test
  fun restartErrorWithAutoStopAndNoPartialInThisSessionRestartsRecognition() {
    dart.call("startAsrEngine", DartSide.startParams(autoStop = true))
    feed("你好")
    dart.call("stopAsrEngine")
    dart.call("startAsrEngine", DartSide.startParams(autoStop = true))
    restartFromServer()
    feed("再见")

    // With no partial yet in the second session, the restart error restarts recognition, so 再见
    // arrives as a new partial.
    assertEquals(listOf(partial("你好"), partial("再见")), dart.events)
  }
}
