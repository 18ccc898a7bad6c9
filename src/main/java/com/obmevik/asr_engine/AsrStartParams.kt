/*
 * Holds the per-session recognition options and converts them to and from a twelve-element
 * positional list. fromList casts each field from a fixed index, and toList writes the fields back
 * in that same order. equals and hashCode are computed from that list, so reordering fields in one
 * place means reordering them everywhere.
 */
package com.obmevik.asr_engine

data class AsrStartParams (
  val enableDdc: Boolean,
  val enableITN: Boolean,
  val enablePunc: Boolean,
  val language: String? = null,
  val autoStop: Boolean,
  val disableEndPunc: Boolean,
  val resultType: String,
  val vadStartSlienceTime: Int,
  val vadEndSlienceTime: Int,
  val vadMode: String? = null,
  val maxSpeechDuration: Int,
  val correctWords: String
)
{
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): AsrStartParams  {
      val enableDdc = pigeonVar_list[0] as Boolean
      val enableITN = pigeonVar_list[1] as Boolean
      val enablePunc = pigeonVar_list[2] as Boolean
      // language and vadMode at index 9 are the only fields that may be null; a null at any other
      // index fails its non-null cast.
      val language = pigeonVar_list[3] as String?
      val autoStop = pigeonVar_list[4] as Boolean
      val disableEndPunc = pigeonVar_list[5] as Boolean
      val resultType = pigeonVar_list[6] as String
      // The two silence times and maxSpeechDuration arrive as Long and are cut to Int, so a value
      // above Int.MAX_VALUE wraps instead of raising an error.
      val vadStartSlienceTime = (pigeonVar_list[7] as Long).toInt()
      val vadEndSlienceTime = (pigeonVar_list[8] as Long).toInt()
      val vadMode = pigeonVar_list[9] as String?
      val maxSpeechDuration = (pigeonVar_list[10] as Long).toInt()
      val correctWords = pigeonVar_list[11] as String
      return AsrStartParams(enableDdc, enableITN, enablePunc, language, autoStop, disableEndPunc, resultType, vadStartSlienceTime, vadEndSlienceTime, vadMode, maxSpeechDuration, correctWords)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      enableDdc,
      enableITN,
      enablePunc,
      language,
      autoStop,
      disableEndPunc,
      resultType,
      vadStartSlienceTime,
      vadEndSlienceTime,
      vadMode,
      maxSpeechDuration,
      correctWords,
    )
  }
  /**
   * Checks the type before identity, then passes both field lists to
   * AsrEnginePigeonUtils.deepEquals.
   */
  override fun equals(other: Any?): Boolean {
    if (other !is AsrStartParams) {
      return false
    }
    if (this === other) {
      return true
    }
    return AsrEnginePigeonUtils.deepEquals(toList(), other.toList())  }

  override fun hashCode(): Int = toList().hashCode()
}
