// Stand-in for iFlytek's speech SDK: follows one dictation.
package com.iflytek.cloud;

public interface RecognizerListener {
    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(RecognizerResult results, boolean isLast);

    /**
     * The SDK's listener also has onVolumeChanged and onEvent, which this stub lacks.
     */
    void onError(SpeechError error);
}
