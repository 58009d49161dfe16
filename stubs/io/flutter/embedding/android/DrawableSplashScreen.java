// Stand-in for Flutter's embedding: a splash that shows one drawable.
package io.flutter.embedding.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public final class DrawableSplashScreen implements SplashScreen {
    private final Drawable drawable;
    private final ImageView.ScaleType scaleType;
    /**
     * Never read in this stub, while Flutter fades the splash out over this many milliseconds.
     */
    private final long crossfadeDurationInMillis;

    public DrawableSplashScreen(Drawable drawable) {
        this(drawable, ImageView.ScaleType.FIT_XY, 500);
    }

    public DrawableSplashScreen(Drawable drawable, ImageView.ScaleType scaleType, long crossfadeDurationInMillis) {
        this.drawable = drawable;
        this.scaleType = scaleType;
        this.crossfadeDurationInMillis = crossfadeDurationInMillis;
    }

    @Override
    public View createSplashView(Context context, Bundle savedInstanceState) {
        ImageView view = new ImageView(context);
        view.setScaleType(scaleType);
        view.setImageDrawable(drawable);
        return view;
    }
}
