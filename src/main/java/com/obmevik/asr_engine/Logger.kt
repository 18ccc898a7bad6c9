/*
 * Writes Android log lines at five levels, each prefixed with the calling class, method and line
 * found by walking the current thread's stack. Each public method checks its level against the
 * shared currentLogLevel before walking the stack. The tagless forms derive the tag from the
 * caller's class, while the tag forms keep only the location prefix. Since currentLogLevel starts
 * at NONE, nothing is written until it is lowered.
 */
package com.obmevik.asr_engine

import android.util.Log

/**
 * 日誌工具類
 *
 * 只輸出優先等級不低於 currentLogLevel 的日誌（預設為 NONE，即不輸出）。
 *
 * 使用方式：
 * ```
 * Logger.d("This is a debug message")
 * Logger.i("This is an info message")
 * Logger.w("This is a warning message")
 * Logger.e("This is an error message")
 * ```
 */
object Logger {

    // 日誌等級
    enum class LogLevel(val priority: Int) {
        /**
         * Priorities 2 to 6 match the android.util.Log constants for these levels; shouldLog
         * relies only on their relative order.
         */
        VERBOSE(2),
        DEBUG(3),
        INFO(4),
        WARN(5),
        ERROR(6),
        /**
         * Int.MAX_VALUE puts NONE above every real level, so setting it as currentLogLevel
         * silences all output.
         */
        NONE(Int.MAX_VALUE)
    }

    // 當前日誌等級
    var currentLogLevel: LogLevel = LogLevel.NONE

    /**
     * 資料類別：存放日誌的資訊字串 (包含類別名 + 行號)
     */
    private data class LogInfo(
        val tagName: String,
        val locationInfo: String,
        val lineNumber: Int
    )

    /**
     * 取得呼叫者的位置資訊
     */
    private fun getCallerInfo(): LogInfo {
        /**
         * Frames from the stack-capture machinery and from Logger itself come before the caller,
         * so the caller's index is found by scanning rather than being fixed.
         */
        val stackTrace = Thread.currentThread().stackTrace
        // 找不到呼叫者時使用第一個元素
        var callerIndex = 0

        // 動態調整 stackTrace 索引
        for (i in stackTrace.indices) {
            val className = stackTrace[i].className
            if (className != Logger::class.java.name) {
                // 忽略 stackTrace 開頭慣用類別
                if (!className.startsWith("java.lang.") && !className.startsWith("dalvik.system.")) {
                    callerIndex = i
                    break
                }
            }
        }
        val stackTraceElement = stackTrace[callerIndex]

        val lineNumber = stackTraceElement.lineNumber
        val fullClassName = stackTraceElement.className
        // 取套件名稱最後一段作為類別名
        val tagName = fullClassName.substringAfterLast(".").substringBefore("$")
        val locationInfo = "(" + fullClassName.substringAfterLast(".") + ":" +
                stackTraceElement.methodName + ":" +
                lineNumber + ")"

        return LogInfo(tagName, locationInfo, lineNumber)
    }

    /**
     * 檢查是否應該輸出日誌
     */
    private fun shouldLog(level: LogLevel): Boolean {
        // Example: with currentLogLevel at INFO (4), DEBUG (3) is dropped and WARN (5) passes.
        return level.priority >= currentLogLevel.priority
    }

    /**
     * VERBOSE 等級
     */
    fun v(message: String) {
        // The stack walk happens only after the level check, so a filtered call costs just one
        // comparison.
        if (shouldLog(LogLevel.VERBOSE)) {
            val callerInfo = getCallerInfo()
            Log.v(callerInfo.tagName, "${callerInfo.locationInfo} $message")
        }
    }

    /**
     * 自定義 tag 字串的 VERBOSE 等級
     */
    fun v(tag: String, message: String) {
        if (shouldLog(LogLevel.VERBOSE)) {
            val callerInfo = getCallerInfo()
            Log.v(tag, "${callerInfo.locationInfo} $message")
        }
    }

    /**
     * DEBUG 等級
     */
    fun d(message: String) {
        if (shouldLog(LogLevel.DEBUG)) {
            val callerInfo = getCallerInfo()
            Log.d(callerInfo.tagName, "${callerInfo.locationInfo} $message")
        }
    }

    /**
     * 自定義 tag 字串的 DEBUG 等級
     */
    fun d(tag: String, message: String) {
        if (shouldLog(LogLevel.DEBUG)) {
            val callerInfo = getCallerInfo()
            Log.d(tag, "${callerInfo.locationInfo} $message")
        }
    }

    /**
     * INFO 等級
     */
    fun i(message: String) {
        if (shouldLog(LogLevel.INFO)) {
            val callerInfo = getCallerInfo()
            Log.i(callerInfo.tagName, "${callerInfo.locationInfo} $message")
        }
    }

    /**
     * 自定義 tag 字串的 INFO 等級
     */
    fun i(tag: String, message: String) {
        if (shouldLog(LogLevel.INFO)) {
            val callerInfo = getCallerInfo()
            Log.i(tag, "${callerInfo.locationInfo} $message")
        }
    }

    /**
     * WARN 等級
     */
    fun w(message: String) {
        if (shouldLog(LogLevel.WARN)) {
            val callerInfo = getCallerInfo()
            Log.w(callerInfo.tagName, "${callerInfo.locationInfo} $message")
        }
    }

    /**
     * 自定義 tag 字串的 WARN 等級
     */
    fun w(tag: String, message: String) {
        if (shouldLog(LogLevel.WARN)) {
            val callerInfo = getCallerInfo()
            Log.w(tag, "${callerInfo.locationInfo} $message")
        }
    }

    /**
     * ERROR 等級
     */
    fun e(message: String) {
        if (shouldLog(LogLevel.ERROR)) {
            val callerInfo = getCallerInfo()
            Log.e(callerInfo.tagName, "${callerInfo.locationInfo} $message")
        }
    }

    /**
     * 自定義 tag 字串的 ERROR 等級
     */
    fun e(tag: String, message: String) {
        if (shouldLog(LogLevel.ERROR)) {
            val callerInfo = getCallerInfo()
            Log.e(tag, "${callerInfo.locationInfo} $message")
        }
    }

    /**
     * ERROR 等級（含例外）
     */
    fun e(message: String, throwable: Throwable) {
        if (shouldLog(LogLevel.ERROR)) {
            val callerInfo = getCallerInfo()
            // The throwable is passed to Log.e, which appends its stack trace after the prefixed
            // message.
            Log.e(callerInfo.tagName, "${callerInfo.locationInfo} $message", throwable)
        }
    }

    /**
     * 自定義 tag 字串的 ERROR 等級（含例外）
     */
    fun e(tag: String, message: String, throwable: Throwable) {
        if (shouldLog(LogLevel.ERROR)) {
            val callerInfo = getCallerInfo()
            Log.e(tag, "${callerInfo.locationInfo} $message", throwable)
        }
    }
}
