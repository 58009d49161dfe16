/*
 * Serves the "AppPlugin" method channel with three helpers: the device's Android ID, a one-shot
 * hand-off of the value stored in WXEntryActivity.messageExt, and opening the system notification
 * settings. The application context saved on engine attach backs every call and is dropped on
 * detach.
 */
package com.galvovex.xiangyu

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log

import com.galvovex.xiangyu.wxapi.WXEntryActivity

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class AppPlugin:  MethodChannel.MethodCallHandler ,FlutterPlugin{

  /**
   * lateinit and assigned only on attach, so detaching before attaching throws
   * UninitializedPropertyAccessException.
   */
  lateinit var channel : MethodChannel
  private var applicationContext: Context? = null

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    this.onAttachedToEngine(flutterPluginBinding.applicationContext, flutterPluginBinding.binaryMessenger)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    applicationContext = null
    channel.setMethodCallHandler(null)
  }


  private fun onAttachedToEngine(applicationContext: Context, messenger: BinaryMessenger) {
    this.applicationContext = applicationContext
    channel = MethodChannel(messenger, "AppPlugin")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    if (call.method == "getUDID") {
      val udid = getUDID()
      // A device without an id answers UNAVAILABLE.
      if (udid == "") {
        result.error("UNAVAILABLE", "UDID not available.", null)
      } else {
        result.success(udid)
      }
    } else if (call.method == "getWxOpenData") {
      // The stored value is returned and then cleared, so each value is delivered once and a
      // repeat call gets null.
      result.success(WXEntryActivity.messageExt)
      WXEntryActivity.messageExt = null
    } else if (call.method == "openNotificationSetting") {
      Log.d("openNotificationSetting", "openNotificationSetting")
      this.openNotificationSetting()
      // Answered with an empty string right after the launch attempt, whichever settings page
      // opened.
      result.success("")
    } else {
      result.notImplemented()
    }
  }


  private fun getUDID() : String{
    // ANDROID_ID may come back null. It is turned into "" so onMethodCall can report UNAVAILABLE.
    return Settings.Secure.getString(applicationContext?.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
  }

  //打开系统通知设置页
  private fun openNotificationSetting() {
    val intent = Intent()
    try {
      intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      intent.putExtra(Settings.EXTRA_APP_PACKAGE, applicationContext?.packageName)
      intent.putExtra(Settings.EXTRA_CHANNEL_ID, applicationContext?.applicationInfo?.uid)
      intent.putExtra("app_package", applicationContext?.packageName)
      intent.putExtra("app_uid", applicationContext?.applicationInfo?.uid)
      applicationContext?.startActivity(intent)
    } catch (e: Exception) {
      e.printStackTrace()
      // 打开失败时改为打开应用详情页
      intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
      intent.putExtra("package", applicationContext?.packageName)
      intent.data = Uri.parse("package:" + applicationContext?.packageName)
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      applicationContext?.startActivity(intent)
    }
  }
}
