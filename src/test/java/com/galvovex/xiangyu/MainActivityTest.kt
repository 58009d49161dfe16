/*
 * Robolectric tests of MainActivity: starting it registers the app, speech and location plug-ins
 * and shows a splash image; the splash comes from an image path kept in shared preferences; and
 * AppPlugin answers getUDID, getWxOpenData, openNotificationSetting and other methods. Each
 * start() builds a fresh activity, so preferences or settings written before it are read by that
 * activity.
 */
package com.galvovex.xiangyu

import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.provider.Settings
import android.view.ViewGroup
import android.widget.ImageView

import com.example.fz_geolocator.FzGeolocatorPlugin
import com.galvovex.ttsplugin.TtsPlugin
import com.galvovex.xiangyu.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * The splash is expected as the first child of the first child of the content view.
     */
    private fun splash(activity: MainActivity) =
        ((activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0) as ImageView).drawable

    /**
     * The shared_preferences plug-in keeps its values on Android in the FlutterSharedPreferences
     * file, with a "flutter." key prefix; commit writes at once, before the next start.
     */
    private fun storePath(path: String) =
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit().putString("flutter.kOpenPageFilePath", path).commit()

    @Test
    fun startRegistersThePluginsAndShowsTheDefaultSplash() {
        val activity = start()
        val plugins = activity.flutterEngine!!.plugins
        assertNotNull(plugins.get(AppPlugin::class.java))
        assertNotNull(plugins.get(TtsPlugin::class.java))
        assertNotNull(plugins.get(FzGeolocatorPlugin::class.java))
        // The static appPlugin is the very instance the engine registered.
        assertTrue(MainActivity.appPlugin === plugins.get(AppPlugin::class.java))
        // With no stored path, the splash is not a decoded bitmap.
        assertTrue(splash(activity) !is BitmapDrawable)
    }

    @Test
    fun splashShowsTheStoredImageAndFallsBackWhenItIsMissing() {
        val image = File.createTempFile("splash", ".png")
        // Copies the test resource splash.png to a real file so the stored path can be decoded; a
        // path to a missing file falls back to the default splash.
        image.writeBytes(javaClass.getResourceAsStream("/splash.png")!!.readBytes())
        storePath(image.path)
        assertTrue(splash(start()) is BitmapDrawable)
        storePath(image.path + ".missing")
        assertTrue(splash(start()) !is BitmapDrawable)
    }

    @Test
    fun getUdidAnswersTheDeviceIdOrUnavailable() {
        val dart = Dart(start())
        // Without an ANDROID_ID the call fails with code UNAVAILABLE; once one is set, it is
        // answered as it is.
        assertEquals("UNAVAILABLE", dart.call("AppPlugin", "getUDID").code)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        assertEquals("a1b2c3d4e5f60718", dart.call("AppPlugin", "getUDID").value)
    }

    @Test
    fun getWxOpenDataHandsTheExtDataOnce() {
        val bundle = Bundle()
        // Builds a message request whose messageExt is the JSON that Dart should receive later,
        // with a token marking it as a message.
        ShowMessageFromWX.Req().apply { message = WXMediaMessage().apply { messageExt = "{\"page\":\"news\"}" } }.toBundle(bundle)
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
        val args = MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            content = "weixin://sendreq"
            token = ConstantsAPI.Token.WX_TOKEN_VALUE_MSG
            this.bundle = bundle
        }
        // The context reports another package as the sender. Robolectric records the intent that
        // was sent, and that intent starts WXEntryActivity, which is expected to start
        // MainActivity.
        MMessageActV2.send(object : ContextWrapper(app) { override fun getPackageName() = "com.tencent.mm" }, args)
        Robolectric.buildActivity(WXEntryActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        val dart = Dart(start())
        assertEquals("{\"page\":\"news\"}", dart.call("AppPlugin", "getWxOpenData").value)
        // The data is handed over once: a second call still gets one answer, which is null.
        val again = dart.call("AppPlugin", "getWxOpenData")
        assertEquals(1, again.answers)
        assertNull(again.value)
    }

    @Test
    fun openNotificationSettingOpensTheSettingsOrTheAppDetails() {
        val dart = Dart(start())
        // Answers an empty string and opens the app's notification settings, with the package as
        // EXTRA_APP_PACKAGE.
        assertEquals("", dart.call("AppPlugin", "openNotificationSetting").value)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", intent.action)
        assertEquals(app.packageName, intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))

        // With activity checking on, an intent that no activity resolves throws, so the
        // notification settings intent fails. The details activity is registered with a matching
        // filter so that the fallback opens with "package:" plus the package name.
        shadowOf(app).checkActivities(true)
        val details = ComponentName("com.android.settings", "AppDetails")
        shadowOf(app.packageManager).addActivityIfNotPresent(details)
        shadowOf(app.packageManager).addIntentFilterForActivity(details, IntentFilter("android.settings.APPLICATION_DETAILS_SETTINGS").apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("package") })
        assertEquals("", dart.call("AppPlugin", "openNotificationSetting").value)
        val fallback = shadowOf(app).nextStartedActivity
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", fallback.action)
        assertEquals("package:" + app.packageName, fallback.dataString)
    }

    @Test
    fun otherMethodsAreNotImplemented() {
        // A method that AppPlugin does not handle answers notImplemented.
        assertTrue(Dart(start()).call("AppPlugin", "getBadgeCount").notImplemented)
    }
}
