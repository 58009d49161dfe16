package com.example.fz_video_player_plugin

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

import com.galvovex.xiangyu.Dart
import com.galvovex.xiangyu.MainActivity

import io.flutter.plugin.platform.PlatformView

import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.time.Duration

/** The app with Dart's side, making video views through the registered plug-in. */
class VideoScreen {
    /**
     * setup() creates, starts and resumes the activity, so its engine and plug-ins exist before
     * Dart attaches.
     */
    val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Dart sets its handler when constructed, so messages sent before this line are not recorded.
     */
    val dart = Dart(activity)

    fun create(viewType: String, id: Int, args: Map<String, Any?>): PlatformView {
        val view = activity.flutterEngine!!.platformViewsController.createView(viewType, id, args)
        // Runs the work the new view posted before returning, so its first events are already
        // recorded.
        Dart.idle()
        return view
    }

    fun events(channel: String) = dart.received.filter { it.first == channel }.map { it.second.method }

    /**
     * Moves the paused looper's clock forward and runs the tasks that fall due; seconds become
     * whole milliseconds, so 1.5 becomes 1500.
     */
    fun wait(seconds: Double) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((seconds * 1000).toLong()))

    /** The view with that id on top: in the full-screen player while one is shown. */
    fun <T : View> top(idName: String): T {
        val id = activity.resources.getIdentifier(idName, "id", activity.packageName)
        fun find(view: View): View? {
            // Children are searched last to first, depth first, and before the group itself, so
            // the view added last (such as a full-screen player over the page) is found first.
            if (view is ViewGroup) for (i in view.childCount - 1 downTo 0) find(view.getChildAt(i))?.let { return it }
            return if (view.id == id) view else null
        }
        @Suppress("UNCHECKED_CAST")
        return find(activity.window.decorView) as T
    }

    /** The dialog's items, the current one marked with "*", after picking the given one. */
    fun pick(index: Int): List<String> {
        fun list(view: View): ListView? = view as? ListView ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { list(group.getChildAt(it)) } }
        val listView = list(ShadowDialog.getLatestDialog().window!!.decorView)!!
        // Labels are read before the click, so the "*" marks the entry that was checked before
        // picking.
        val items = (0 until listView.count).map { (if (listView.isItemChecked(it)) "*" else "") + listView.adapter.getItem(it) }
        listView.performItemClick(null, index, index.toLong())
        Dart.idle()
        return items
    }

    companion object {
        /**
         * Walks from the runtime class up through its superclasses, so private fields declared in
         * a parent are found; the nearest declaration wins, and a missing name throws
         * IllegalStateException.
         */
        fun field(player: Any, name: String): Any? {
            var type: Class<*>? = player.javaClass
            while (type != null) {
                type.declaredFields.firstOrNull { it.name == name }?.let { return it.apply { isAccessible = true }.get(player) }
                type = type.superclass
            }
            error("no field $name")
        }
    }
}
