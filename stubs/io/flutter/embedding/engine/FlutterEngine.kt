// Stand-in for the Flutter engine host: no registry serves the Flutter embedding, and no Dart VM runs here.
package io.flutter.embedding.engine

import android.app.Activity
import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import java.nio.ByteBuffer

/**
 * Two joined in-process messengers: [platformMessenger], which plugins get, and [dartMessenger],
 * which plays the Dart side. A message sent on one reaches the handler for its channel on the
 * other, and the reply comes back; with no handler the reply is null.
 */
class FlutterEngine(context: Context) {
  private class Messenger : BinaryMessenger {
    lateinit var peer: Messenger
    val handlers = HashMap<String, BinaryMessenger.BinaryMessageHandler>()

    override fun send(channel: String, message: ByteBuffer?, callback: BinaryMessenger.BinaryReply?) {
      val handler = peer.handlers[channel]
      if (handler == null) callback?.reply(null) else handler.onMessage(message) { callback?.reply(it) }
    }

    override fun setMessageHandler(channel: String, handler: BinaryMessenger.BinaryMessageHandler?) {
      if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }
  }

  private val platform = Messenger()
  private val dart = Messenger()
  val platformMessenger: BinaryMessenger = platform
  val dartMessenger: BinaryMessenger = dart
  val plugins = PluginRegistry(FlutterPlugin.FlutterPluginBinding(context.applicationContext, platformMessenger))

  init {
    platform.peer = dart
    dart.peer = platform
  }

  class PluginRegistry(private val binding: FlutterPlugin.FlutterPluginBinding) {
    private val added = mutableListOf<FlutterPlugin>()

    fun add(plugin: FlutterPlugin) {
      added += plugin
      plugin.onAttachedToEngine(binding)
    }

    fun attachToActivity(activity: Activity) {
      val activityBinding = ActivityPluginBinding(activity)
      added.filterIsInstance<ActivityAware>().forEach { it.onAttachedToActivity(activityBinding) }
    }

    fun detachFromActivity() = added.filterIsInstance<ActivityAware>().forEach { it.onDetachedFromActivity() }

    fun removeAll() {
      added.forEach { it.onDetachedFromEngine(binding) }
      added.clear()
    }
  }
}
