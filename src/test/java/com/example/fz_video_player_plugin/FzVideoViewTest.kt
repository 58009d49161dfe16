/*
 * Robolectric tests for the plain video platform view, built with id 1 through VideoScreen and
 * driven on its "type/1" channel. Most tests start from full, a creation map that turns on every
 * option. They check position, speed, mute and source through getter calls, the events sent back,
 * icons by resource id, and private fields read by reflection. Time passes only through
 * screen.wait, which advances the main looper's clock, so positions such as 30 and then 32 follow
 * exactly from the waits. Mute and playing state are read from the shared GSYVideoManager.
 */
package com.example.fz_video_player_plugin

import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.example.fz_video_player_plugin.player.PreViewDotsLayout
import com.example.fz_video_player_plugin.player.VideoPlayer
import com.shuyu.gsyvideoplayer.GSYVideoManager

import master.flame.danmaku.ui.widget.DanmakuView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FzVideoViewTest {
    private val screen = VideoScreen()
    private val channel = "${FzVideoPlayerPlugin.VIDEO_VIEW_TYPE}/1"
    private val sd = mapOf("url" to "https://media.example.org/sd.mp4", "resolution" to "标清")
    private val hd = mapOf("url" to "https://media.example.org/hd.mp4", "resolution" to "高清", "isDefault" to true)
    /**
     * The default creation arguments: hd is the default source, playback starts at 5 at speed 1.25
     * and muted, and two key frames at 10 and 60 carry preview text.
     */
    private val full = mapOf(
        "resolutionUrls" to listOf(sd, hd), "speed" to 1.25, "seekTime" to 5, "mute" to true,
        "danmakuEnable" to true, "speedEnable" to true, "primaryColor" to "ff5722",
        "keyFrames" to listOf(mapOf("time" to 10, "info" to "开场"), mapOf("time" to 60, "info" to "高潮"))
    )

    private fun create(args: Map<String, Any?> = full) =
        screen.create(FzVideoPlayerPlugin.VIDEO_VIEW_TYPE, 1, args).view as VideoPlayer

    private fun call(method: String, arguments: Any? = null) = screen.dart.call(channel, method, arguments)

    /**
     * Reads the private mOriginUrl from the player's class or from any superclass.
     */
    private fun url(player: Any) = VideoScreen.field(player, "mOriginUrl")

    /**
     * Robolectric's drawable shadow records the resource id a drawable was loaded from, so icons
     * are compared against R.mipmap ids.
     */
    private fun icon(idName: String) = shadowOf(screen.top<ImageView>(idName).drawable).createdFromResId

    @Test
    fun creationPlaysTheDefaultSourceMutedAtItsSpeedFromItsSeekTime() {
        val player = create()
        assertEquals("https://media.example.org/hd.mp4", url(player))
        assertTrue(screen.events(channel).containsAll(listOf("buffered", "playing")))
        // seekTime 5 gives a start position of 5, and the double 1.25 comes back as the float
        // 1.25f.
        assertEquals(5, call("getProgress").value)
        assertEquals(1.25f, call("getSpeed").value)
        assertTrue(GSYVideoManager.instance().isNeedMute)
        assertEquals(R.mipmap.mute, icon("mute"))
    }

    @Test
    fun creationArgumentsFollowTheirRules() {
        // filePath wins over url; 1.2 is not an allowed speed, so 1.0f is kept; the negative
        // seekTime gives position 0; exactly one "error" event is expected.
        var player = create(mapOf("filePath" to "/sdcard/a.mp4", "url" to "https://media.example.org/a.mp4", "speed" to 1.2, "seekTime" to -3))
        assertEquals("/sdcard/a.mp4", url(player))
        assertEquals(1.0f, player.speed)
        assertEquals(0, call("getProgress").value)
        assertEquals(listOf("error"), screen.events(channel).filter { it == "error" })

        // With two entries and no isDefault, the first entry is played; with an empty list, the
        // plain url is used.
        player = screen.create(FzVideoPlayerPlugin.VIDEO_VIEW_TYPE, 2, mapOf("url" to "https://media.example.org/a.mp4", "resolutionUrls" to listOf(sd, sd + ("url" to "https://media.example.org/sd2.mp4")))).view as VideoPlayer
        assertEquals("https://media.example.org/sd.mp4", url(player))
        player = screen.create(FzVideoPlayerPlugin.VIDEO_VIEW_TYPE, 3, mapOf("url" to "https://media.example.org/a.mp4", "resolutionUrls" to emptyList<Any>())).view as VideoPlayer
        assertEquals("https://media.example.org/a.mp4", url(player))
    }

    @Test
    fun playbackCommandsPauseResumeSeekAndRelease() {
        val player = create(mapOf("url" to "https://media.example.org/a.mp4"))
        assertEquals("video stop", call("pause").value)
        // After three seconds paused, play still reads position 0, so time only counts while
        // playing.
        screen.wait(3.0)
        call("play")
        assertEquals(0, call("getProgress").value)
        assertEquals(true, call("seek", 30).value)
        // A seek given as the string "40" still answers true, but the position stays at 30.
        assertEquals(true, call("seek", "40").value)
        assertEquals(30, call("getProgress").value)
        assertEquals("1280,720", call("getSize").value)
        // stop keeps the position: 30 plus the two seconds after resume gives 32, while the two
        // seconds spent stopped add nothing.
        call("stop")
        screen.wait(2.0)
        call("resume")
        screen.wait(2.0)
        assertEquals(32, call("getProgress").value)
        assertEquals(true, call("replay").value)
        assertEquals(0, call("getProgress").value)
        call("seek", 20)
        // reloadPlayer drops the position from 20 back to 0.
        assertEquals("video reloadPlayer", call("reloadPlayer").value)
        assertEquals(0, call("getProgress").value)
        // From 599, the end is reached within 1.5 s, which produces playDidEnd.
        call("seek", 599)
        screen.wait(1.5)
        assertTrue("playDidEnd" in screen.events(channel))
        call("pause")
        call("resume")
        call("seek", 599)
        screen.wait(1.5)
        // After reaching the end a second time, play starts over at 0.
        call("play")
        assertEquals(0, call("getProgress").value)
        call("reloadPlayer")
        // release answers true, and leaves the shared manager not playing and the player's
        // position at 0.
        assertEquals(true, call("release").value)
        assertFalse(GSYVideoManager.instance().isPlaying)
        assertEquals(0, player.getCurrentPosition())
    }

    @Test
    fun fullScreenCarriesTheStateBothWays() {
        val player = create()
        // A speed set before full screen must show on the copy as "1.5X", together with the hd
        // label and the mute icon.
        call("switchSpeed", 1.5)
        assertEquals(true, call("fullScreen").value)
        assertTrue("enterFullScreen" in screen.events(channel))
        screen.wait(1.0)
        assertNotEquals(player, player.currentPlayer)
        assertEquals("1.5X", screen.top<TextView>("speed").text)
        assertEquals("高清", screen.top<TextView>("resolution").text)
        assertEquals(R.mipmap.mute, icon("mute"))
        // Unmuting and turning danmakus off in full screen report onMuteChanged(false), and after
        // exitFullScreen they show on the small player's icons, so state is copied in both
        // directions.
        screen.top<View>("mute").performClick()
        screen.top<View>("danmakuSwitch").performClick()
        assertEquals(listOf(false), screen.dart.received("onMuteChanged"))

        assertEquals(true, call("exitFullScreen").value)
        assertTrue("exitFullScreen" in screen.events(channel))
        assertEquals(player, player.currentPlayer)
        assertEquals(R.mipmap.unmute, icon("mute"))
        assertEquals(R.mipmap.danmaku_off, icon("danmakuSwitch"))
        assertEquals(1.5f, call("getSpeed").value)
        // Once the player is back at normal size, a further exitFullScreen answers false.
        assertEquals(false, call("exitFullScreen").value)

        // The on-screen fullscreen button toggles the same way as the channel calls.
        screen.top<View>("fullscreen").performClick()
        assertNotEquals(player, player.currentPlayer)
        screen.top<View>("fullscreen").performClick()
        assertEquals(player, player.currentPlayer)
    }

    @Test
    fun sourcesSwitchByUrlByListAndByTheQualityDialog() {
        val player = create()
        assertEquals(true, call("switchUrl", "https://media.example.org/b.mp4").value)
        assertEquals("https://media.example.org/b.mp4", url(player))
        assertEquals(true, call("switchResolutionUrls", listOf(sd + ("url" to "https://media.example.org/c-sd.mp4"), mapOf("url" to "https://media.example.org/c-hd.mp4", "resolution" to "高清"))).value)
        // The new list has no isDefault, yet its hd entry is played; the quality dialog then moves
        // the full-screen copy to c-sd.
        assertEquals("https://media.example.org/c-hd.mp4", url(player))

        call("fullScreen")
        screen.top<View>("resolution").performClick()
        assertEquals(listOf("标清", "*高清"), screen.pick(0))
        screen.wait(1.0)
        assertEquals("标清", screen.top<TextView>("resolution").text)
        assertEquals("https://media.example.org/c-sd.mp4", url(player.currentPlayer))
    }

    @Test
    fun speedSwitchesOnlyToTheWhitelistAndByTheDialog() {
        create()
        assertEquals(true, call("switchSpeed", 1.5).value)
        assertEquals(listOf(1.5), screen.dart.received("onSpeedChanged"))
        // 3.0 is not on the allowed speed list, so the call answers false and the speed stays 1.5.
        assertEquals(false, call("switchSpeed", 3.0).value)
        assertEquals(1.5f, call("getSpeed").value)
        call("fullScreen")
        screen.top<View>("speed").performClick()
        // In the speed dialog, item 4 is the current 1.5X; picking item 5 gives 2.0, which is
        // reported to Dart and read back.
        assertEquals("*1.5X", screen.pick(5)[4])
        assertEquals(listOf(1.5, 2.0), screen.dart.received("onSpeedChanged"))
        assertEquals(2.0f, call("getSpeed").value)
    }

    @Test
    fun danmakusAreShownInTurnAndTheSwitchHidesThem() {
        val player = create()
        val danmakuView = screen.top<DanmakuView>("danmakuView")
        assertEquals(true, call("setDanmakus", listOf("第一条", "第二条")).value)
        assertEquals(true, call("addDanmaku", "我的").value)
        // Danmakus are taken from the pending list in turn: after 0.4 s only "第二条" is left, and
        // after another second none remain.
        screen.wait(0.4)
        assertEquals(listOf("第二条"), VideoScreen.field(player, "danmakus"))
        screen.wait(1.0)
        assertEquals(emptyList<String>(), VideoScreen.field(player, "danmakus"))
        screen.top<View>("danmakuSwitch").performClick()
        // The switch hides and shows the DanmakuView itself.
        assertFalse(danmakuView.isShown)
        screen.top<View>("danmakuSwitch").performClick()
        assertTrue(danmakuView.isShown)
        call("fullScreen")
        call("setDanmakus", listOf("全屏"))
        // In full screen, setDanmakus fills the full-screen copy's allDanmakus list.
        assertEquals(listOf("全屏"), VideoScreen.field(player.currentPlayer, "allDanmakus"))
    }

    @Test
    fun titleMuteTypeAndTaps() {
        val player = create(mapOf("url" to "https://media.example.org/a.mp4", "title" to "第一集"))
        assertEquals("第一集", call("getTitle").value)
        assertEquals(true, call("setTitle", "第二集").value)
        assertEquals("第二集", call("getTitle").value)
        assertEquals("第二集", player.titleTextView.text)
        // An empty title is refused with false, and the old title is kept.
        assertEquals(false, call("setTitle", "").value)
        assertEquals("第二集", call("getTitle").value)

        // Mute lives in the shared GSYVideoManager, so it is cleared here to show that the mute
        // call sets it.
        GSYVideoManager.instance().isNeedMute = false
        assertEquals(true, call("mute").value)
        assertTrue(GSYVideoManager.instance().isNeedMute)
        screen.top<View>("mute").performClick()
        assertEquals(listOf(true), screen.dart.received("onMuteChanged"))

        // tap shows layout_bottom, and the last controlViewAppeared call carries true.
        assertEquals(true, call("tap").value)
        assertEquals(View.VISIBLE, screen.top<View>("layout_bottom").visibility)
        assertEquals(listOf(true), screen.dart.received("controlViewAppeared").takeLast(1))
        // switchPlayerType takes the ordinal, not the name: FLOAT as a number answers true and the
        // string "FLOAT" answers false. After the switch, two taps leave layout_bottom GONE.
        assertEquals(true, call("switchPlayerType", FzPlayerType.FLOAT.ordinal).value)
        call("tap")
        call("tap")
        assertEquals(View.GONE, screen.top<View>("layout_bottom").visibility)
        assertEquals(false, call("switchPlayerType", "FLOAT").value)

        // Each doubleTap toggles between pause and playing.
        assertEquals(true, call("doubleTap").value)
        assertEquals("pause", screen.events(channel).last())
        call("doubleTap")
        assertEquals("playing", screen.events(channel).last())
    }

    @Test
    fun keyFramesMarkTheFullScreenBarAndPreviewWhileDragging() {
        create()
        call("fullScreen")
        screen.wait(1.0)
        // One dot per key frame, so two.
        assertEquals(2, screen.top<PreViewDotsLayout>("preViewDotsLayout").childCount)
        val bar = screen.top<SeekBar>("progress")
        // The bar that top found belongs to the full-screen copy, which is reached by walking up
        // the bar's parents to the first VideoPlayer.
        val player = generateSequence(bar.parent) { it.parent }.first { it is VideoPlayer } as VideoPlayer
        player.onStartTrackingTouch(bar)
        // Bar position 10 means 60 s, as the final getProgress shows, so the preview shows the 60
        // s key frame's text "高潮"; at 50 no key frame is near, and the preview hides.
        player.onProgressChanged(bar, 10, true)
        assertEquals(View.VISIBLE, screen.top<View>("preview_layout").visibility)
        assertEquals("高潮", screen.top<TextView>("preview_info").text)
        player.onProgressChanged(bar, 50, true)
        assertEquals(View.GONE, screen.top<View>("preview_layout").visibility)
        bar.progress = 10
        // Releasing the bar hides the preview and seeks to the bar's time, 60.
        player.onStopTrackingTouch(bar)
        assertEquals(View.GONE, screen.top<View>("preview_layout").visibility)
        assertEquals(60, call("getProgress").value)
    }
}
