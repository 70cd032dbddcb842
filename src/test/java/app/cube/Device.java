package app.cube;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.widget.TextView;

import app.cube.stub.StubGL10;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the device's part that Robolectric leaves out: the media player's media info and the GL
 * thread, which never gets a surface here; and the player's part.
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

	/** The player undoes the view's scramble (the renderer's title), last move first. */
	public static void solve(CubeRenderer renderer) {
		Vector<Move> scramble = Move.parseAll(renderer.getTitle());
		for (int i = scramble.size() - 1; i >= 0; i--) {
			renderer.addNotation(scramble.get(i).inverse().toString());
		}
		frames(renderer, 9 * scramble.size());
	}

	/** Lets the main looper run until the view shows the text; false after 8 s. */
	public static boolean waitForText(TextView view, String text) throws InterruptedException {
		for (int i = 0; i < 160; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (view.getText().toString().equals(text)) return true;
			Thread.sleep(50);
		}
		return false;
	}
}
