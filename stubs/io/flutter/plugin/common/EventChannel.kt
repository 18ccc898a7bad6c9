// Stand-in for the Flutter engine's event channel: no registry serves the Flutter embedding.
package io.flutter.plugin.common

/**
 * Answers the Dart side's "listen" and "cancel" calls through the [StreamHandler], and sends each
 * event to the Dart side as a success envelope on the same channel.
 */
class EventChannel(
  private val messenger: BinaryMessenger,
  private val name: String,
  private val codec: StandardMethodCodec
) {
  interface StreamHandler {
    fun onListen(arguments: Any?, events: EventSink)

    fun onCancel(arguments: Any?)
  }

  interface EventSink {
    fun success(event: Any?)
  }

  fun setStreamHandler(handler: StreamHandler?) {
    messenger.setMessageHandler(name, handler?.let {
      BinaryMessenger.BinaryMessageHandler { message, reply ->
        val call = codec.decodeMethodCall(message!!)
        try {
          when (call.method) {
            "listen" -> it.onListen(call.arguments, object : EventSink {
              override fun success(event: Any?) = messenger.send(name, codec.encodeSuccessEnvelope(event))
            })
            "cancel" -> it.onCancel(call.arguments)
            else -> return@BinaryMessageHandler reply.reply(null)
          }
          reply.reply(codec.encodeSuccessEnvelope(null))
        } catch (e: RuntimeException) {
          reply.reply(codec.encodeErrorEnvelope("error", e.message, null))
        }
      }
    })
  }
}
