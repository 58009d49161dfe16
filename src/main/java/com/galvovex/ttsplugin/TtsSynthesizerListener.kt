package com.galvovex.ttsplugin

import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SynthesizerListener

import io.flutter.plugin.common.MethodChannel.Result

/**
 * Answers ttsPlay's pending result once: when playback starts, or with the error that ended the
 * speech before it started.
 */
class TtsSynthesizerListener(private val result: Result) : SynthesizerListener {
    /**
     * The result is answered once, on the first of speech starting or an error.
     */
    private var answered = false

    override fun onSpeakBegin() {
        if (!answered) {
            answered = true
            result.success(true)
        }
    }

    override fun onSpeakPaused() {
    }

    override fun onSpeakResumed() {
    }

    override fun onSpeakProgress(percent: Int, beginPos: Int, endPos: Int) {
    }

    override fun onCompleted(error: SpeechError?) {
        // A completion without error answers nothing. An error after speech started is dropped,
        // since the result is already answered.
        if (error != null && !answered) {
            answered = true
            result.error(error.errorCode.toString(), error.errorDescription, null)
        }
    }
}
