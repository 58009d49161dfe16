/*
 * Registers two platform-view factories on the engine, one for on-demand video views and one for
 * live ones. The activity field is set and cleared by the activity lifecycle callbacks, and each
 * factory reads it when Flutter asks for a view. A view can therefore only be made while an
 * activity is attached.
 */
package com.example.fz_video_player_plugin

import android.app.Activity
import android.content.Context

import com.example.fz_video_player_plugin.view.FzLivingVideoView
import com.example.fz_video_player_plugin.view.FzVideoView

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Registers the on-demand and the live video views. Each view gets the activity and a channel of
 * its own, named from its view id; the creation argument "playerType" (an FzPlayerType number)
 * picks the player type.
 */
class FzVideoPlayerPlugin : FlutterPlugin, ActivityAware {
    /**
     * Null between onDetachedFromActivity, or a config-change detach, and the next attach.
     */
    private var activity: Activity? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val messenger = binding.binaryMessenger
        // Each view gets a channel named from the view type and its id, for example
        // fz_video_player_plugin/video/7 for view id 7.
        binding.platformViewRegistry.registerViewFactory(VIDEO_VIEW_TYPE, Factory { id, args ->
            FzVideoView(id, args, MethodChannel(messenger, "$VIDEO_VIEW_TYPE/$id"), activity!!, playerType(args, FzPlayerType.VIDEO))
        })
        binding.platformViewRegistry.registerViewFactory(LIVING_VIDEO_VIEW_TYPE, Factory { id, args ->
            FzLivingVideoView(id, args, MethodChannel(messenger, "$LIVING_VIDEO_VIEW_TYPE/$id"), activity!!, playerType(args, FzPlayerType.LIVE))
        })
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    /**
     * For example, args {"playerType": 3} gives LIVE. A number that names no type gives VIDEO,
     * even for a live view. A missing map, a missing key or a non-Int value gives the caller's
     * default.
     */
    private fun playerType(args: Any?, absent: FzPlayerType): FzPlayerType =
        ((args as? Map<*, *>)?.get("playerType") as? Int)?.let { FzPlayerType.getFzPlayerType(it) } ?: absent

    /**
     * Adapts a lambda to PlatformViewFactory; creation args are decoded with StandardMessageCodec.
     * The Context Flutter passes is not used.
     */
    private class Factory(private val create: (Int, Any?) -> PlatformView) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
        override fun create(context: Context, viewId: Int, args: Any?): PlatformView = create(viewId, args)
    }

    companion object {
        const val VIDEO_VIEW_TYPE = "fz_video_player_plugin/video"
        const val LIVING_VIDEO_VIEW_TYPE = "fz_video_player_plugin/living_video"
    }
}
