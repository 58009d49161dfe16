// Stand-in for iFlytek's speech SDK: the cloud synthesizer. No sound plays here: the speaker
// prints what it would say, with the voice set, and the listener is walked through begin,
// progress and completion on the main looper.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer extends SpeechEngine {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SynthesizerListener listener;
    private String text;
    private boolean speaking;
    private boolean paused;
    private int step;

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            listener.onInit(ErrorCode.SUCCESS);
        }
        return synthesizer;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        stopSpeaking();
        this.text = text;
        this.listener = listener;
        speaking = true;
        paused = false;
        step = 0;
        handler.post(this::next);
        return ErrorCode.SUCCESS;
    }

    private void next() {
        if (!speaking || paused) {
            return;
        }
        switch (step++) {
            case 0:
                System.out.println("[speaker " + getParameter(SpeechConstant.VOICE_NAME) + "] " + text);
                // Progress is reported only once, at 100 percent of the whole text; the real
                // synthesizer reports it in steps as the audio plays.
                listener.onSpeakBegin();
                break;
            case 1:
                listener.onSpeakProgress(100, 0, text.length());
                break;
            default:
                speaking = false;
                listener.onCompleted(null);
                return;
        }
        handler.post(this::next);
    }

    public void pauseSpeaking() {
        if (speaking && !paused) {
            paused = true;
            handler.removeCallbacksAndMessages(null);
            listener.onSpeakPaused();
        }
    }

    public void resumeSpeaking() {
        if (speaking && paused) {
            paused = false;
            listener.onSpeakResumed();
            handler.post(this::next);
        }
    }

    public void stopSpeaking() {
        if (speaking) {
            speaking = false;
            handler.removeCallbacksAndMessages(null);
            listener.onCompleted(new SpeechError(ErrorCode.ERROR_INTERRUPT, "speaking was stopped"));
        }
    }

    /** Stops any speech; the synthesizer is not used again. */
    public boolean destroy() {
        stopSpeaking();
        return true;
    }
}
