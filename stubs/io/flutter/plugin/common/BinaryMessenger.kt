// Stand-in for the Flutter engine's messenger: no registry serves the Flutter embedding.
package io.flutter.plugin.common

import java.nio.ByteBuffer

/** Sends binary messages on named channels to the other side and takes the handlers for this side. */
interface BinaryMessenger {
  fun send(channel: String, message: ByteBuffer?, callback: BinaryReply? = null)

  fun setMessageHandler(channel: String, handler: BinaryMessageHandler?)

  fun interface BinaryMessageHandler {
    fun onMessage(message: ByteBuffer?, reply: BinaryReply)
  }

  fun interface BinaryReply {
    fun reply(reply: ByteBuffer?)
  }
}
