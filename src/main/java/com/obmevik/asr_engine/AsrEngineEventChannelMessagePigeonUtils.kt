/*
 * Equality for event-channel values, delegating to AsrEnginePigeonUtils.deepEquals, which compares
 * lists element by element.
 */
package com.obmevik.asr_engine

object AsrEngineEventChannelMessagePigeonUtils {

  fun deepEquals(a: Any?, b: Any?): Boolean = AsrEnginePigeonUtils.deepEquals(a, b)
}
