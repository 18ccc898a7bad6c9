/*
 * Adapts a typed wrapper to EventChannel.StreamHandler, forwarding listen and cancel and wrapping
 * the raw sink in a PigeonEventSink.
 */
package com.obmevik.asr_engine

import io.flutter.plugin.common.EventChannel

class AsrEngineEventChannelMessagePigeonStreamHandler<T>(
  val wrapper: AsrEngineEventChannelMessagePigeonEventChannelWrapper<T>
) : EventChannel.StreamHandler {
  override fun onListen(p0: Any?, sink: EventChannel.EventSink) {
    wrapper.onListen(p0, PigeonEventSink<T>(sink))
  }

  override fun onCancel(p0: Any?) {
    wrapper.onCancel(p0)
  }
}
