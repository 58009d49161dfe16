// Stand-in for iFlytek's speech SDK: follows one text being spoken.
package com.iflytek.cloud;

public interface SynthesizerListener {
    void onSpeakBegin();

    void onSpeakPaused();

    void onSpeakResumed();

    void onSpeakProgress(int percent, int beginPos, int endPos);

    /** error is null when the text was spoken to its end. */
    void onCompleted(SpeechError error);
}
