// Stand-in for Flutter's engine: keeps the platform view factories by view type, and makes a
// view when the Dart side asks for one, showing it in the activity's content.
package io.flutter.plugin.platform;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewsController {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final Map<Integer, PlatformView> views = new HashMap<>();
    private final Context context;
    private Activity activity;

    public PlatformViewsController(Context context) {
        this.context = context;
    }

    public PlatformViewRegistry getRegistry() {
        return (viewTypeId, factory) -> {
            if (factories.containsKey(viewTypeId)) {
                return false;
            }
            factories.put(viewTypeId, factory);
            return true;
        };
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    /** Dart's creation of a platform view: the factory of viewType makes it and its view is shown. */
    public PlatformView createView(String viewType, int id, Object args) {
        PlatformViewFactory factory = factories.get(viewType);
        if (factory == null) {
            throw new IllegalStateException("Trying to create a platform view of unregistered type: " + viewType);
        }
        PlatformView platformView = factory.create(context, id, args);
        views.put(id, platformView);
        View view = platformView.getView();
        // Flutter embeds platform views in its own view hierarchy, but this stub adds them to the
        // activity's content.
        if (activity != null && view.getParent() == null) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        }
        return platformView;
    }

    public void disposeView(int id) {
        PlatformView platformView = views.remove(id);
        if (platformView != null) {
            View view = platformView.getView();
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            platformView.dispose();
        }
    }

    public void disposeAll() {
        for (Integer id : views.keySet().toArray(new Integer[0])) {
            disposeView(id);
        }
    }
}
