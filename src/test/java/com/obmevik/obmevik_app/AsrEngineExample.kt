package com.obmevik.obmevik_app

import com.obmevik.asr_engine.DartSide
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start: launches MainActivity and plays the Dart side. Words come from -Dwords, each
 * fed as one audio chunk; appId, token and host from -DappId, -Dtoken and -Dhost.
 */
@RunWith(RobolectricTestRunner::class)
class AsrEngineExample {
  @Test
  fun run() {
    val dart = DartSide()
    fun show(what: String, reply: List<Any?>?) {
      println("$what -> $reply")
      dart.events.forEach { println("SpeechEvent: $it") }
      dart.events.clear()
    }
    val vadEndSlienceTime = 500
    dart.listen()
    show("initAsrEngine", dart.call("initAsrEngine", DartSide.initParams(
      appId = System.getProperty("appId", "demo-app"),
      token = System.getProperty("token", "demo-token"),
      host = System.getProperty("host", "localhost"))))
    show("startAsrEngine", dart.call("startAsrEngine", DartSide.startParams(autoStop = true, vadEndSlienceTime = vadEndSlienceTime)))
    for (word in System.getProperty("words", "你好 世界 。").split(Regex("\\s+")).filter { it.isNotEmpty() }) {
      show("feedAudio \"$word\"", dart.call("feedAudio", word.toByteArray()))
      Thread.sleep(vadEndSlienceTime + 100L)
    }
    show("stopAsrEngine", dart.call("stopAsrEngine"))
    show("releaseEngine", dart.call("releaseEngine"))
  }
}
