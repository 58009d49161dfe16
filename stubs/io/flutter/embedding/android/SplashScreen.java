// Stand-in for Flutter's embedding: what a FlutterActivity shows until Flutter draws.
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public interface SplashScreen {
    View createSplashView(Context context, Bundle savedInstanceState);
}
