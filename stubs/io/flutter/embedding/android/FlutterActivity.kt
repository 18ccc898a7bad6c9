// Stand-in for the Flutter engine's activity: no registry serves the Flutter embedding, and it draws no Flutter UI.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import io.flutter.embedding.engine.FlutterEngine

/**
 * Makes a [FlutterEngine] on create, has the app's GeneratedPluginRegistrant (found by name, as
 * Flutter does) add its plugins and gives them the activity; on destroy it takes the activity back
 * and detaches the plugins from the engine.
 */
open class FlutterActivity : Activity(), LifecycleOwner {
  private val registry = LifecycleRegistry(this)
  override val lifecycle: Lifecycle get() = registry

  var flutterEngine: FlutterEngine? = null
    private set

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    val engine = FlutterEngine(this)
    flutterEngine = engine
    Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
      .getMethod("registerWith", FlutterEngine::class.java)
      .invoke(null, engine)
    engine.plugins.attachToActivity(this)
  }

  override fun onStart() {
    super.onStart()
    registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
  }

  override fun onResume() {
    super.onResume()
    registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
  }

  override fun onPause() {
    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    super.onPause()
  }

  override fun onStop() {
    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    super.onStop()
  }

  override fun onDestroy() {
    flutterEngine?.plugins?.run {
      detachFromActivity()
      removeAll()
    }
    registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    super.onDestroy()
  }
}
