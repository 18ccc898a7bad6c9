// Stand-in for the Flutter engine's standard codec: no registry serves the Flutter embedding.
package io.flutter.plugin.common

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * Writes each value as a type byte and its payload. Whole numbers travel as 64 bits and come back
 * as Long; sizes are 4-byte counts. Subclasses add their own types from 128 up.
 */
open class StandardMessageCodec : MessageCodec<Any?> {
  override fun encodeMessage(message: Any?): ByteBuffer? {
    if (message == null) return null
    val stream = ByteArrayOutputStream()
    writeValue(stream, message)
    return ByteBuffer.wrap(stream.toByteArray())
  }

  override fun decodeMessage(message: ByteBuffer?): Any? = message?.let { readValue(it) }

  open fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    // Unlike Flutter, which sends Byte, Short and Int as a 4-byte INT, this stub sends every whole
    // number as a 64-bit LONG. IntArray, LongArray and DoubleArray throw here, though Flutter
    // encodes them.
    when (value) {
      null -> stream.write(NULL)
      true -> stream.write(TRUE)
      false -> stream.write(FALSE)
      is Byte, is Short, is Int, is Long -> writeBytes(stream, LONG, ByteBuffer.allocate(8).putLong((value as Number).toLong()).array())
      is Float, is Double -> writeBytes(stream, DOUBLE, ByteBuffer.allocate(8).putDouble((value as Number).toDouble()).array())
      is String -> writeSized(stream, STRING, value.toByteArray(Charsets.UTF_8))
      is ByteArray -> writeSized(stream, BYTES, value)
      is List<*> -> {
        writeSize(stream, LIST, value.size)
        value.forEach { writeValue(stream, it) }
      }
      is Map<*, *> -> {
        writeSize(stream, MAP, value.size)
        value.forEach { (key, item) -> writeValue(stream, key); writeValue(stream, item) }
      }
      else -> throw IllegalArgumentException("Unsupported value: '$value' of type '${value.javaClass}'")
    }
  }

  fun readValue(buffer: ByteBuffer): Any? = readValueOfType(buffer.get(), buffer)

  open fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? = when (type.toInt()) {
    NULL -> null
    TRUE -> true
    FALSE -> false
    LONG -> buffer.long
    DOUBLE -> buffer.double
    STRING -> String(readBytes(buffer), Charsets.UTF_8)
    BYTES -> readBytes(buffer)
    LIST -> List(buffer.int) { readValue(buffer) }
    MAP -> LinkedHashMap<Any?, Any?>().apply { repeat(buffer.int) { put(readValue(buffer), readValue(buffer)) } }
    else -> throw IllegalArgumentException("Message corrupted: unknown type $type")
  }

  private fun writeBytes(stream: ByteArrayOutputStream, type: Int, bytes: ByteArray) {
    stream.write(type)
    stream.write(bytes)
  }

  /**
   * Always 4 bytes here, unlike Flutter, which uses one byte for sizes below 254.
   */
  private fun writeSize(stream: ByteArrayOutputStream, type: Int, size: Int) =
    writeBytes(stream, type, ByteBuffer.allocate(4).putInt(size).array())

  private fun writeSized(stream: ByteArrayOutputStream, type: Int, bytes: ByteArray) {
    writeSize(stream, type, bytes.size)
    stream.write(bytes)
  }

  private fun readBytes(buffer: ByteBuffer): ByteArray = ByteArray(buffer.int).also { buffer.get(it) }

  private companion object {
    const val NULL = 0
    const val TRUE = 1
    const val FALSE = 2
    const val LONG = 4
    const val DOUBLE = 6
    const val STRING = 7
    const val BYTES = 8
    const val LIST = 12
    const val MAP = 13
  }
}
