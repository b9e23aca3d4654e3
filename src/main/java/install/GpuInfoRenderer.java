package install;

import android.opengl.GLSurfaceView;

import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Reads the GL vendor, renderer and version strings once the probe surface exists and hands them
 * to the callback once.
 */
public final class GpuInfoRenderer implements GLSurfaceView.Renderer {

    public final DataCallback callback;

    private boolean reported = false;

    public GpuInfoRenderer(DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A lost context creates the surface again, but the info goes out only once.
        if (reported) {
            return;
        }

        reported = true;

        HashMap map = new HashMap();
        map.put("vendor", gl.glGetString(GL10.GL_VENDOR));
        map.put("renderer", gl.glGetString(GL10.GL_RENDERER));
        map.put("version", gl.glGetString(GL10.GL_VERSION));

        callback.onResult(map);
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {}

    @Override
    public final void onDrawFrame(GL10 gl) {}
}
