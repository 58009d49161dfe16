package com.example.fz_geolocator

import android.content.Context
import android.os.Build
import android.util.Log

import com.example.fz_geolocator.bean.Latlng
import com.example.fz_geolocator.location.GoogleGeocoding
import com.example.fz_geolocator.location.IGeocoding

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/**
 * Flutter plugin that answers "getPlatformVersion" and "getCurrentPosition" on the "fz_geolocator"
 * channel and pushes cached fixes back through "lastKnownLocation".
 */
class FzGeolocatorPlugin: FlutterPlugin, MethodCallHandler,ActivityAware {
  // The MethodChannel that will the communication between Flutter and native Android
  //
  // This local reference serves to register the plugin with the Flutter Engine and unregister it
  // when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel
  companion object {

    /**
     * Set to the activity when one attaches or reattaches, and to the application when it
     * detaches; a "getCurrentPosition" call before any attach throws because this lateinit is
     * still unset.
     */
    lateinit var mContext: Context
  }

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "fz_geolocator")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "getPlatformVersion") {
      result.success("Android ${Build.VERSION.RELEASE}")
    } else if (call.method == "getCurrentPosition") {

      // Geo type 0 with a 3000 time value, request type 1 and GPS not preferred first.
      val option = GeocodingManager.GeoOption().setGeoType(0).setOption(
              GoogleGeocoding.SiLoOption().setTime(3000).setRequestTepe(1).setGpsFirst(false)
      )

      // A new manager is built per call and is stopped only after a success, not after a failure.
      val geocodingManager = GeocodingManager(mContext, option)
      geocodingManager.start(object : IGeocoding.ISiLoResponseListener {
        override fun onSuccess(latlng: Latlng) {
          val map = HashMap<String, Any?>()
          map["latitude"] = latlng.latitude
          map["longitude"] = latlng.longitude
          // The Result is answered once here; a second onSuccess from the same manager would reply
          // twice.
          result.success(map)
          geocodingManager.stop()
        }
        override fun onFail(msg: String) {
          result.error("0",msg,msg)
        }
        // Cached fixes are sent as a separate channel call, so the pending Result stays open for
        // the fresh fix.
        override fun lastKnownLocation(latlng: Latlng?) {
          if (latlng != null) {
            var map = HashMap<String,Any>()
            map.put("latitude",latlng.latitude)
            map.put("longitude",latlng.longitude)
            channel.invokeMethod("lastKnownLocation",map)
          }
        }
      })

    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }

  override fun onDetachedFromActivity() {
    Log.e("mqd","onDetachedFromActivity")
    // Later requests use the application, so the destroyed activity is not held.
    mContext = mContext.applicationContext
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    Log.e("mqd","onReattachedToActivityForConfigChanges")
    mContext = binding.activity
  }



  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    Log.e("mqd","onAttachedToActivity:" + binding)
    // The Activity is kept as the Context for every later location request.
    mContext = binding.activity
  }

  override fun onDetachedFromActivityForConfigChanges() {
    Log.e("mqd","onDetachedFromActivityForConfigChanges")
  }
}
