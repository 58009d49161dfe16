// Stand-in for Flutter's engine: the Dart side's end of the channels. Native handlers are kept
// by channel name; calls from native code go to the Dart handler that the caller set.
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private DartHandler dartHandler;

    /** What plays the Dart side: it receives every call that native code sends. */
    public interface DartHandler {
        void onMethodCall(String channel, MethodCall call, MethodChannel.Result reply);
    }

    public void setDartHandler(DartHandler dartHandler) {
        this.dartHandler = dartHandler;
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        if (dartHandler != null) {
            dartHandler.onMethodCall(channel, call, reply);
        } else if (reply != null) {
            reply.notImplemented();
        }
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Dart to native: a channel with no handler is not implemented, and a throwing handler answers an error. */
    public void dispatch(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, result);
        } catch (RuntimeException e) {
            result.error("error", e.getMessage(), null);
        }
    }
}
