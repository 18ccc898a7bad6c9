/*
 * Binds a SpeechStreamEventStreamHandler to a Flutter EventChannel carrying SpeechEvent values by
 * wrapping it in the Pigeon stream handler and codec.
 */
package com.obmevik.asr_engine

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel

abstract class SpeechStreamEventStreamHandler : AsrEngineEventChannelMessagePigeonEventChannelWrapper<SpeechEvent> {
  companion object {
    fun register(messenger: BinaryMessenger, streamHandler: SpeechStreamEventStreamHandler, instanceName: String = "") {
      var channelName: String = "dev.flutter.pigeon.cute.AsrEngineEventChannelApi.speechStreamEvent"
      // A non-empty instanceName is appended after a dot, giving each instance its own channel.
      if (instanceName.isNotEmpty()) {
        channelName += ".$instanceName"
      }
      val internalStreamHandler = AsrEngineEventChannelMessagePigeonStreamHandler<SpeechEvent>(streamHandler)
      EventChannel(messenger, channelName, AsrEngineEventChannelMessagePigeonMethodCodec).setStreamHandler(internalStreamHandler)
    }
  }
}
