// Stand-in for Flutter's engine: the messenger between the Dart side and the native handlers.
// The real one carries encoded bytes; this one carries the calls themselves, in memory.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Native to Dart: hands the call to the Dart side, whose answer comes back through reply. */
    void send(String channel, MethodCall call, MethodChannel.Result reply);

    /** Sets (or, with null, removes) the native handler of a channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
