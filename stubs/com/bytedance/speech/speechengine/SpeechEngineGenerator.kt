// Stand-in for the speech engine SDK's generator: no registry serves the SDK (see SpeechEngine.kt).
package com.bytedance.speech.speechengine

import android.app.Application
import android.content.Context

object SpeechEngineGenerator {
  /** The engine handed out last: the example and the tests play the recognition server through it. */
  var lastInstance: SpeechEngine? = null
    private set

  @JvmStatic
  fun PrepareEnvironment(context: Context, application: Application): Boolean = true

  @JvmStatic
  fun getInstance(): SpeechEngine = SpeechEngine().also { lastInstance = it }
}
