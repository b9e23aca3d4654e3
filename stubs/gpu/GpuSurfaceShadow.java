/*
 * Stand-in for the device's GPU: a Robolectric shadow of GLSurfaceView, registered in
 * src/test/resources/robolectric.properties. Robolectric never creates a GL surface, so this
 * keeps the renderer from setRenderer and, once the view is attached, runs it on a thread of its
 * own as the device's GL thread does, with a GL10 whose glGetString answers stand-in strings.
 */
package gpu;

import android.opengl.GLSurfaceView;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class GpuSurfaceShadow extends ShadowGLSurfaceView {

    private GLSurfaceView.Renderer renderer;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        final GLSurfaceView.Renderer renderer = this.renderer;

        if (renderer == null) {
            return;
        }

        final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] {GL10.class},
                (proxy, method, args) -> "glGetString".equals(method.getName()) ? glString((Integer) args[0]) : null);

        new Thread(() -> {
            renderer.onSurfaceCreated(gl, null);
            renderer.onSurfaceChanged(gl, 1, 1);
            renderer.onDrawFrame(gl);
        }, "GLThread stand-in").start();
    }

    private static String glString(int name) {
        switch (name) {
            case GL10.GL_VENDOR: return "Stand-in Vendor";
            case GL10.GL_RENDERER: return "Stand-in Renderer";
            case GL10.GL_VERSION: return "OpenGL ES 2.0 stand-in";
            default: return null;
        }
    }
}
