/*
 * Encodes SpeechEvent values for the event channel. A SpeechEvent is written as tag 129 followed
 * by its toList() form, and tag 129 is read back through SpeechEvent.fromList. Every other value
 * goes to StandardMessageCodec, and the method codec below wraps it for envelopes.
 */
package com.obmevik.asr_engine

import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.common.StandardMethodCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

private open class AsrEngineEventChannelMessagePigeonCodec : StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      129.toByte() -> {
        // A payload that is not a list decodes to null rather than throwing.
        return (readValue(buffer) as? List<Any?>)?.let {
          SpeechEvent.fromList(it)
        }
      }
      else -> super.readValueOfType(type, buffer)
    }
  }
  override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    when (value) {
      is SpeechEvent -> {
        stream.write(129)
        writeValue(stream, value.toList())
      }
      else -> super.writeValue(stream, value)
    }
  }
}

val AsrEngineEventChannelMessagePigeonMethodCodec = StandardMethodCodec(AsrEngineEventChannelMessagePigeonCodec())
