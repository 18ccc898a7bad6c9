/*
 * Holds the connection, credential and audio settings for the speech engine and converts them to
 * and from a fourteen-element positional list. fromList reads each field by fixed index and casts
 * it, while toList writes the fields back in that same order. equals and hashCode are both
 * computed from toList, so that index order is the one contract every member depends on.
 */
package com.obmevik.asr_engine

data class AsrInitParams (
  val host: String,
  val uri: String,
  val uid: String,
  val appId: String,
  val token: String,
  val cluster: String,
  val asrRecSave: Boolean,
  val recordType: String,
  val sampleRate: Int,
  val channel: Int,
  val upChannel: Int,
  val connTimeout: Int,
  val recvTimeout: Int,
  val maxRetryTimes: Int
)
{
  companion object {
    /**
     * Each index must match the order in toList; a list shorter than fourteen throws
     * IndexOutOfBoundsException, and a value of the wrong type throws ClassCastException.
     */
    fun fromList(pigeonVar_list: List<Any?>): AsrInitParams  {
      val host = pigeonVar_list[0] as String
      val uri = pigeonVar_list[1] as String
      val uid = pigeonVar_list[2] as String
      val appId = pigeonVar_list[3] as String
      val token = pigeonVar_list[4] as String
      val cluster = pigeonVar_list[5] as String
      val asrRecSave = pigeonVar_list[6] as Boolean
      val recordType = pigeonVar_list[7] as String
      // Whole numbers arrive as Long and are narrowed with toInt, which keeps only the low 32
      // bits, so 4294967297 would become 1 rather than failing.
      val sampleRate = (pigeonVar_list[8] as Long).toInt()
      val channel = (pigeonVar_list[9] as Long).toInt()
      val upChannel = (pigeonVar_list[10] as Long).toInt()
      val connTimeout = (pigeonVar_list[11] as Long).toInt()
      val recvTimeout = (pigeonVar_list[12] as Long).toInt()
      val maxRetryTimes = (pigeonVar_list[13] as Long).toInt()
      return AsrInitParams(host, uri, uid, appId, token, cluster, asrRecSave, recordType, sampleRate, channel, upChannel, connTimeout, recvTimeout, maxRetryTimes)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      host,
      uri,
      uid,
      appId,
      token,
      cluster,
      asrRecSave,
      recordType,
      sampleRate,
      channel,
      upChannel,
      connTimeout,
      recvTimeout,
      maxRetryTimes,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is AsrInitParams) {
      return false
    }
    if (this === other) {
      return true
    }
    return AsrEnginePigeonUtils.deepEquals(toList(), other.toList())  }

  /**
   * Hashing the same ordered list that equals compares keeps the two consistent.
   */
  override fun hashCode(): Int = toList().hashCode()
}
