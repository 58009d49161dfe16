package com.galvovex.ttsplugin

import com.galvovex.xiangyu.Dart
import com.galvovex.xiangyu.MainActivity
import com.iflytek.cloud.SpeechConstant
import com.iflytek.cloud.SpeechRecognizer
import com.iflytek.cloud.SpeechSynthesizer

import io.flutter.plugin.common.MethodCall

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TtsPluginTest {
    private lateinit var dart: Dart

    /**
     * Reads the static field on each access, so every check sees the synthesizer currently held.
     */
    private val synthesizer
        get() = TtsPlugin::class.java.getDeclaredField("mTts").apply { isAccessible = true }.get(null) as SpeechSynthesizer

    @Before
    fun start() {
        dart = Dart(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        // Every test starts after initAppId has answered true.
        assertEquals(true, dart.call("ttsplugin", "initAppId", "5f3a1b2c").value)
    }

    @Test
    fun getPlatformVersionAnswersTheAndroidRelease() {
        assertEquals("Android 15", dart.call("ttsplugin", "getPlatformVersion").value)
    }

    @Test
    fun ttsPlayAnswersWhenSpeakingStartsWithTheChosenVoice() {
        val play = dart.call("ttsplugin", "ttsPlay", mapOf("text" to "你好，欢迎", "isZangWen" to false))
        // ttsPlay answers exactly once, with true, and isZangWen picks the voice: false gives
        // xiaoyan and true gives sgron_dkar.
        assertEquals(1, play.answers)
        assertEquals(true, play.value)
        assertEquals("xiaoyan", synthesizer.getParameter(SpeechConstant.VOICE_NAME))
        dart.call("ttsplugin", "ttsPlay", mapOf("text" to "བཀྲ་ཤིས་བདེ་ལེགས", "isZangWen" to true))
        assertEquals("sgron_dkar", synthesizer.getParameter(SpeechConstant.VOICE_NAME))
    }

    @Test
    fun pauseResumeAndStopChangeTheSpeech() {
        val play = Dart.Reply()
        TtsPlugin().onMethodCall(MethodCall("ttsPlay", mapOf("text" to "你好")), play)
        assertEquals(true, dart.call("ttsplugin", "ttsPause").value)
        // Pausing leaves the open ttsPlay reply unanswered; resuming lets it answer true.
        assertEquals(0, play.answers)
        assertEquals(true, dart.call("ttsplugin", "ttsResume").value)
        assertEquals(true, play.value)
        TtsPlugin().onMethodCall(MethodCall("ttsPlay", mapOf("text" to "再见")), Dart.Reply())
        assertTrue(synthesizer.isSpeaking)
        assertEquals(true, dart.call("ttsplugin", "ttsStop").value)
        // ttsStop ends speech that is under way.
        assertFalse(synthesizer.isSpeaking)
    }

    @Test
    fun speechStoppedBeforeItStartsAnswersTheError() {
        val play = Dart.Reply()
        TtsPlugin().onMethodCall(MethodCall("ttsPlay", mapOf("text" to "你好")), play)
        TtsPlugin().onMethodCall(MethodCall("ttsStop", null), Dart.Reply())
        Dart.idle()
        // When speech is stopped before it starts, the ttsPlay reply gets one answer: the error
        // code "20017".
        assertEquals(1, play.answers)
        assertEquals("20017", play.code)
    }

    @Test
    fun dictationAnswersTheWordsHeardOrTheError() {
        // The first start hears the words set here; the second start has no words and gets a
        // single error answer with code "10118".
        SpeechRecognizer.setMicrophoneWords("打开视频")
        assertEquals("打开视频", dart.call("ttsplugin", "ttsSpeechRecognizerStart").value)
        val silence = dart.call("ttsplugin", "ttsSpeechRecognizerStart")
        assertEquals("10118", silence.code)
        assertEquals(1, silence.answers)
    }

    @Test
    fun dictationStopEndsListeningWithWhatWasHeard() {
        val listening = Dart.Reply()
        SpeechRecognizer.setMicrophoneWords("暂停")
        TtsPlugin().onMethodCall(MethodCall("ttsSpeechRecognizerStart", null), listening)
        // Stopping answers true, and the start reply that was still open then receives the words
        // heard.
        assertEquals(true, dart.call("ttsplugin", "ttsSpeechRecognizerStop").value)
        assertEquals("暂停", listening.value)
    }
}
