/*
 * Fake Dart side for tests. When constructed, it handles every message the native side sends to
 * Dart by recording it and answering success with null. call sends a MethodCall to the native side
 * and runs the main looper, so the returned Reply already holds any answer given. Reply counts
 * answers, so tests can check that a call was answered exactly once.
 */
package com.galvovex.xiangyu

import android.os.Looper

import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import org.robolectric.Shadows.shadowOf

/** Plays the Dart side of a running FlutterActivity's engine. */
class Dart(private val activity: FlutterActivity) {
    /** Calls the native side made to Dart, as "channel method". */
    val received = mutableListOf<Pair<String, MethodCall>>()

    init {
        activity.flutterEngine!!.dartExecutor.setDartHandler { channel, call, reply ->
            received += channel to call
            // reply can be null for sends that expect no answer.
            reply?.success(null)
        }
    }

    fun call(channel: String, method: String, arguments: Any? = null): Reply {
        val reply = Reply()
        activity.flutterEngine!!.dartExecutor.dispatch(channel, MethodCall(method, arguments), reply)
        // Runs what the call queued on the main looper; an answer given later, after a wait, still
        // lands in the same Reply.
        idle()
        return reply
    }

    /**
     * Arguments of every recorded call with that method, on any channel, in arrival order.
     */
    fun received(method: String) = received.filter { it.second.method == method }.map { it.second.arguments }

    class Reply : MethodChannel.Result {
        var answers = 0
        var value: Any? = null
        var code: String? = null
        var notImplemented = false

        override fun success(result: Any?) { answers++; value = result }
        /**
         * An error keeps its code in code and its message in value.
         */
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answers++; code = errorCode; value = errorMessage }
        override fun notImplemented() { answers++; notImplemented = true }
    }

    companion object {
        /**
         * Runs every task that is due now, without moving the looper's clock.
         */
        fun idle() = shadowOf(Looper.getMainLooper()).idle()
    }
}
