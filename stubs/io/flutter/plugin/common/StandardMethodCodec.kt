// Stand-in for the Flutter engine's method codec: no registry serves the Flutter embedding.
package io.flutter.plugin.common

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

class MethodCall(val method: String, val arguments: Any?)

/** Method calls and reply envelopes (0 then the result, or 1 then code, message and details) in [messageCodec]'s values. */
class StandardMethodCodec(private val messageCodec: StandardMessageCodec) {
  fun encodeMethodCall(call: MethodCall): ByteBuffer = encode(call.method, call.arguments)

  fun decodeMethodCall(message: ByteBuffer): MethodCall =
    MethodCall(messageCodec.readValue(message) as String, messageCodec.readValue(message))

  fun encodeSuccessEnvelope(result: Any?): ByteBuffer = encode(SUCCESS, result)

  fun encodeErrorEnvelope(code: String, message: String?, details: Any?): ByteBuffer = encode(ERROR, code, message, details)

  /** The result of a success envelope; an error envelope throws with its code and message. */
  fun decodeEnvelope(envelope: ByteBuffer): Any? {
    val status = messageCodec.readValue(envelope)
    val first = messageCodec.readValue(envelope)
    if (status == SUCCESS) return first
    throw IllegalStateException("$first: ${messageCodec.readValue(envelope)}")
  }

  private fun encode(vararg values: Any?): ByteBuffer {
    val stream = ByteArrayOutputStream()
    values.forEach { messageCodec.writeValue(stream, it) }
    return ByteBuffer.wrap(stream.toByteArray())
  }

  private companion object {
    const val SUCCESS = 0L
    const val ERROR = 1L
  }
}
