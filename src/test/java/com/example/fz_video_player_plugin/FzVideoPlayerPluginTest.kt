/*
 * Checks that each of the plug-in's two view types is built by its own factory, that every new
 * view starts playing, and how the "playerType" creation argument becomes an FzPlayerType. Each
 * view gets a distinct id, so several views can exist at once, each answering on its own "type/id"
 * channel.
 */
package com.example.fz_video_player_plugin

import com.example.fz_video_player_plugin.player.LivingVideoPlayer
import com.example.fz_video_player_plugin.player.VideoPlayer
import com.example.fz_video_player_plugin.view.FzLivingVideoView
import com.example.fz_video_player_plugin.view.FzVideoView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FzVideoPlayerPluginTest {
    private val screen = VideoScreen()

    @Test
    fun eachViewTypeIsMadeByItsFactoryAndPlays() {
        val video = screen.create(FzVideoPlayerPlugin.VIDEO_VIEW_TYPE, 1, mapOf("url" to "https://media.example.org/a.mp4"))
        val live = screen.create(FzVideoPlayerPlugin.LIVING_VIDEO_VIEW_TYPE, 2, mapOf("url" to "rtmp://live.example.org/s/1"))
        assertTrue(video is FzVideoView && video.view is VideoPlayer)
        assertTrue(live is FzLivingVideoView && live.view is LivingVideoPlayer)
        assertTrue("playing" in screen.events("${FzVideoPlayerPlugin.VIDEO_VIEW_TYPE}/1"))
        assertTrue("playing" in screen.events("${FzVideoPlayerPlugin.LIVING_VIDEO_VIEW_TYPE}/2"))
        // A newly made live view reports progress 0.
        assertEquals(0, screen.dart.call("${FzVideoPlayerPlugin.LIVING_VIDEO_VIEW_TYPE}/2", "getProgress").value)
    }

    @Test
    fun theCreationArgumentPicksThePlayerType() {
        // Without "playerType" a living view is LIVE; 5 gives TV on a living view, and 2 gives
        // FLOAT on a plain video view.
        val live = screen.create(FzVideoPlayerPlugin.LIVING_VIDEO_VIEW_TYPE, 1, mapOf("url" to "rtmp://live.example.org/s/1")).view
        assertEquals(FzPlayerType.LIVE, VideoScreen.field(live, "mVideoPlayerType"))
        val tv = screen.create(FzVideoPlayerPlugin.LIVING_VIDEO_VIEW_TYPE, 2, mapOf("url" to "rtmp://tv.example.org/c/1", "playerType" to 5)).view
        assertEquals(FzPlayerType.TV, VideoScreen.field(tv, "mVideoPlayerType"))
        val video = screen.create(FzVideoPlayerPlugin.VIDEO_VIEW_TYPE, 3, mapOf("url" to "https://media.example.org/a.mp4", "playerType" to 2)).view
        assertEquals(FzPlayerType.FLOAT, VideoScreen.field(video, "mVideoPlayerType"))
    }

    @Test
    fun typeNumbersAreTheOrdinalsAndOthersAreVideo() {
        // Numbers inside the enum's range map by ordinal, while 6 and -1 both fall back to VIDEO.
        assertEquals(FzPlayerType.LIVE_PLAYBACK, FzPlayerType.getFzPlayerType(4))
        assertEquals(FzPlayerType.VIDEO, FzPlayerType.getFzPlayerType(6))
        assertEquals(FzPlayerType.VIDEO, FzPlayerType.getFzPlayerType(-1))
    }
}
