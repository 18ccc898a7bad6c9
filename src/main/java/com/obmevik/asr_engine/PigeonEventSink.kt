/*
 * Typed wrapper that forwards each event to the raw EventChannel sink.
 */
package com.obmevik.asr_engine

import io.flutter.plugin.common.EventChannel

class PigeonEventSink<T>(private val sink: EventChannel.EventSink) {
  fun success(value: T) {
    sink.success(value)
  }
}
