// Stand-in for Flutter's engine: where plug-ins register their platform view factories.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
