package flex.appsforlife.magiccube.mainmenu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import app.cube.CubeRenderer;
import app.cube.Device;

import com.appsforlife.cube.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start, run as a device would run it (README): the media player has its media info,
 * the GL thread's part is played for the menu's renderer, and the main looper runs. It prints
 * what the screen then holds.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Device.mediaPlayer();
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
		CubeRenderer renderer = Device.surface((MainMenuView) activity.findViewById(R.id.main_menu_view));
		// about 1.6 s of frames at 60 a second
		for (int i = 0; i < 100; i++) {
			Device.frames(renderer, 1);
			Thread.sleep(16);
			shadowOf(Looper.getMainLooper()).idle();
		}
		MediaPlayer player = (MediaPlayer) field(activity, "bgmPlayer");
		Dialog dialog = ShadowDialog.getLatestDialog();

		System.out.println("menu ready:          " + field(activity, "menuState").equals(65574));
		System.out.println("loading image gone:  " + (activity.findViewById(R.id.main_menu_loading).getVisibility() == View.GONE));
		System.out.println("music playing:       " + (player != null && player.isPlaying()));
		System.out.println("thanks dialog shown: " + (dialog != null && dialog.isShowing()));
	}

	private static Object field(ActivityMain activity, String name) throws Exception {
		Field field = ActivityMain.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(activity);
	}
}
