/*
 * Waits for the activity's next global layout, then attaches a 1x1 GLSurfaceView so a
 * GpuInfoRenderer can run on a GL context and report its map. The listener detaches itself on its
 * first call, so each probe runs once. The result goes to the wrapped callback, and the view is
 * then removed on the UI thread.
 */
package install;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.Map;

public final class GlobalLayoutProbe implements ViewTreeObserver.OnGlobalLayoutListener {

    public final Activity activity;
    public final DataCallback callback;

    public GlobalLayoutProbe(Activity activity, DataCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onGlobalLayout() {
        ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();

        // Older releases only offer the deprecated name of the removal method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            observer.removeOnGlobalLayoutListener(this);
        } else {
            observer.removeGlobalOnLayoutListener(this);
        }

        // A 1x1 GL surface whose renderer reports the GPU info, after which the surface is removed again
        final GLSurfaceView view = new GLSurfaceView(activity);

        view.setRenderer(new GpuInfoRenderer(new DataCallback() {
            @Override
            public void onResult(Map result) {
                callback.onResult(result);
                // GLSurfaceView renderers run on their own GL thread, so the view removal is
                // posted to the UI thread.
                activity.runOnUiThread ( new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup)view.getParent()).removeView(view);
                    }
                });
            }
        }));

        activity.addContentView(view, new FrameLayout.LayoutParams(1,1));
    }
}
