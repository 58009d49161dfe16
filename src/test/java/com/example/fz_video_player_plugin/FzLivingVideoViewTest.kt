package com.example.fz_video_player_plugin

import android.view.View
import android.widget.TextView

import com.example.fz_video_player_plugin.custom.CustomManager
import com.example.fz_video_player_plugin.player.LivingVideoPlayer

import master.flame.danmaku.ui.widget.DanmakuView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FzLivingVideoViewTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own activity, engine and
     * record of received calls.
     */
    private val screen = VideoScreen()
    /**
     * Must match the id 1 that create passes; a view made with another id answers on its own
     * "type/id" channel instead.
     */
    private val channel = "${FzVideoPlayerPlugin.LIVING_VIDEO_VIEW_TYPE}/1"
    private val sd = mapOf("url" to "rtmp://live.example.org/s/1-sd", "resolution" to "标清")
    /**
     * The hd entry is listed second but carries isDefault, so when its URL is played the flag, not
     * the order, has picked the source.
     */
    private val hd = mapOf("url" to "rtmp://live.example.org/s/1-hd", "resolution" to "高清", "isDefault" to true)

    /**
     * The type is sent as its ordinal, and extra is added last with map plus, so its keys replace
     * the defaults; for example, an empty resolutionUrls in extra replaces listOf(sd, hd).
     */
    private fun create(type: FzPlayerType, mode: Int = 0, extra: Map<String, Any?> = emptyMap()) =
        screen.create(FzVideoPlayerPlugin.LIVING_VIDEO_VIEW_TYPE, 1, mapOf(
            "playerType" to type.ordinal, "liveStatusMode" to mode, "resolutionUrls" to listOf(sd, hd),
            "danmakuEnable" to true, "isDanmakuCycle" to true, "mute" to true, "primaryColor" to "ff5722"
        ) + extra).view as LivingVideoPlayer

    /**
     * Returns the Reply after the main looper has run what the call queued, so value and code are
     * already set.
     */
    private fun call(method: String, arguments: Any? = null) = screen.dart.call(channel, method, arguments)

    /**
     * Only VISIBLE counts, so both INVISIBLE and GONE read as false.
     */
    private fun visible(idName: String) = screen.top<View>(idName).visibility == View.VISIBLE

    @Test
    fun creationPlaysTheDefaultSourceMutedWithTheTypesBar() {
        // A LIVE view plays the hd URL, reports "playing", sets mute on its own CustomManager
        // (looked up by the player's key) and hides the "current" label; LIVE_PLAYBACK shows that
        // label.
        var player = create(FzPlayerType.LIVE)
        assertEquals("rtmp://live.example.org/s/1-hd", VideoScreen.field(player, "mOriginUrl"))
        assertTrue("playing" in screen.events(channel))
        assertTrue(CustomManager.getCustomManager(player.getKey()).isNeedMute)
        assertFalse(visible("current"))
        // Frees id 1 so the next create can use it again.
        screen.activity.flutterEngine!!.platformViewsController.disposeView(1)
        player = create(FzPlayerType.LIVE_PLAYBACK)
        assertTrue(visible("current"))
        screen.activity.flutterEngine!!.platformViewsController.disposeView(1)
        // With an empty resolutionUrls list, the plain "url" argument is what gets played.
        player = create(FzPlayerType.LIVE, extra = mapOf("url" to "rtmp://live.example.org/s/0", "resolutionUrls" to emptyList<Any>()))
        assertEquals("rtmp://live.example.org/s/0", VideoScreen.field(player, "mOriginUrl"))
    }

    @Test
    fun commandsDriveThePlayer() {
        val player = create(FzPlayerType.LIVE_PLAYBACK)
        // pause, play, resume and reloadPlayer answer with strings; the other commands answer
        // true, except getProgress, which answers the position.
        assertEquals("video stop", call("pause").value)
        assertEquals("video start", call("play").value)
        // Seeking to 12 reads back as 12 from getProgress, so both use the same unit.
        assertEquals(true, call("seek", 12).value)
        assertEquals(12, call("getProgress").value)
        call("stop")
        assertEquals("video resume", call("resume").value)
        // The first doubleTap pauses, so the last event is "pause"; the second doubleTap plays
        // again before replay, which starts over at 0.
        assertEquals(true, call("tap").value)
        assertEquals(true, call("doubleTap").value)
        assertEquals("pause", screen.events(channel).last())
        call("doubleTap")
        assertEquals(true, call("replay").value)
        assertEquals(0, call("getProgress").value)
        assertEquals("video reloadPlayer", call("reloadPlayer").value)
        assertEquals(true, call("mute").value)

        // Each switch changes mOriginUrl on this same player; the new list sets no isDefault, yet
        // its hd entry is expected to play.
        assertEquals(true, call("switchUrl", "rtmp://live.example.org/s/2").value)
        assertEquals("rtmp://live.example.org/s/2", VideoScreen.field(player, "mOriginUrl"))
        assertEquals(true, call("switchResolutionUrls", listOf(sd + ("url" to "rtmp://live.example.org/s/3-sd"), mapOf("url" to "rtmp://live.example.org/s/3-hd", "resolution" to "高清"))).value)
        assertEquals("rtmp://live.example.org/s/3-hd", VideoScreen.field(player, "mOriginUrl"))
    }

    @Test
    fun liveStatusLabelsFollowTheModeInFullScreen() {
        create(FzPlayerType.LIVE, 0)
        assertEquals(true, call("updateLiveStateText", "直播中").value)
        // The literal text "null" is sent; the checks below expect the label to keep the earlier
        // "直播中".
        call("updateLiveStateText", "null")
        assertEquals(true, call("fullScreen").value)
        assertTrue("enterFullScreen" in screen.events(channel))
        // In mode 0, full screen shows the text in tvLiveStatus with a left compound drawable
        // (index 0) and keeps tvLiveStatusAlways hidden; leaving full screen hides tvLiveStatus
        // again.
        assertEquals("直播中", screen.top<TextView>("tvLiveStatus").text)
        assertTrue(visible("tvLiveStatus"))
        assertNotNull(screen.top<TextView>("tvLiveStatus").compoundDrawables[0])
        assertFalse(visible("tvLiveStatusAlways"))
        assertEquals(true, call("exitFullScreen").value)
        assertTrue("exitFullScreen" in screen.events(channel))
        assertFalse(visible("tvLiveStatus"))

        screen.activity.flutterEngine!!.platformViewsController.disposeView(1)
        // Mode 2 with LIVE_PLAYBACK uses tvLiveStatusAlways instead, and the "current" label stays
        // visible in full screen.
        create(FzPlayerType.LIVE_PLAYBACK, 2)
        call("updateLiveStateText", "回放")
        call("fullScreen")
        assertTrue(visible("tvLiveStatusAlways"))
        assertEquals("回放", screen.top<TextView>("tvLiveStatusAlways").text)
        assertTrue(visible("current"))
    }

    @Test
    fun playAfterAPauseInFullScreenResumesInPlace() {
        create(FzPlayerType.LIVE_PLAYBACK)
        call("seek", 12)
        call("fullScreen")
        // The "start" button of the full-screen player pauses playback, and a later play is
        // expected to continue at 12 rather than start over.
        screen.top<View>("start").performClick()
        assertEquals("pause", screen.events(channel).last())
        call("play")
        assertEquals(12, call("getProgress").value)
    }

    @Test
    fun fullScreenCopiesKeepTheirType() {
        val player = create(FzPlayerType.TV)
        // The button makes a new full-screen player that keeps TV as its type, and TV hides both
        // "current" and tvLiveStatus; a second click makes the original player current again.
        screen.top<View>("fullscreen").performClick()
        val copy = player.currentPlayer as LivingVideoPlayer
        assertNotEquals(player, copy)
        assertEquals(FzPlayerType.TV, VideoScreen.field(copy, "mVideoPlayerType"))
        assertFalse(visible("current"))
        assertFalse(visible("tvLiveStatus"))
        screen.top<View>("fullscreen").performClick()
        assertEquals(player, player.currentPlayer)
    }

    @Test
    fun qualityDialogSwitchesTheSource() {
        val player = create(FzPlayerType.LIVE)
        call("fullScreen")
        screen.top<View>("resolution").performClick()
        // pick marks the playing entry with "*" and then picks index 0. One second later the
        // full-screen copy plays sd, and back in the small player the dialog marks sd as current,
        // so the choice carries back.
        assertEquals(listOf("标清", "*高清"), screen.pick(0))
        screen.wait(1.0)
        assertEquals("标清", screen.top<TextView>("resolution").text)
        assertEquals("rtmp://live.example.org/s/1-sd", VideoScreen.field(player.currentPlayer, "mOriginUrl"))
        call("exitFullScreen")
        screen.top<View>("resolution").performClick()
        assertEquals(listOf("*标清", "高清"), screen.pick(1))
    }

    @Test
    fun danmakusCycleWhenDrawingFinishes() {
        val player = create(FzPlayerType.LIVE)
        assertEquals(true, call("setDanmakus", listOf("a", "b")).value)
        assertEquals(true, call("addDanmaku", "c").value)
        screen.wait(1.0)
        // With isDanmakuCycle set, the pending list is empty after one second but holds "b" again
        // after a further DanmakuView.DURATION (milliseconds turned into seconds).
        assertEquals(emptyList<String>(), VideoScreen.field(player, "danmakus"))
        screen.wait(DanmakuView.DURATION / 1000.0)
        assertEquals(listOf("b"), VideoScreen.field(player, "danmakus"))
    }

    @Test
    fun eachViewHasAManagerOfItsOwn() {
        val first = create(FzPlayerType.LIVE)
        // A second view with id 2 and only a url gets a manager of its own, so pausing it leaves
        // the first view playing.
        val second = screen.create(FzVideoPlayerPlugin.LIVING_VIDEO_VIEW_TYPE, 2, mapOf("url" to "rtmp://live.example.org/s/2")).view as LivingVideoPlayer
        assertNotEquals(CustomManager.getCustomManager(first.getKey()), CustomManager.getCustomManager(second.getKey()))
        screen.dart.call("${FzVideoPlayerPlugin.LIVING_VIDEO_VIEW_TYPE}/2", "pause")
        assertTrue(CustomManager.getCustomManager(first.getKey()).isPlaying)
    }

    @Test
    fun disposeStopsPlaybackAndRemovesTheManager() {
        val player = create(FzPlayerType.LIVE)
        val manager = CustomManager.getCustomManager(player.getKey())
        assertTrue(manager.isPlaying)
        screen.activity.flutterEngine!!.platformViewsController.disposeView(1)
        // Dispose stops playback, clears curPlayerManager and drops the manager, so a lookup with
        // the same key gives a new instance.
        assertFalse(manager.isPlaying)
        assertNull(manager.curPlayerManager)
        assertNotEquals(manager, CustomManager.getCustomManager(player.getKey()))
    }
}
