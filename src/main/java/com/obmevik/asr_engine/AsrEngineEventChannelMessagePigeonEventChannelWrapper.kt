/*
 * Listen and cancel hooks for a typed event stream; both do nothing by default.
 */
package com.obmevik.asr_engine

interface AsrEngineEventChannelMessagePigeonEventChannelWrapper<T> {
  fun onListen(p0: Any?, sink: PigeonEventSink<T>) {}

  fun onCancel(p0: Any?) {}
}
