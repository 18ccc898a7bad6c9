// Stand-in for the speech engine SDK, its cloud recognition server and the microphone, none of which
// can be had here. Its recogniser reads fed audio as UTF-8 text.
package com.bytedance.speech.speechengine

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import org.json.JSONObject

class SpeechEngine {
  interface SpeechListener {
    fun onSpeechMessage(type: Int, data: ByteArray?, len: Int)
  }

  /** The options set so far, by key. */
  val options = HashMap<String, Any>()
  private var created = false
  private var initialised = false
  private var context: Context? = null
  private var listener: SpeechListener? = null
  /** What the recogniser has heard in the running session; null when no session runs. */
  private var transcript: String? = null

  fun createEngine(): Int {
    created = true
    return 0
  }

  fun setContext(context: Context?) {
    this.context = context
  }

  fun getVersion(): String = "speech engine stand-in"

  fun setOptionString(key: String, value: String) {
    options[key] = value
  }

  fun setOptionInt(key: String, value: Int) {
    options[key] = value
  }

  fun setOptionBoolean(key: String, value: Boolean) {
    options[key] = value
  }

  /** 0 once created with a non-empty appid, token and asr_address. */
  fun initEngine(): Int {
    initialised = created && listOf("appid", "token", "asr_address").all { (options[it] as? String).orEmpty().isNotEmpty() }
    return if (initialised) 0 else ERR_INIT_PARAMS
  }

  fun setListener(listener: SpeechListener?) {
    this.listener = listener
  }

  fun sendDirective(directive: Int, data: String): Int {
    if (!initialised) return ERR_NOT_INIT
    when (directive) {
      DIRECTIVE_START_ENGINE -> {
        if (options["recorder_data_source_type"] == "Recorder" &&
          context?.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
          return ERR_REC_PERMISSION
        }
        transcript = ""
        sendServerMessage(MESSAGE_ENGINE_START, "{}")
      }
      DIRECTIVE_STOP_ENGINE -> if (transcript != null) {
        transcript = null
        sendServerMessage(MESSAGE_ENGINE_STOP, "{}")
      }
      DIRECTIVE_SYNC_STOP_ENGINE -> transcript = null
    }
    return 0
  }

  /** Appends the bytes, read as UTF-8 text, to the session's transcript and sends it as a partial result. */
  fun feedAudio(data: ByteArray, len: Int): Int {
    val heard = (transcript ?: return ERR_NOT_STARTED) + String(data, 0, len, Charsets.UTF_8)
    transcript = heard
    sendServerMessage(MESSAGE_PARTIAL_RESULT, JSONObject().put("result", JSONObject().put("text", heard)).toString())
    return 0
  }

  /** Plays the recognition server: hands a message of [type] with [json] to the listener. */
  fun sendServerMessage(type: Int, json: String) {
    val bytes = json.toByteArray(Charsets.UTF_8)
    listener?.onSpeechMessage(type, bytes, bytes.size)
  }

  fun destroyEngine() {
    transcript = null
    options.clear()
    listener = null
    created = false
    initialised = false
  }

  private companion object {
    const val DIRECTIVE_START_ENGINE = 1000
    const val DIRECTIVE_STOP_ENGINE = 1001
    const val DIRECTIVE_SYNC_STOP_ENGINE = 2001
    const val MESSAGE_ENGINE_START = 1001
    const val MESSAGE_ENGINE_STOP = 1002
    const val MESSAGE_PARTIAL_RESULT = 1201
    const val ERR_NOT_INIT = -1
    const val ERR_INIT_PARAMS = -2
    const val ERR_NOT_STARTED = -3
    const val ERR_REC_PERMISSION = -700
  }
}
