package com.obmevik.asr_engine

import android.os.Looper
import com.obmevik.obmevik_app.MainActivity
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MethodCall
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Plays the app's Dart side: launches MainActivity and talks to the plugin through the engine's Dart-side messenger. */
class DartSide {
  val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
  private val messenger = activity.get().flutterEngine!!.dartMessenger
  val events = mutableListOf<SpeechEvent>()

  /** Calls a host API method and returns its reply: `[result]`, `[code, message, details]`, or null with no handler. */
  fun call(method: String, vararg args: Any?): List<Any?>? {
    var answer: List<Any?>? = null
    BasicMessageChannel(messenger, "dev.flutter.pigeon.cute.AsrEngineHostApi.$method", AsrEngineHostApi.codec)
      .send(if (args.isEmpty()) null else args.toList()) { answer = it as List<Any?>? }
    shadowOf(Looper.getMainLooper()).idle()
    return answer
  }

  /** Listens to the speech event stream, collecting every event into [events]. */
  fun listen() {
    val codec = AsrEngineEventChannelMessagePigeonMethodCodec
    messenger.setMessageHandler(EVENTS) { message, _ -> events += codec.decodeEnvelope(message!!) as SpeechEvent }
    messenger.send(EVENTS, codec.encodeMethodCall(MethodCall("listen", null)))
  }

  companion object {
    const val EVENTS = "dev.flutter.pigeon.cute.AsrEngineEventChannelApi.speechStreamEvent"

    fun initParams(recordType: String = "Stream", sampleRate: Int = 16000, appId: String = "app", token: String = "token", host: String = "localhost") =
      AsrInitParams(host, "/api/v3/sauc/bigmodel", "uid", appId, token, "", false, recordType, sampleRate, 1, 1, 3000, 5000, 3)

    fun startParams(autoStop: Boolean = false, vadEndSlienceTime: Int = 1500) =
      AsrStartParams(true, true, true, "zh-CN", autoStop, false, "single", 10000, vadEndSlienceTime, null, 60000, "")
  }
}
