/*
 * Receives five engine calls from Dart, each on its own message channel, and passes the decoded
 * arguments to an AsrEngineHostApi implementation. The private codec adds tags 129 and 130 for
 * AsrInitParams and AsrStartParams. setUp installs one handler per method, and each handler
 * answers through a callback, so an implementation may reply later. A reply is a one-element
 * result list or a three-element error list built by AsrEnginePigeonUtils.
 */
package com.obmevik.asr_engine

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

private open class AsrEnginePigeonCodec : StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      129.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          AsrInitParams.fromList(it)
        }
      }
      130.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          AsrStartParams.fromList(it)
        }
      }
      else -> super.readValueOfType(type, buffer)
    }
  }
  override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    // The tag bytes must match readValueOfType: 129 for init params and 130 for start params, each
    // followed by its field list.
    when (value) {
      is AsrInitParams -> {
        stream.write(129)
        writeValue(stream, value.toList())
      }
      is AsrStartParams -> {
        stream.write(130)
        writeValue(stream, value.toList())
      }
      else -> super.writeValue(stream, value)
    }
  }
}

/** Generated interface from Pigeon that represents a handler of messages from Flutter. */
interface AsrEngineHostApi {
  fun initAsrEngine(params: AsrInitParams, callback: (Result<Boolean>) -> Unit)
  fun startAsrEngine(params: AsrStartParams, callback: (Result<Boolean>) -> Unit)
  fun feedAudio(bytes: ByteArray, callback: (Result<Int>) -> Unit)
  fun stopAsrEngine(callback: (Result<Boolean>) -> Unit)
  fun releaseEngine(callback: (Result<Boolean>) -> Unit)

  companion object {
    /** The codec used by AsrEngineHostApi. */
    val codec: MessageCodec<Any?> by lazy {
      AsrEnginePigeonCodec()
    }
    /** Sets up an instance of `AsrEngineHostApi` to handle messages through the `binaryMessenger`; a null `api` clears the handlers. */
    fun setUp(binaryMessenger: BinaryMessenger, api: AsrEngineHostApi?) {
      // Binds one method to a channel named after it. The block runs with api as its receiver and
      // gets the decoded argument list plus the reply callback.
      fun <T> handle(method: String, call: AsrEngineHostApi.(args: List<Any?>, callback: (Result<T>) -> Unit) -> Unit) {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.cute.AsrEngineHostApi.$method", codec)
        if (api == null) {
          channel.setMessageHandler(null)
          return
        }
        channel.setMessageHandler { message, reply ->
          val answer = { result: Result<T> ->
            val error = result.exceptionOrNull()
            reply.reply(if (error != null) AsrEnginePigeonUtils.wrapError(error) else AsrEnginePigeonUtils.wrapResult(result.getOrNull()))
          }
          try {
            // A null message, as sent for stopAsrEngine and releaseEngine, becomes an empty list.
            // The casts in the blocks below throw if an argument is missing or has the wrong type.
            api.call(message as List<Any?>? ?: emptyList(), answer)
          } catch (exception: Throwable) {
            // Only exceptions thrown before the method returns land here; failures reported later
            // must come through the callback.
            answer(Result.failure(exception))
          }
        }
      }
      handle<Boolean>("initAsrEngine") { args, callback -> initAsrEngine(args[0] as AsrInitParams, callback) }
      handle<Boolean>("startAsrEngine") { args, callback -> startAsrEngine(args[0] as AsrStartParams, callback) }
      handle<Int>("feedAudio") { args, callback -> feedAudio(args[0] as ByteArray, callback) }
      handle<Boolean>("stopAsrEngine") { _, callback -> stopAsrEngine(callback) }
      handle<Boolean>("releaseEngine") { _, callback -> releaseEngine(callback) }
    }
  }
}
