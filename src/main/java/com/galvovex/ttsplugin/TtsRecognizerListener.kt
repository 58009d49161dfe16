package com.galvovex.ttsplugin

import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError

import io.flutter.plugin.common.MethodChannel.Result

/**
 * Answers ttsSpeechRecognizerStart's pending result once: with the plain text heard when the last
 * result arrives, or with the error.
 */
class TtsRecognizerListener(private val result: Result) : RecognizerListener {
    private val text = StringBuilder()
    /**
     * A Flutter result may be answered only once, so late results and errors after the answer are
     * ignored.
     */
    private var answered = false

    override fun onBeginOfSpeech() {
    }

    override fun onEndOfSpeech() {
    }

    override fun onResult(results: RecognizerResult, isLast: Boolean) {
        // Pieces are joined in arrival order; the answer holds all of them.
        text.append(results.resultString)
        if (isLast && !answered) {
            answered = true
            result.success(text.toString())
        }
    }

    override fun onError(error: SpeechError) {
        if (!answered) {
            answered = true
            result.error(error.errorCode.toString(), error.errorDescription, null)
        }
    }
}
