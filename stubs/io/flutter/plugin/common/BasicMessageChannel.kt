// Stand-in for the Flutter engine's message channel: no registry serves the Flutter embedding.
package io.flutter.plugin.common

/** Messages of one named channel, encoded with [codec]. */
class BasicMessageChannel<T>(
  private val messenger: BinaryMessenger,
  private val name: String,
  private val codec: MessageCodec<T>
) {
  fun interface MessageHandler<T> {
    fun onMessage(message: T, reply: Reply<T>)
  }

  fun interface Reply<T> {
    fun reply(reply: T)
  }

  fun send(message: T, callback: Reply<T>) {
    messenger.send(name, codec.encodeMessage(message)) { callback.reply(codec.decodeMessage(it)) }
  }

  fun setMessageHandler(handler: MessageHandler<T>?) {
    messenger.setMessageHandler(name, handler?.let {
      BinaryMessenger.BinaryMessageHandler { message, reply ->
        it.onMessage(codec.decodeMessage(message), Reply { answer -> reply.reply(codec.encodeMessage(answer)) })
      }
    })
  }
}
