// Stand-in for Flutter's embedding: the activity that hosts a Flutter engine. onCreate makes the
// engine, registers the app's plug-ins through io.flutter.plugins.GeneratedPluginRegistrant as
// the real host does, attaches the engine to this activity and shows the splash.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    static final String SPLASH_SCREEN_META_DATA_KEY = "io.flutter.embedding.android.SplashScreenDrawable";

    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getDeclaredMethod("registerWith", FlutterEngine.class)
                    .invoke(null, flutterEngine);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not register the app's plug-ins", e);
        }
        flutterEngine.attachToActivity(this);
        FrameLayout root = new FrameLayout(this);
        SplashScreen splashScreen = provideSplashScreen();
        if (splashScreen != null) {
            // In this stub the splash stays for the activity's whole life. Flutter removes it once
            // its first frame is drawn.
            root.addView(splashScreen.createSplashView(this, savedInstanceState));
        }
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        flutterEngine.destroy();
        super.onDestroy();
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public Context getContext() {
        return this;
    }

    /** The splash that the manifest names for this activity, or none. */
    public SplashScreen provideSplashScreen() {
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            int id = info.metaData == null ? 0 : info.metaData.getInt(SPLASH_SCREEN_META_DATA_KEY);
            return id == 0 ? null : new DrawableSplashScreen(getResources().getDrawable(id, getTheme()));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
