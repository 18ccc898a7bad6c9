/*
 * Carries one event across a Pigeon message channel as a six-element list in field order. fromList
 * expects the integer fields as Long and narrows them with toInt, so a value outside Int range
 * wraps. Equality and hashing both compare the list form.
 */
package com.obmevik.asr_engine

data class SpeechEvent (
  val code: Int,
  val message: String,
  val duration: Int,
  val text: String,
  val sequence: Int,
  val isFinal: Boolean
) {
  companion object {
    @Suppress("LocalVariableName", "FunctionName")
    fun fromList(pigeonVar_list: List<Any?>): SpeechEvent {
      // The element order here must match toList; a short list or a wrong element type throws.
      val code = (pigeonVar_list[0] as Long).toInt()
      val message = pigeonVar_list[1] as String
      val duration = (pigeonVar_list[2] as Long).toInt()
      val text = pigeonVar_list[3] as String
      val sequence = (pigeonVar_list[4] as Long).toInt()
      val isFinal = pigeonVar_list[5] as Boolean
      return SpeechEvent(code, message, duration, text, sequence, isFinal)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      code,
      message,
      duration,
      text,
      sequence,
      isFinal,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is SpeechEvent) {
      return false
    }
    if (this === other) {
      return true
    }
    return AsrEngineEventChannelMessagePigeonUtils.deepEquals(toList(), other.toList())  }

  override fun hashCode(): Int = toList().hashCode()

}
