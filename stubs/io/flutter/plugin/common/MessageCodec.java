// Stand-in for Flutter's engine: the codec a platform view factory names for its creation
// arguments. Calls travel in memory here, so nothing is encoded.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
