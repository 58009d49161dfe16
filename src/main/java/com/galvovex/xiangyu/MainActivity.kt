/*
 * Hosts the Flutter UI and, when the manifest meta-data SPLASH_SCREEN_TYPE is "dynamic", shows an
 * image file named in shared preferences as the splash screen. onCreate builds that splash before
 * super.onCreate, and provideSplashScreen returns it. It also registers an AppPlugin kept in the
 * companion. On API 26 with a translucent or floating theme, it clears the activity's fixed
 * orientation and ignores orientation requests.
 */
package com.galvovex.xiangyu

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.TypedArray
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.ImageView

import io.flutter.embedding.android.DrawableSplashScreen
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.android.SplashScreen

import java.io.File

class MainActivity : FlutterActivity() {

    var dynamicSplashScreen: DrawableSplashScreen? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        // This setup runs before super.onCreate so that dynamicSplashScreen is already set by the
        // time FlutterActivity's own setup may ask for it.
        if (getMetaValue("SPLASH_SCREEN_TYPE") == "dynamic") {
            //Android 8.0时，设备为透明主题时处理方案
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
                // Pairs with the setRequestedOrientation override below. result is false when the
                // reflection fails.
                val result = fixOrientation()
                Log.i("setRequestedOrientation", "onCreate fixOrientation when Oreo, result = $result")
            }

            //动态启屏的路径
            val filePath = getSharedPreferences("FlutterSharedPreferences", MODE_PRIVATE)?.getString("flutter.kOpenPageFilePath", "") ?: ""
            // An empty stored path names no file (a JVM may take it for the working directory),
            // so no dynamic splash is created and the default one is used.
            if (filePath.isNotEmpty() && File(filePath).exists()) {
                // The file is decoded in full on each launch. 500 is the crossfade in milliseconds
                // as the splash gives way to Flutter content.
                val bitmap = BitmapFactory.decodeFile(filePath)
                dynamicSplashScreen = DrawableSplashScreen(BitmapDrawable(bitmap), ImageView.ScaleType.CENTER_CROP, 500)
            }
        }
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.TRANSPARENT
        // Stored in appPlugin either way, but added to the engine's plugins only when
        // flutterEngine is non-null.
        AppPlugin().also {
            // 保存全局引用
            MainActivity.appPlugin = it
            // 在插件注册表中注册 AppPlugin
            flutterEngine?.plugins?.add(it)
        }
    }

    override fun provideSplashScreen(): SplashScreen? {
        // With meta-data other than "dynamic", or with no file found, the default splash from
        // FlutterActivity is used.
        return if (getMetaValue("SPLASH_SCREEN_TYPE") == "dynamic" && dynamicSplashScreen != null) {
            dynamicSplashScreen
        } else {
            super.provideSplashScreen()
        }
    }

    //解决8.0透明主题下奔溃的问题
    override fun setRequestedOrientation(requestedOrientation: Int) {
        // On that one API level the request is dropped, so the orientation cleared by
        // fixOrientation stays in place.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            Log.i("setRequestedOrientation", "avoid calling setRequestedOrientation when Oreo.")
            return
        }
        super.setRequestedOrientation(requestedOrientation)
    }

    private fun isTranslucentOrFloating(): Boolean {
        var isTranslucentOrFloating = false
        try {
            // Reads the hidden Window styleable and calls ActivityInfo.isTranslucentOrFloating by
            // reflection. Any failure is printed and treated as not translucent.
            val styleableRes = Class.forName("com.android.internal.R\$styleable").getField("Window").get(null) as IntArray
            val ta = obtainStyledAttributes(styleableRes)
            val m = ActivityInfo::class.java.getMethod("isTranslucentOrFloating", TypedArray::class.java)
            m.isAccessible = true
            isTranslucentOrFloating = m.invoke(null, ta) as Boolean
            ta.recycle()
            m.isAccessible = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return isTranslucentOrFloating
    }

    private fun fixOrientation(): Boolean {
        var isSuc = false
        try {
            val field = Activity::class.java.getDeclaredField("mActivityInfo")
            field.isAccessible = true
            val ai = field.get(this) as ActivityInfo
            ai.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            field.isAccessible = false
            isSuc = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return isSuc
    }

    //获取 meta 值 （AndroidManifest.xml）
    private fun getMetaValue(metaKey: String): String {
        var metaValue = ""
        try {
            // A missing key gives "", and the value is trimmed, so " dynamic " still matches.
            val ai = packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val bundle  = ai.metaData
            metaValue = bundle.getString(metaKey) ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return metaValue.trim()
    }

    companion object {
        /**
         * Reassigned on every onCreate, so it refers to the plugin of the latest activity
         * instance.
         */
        var appPlugin: AppPlugin? = null
    }

}
