// Stand-in for iFlytek's speech SDK: the cloud dictation. No microphone listens here: it hears
// the words handed to setMicrophoneWords, once, and reports the beginning of speech, those words
// as its last result and the end of speech on the main looper; with nothing handed, the
// no-speech error.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer extends SpeechEngine {
    private static String microphoneWords;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish = this::finish;
    private RecognizerListener listener;
    private boolean listening;

    /** What the microphone stand-in hears next. */
    public static void setMicrophoneWords(String words) {
        microphoneWords = words;
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            listener.onInit(ErrorCode.SUCCESS);
        }
        return recognizer;
    }

    public int startListening(RecognizerListener listener) {
        stopListening();
        this.listener = listener;
        listening = true;
        handler.post(() -> {
            if (listening) {
                listener.onBeginOfSpeech();
                handler.post(finish);
            }
        });
        return ErrorCode.SUCCESS;
    }

    /** Ends listening: what was heard so far is reported at once. */
    public void stopListening() {
        if (listening) {
            handler.removeCallbacksAndMessages(null);
            finish();
        }
    }

    /** Drops any listening without a result; the recognizer is not used again. */
    public boolean destroy() {
        listening = false;
        handler.removeCallbacksAndMessages(null);
        return true;
    }

    private void finish() {
        listening = false;
        String words = microphoneWords;
        microphoneWords = null;
        if (words == null || words.isEmpty()) {
            listener.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "no speech was heard"));
        } else {
            // This stub gives the result whole and before onEndOfSpeech. The SDK reports the end
            // of speech first and may send several pieces.
            listener.onResult(new RecognizerResult(words), true);
            listener.onEndOfSpeech();
        }
    }
}
