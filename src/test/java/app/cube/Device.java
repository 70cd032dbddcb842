package app.cube;

import android.opengl.GLSurfaceView;

import app.cube.stub.StubGL10;

import java.lang.reflect.Field;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the device's part that Robolectric leaves out: the media player's media info and the GL
 * thread, which never gets a surface here.
 */
public class Device {
	public static final GL10 GL = StubGL10.create();

	/** Every sound the app opens has media info, so MediaPlayer.create gives a player. */
	public static void mediaPlayer() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** The view's renderer, as the view hands it to setRenderer. */
	public static CubeRenderer renderer(GLSurfaceView view) throws Exception {
		for (Class<?> type = view.getClass(); ; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField("renderer");
				field.setAccessible(true);
				return (CubeRenderer) field.get(view);
			} catch (NoSuchFieldException e) {
				// declared further up
			}
		}
	}

	/** The GL thread's first calls: surface created, then changed to a phone's size. */
	public static CubeRenderer surface(GLSurfaceView view) throws Exception {
		CubeRenderer renderer = renderer(view);
		renderer.onSurfaceCreated(GL, null);
		renderer.onSurfaceChanged(GL, 1080, 1920);
		return renderer;
	}

	public static void frames(CubeRenderer renderer, int count) {
		for (int i = 0; i < count; i++) {
			renderer.onDrawFrame(GL);
		}
	}
}
