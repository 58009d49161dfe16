/*
 * Bridges the "ttsplugin" method channel to the speech SDK's synthesizer and recognizer so Dart
 * code can have text read aloud and can run dictation. All state sits in the companion object.
 * Attaching to the engine stores the application and the channel, attaching to an activity stores
 * the activity, and "initAppId" creates both speech objects from them. Later calls use those
 * shared objects and do nothing, or answer false, until init has run. Detaching from the engine
 * destroys both objects and clears the handler, so "initAppId" must be sent again after a
 * reattach.
 */
package com.galvovex.ttsplugin

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.media.AudioManager
import android.util.Log

import com.iflytek.cloud.ErrorCode
import com.iflytek.cloud.SpeechConstant
import com.iflytek.cloud.SpeechRecognizer
import com.iflytek.cloud.SpeechSynthesizer
import com.iflytek.cloud.SpeechUtility

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class TtsPlugin(): FlutterPlugin, MethodCallHandler, ActivityAware {

    companion object {
        /**
         * Held statically so initSpeechSynthesizer has a context even when it is passed a null
         * activity. It is set on engine attach and is not cleared on detach.
         */
        @SuppressLint("StaticFieldLeak")
        private var mApplication: Application? = null
        /**
         * mTts and mIat stay null until initSpeechSynthesizer runs, and become null again after
         * engine detach. Every use goes through ?., so calls made in those windows do nothing.
         */
        private var mTts: SpeechSynthesizer? = null
        private var mActivity: Activity? = null
        private var mIat:SpeechRecognizer? = null

        private val mEngineType = SpeechConstant.TYPE_CLOUD

        //合成引擎  SpeechConstant.TYPE_CLOUD  云端   TYPE_LOCAL 本地
        //默认发音人
        private const val voicer = "xiaoyan"
        var channel:MethodChannel? = null

        fun initSpeechSynthesizer(activity:Activity?,appID:String?)
        {
            // The application context is preferred. The passed activity is used only when no
            // application was stored, and in that case its application is saved for later calls.
            var context:Context? =  mApplication?.applicationContext
            if (context == null)
            {
                context = activity
                mApplication = activity?.application
            }
            // For appID "123" this builds "appid=123"; a null appID gives "appid=null".
            val appId = "appid=$appID"
            SpeechUtility.createUtility(context, appId)
            // The callback only logs the code. Init failure never reaches the channel, and
            // initAppId answers true regardless.
            mTts = SpeechSynthesizer.createSynthesizer(context) { code ->
                if (code != ErrorCode.SUCCESS) {
                    Log.i("ttsPlugin","初始化失败,错误码："+code)
                } else {
                    Log.i("ttsPlugin","初始化成功")
                }
            }

            mIat = SpeechRecognizer.createRecognizer(context) { code: Int ->
                if (code != ErrorCode.SUCCESS) {
                    Log.i("ttsPlugin","初始化失败,错误码："+code)
                } else {
                    Log.i("ttsPlugin","初始化成功")
                }
            }
            setParam()
        }


        /**
         * Clears and re-applies every synthesis parameter. ttsPlay calls it before each utterance,
         * so the voice follows that call's isZangWen flag and speed, pitch and volume are reset to
         * "50" each time.
         */
        private fun setParam(isZangWen : Boolean = false) {

            // 清空参数
            mTts?.setParameter(SpeechConstant.PARAMS, null)
            //设置合成
            if (mEngineType == SpeechConstant.TYPE_CLOUD) {
                //设置使用云端引擎
                mTts?.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD)
                //设置发音人
                if (isZangWen)
                {
                    //藏语
                    mTts?.setParameter(SpeechConstant.VOICE_NAME, "sgron_dkar")
                }else
                {
                    //普通话
                    mTts?.setParameter(SpeechConstant.VOICE_NAME, voicer)
                }

                //设置语速
                mTts?.setParameter(SpeechConstant.SPEED, "50")
                //设置音调
                mTts?.setParameter(SpeechConstant.PITCH, "50")
                //设置音量
                mTts?.setParameter(SpeechConstant.VOLUME, "50")

            } else {
                //设置使用本地引擎
                mTts?.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_LOCAL)
                //设置发音人
                mTts?.setParameter(SpeechConstant.VOICE_NAME, "")
            }

            mTts?.setParameter(SpeechConstant.STREAM_TYPE, AudioManager.STREAM_MUSIC.toString()); //设置播放器音频流类型 AudioManager.STREAM_MUSIC
            mTts?.setParameter(SpeechConstant.KEY_REQUEST_FOCUS, "false"); //设置不请求音频焦点，不打断当前播放

        }
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {

        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ttsplugin")
        channel?.setMethodCallHandler(TtsPlugin())
        mApplication = flutterPluginBinding.applicationContext as Application
    }


    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "getPlatformVersion" -> {
                result.success("Android ${android.os.Build.VERSION.RELEASE}")
            }
            "initAppId" ->{
                val appId = call.arguments<String>();
                // mActivity is only a fallback context here. If onAttachedToActivity has not run,
                // it is null and the stored application is used instead.
                initSpeechSynthesizer(mActivity, appId)
                result.success(true)
            }
            "ttsPlay"->{
                val msg = call.argument<String>("text")
                // A missing flag is null and counts as false in the comparison below.
                val isZangWen = call.argument<Boolean>("isZangWen")
                setParam(isZangWen == true)
               // With text and a synthesizer the listener answers when playback starts; without
               // either the call is answered false at once.
               if (msg != null && mTts != null)
               {
                   //正在播放时先停止
                   if (mTts?.isSpeaking==true)
                   {
                       // Stopping first means a new ttsPlay cuts off the current utterance and
                       // starts its own text.
                       mTts?.stopSpeaking()
                   }
                   mTts?.startSpeaking(msg, TtsSynthesizerListener(result));
               } else {
                   result.success(false)
               }

            }
            "ttsPause"->{
                // Pause, resume and stop answer true even when mTts is null and nothing happened.
                mTts?.pauseSpeaking();
                result.success(true)
            }
            "ttsResume"->{
                mTts?.resumeSpeaking();
                result.success(true)
            }
            "ttsStop"->{
                mTts?.stopSpeaking();
                result.success(true)
            }
            "ttsSpeechRecognizerStart"->
            {
                // 设置听写参数
                mIat?.setParameter(SpeechConstant.CLOUD_GRAMMAR, null);
                // These parameters are set on every start, so each session uses cloud, Mandarin
                // and plain-text settings. The result is handed to TtsRecognizerListener, and this
                // branch does not answer it itself.
                mIat?.setParameter(SpeechConstant.SUBJECT, null);
                // 设置返回结果格式
                mIat?.setParameter(SpeechConstant.RESULT_TYPE, "plain");
                // 设置听写引擎
                mIat?.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);

                // 设置语言
                mIat?.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
                // 设置语言区域
                mIat?.setParameter(SpeechConstant.ACCENT, "mandarin");

                // 设置前端点、后端点静音超时，单位ms
                mIat?.setParameter(SpeechConstant.VAD_BOS, "4000");
                // With these values, listening ends after 4000 ms if speech never begins, or 1000
                // ms after the speaker falls silent.
                mIat?.setParameter(SpeechConstant.VAD_EOS, "1000");
                // 设置返回结果无标点
                mIat?.setParameter(SpeechConstant.ASR_PTT, "0");

                // 开始听写
                mIat?.startListening(TtsRecognizerListener(result));
            }

            "ttsSpeechRecognizerStop"->
            {
                // 停止听写
                mIat?.stopListening();
                result.success(true)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Log.i("ttsPlugin","onDetachedFromEngine");
        // Both speech objects are destroyed and nulled, so calls take their null paths until
        // initAppId creates them again.
        mTts?.destroy()
        mIat?.destroy()
        mTts = null
        mIat = null
        channel?.setMethodCallHandler(null)
        mActivity = null
    }

    override fun onDetachedFromActivity() {
        Log.i("ttsPlugin","onDetachedFromActivity");
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        Log.i("ttsPlugin","onReattachedToActivityForConfigChanges");
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // Stored in the companion and cleared when the engine detaches.
        mActivity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
        Log.i("ttsPlugin","onDetachedFromActivityForConfigChanges");
    }
}
