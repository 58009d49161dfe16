// Stand-in for Flutter's engine: holds the Dart side's channels, the plug-ins and the platform
// views. A plug-in added is attached at once, and told of the activity when one is attached.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.platform.PlatformViewsController;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewsController platformViewsController;
    private final Plugins plugins;

    /**
     * Plug-ins are not registered here, unlike Flutter's engine, which by default registers the
     * app's generated plug-ins when constructed.
     */
    public FlutterEngine(Context context) {
        platformViewsController = new PlatformViewsController(context);
        plugins = new Plugins(new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), this));
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    /**
     * A second call skips detaching plug-ins from the earlier activity, unlike Flutter, which
     * detaches the previous one first.
     */
    public void attachToActivity(Activity activity) {
        plugins.activity = activity;
        platformViewsController.attach(activity);
        for (FlutterPlugin plugin : plugins.plugins.values()) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(plugins.activityBinding);
            }
        }
    }

    public void destroy() {
        for (FlutterPlugin plugin : plugins.plugins.values()) {
            if (plugins.activity != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
            plugin.onDetachedFromEngine(plugins.binding);
        }
        plugins.activity = null;
        plugins.plugins.clear();
        platformViewsController.disposeAll();
    }

    private static final class Plugins implements PluginRegistry {
        final Map<Class<?>, FlutterPlugin> plugins = new LinkedHashMap<>();
        final FlutterPlugin.FlutterPluginBinding binding;
        final ActivityPluginBinding activityBinding = () -> this.activity;
        Activity activity;

        Plugins(FlutterPlugin.FlutterPluginBinding binding) {
            this.binding = binding;
        }

        @Override
        public void add(FlutterPlugin plugin) {
            if (plugins.containsKey(plugin.getClass())) {
                return;
            }
            plugins.put(plugin.getClass(), plugin);
            plugin.onAttachedToEngine(binding);
            if (activity != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }

        @Override
        public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
            return plugins.get(pluginClass);
        }
    }
}
