/*
 * Bridges a native streaming speech-recognition SDK to Flutter. Dart calls come in through the
 * generated host API to configure, start, feed, stop and release the engine, and recognition
 * results go back to Dart as SpeechEvent items on an event stream. Engine callbacks land in
 * onSpeechMessage, which filters partial results and hands them to the stream handler's onMessage.
 * That handler parses the JSON again on the UI thread and pushes events to the sink. Both inner
 * classes share the plugin's weak activity reference for the context, storage path, UI thread and
 * coroutine scope, and calls are expected in the order init, start, feed or stop, then release.
 */
package com.obmevik.asr_engine

import android.app.Activity
import android.app.Application
import android.os.Environment
import android.util.Log

import androidx.lifecycle.lifecycleScope

import com.bytedance.speech.speechengine.SpeechEngine
import com.bytedance.speech.speechengine.SpeechEngineGenerator

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

import java.lang.ref.WeakReference

import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

class AsrEnginePlugin : FlutterPlugin, ActivityAware {

    /**
     * Weak so the plugin never keeps a destroyed activity alive; it holds null between detach and
     * reattach, and each use either tolerates null or skips its work.
     */
    private var activityRef: WeakReference<Activity?> = WeakReference(null)

    private var hostApi: AsrEngineHostApiImpl? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // Must run before any engine is created; the application context is cast to Application,
        // so the binding is expected to supply one.
        SpeechEngineGenerator.PrepareEnvironment(flutterPluginBinding.applicationContext, flutterPluginBinding.applicationContext as Application)
        // The same handler instance is registered as the event stream and passed to the host API
        // as its listener, which is how engine results reach the Dart sink.
        val speechResultHandlerImpl = SpeechStreamEventStreamHandlerImpl()
        SpeechStreamEventStreamHandler.register(flutterPluginBinding.binaryMessenger, speechResultHandlerImpl)
        hostApi = AsrEngineHostApiImpl(speechResultHandlerImpl)
        AsrEngineHostApi.setUp(flutterPluginBinding.binaryMessenger, hostApi)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Passing null unregisters the host API handlers on this messenger before the engine is
        // destroyed.
        AsrEngineHostApi.setUp(binding.binaryMessenger, null)
        hostApi?.releaseEngine { }
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activityRef = WeakReference(binding.activity)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activityRef = WeakReference(null)
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activityRef = WeakReference(binding.activity)
    }

    override fun onDetachedFromActivity() {
        activityRef = WeakReference(null)
    }

    private inner class SpeechStreamEventStreamHandlerImpl : SpeechStreamEventStreamHandler(), StreamEventListener {
        /**
         * Set only while Dart is listening; events produced while it is null are dropped by the
         * safe calls below.
         */
        private var eventSink: PigeonEventSink<SpeechEvent>? = null

        override fun onListen(p0: Any?, sink: PigeonEventSink<SpeechEvent>) {
            super.onListen(p0, sink)
            eventSink = sink
            Logger.i("Speechxxx", "$p0    ----------   $sink")
        }

        override fun onCancel(p0: Any?) {
            super.onCancel(p0)
            eventSink = null
            Logger.i("Speechxxx", "onCancel: $p0")
        }

        /**
         * Receives raw engine JSON plus a final flag and, on the UI thread, emits a SpeechEvent
         * carrying result.text and the flag, with fixed zero and empty values for the other
         * arguments. When no activity is attached, the message is dropped without parsing.
         * Malformed JSON, or a result without a text string, throws JSONException, which is
         * printed instead of sent. Example: {"result":{"text":""}} with isFinal false emits
         * nothing, while with isFinal true it emits an empty final.
         */
        override fun onMessage(data: String, isFinal: Boolean) {
            Logger.i("Speechxxx", "onMessage: $data")
            activityRef.get()?.runOnUiThread {
                try {
                    val jsonObject = JSONObject(data)
                    if (jsonObject.has("result")) {
                        val resultObject = jsonObject.getJSONObject("result")
                        val text = resultObject.getString("text")
                        // 空字符串且非最终结果的情况不触发消息回调
                        if (text.isNotEmpty() || isFinal) {
                            val speechPigeon = SpeechEvent(0, "", 0, text, 0, isFinal)
                            eventSink?.success(speechPigeon)
                        }
                    } else if (isFinal) {
                        // 没有识别结果时也要通知最终结果
                        val speechPigeon = SpeechEvent(0, "", 0, "", 0, true)
                        eventSink?.success(speechPigeon)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Implements the Dart-facing calls and the engine listener in one object, so engine callbacks
     * can restart the session using the parameters saved from the last init and start calls.
     */
    inner class AsrEngineHostApiImpl(val listener: StreamEventListener): AsrEngineHostApi, SpeechEngine.SpeechListener {

        /**
         * Kept so the error-1013 restart can rebuild the engine; the restart dereferences it with
         * !!, so it relies on initAsrEngine having run at least once.
         */
        var initParams: AsrInitParams? = null

        /**
         * Read by the partial-result filter for autoStop and vadEndSlienceTime, and by the restart
         * path; it is null before the first start, which makes autoStop default to false.
         */
        var startParams: AsrStartParams? = null

        /**
         * Last raw partial-result JSON of the current session, cleared on start; the restart path
         * replays it as a final result instead of starting a new session.
         */
        var lastStdData: String? = null

        /**
         * Assigned only in initAsrEngine. feedAudio, stopAsrEngine and releaseEngine check
         * isInitialized, but startAsrEngine and the option setters do not, so they need
         * initAsrEngine to have run first.
         */
        lateinit var mSpeechEngine: SpeechEngine

        private val TAG = "AsrEngineHostApiImpl"

        /**
         * Empty means not yet resolved; getDebugPath caches a non-empty result here, while a
         * failure leaves it empty so the next init tries again.
         */
        private var mDebugPath: String = ""

        /**
         * Together with lastPartialTime, holds the current partial text and the time it first
         * appeared, used to measure silence; both are zeroed when a final is emitted.
         */
        private var lastPartialText: String = ""
        private var lastPartialTime: Long = 0L
        /**
         * Set when the filter emits a final; together with the zeroed text and time, it blocks
         * later differing partials until start or release clears it.
         */
        private var isFinalResultSent: Boolean = false

        /**
         * The option setters in configInitParams need the engine to exist, and initEngine reads
         * those options, so they must come between the two. The listener is attached only after a
         * zero return, so a failed init reports its code as a FlutterError and delivers no
         * callbacks.
         */
        override fun initAsrEngine(params: AsrInitParams, callback: (Result<Boolean>) -> Unit) {
            initParams = params
            if (mDebugPath.isEmpty()) {
                mDebugPath = getDebugPath();
            }
            Log.i(TAG, "当前调试路径：$mDebugPath");
            Log.i(TAG, "创建引擎.");
            mSpeechEngine = SpeechEngineGenerator.getInstance()
            mSpeechEngine.createEngine()
            // Passes null when no activity is attached.
            mSpeechEngine.setContext(activityRef.get())
            Log.d(TAG, "SDK 版本号: ${mSpeechEngine.getVersion()}")
            Log.i(TAG, "配置初始化参数.");
            configInitParams(params);
            Log.i(TAG, "引擎初始化.");
            val ret: Int = mSpeechEngine.initEngine()
            if (ret != 0) {
                val err = "初始化失败，返回值: $ret"
                Log.e(TAG, err)
                callback(Result.failure(FlutterError(ret.toString(), err)))
                return
            }
            Log.i(TAG, "设置消息监听");
            mSpeechEngine.setListener(this);
            callback(Result.success(true))
        }

        /**
         * Writes the options from AsrInitParams that do not change per session; the recording save
         * path is set only when asrRecSave is true and points at the same debug directory.
         */
        private fun configInitParams(params: AsrInitParams) {
            Log.i(TAG, "配置初始化参数.");
            mSpeechEngine.setOptionString("engine_name", "asr");
            mSpeechEngine.setOptionString("debug_path", mDebugPath);
            mSpeechEngine.setOptionString("log_level", "ERROR");
            mSpeechEngine.setOptionString("uid", params.uid);
            mSpeechEngine.setOptionString("recorder_data_source_type", params.recordType)
            // 如果开启音频保存配置，需要打开engine内保存录音功能参数，保存位置在调试目录
            if (params.asrRecSave){
                mSpeechEngine.setOptionString("asr_rec_path", mDebugPath)
            }

            mSpeechEngine.setOptionInt("sample_rate", params.sampleRate);
            mSpeechEngine.setOptionInt("channel", params.channel);
            mSpeechEngine.setOptionInt("up_channel", params.upChannel);
            // 仅在 Stream 数据来源类型下启用重采样
            if (params.recordType == "Stream" && (params.sampleRate != 16000 || params.channel != 1)){
                mSpeechEngine.setOptionBoolean("enable_resampler", true); // 开启重采样
                mSpeechEngine.setOptionInt("custom_sample_rate", params.sampleRate);
                mSpeechEngine.setOptionInt("custom_channel", params.channel);
            }

            mSpeechEngine.setOptionString("asr_address", params.host);
            mSpeechEngine.setOptionString("asr_uri", params.uri);
            mSpeechEngine.setOptionString("appid", params.appId);
            mSpeechEngine.setOptionString("token", params.token);
            mSpeechEngine.setOptionString("resource_id", "volc.bigasr.sauc.duration");
            mSpeechEngine.setOptionInt("protocol_type", 1)
            mSpeechEngine.setOptionInt("asr_conn_timeout", params.connTimeout);
            mSpeechEngine.setOptionInt("asr_recv_timeout", params.recvTimeout);
            mSpeechEngine.setOptionInt("asr_max_retry_times", params.maxRetryTimes);
            mSpeechEngine.setOptionInt("recorder_preset", 4)

        }

        /**
         * Called by startAsrEngine before each session; language and vadMode are set only when
         * non-null and non-empty, while every other option, correctWords included, is written
         * unconditionally.
         */
        private fun configStartAsrParams(params: AsrStartParams) {
            Logger.i(TAG, "配置启动识别参数. $params");
            mSpeechEngine.setOptionInt(
                "recorder_preset",
                4
            )
            mSpeechEngine.setOptionBoolean(
                "asr_enable_ddc",
                params.enableDdc
            )
            mSpeechEngine.setOptionBoolean(
                "asr_enable_itn",
                params.enableITN
            )
            mSpeechEngine.setOptionBoolean(
                "asr_show_nlu_punctuation",
                params.enablePunc
            )
            if (params.language != null && params.language?.isNotEmpty() == true) {
                mSpeechEngine.setOptionString(
                    "asr_language",
                    params.language
                )
            }
            mSpeechEngine.setOptionBoolean(
                "asr_disable_end_punc",
                params.disableEndPunc
            )
            mSpeechEngine.setOptionString(
                "asr_result_type",
                params.resultType
            )
            mSpeechEngine.setOptionInt(
                "asr_vad_start_silence_time",
                params.vadStartSlienceTime
            )
            mSpeechEngine.setOptionInt(
                "asr_vad_end_silence_time",
                params.vadEndSlienceTime
            )
            if (params.vadMode != null && params.vadMode?.isNotEmpty() == true) {
                mSpeechEngine.setOptionString(
                    "asr_vad_mode",
                    params.vadMode
                )
            }

            mSpeechEngine.setOptionInt(
                "vad_max_speech_duration",
                params.maxSpeechDuration
            )
            mSpeechEngine.setOptionString(
                "asr_correct_words",
                params.correctWords
            )
        }

        /**
         * Engine callback: decodes the payload as UTF-8, or uses an empty string when it is null,
         * and dispatches on the message type. Volume, started and stopped messages are only
         * logged, errors may trigger a restart, and partial results pass through the autoStop
         * filter before reaching the listener.
         */
        override fun onSpeechMessage(type: Int, data: ByteArray?, len: Int) {
            // 根据消息类型解析回调信息
            val transData = if (data != null) {
                String(data, Charsets.UTF_8) // 使用 UTF-8 编码解码
            } else {
                "" // 返回一个空字符串
            }
            Log.d(TAG, "onSpeechMessage: type: $type, data: ${transData}")
            when (type) {
                1600 -> {
                    Logger.d("ASRX", "Callback: 录音音量: $transData")
                }

                1003 -> {
                    Logger.e("ASRX", "Callback: 错误信息: $transData")
                        // 如果错误码为1013 则表明出错需要重启识别
                    try {
                        // Only err_code 1013 triggers the restart; other codes are ignored, and a
                        // payload without an integer err_code falls into the catch and is logged.
                        val errCode = JSONObject(transData).getInt("err_code")
                        if (errCode == 1013) {
                            val activity = activityRef.get()
                            // 确保 activity 是 FlutterActivity 实例，以便获取协程作用域
                            if (activity !is FlutterActivity) return
                            // The restart runs as a coroutine on the activity's lifecycle scope:
                            // it stops and destroys the engine, then builds a fresh one from
                            // initParams. Only with autoStop does it go further, either replaying
                            // the last partial as a final result or, when no partial has arrived,
                            // starting a new session with the saved startParams. Without autoStop,
                            // the engine is left initialized but not started.
                            activity.lifecycleScope.launch {
                                stopAsrEngine { }
                                releaseEngine { }
                                initAsrEngine(initParams!!) { }
                                val autoStop = startParams?.autoStop ?: false
                                if (autoStop) {
                                    if (lastStdData != null) {
                                        listener.onMessage(
                                            lastStdData!!,
                                            true
                                        )
                                    } else {
                                        startAsrEngine(startParams!!) { }
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Logger.e(TAG, "initAsrEngine error: $e")
                    }
                }

                1001 -> {
                    Logger.d("ASRX", "Callback: 引擎启动成功: data: $transData")
                }

                1002 -> {
                    Logger.d("ASRX", "Callback: 引擎关闭: data: $transData")
                }

                1201 -> {
                    Logger.d("ASRX", "Callback: ASR 当前请求的部分结果 MESSAGE_TYPE_PARTIAL_RESULT: $transData")
                    // Stored before parsing, so even a message lacking a result object becomes the
                    // replay candidate for a restart.
                    lastStdData = transData
                    try {
                        val baseJson = JSONObject(transData)

                        if (baseJson.has("result")) {
                            val jsonObject = baseJson.getJSONObject("result")
                            val text = jsonObject.getString("text")

                            val currentTime = System.currentTimeMillis()
                            val autoStop = startParams?.autoStop ?: false
                            // The 1500 ms default applies only when no start params exist.
                            val vadEndSlienceTime = startParams?.vadEndSlienceTime ?: 1500

                            // Example with vadEndSlienceTime 1500: "你好" arrives at time T and is
                            // forwarded as a partial. "你好。" at T+800 strips to the same text and
                            // is dropped. The same text at T+1600 is 1600 ms past the first
                            // appearance, so it is sent as final and the state is zeroed. A
                            // differing partial at T+1700 then meets the redundancy check and is
                            // dropped.
                            if (autoStop) {
                                if (text.isNotEmpty()) {
                                    // The comparison ignores punctuation and surrounding
                                    // whitespace, but lastPartialText stores the raw text.
                                    val currentText = removePunctuation(text)
                                    val lastText = removePunctuation(lastPartialText)

                                    // 如果出现重复
                                    if (currentText == lastText) {
                                        // 静默时间超过配置的 vadEndSlienceTime，触发最终结果
                                        if ((currentTime - lastPartialTime) >= vadEndSlienceTime) {
                                            lastPartialText = ""
                                            lastPartialTime = 0L
                                            listener.onMessage(transData, true)
                                            isFinalResultSent = true
                                            return
                                        }
                                        // 否则，忽略这个重复结果，继续监听
                                        return
                                    }

                                    // 冗余检测：已触发过最终结果时不再发送，确保最终结果触发一次
                                    if (lastPartialText.isEmpty() && lastPartialTime == 0L && isFinalResultSent) {
                                        Logger.i(TAG, "冗余检测，确保最终结果触发一次")
                                        return
                                    }

                                    // 否则，这是一个正常的、内容不同的部分结果
                                    lastPartialText = text
                                    // lastPartialTime moves only when the text changes, so repeats
                                    // measure silence from the text's first appearance rather than
                                    // from the previous repeat.
                                    lastPartialTime = currentTime

                                    // 触发非最终结果
                                    listener.onMessage(transData, false)
                                } else {
                                    // Empty text is forwarded as non-final and records a nonzero
                                    // time, so after it the redundancy check no longer matches and
                                    // later differing partials are forwarded again.
                                    lastPartialText = text
                                    lastPartialTime = currentTime
                                    listener.onMessage(transData, false)
                                }
                            } else {
                                // Without autoStop, every partial that has a result object is
                                // forwarded as non-final, repeats included, and this path never
                                // emits a final result.
                                lastPartialText = text
                                lastPartialTime = currentTime
                                listener.onMessage(transData, false)
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                else -> Logger.w("ASRX", "Unknown message type: $type")
            }
        }

        /**
         * Strips ASCII punctuation, unassigned code points and the listed full-width and CJK
         * punctuation, then trims. Example: "你好，世界。 " becomes "你好世界".
         */
        private fun removePunctuation(str: String): String {
            val regex = """[\p{Punct}\p{Cn}！？｡。＂＃＄％＆＇（）＊＋，－／：；＜＝＞＠［＼］＾＿｀｛｜｝～｟｠｢｣､、〃《》「」『』【】〔〕〖〗〘〙〚〛〜〝〞〟〰〾〿–—‘’‛“”„‟…‧﹏]+"""
            return regex.toRegex().replace(str, "").trim()
        }

        /**
         * Requires initAsrEngine first. Options are written before the synchronous stop directive,
         * and start is sent only after stop returns 0. A start return of -700 is reported with the
         * no-recording-permission message; any other nonzero code gets a generic failure.
         */
        override fun startAsrEngine(params: AsrStartParams, callback: (Result<Boolean>) -> Unit) {
            startParams = params
            Logger.i(TAG, "配置启动参数.")
            configStartAsrParams(params)
            // Cleared so the new session can emit its own final and neither replays nor compares
            // against the previous session's text.
            isFinalResultSent = false
            lastPartialText = ""
            lastPartialTime = 0L
            lastStdData = null
            Logger.i(TAG, "关闭引擎（同步）")
            Logger.i(TAG, "Directive: DIRECTIVE_SYNC_STOP_ENGINE")
            val ret = mSpeechEngine.sendDirective(
                2001, ""
            )
            if (ret != 0) {
                Logger.e(TAG, "send directive syncstop failed, $ret")
                callback(Result.failure(FlutterError(ret.toString(), "send directive syncstop failed")))
                return
            }
            Logger.i(TAG, "启动引擎")
            Logger.i(TAG, "Directive: DIRECTIVE_START_ENGINE")
            val ret1 = mSpeechEngine.sendDirective(
                1000, ""
            )
            if (ret1 == -700) {
                callback(Result.failure(FlutterError(ret1.toString(), "没有录音权限")))
                return
            }
            if (ret1 != 0) {
                Logger.e(TAG, "send directive start failed, $ret1")
                callback(Result.failure(FlutterError(ret1.toString(), "send directive start failed, $ret1")))
                return
            }
            callback(Result.success(true))
        }

        /**
         * On success, reports the number of bytes passed in rather than a count from the engine; a
         * nonzero engine return becomes a FlutterError carrying that code.
         */
        override fun feedAudio(bytes: ByteArray, callback: (Result<Int>) -> Unit) {
            if (!this::mSpeechEngine.isInitialized) {
                callback(Result.failure(FlutterError("-1", "engine not init")))
                return
            }

            val ret = mSpeechEngine.feedAudio(bytes, bytes.size)
            if (ret != 0) {
                Logger.e(TAG, "feed audio failed, $ret")
                callback(Result.failure(FlutterError(ret.toString(), "feed audio failed")))
                return
            }

            callback(Result.success(bytes.size))
        }

        /**
         * The stop directive's return value is ignored, so this always reports success, even when
         * no engine exists.
         */
        override fun stopAsrEngine(callback: (Result<Boolean>) -> Unit) {
            if (this::mSpeechEngine.isInitialized) {
                Logger.i(TAG, "关闭引擎（异步）")
                Logger.i(TAG, "Directive: DIRECTIVE_STOP_ENGINE")
                mSpeechEngine.sendDirective(
                    1001, ""
                )
            }
            callback(Result.success(true))
        }

        /**
         * Only isFinalResultSent is reset here; the partial text, time and last raw data persist
         * until the next startAsrEngine clears them.
         */
        override fun releaseEngine(callback: (Result<Boolean>) -> Unit) {
            if (this::mSpeechEngine.isInitialized) {
                Logger.i(TAG, "引擎析构.");
                mSpeechEngine.destroyEngine();
                Logger.i(TAG, "引擎析构完成!");
            }
            // 重置状态
            isFinalResultSent = false
            callback(Result.success(true))
        }

        /**
         * Resolves the attached activity's app-specific external files directory, creating it if
         * missing, and caches it in mDebugPath. It returns an empty string when storage is not
         * mounted, when no activity is attached, or when the directory cannot be created.
         */
        fun getDebugPath(): String {
            if (mDebugPath.isNotEmpty()) {
                return mDebugPath
            }
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                Logger.d(TAG, "External storage can be read and write.")
                // getExternalFilesDir returns null when the storage is unavailable, and the safe
                // call also yields null when no activity is attached.
                val dir = activityRef.get()?.getExternalFilesDir(null)
                if (dir == null) {
                    return ""
                } else if (!dir.exists()) {
                    return if (!dir.mkdirs()) {
                        Logger.e(TAG, "Failed to create debug path.")
                        ""
                    } else {
                        Logger.d(TAG, "Create debug path successfully.")
                        mDebugPath = dir.absolutePath
                        mDebugPath
                    }
                } else {
                    mDebugPath = dir.absolutePath
                    return mDebugPath
                }
            } else {
                Logger.e(TAG, "External storage can't write.")
                return ""
            }
        }
    }
}
