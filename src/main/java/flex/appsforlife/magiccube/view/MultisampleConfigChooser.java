package flex.appsforlife.magiccube.view;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Asks for 4x multisampling with a depth buffer, and falls back to the depth buffer alone.
 */
public class MultisampleConfigChooser implements GLSurfaceView.EGLConfigChooser {

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] spec = {
            EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
            EGL10.EGL_DEPTH_SIZE, 16,
            EGL10.EGL_SAMPLE_BUFFERS, 1, EGL10.EGL_SAMPLES, 4,
            EGL10.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        egl.eglChooseConfig(display, spec, configs, 1, count);
        if (count[0] == 0) {
            // No multisampling here: end the list before the sample buffers.
            spec[8] = EGL10.EGL_NONE;
            egl.eglChooseConfig(display, spec, configs, 1, count);
        }
        return configs[0];
    }
}
