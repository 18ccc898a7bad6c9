/*
 * Calls the host API through DartSide as Dart would, checking the replies and the options the
 * engine received.
 */
package com.obmevik.asr_engine

import com.bytedance.speech.speechengine.SpeechEngineGenerator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AsrEngineHostApiTest {
  private val dart = DartSide()

  @Test
  fun initConfiguresEngineFromParams() {
    assertEquals(listOf(true), dart.call("initAsrEngine", DartSide.initParams(sampleRate = 44100)))

    // lastInstance is the engine handed out at init, so its options show what init set from the
    // params.
    val options = SpeechEngineGenerator.lastInstance!!.options
    assertEquals("app", options["appid"])
    assertEquals("Stream", options["recorder_data_source_type"])
    assertEquals(true, options["enable_resampler"])
    assertEquals(44100, options["custom_sample_rate"])
  }

  @Test
  fun failedInitRepliesEngineCodeAndLaterStartFailsOnStop() {
    // An empty appId makes engine init return -2, which comes back as the code string and inside
    // the message.
    assertEquals(listOf("-2", "初始化失败，返回值: -2", null), dart.call("initAsrEngine", DartSide.initParams(appId = "")))
    // Start then fails on its sync-stop directive, because the engine never initialised and
    // answers -1.
    assertEquals(listOf("-1", "send directive syncstop failed", null), dart.call("startAsrEngine", DartSide.startParams()))
  }

  @Test
  fun startWithMicrophoneWithoutPermissionRepliesNoPermission() {
    dart.call("initAsrEngine", DartSide.initParams(recordType = "Recorder"))
    assertEquals(listOf("-700", "没有录音权限", null), dart.call("startAsrEngine", DartSide.startParams()))
  }

  @Test
  fun feedsAudioBetweenStartAndStop() {
    assertEquals(listOf("-1", "engine not init", null), dart.call("feedAudio", "你好".toByteArray()))
    dart.call("initAsrEngine", DartSide.initParams())

    assertEquals(listOf(true), dart.call("startAsrEngine", DartSide.startParams()))
    // 6L: "你好" is 6 UTF-8 bytes, and whole numbers come back as Long.
    assertEquals(listOf(6L), dart.call("feedAudio", "你好".toByteArray()))
    assertEquals(listOf(true), dart.call("stopAsrEngine"))
    // After stop there is no session, so feeding fails with -3.
    assertEquals(listOf("-3", "feed audio failed", null), dart.call("feedAudio", "你好".toByteArray()))
    assertEquals(listOf(true), dart.call("releaseEngine"))
  }
}
