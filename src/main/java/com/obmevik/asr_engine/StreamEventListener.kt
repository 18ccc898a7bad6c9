/*
 * Callback receiving a text string and a flag marking it final.
 */
package com.obmevik.asr_engine

// 語音辨識事件的回呼函數
interface StreamEventListener {
  fun onMessage(data: String, isFinal: Boolean)
}
