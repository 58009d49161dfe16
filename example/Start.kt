// The start: runs the app's MainActivity under Robolectric and plays the Dart side. It reads a
// file of lines (see the README), sends each call through the engine's channels, lets the main
// looper run, and prints each reply and each call the native side makes to Dart.
import android.Manifest
import android.app.Application
import android.content.ContextWrapper
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ImageView

import com.galvovex.xiangyu.MainActivity
import com.galvovex.xiangyu.wxapi.WXEntryActivity
import com.iflytek.cloud.SpeechRecognizer
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

import java.io.File
import java.time.Duration
import java.util.UUID

/**
 * Runs as one Robolectric test, so the application, the activity once built, the saved preferences
 * and the stored fixes all carry over from one line of the file to the next.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    /**
     * The application every step works through: preferences, permissions, system services and the
     * record of started activities.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Null until activity() first builds MainActivity. After that every step reuses the same
     * activity and engine.
     */
    private var controller: ActivityController<MainActivity>? = null
    /**
     * The fix to report for each provider, keyed by provider name. Insertion order is the order
     * reportFixes simulates them in.
     */
    private val fixes = LinkedHashMap<String, Location>()

    @Test
    fun run() {
        // The file is named by a system property, for example -Dcalls=calls.txt. Without it the
        // test fails at once.
        val path = System.getProperty("calls") ?: error("name the file of calls: -Dcalls=<path>")
        // The device: its id, and the permissions the user granted the app.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, UUID.randomUUID().toString().replace("-", "").take(16))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO)
        for (raw in File(path).readLines()) {
            val line = raw.trim()
            // Blank lines and lines starting with # are skipped. Every other line is echoed with
            // "> " before its output.
            if (line.isEmpty() || line.startsWith("#")) continue
            println("> $line")
            // Splits into at most three parts: the command, one word, and the rest with its spaces
            // kept. So "pref flutter.note two words" stores "two words", and "fz_geolocator
            // getCurrentPosition" has no third part, so the call gets null arguments.
            val parts = line.split(Regex("\\s+"), 3)
            // Everything after the first space, for the commands that read their own words. For
            // example, "location gps on 29.65 91.13" gives "gps on 29.65 91.13".
            val rest = line.substringAfter(' ', "").trim()
            when (parts[0]) {
                "pref" -> app.getSharedPreferences("FlutterSharedPreferences", 0).edit().putString(parts[1], parts.getOrElse(2) { "" }).commit()
                "mic" -> SpeechRecognizer.setMicrophoneWords(rest)
                "location" -> setLocation(rest.split(Regex("\\s+")))
                "wechat" -> openFromWeChat(rest)
                "view" -> {
                    // Splits into four parts: view type, view id and JSON creation arguments, as
                    // in view fz_video_player_plugin/video 3 {"playerType":1}. Missing arguments
                    // parse to null.
                    val args = line.split(Regex("\\s+"), 4)
                    val view = activity().flutterEngine!!.platformViewsController.createView(args[1], args[2].toInt(), parse(args.getOrNull(3)))
                    println("  view ${args[2]}: ${view.javaClass.simpleName}")
                }
                "dispose" -> activity().flutterEngine!!.platformViewsController.disposeView(parts[1].toInt())
                "click" -> shown(parts[1]).performClick()
                "show" -> println("  ${describe(shown(parts[1]))}")
                "pick" -> pick(parts[1].toInt())
                "drag" -> drag(parts[1].toInt())
                "wait" -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((parts[1].toDouble() * 1000).toLong()))
                else -> call(parts[0], parts.getOrElse(1) { "" }, parse(parts.getOrNull(2)))
            }
            // Runs whatever the line posted to the main looper before the next line starts.
            idle()
        }
        // Builds the activity even when the file made no call that needed it, then lets its
        // start-up work run.
        activity()
        idle()
    }

    /**
     * Built on first use: setup() takes MainActivity through its start-up, and every later call
     * returns the stored activity.
     */
    private fun activity(): MainActivity {
        controller?.let { return it.get() }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { controller = it }.get()
        // Set right after the build, so every call the native side sends to Dart from then on is
        // printed and answered with success(null). A null reply is simply not answered.
        activity.flutterEngine!!.dartExecutor.setDartHandler { channel, call, reply ->
            println("  dart <- $channel ${call.method} ${show(call.arguments)}")
            reply?.success(null)
        }
        // The splash is taken as the first child of the content view's first child. Only a bitmap
        // image is printed with its size; anything else prints as default.
        val splash = (activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0)
        val drawable = (splash as? ImageView)?.drawable
        println(if (drawable is BitmapDrawable) "  splash: image ${drawable.bitmap?.width}x${drawable.bitmap?.height}" else "  splash: default")
        return activity
    }

    private fun call(channel: String, method: String, arguments: Any?) {
        // Set by whichever of the three result methods runs, so an answer posted later still
        // counts once the looper has run.
        var answered = false
        activity().flutterEngine!!.dartExecutor.dispatch(channel, MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) { answered = true; println("  <- ${show(result)}") }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answered = true; println("  <- error $errorCode: $errorMessage") }
            override fun notImplemented() { answered = true; println("  <- not implemented") }
        })
        // Runs the looper first, so a reply posted back to the main thread lands before the check
        // below.
        idle()
        // Then delivers the stored fixes, so a call that started location updates can be answered
        // by a fix. Only if it is still unanswered after that is "(no reply)" printed.
        reportFixes()
        if (!answered) println("  (no reply)")
        // Drains every started activity, printing each by action or else class name, with extras
        // sorted by key, as in started com.example.Foo a=1, b=2.
        while (true) {
            val started = shadowOf(app).nextStartedActivity ?: break
            println("  started ${started.action ?: started.component?.className} ${started.extras?.keySet()?.sorted()?.joinToString { "$it=${started.extras?.get(it)}" }}")
        }
    }

    /** A GPS stand-in: each provider on or off, with the fix it reports after each line. */
    private fun setLocation(words: List<String>) {
        val manager = app.getSystemService(LocationManager::class.java)
        // Words are provider, on or off, then optional latitude and longitude. "location gps on
        // 29.65 91.13" enables gps and stores that fix; "off", or "on" without both numbers, drops
        // the provider's stored fix.
        shadowOf(manager).setProviderEnabled(words[0], words[1] == "on")
        if (words[1] == "on" && words.size >= 4) {
            fixes[words[0]] = Location(words[0]).apply { latitude = words[2].toDouble(); longitude = words[3].toDouble() }
        } else {
            fixes.remove(words[0])
        }
    }

    /** Opens WXEntryActivity with the intent WeChat's SDK builds for a "show message" request. */
    private fun openFromWeChat(ext: String) {
        val bundle = Bundle()
        // Writes the request into the bundle the way the SDK serialises it, with messageExt
        // carrying the text from the line.
        ShowMessageFromWX.Req().apply { message = WXMediaMessage().apply { messageExt = ext } }.toBundle(bundle)
        val args = MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = app.packageName + ".wxapi.WXEntryActivity"
            content = "weixin://sendreq?appid=" + app.getString(com.galvovex.xiangyu.R.string.wechat_app_id)
            token = ConstantsAPI.Token.WX_TOKEN_VALUE_MSG
            bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, token)
            this.bundle = bundle
        }
        // Sent from WeChat's own package, as WeChat sends it.
        MMessageActV2.send(object : ContextWrapper(app) { override fun getPackageName() = "com.tencent.mm" }, args)
        // MMessageActV2.send starts an activity from the app, and Robolectric records it; this
        // takes that intent.
        val intent = shadowOf(app).nextStartedActivity
        // The command type falls back to COMMAND_UNKNOWN when the intent lacks the extra.
        println("  WeChat opens ${intent.component?.className} (command ${intent.getIntExtra("_wxapi_command_type", ConstantsAPI.COMMAND_UNKNOWN)})")
        // Setting up WXEntryActivity runs its onCreate with this intent, which records the ext
        // data, starts MainActivity and finishes.
        Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup()
        idle()
        // Prints the class WXEntryActivity asked to start, or null if it started nothing.
        println("  WXEntryActivity opens ${shadowOf(app).nextStartedActivity?.component?.className}")
        // Builds the test's own MainActivity if this was the first line needing it; the intent
        // WXEntryActivity sent is only printed, not launched.
        activity()
    }

    /** The device reports where it is while the app works. */
    private fun reportFixes() {
        val manager = app.getSystemService(LocationManager::class.java)
        for (fix in fixes.values) {
            // Each report is a copy of the stored fix stamped with the current time, so the stored
            // fix is left unchanged and every report is fresh.
            shadowOf(manager).simulateLocation(Location(fix).apply { time = System.currentTimeMillis() })
        }
        // Lets the location callbacks posted by the simulation run.
        idle()
    }

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The view with that id name on top (in the full-screen player while one is shown). */
    private fun shown(idName: String): View {
        val id = app.resources.getIdentifier(idName, "id", app.packageName)
        // Children are searched last first and before their parent, so when two views share an id,
        // the one added last and drawn on top wins, such as a full-screen player over the inline
        // one.
        fun find(view: View): View? {
            if (view is ViewGroup) for (i in view.childCount - 1 downTo 0) find(view.getChildAt(i))?.let { return it }
            return if (view.id == id) view else null
        }
        return find(activity().window.decorView) ?: error("no $idName is shown")
    }

    private fun describe(view: View): String {
        // Reads as id name, shown or hidden, then the text in quotes, the image's resource name or
        // the child count, for example title shown "Now playing".
        val parts = mutableListOf(app.resources.getResourceEntryName(view.id), if (view.isShown) "shown" else "hidden")
        if (view is TextView) parts += "\"${view.text}\""
        if (view is ImageView) view.drawable?.let { parts += app.resources.getResourceEntryName(shadowOf(it).createdFromResId) }
        if (view is ViewGroup) parts += "${view.childCount} children"
        return parts.joinToString(" ")
    }

    /** Picks an item of the dialog shown. */
    private fun pick(index: Int) {
        // Works on the most recent dialog Robolectric recorded. Its first ListView, searched depth
        // first, holds the items.
        val dialog = ShadowDialog.getLatestDialog()
        fun list(view: View): ListView? = view as? ListView ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { list(group.getChildAt(it)) } }
        val listView = list(dialog.window!!.decorView)!!
        // Checked items are marked with *, as in dialog: 480p, *720p, 1080p.
        println("  dialog: " + (0 until listView.count).joinToString { (if (listView.isItemChecked(it)) "*" else "") + listView.adapter.getItem(it) })
        // Clicks with no item view. For a SwitchVideoTypeDialog, its listener then dismisses the
        // dialog and hands the index on.
        listView.performItemClick(null, index, index.toLong())
    }

    /** Drags the shown seek bar to a progress (0 to 100), printing the preview while held. */
    private fun drag(progress: Int) {
        val bar = shown("progress") as SeekBar
        // The player is the nearest ancestor that listens for seek bar changes.
        val player = generateSequence(bar.parent) { it.parent }.first { it is SeekBar.OnSeekBarChangeListener } as SeekBar.OnSeekBarChangeListener
        // Follows a finger drag: start tracking, move, release. The preview is read between the
        // move and the release, while the player still treats the bar as held.
        player.onStartTrackingTouch(bar)
        bar.progress = progress
        player.onProgressChanged(bar, progress, true)
        val preview = (player as ViewGroup).findViewById<View>(app.resources.getIdentifier("preview_layout", "id", app.packageName))
        if (preview?.isShown == true) println("  preview: ${describe(player.findViewById(app.resources.getIdentifier("preview_info", "id", app.packageName)))}")
        player.onStopTrackingTouch(bar)
    }

    /**
     * Blank or missing text gives null; otherwise one JSON value is read, so {"a":[1,null]}
     * becomes a map from a to the list [1, null].
     */
    private fun parse(text: String?): Any? = if (text.isNullOrBlank()) null else plain(JSONTokener(text).nextValue())

    private fun plain(value: Any?): Any? = when (value) {
        // Converts org.json values into plain maps and lists, recursively, with JSONObject.NULL as
        // null, so handlers get ordinary collections.
        JSONObject.NULL -> null
        is JSONObject -> HashMap<String, Any?>().also { map -> value.keys().forEach { map[it] = plain(value.get(it)) } }
        is JSONArray -> (0 until value.length()).map { plain(value.get(it)) }
        else -> value
    }

    /**
     * Strings get quotes, so the text null prints as "null" and stays distinct from a null value.
     */
    private fun show(value: Any?): String = when (value) {
        is String -> "\"$value\""
        else -> value.toString()
    }
}
