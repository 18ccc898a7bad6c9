// Stand-in for the Flutter engine's message codec interface: no registry serves the Flutter embedding.
package io.flutter.plugin.common

import java.nio.ByteBuffer

interface MessageCodec<T> {
  fun encodeMessage(message: T): ByteBuffer?

  fun decodeMessage(message: ByteBuffer?): T
}
