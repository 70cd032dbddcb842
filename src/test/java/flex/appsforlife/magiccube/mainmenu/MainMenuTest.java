/*
 * Robolectric tests drive the main menu of ActivityMain through its MainMenuView and the
 * MenuRenderer behind it. The @Before method builds the activity and looks up the view and
 * renderer. The menu ignores buttons and the back key until ready() plays the surface part for the
 * view, so most tests call ready() first. waitForLoading() then sleeps past the loading delay and
 * drains the main looper, so posted start-up work has run. Private state such as the media players
 * and timers is read by reflection. The assertions work out the hit circles, degrees per pixel and
 * queue sizes given in the class comment.
 */
package flex.appsforlife.magiccube.mainmenu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;

import app.cube.CubeRenderer;
import app.cube.Device;
import app.cube.PrefStore;
import app.cube.SoundPlayer;
import app.cube.dialog.SettingsDialog;

import com.appsforlife.cube.R;

import flex.appsforlife.magiccube.activity.ActivityAutoMode;
import flex.appsforlife.magiccube.activity.ActivityBattleMode;
import flex.appsforlife.magiccube.activity.ActivityClockingMode;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The main menu on a 1080x1920 screen: its three buttons are circles of radius 240 centred at
 * x 540 and y 400 (index 0), 960 (1) and 1520 (2).
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	/**
	 * These fields are rebuilt before each test, so no test sees another's activity or renderer.
	 */
	private ActivityController<ActivityMain> controller;
	private ActivityMain activity;
	private MainMenuView menuView;
	private MenuRenderer renderer;

	@Before
	public void start() throws Exception {
		// Runs before setup() because setup() drives onCreate, onStart and onResume, which is
		// where the activity sets up its players.
		Device.mediaPlayer();
		controller = Robolectric.buildActivity(ActivityMain.class).setup();
		activity = controller.get();
		menuView = activity.findViewById(R.id.main_menu_view);
		// The cast holds only while the menu view's renderer is a MenuRenderer; the queue and
		// rotation fields the tests read live there.
		renderer = (MenuRenderer) Device.renderer(menuView);
	}

	private void ready() throws Exception {
		Device.surface(menuView);
	}

	/**
	 * The sleep is real wall-clock time, not looper time, since the loading delay runs on a timer
	 * thread; 1600 ms clears the 1.5 s delay with 100 ms to spare.
	 */
	private void waitForLoading() throws Exception {
		Thread.sleep(1600);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds a single-pointer event with down time, event time and meta state all 0, which is
	 * enough for the view's hit testing.
	 */
	private void touch(int action, float x, float y) {
		menuView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/**
	 * getDeclaredField sees only fields declared on that exact class, so the declaring class is
	 * passed, e.g. CubeRenderer for moveVolume on a MenuRenderer.
	 */
	private Object field(Class<?> type, Object owner, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** The live threads of java.util.Timer, which names them Timer-N. */
	private static Set<Thread> timerThreads() {
		Set<Thread> threads = new HashSet<Thread>();
		// getAllStackTraces gives a snapshot of the threads alive at this moment.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Timer-")) threads.add(thread);
		}
		return threads;
	}

	private void key(int code) {
		// Only a key-down is sent; the tests need no key-up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	@Test
	public void startShowsTheMenuOnceReadyAndTheThanksDialogOnlyOnTheFirstStart() throws Exception {
		View loading = activity.findViewById(R.id.main_menu_loading);
		assertEquals(View.VISIBLE, loading.getVisibility());
		// Taking the threads before and after ready() and removing the first set leaves only the
		// timers that ready() started.
		Set<Thread> earlierTimers = timerThreads();
		ready();
		Set<Thread> loadingTimers = timerThreads();
		loadingTimers.removeAll(earlierTimers);
		// ready, but the loading image stays up for 1.5 s after onCreate
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, loading.getVisibility());
		waitForLoading();
		assertEquals(View.GONE, loading.getVisibility());
		MediaPlayer music = (MediaPlayer) field(ActivityMain.class, activity, "bgmPlayer");
		assertTrue(music.isPlaying());
		assertTrue(music.isLooping());
		Dialog thanks = ShadowDialog.getLatestDialog();
		assertTrue(thanks.isShowing());
		assertEquals(0, PrefStore.getInt("pref_flex_magiccube_thankslist", activity));

		// a later surface change reports ready again, but the menu starts only once
		renderer.onSurfaceChanged(Device.GL, 1080, 1920);
		waitForLoading();
		// assertSame shows that the second ready report built no new music player.
		assertSame(music, field(ActivityMain.class, activity, "bgmPlayer"));

		// the next start shows no thanks dialog
		ActivityMain second = Robolectric.buildActivity(ActivityMain.class).setup().get();
		Device.surface((MainMenuView) second.findViewById(R.id.main_menu_view));
		waitForLoading();
		// The second activity's start added no newer dialog, so the latest one is still the first
		// start's thanks dialog.
		assertSame(thanks, ShadowDialog.getLatestDialog());

		// the loading timer ends once it has fired; leaving the menu cancels the cubes' timer
		for (Thread timer : loadingTimers) {
			// Waits up to 1 s for each loading timer thread to finish before checking that it has
			// ended.
			timer.join(1000);
			assertFalse(timer.isAlive());
		}
		// Timer.schedule throws IllegalStateException once a Timer is cancelled, so reaching
		// fail() would mean destroy left the cubes' timer running.
		controller.pause().stop().destroy();
		try {
			((Timer) field(ActivityMain.class, activity, "menuCubeTimer")).schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			fail();
		} catch (IllegalStateException cancelled) {
		}
	}

	@Test
	public void menuCubesPlayTwoMovesPerCallThenSitOutOneCallWhenSolved() throws Exception {
		ready();
		assertFalse(renderer.isSolved());
		// Each playNextMoves plus 30 frames removes two moves from the left queue: 8, 6, 4, 2,
		// then 0 after the fourth call.
		assertEquals(8, renderer.leftMoveQueue.size());
		for (int call = 1; call <= 4; call++) {
			menuView.playNextMoves();
			Device.frames(renderer, 30);
			assertEquals(8 - 2 * call, renderer.leftMoveQueue.size());
		}
		// the three cubes played their scrambles back
		assertTrue(renderer.isSolved());
		menuView.playNextMoves();
		Device.frames(renderer, 30);
		assertTrue(renderer.isSolved());
		// The call after the sit-out scrambles again, refilling both side queues to 8.
		menuView.playNextMoves();
		assertFalse(renderer.isSolved());
		assertEquals(8, renderer.leftMoveQueue.size());
		assertEquals(8, renderer.rightMoveQueue.size());
	}

	@Test
	public void dragOffTheButtonsTurnsTheCubesAndStopsAutoRotationUntilLift() throws Exception {
		ready();
		// auto-rotation turns the cubes by 300 degrees: about x from 22 to -38, still upright, and
		// about y from -34 to 266
		Device.frames(renderer, 600);
		float rotationY = renderer.rotationY;
		float rotationX = renderer.rotationX;
		// (100, 100) lies off every button; its distance to the nearest centre (540, 400) is about
		// 532, well over the radius of 240.
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 200, 110);
		// sensitivity 50 turns half a degree per pixel, along the larger axis of motion; y wraps
		assertEquals(rotationY + 50 - 360, renderer.rotationY, 0.001f);
		assertEquals(rotationX, renderer.rotationX, 0.001f);
		// The deltas are taken from the previous move point (200,110): dy 60, dx 0, so x gains 30
		// and y is left alone.
		touch(MotionEvent.ACTION_MOVE, 200, 170);
		assertEquals(rotationX + 30, renderer.rotationX, 0.001f);
		// While the finger is down, a frame adds no auto-rotation.
		Device.frames(renderer, 1);
		assertEquals(rotationX + 30, renderer.rotationX, 0.001f);
		touch(MotionEvent.ACTION_UP, 200, 170);
		Device.frames(renderer, 1);
		// One frame after the lift, x moves by 0.5 again, so auto-rotation has resumed.
		assertEquals(rotationX + 30.5f, renderer.rotationX, 0.001f);
	}

	@Test
	public void buttonsOpenTheirScreensOnlyOnceTheMenuIsReady() throws Exception {
		MediaPlayer sound = (MediaPlayer) field(ActivityMain.class, activity, "moveSound");
		// Before ready() the middle button neither starts an activity nor plays the move sound.
		touch(MotionEvent.ACTION_DOWN, 540, 960);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(sound.isPlaying());

		ready();
		touch(MotionEvent.ACTION_DOWN, 540, 960);
		assertTrue(sound.isPlaying());
		assertEquals(ActivityClockingMode.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		touch(MotionEvent.ACTION_DOWN, 540, 400);
		assertEquals(ActivityAutoMode.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		touch(MotionEvent.ACTION_DOWN, 540, 1520);
		assertEquals(ActivityBattleMode.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// a point exactly on a circle's edge misses it, one pixel inside hits
		touch(MotionEvent.ACTION_DOWN, 780, 1520);
		assertNull(shadowOf(activity).getNextStartedActivity());
		touch(MotionEvent.ACTION_DOWN, 779, 1520);
		assertEquals(ActivityBattleMode.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backTwiceExitsUnlessATouchCameBetweenAndMenuOpensSettings() throws Exception {
		// Before ready() the back key shows no toast.
		key(KeyEvent.KEYCODE_BACK);
		assertNull(ShadowToast.getLatestToast());
		ready();
		key(KeyEvent.KEYCODE_BACK);
		assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// This touch resets the back count, so the next back shows the toast again and only the
		// one after it finishes.
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(activity.isFinishing());
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());

		// The menu key still opens settings after finishing has started.
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(ShadowDialog.getLatestDialog() instanceof SettingsDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	private SeekBar bar(Dialog dialog, int id) {
		return (SeekBar) dialog.findViewById(id);
	}

	/**
	 * setProgress does not call onStopTrackingTouch, so the listener is called directly, as a
	 * finger lifting off the bar would.
	 */
	private void stopDragging(SeekBar bar, int progress) {
		bar.setProgress(progress);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	@Test
	public void settingsShowStoredValuesSnapDifficultyAndSaveOrResetOrCancel() throws Exception {
		ready();
		activity.findViewById(R.id.bt_setting).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(50, bar(dialog, R.id.sbar_setting_sensitivity).getProgress());
		assertEquals(50, bar(dialog, R.id.sbar_setting_bgvolume).getProgress());
		assertEquals(50, bar(dialog, R.id.sbar_setting_movevolume).getProgress());
		// The min-vibration bar does not show the stored number as it is: here it shows 42, and
		// saving progress 50 stores 5.
		assertEquals(55 - 13, bar(dialog, R.id.sbar_setting_minvibration).getProgress());
		assertTrue(((RadioButton) dialog.findViewById(R.id.radioGuideOn)).isChecked());

		// difficulty snaps from 50 to 0 or 100, and from either back to 50
		SeekBar difficulty = bar(dialog, R.id.sbar_setting_difficulty);
		// Traced: 50 to 70 snaps to 100, 100 to 90 back to 50, 50 to 20 to 0, and 0 stays 0.
		stopDragging(difficulty, 70);
		assertEquals(100, difficulty.getProgress());
		stopDragging(difficulty, 90);
		assertEquals(50, difficulty.getProgress());
		stopDragging(difficulty, 20);
		assertEquals(0, difficulty.getProgress());
		stopDragging(difficulty, 0);
		assertEquals(0, difficulty.getProgress());

		// reset puts the bars back
		bar(dialog, R.id.sbar_setting_bgvolume).setProgress(10);
		bar(dialog, R.id.sbar_setting_minvibration).setProgress(0);
		dialog.findViewById(R.id.btn_setting_reset).performClick();
		assertEquals(50, difficulty.getProgress());
		assertEquals(50, bar(dialog, R.id.sbar_setting_bgvolume).getProgress());
		assertEquals(55 - 13, bar(dialog, R.id.sbar_setting_minvibration).getProgress());

		// closing without Save changes nothing
		bar(dialog, R.id.sbar_setting_bgvolume).setProgress(90);
		// Dismissing without Save leaves the stored background volume at 50 even though the bar
		// shows 90.
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(50, PrefStore.getInt("pref_flex_magiccube_bgvolume", activity));

		// Save writes all six and the menu takes the new volume and sensitivity
		activity.findViewById(R.id.bt_setting).performClick();
		dialog = ShadowDialog.getLatestDialog();
		bar(dialog, R.id.sbar_setting_sensitivity).setProgress(120);
		bar(dialog, R.id.sbar_setting_bgvolume).setProgress(80);
		bar(dialog, R.id.sbar_setting_movevolume).setProgress(30);
		bar(dialog, R.id.sbar_setting_minvibration).setProgress(50);
		stopDragging(bar(dialog, R.id.sbar_setting_difficulty), 0);
		dialog.findViewById(R.id.radioGuideOff).performClick();
		dialog.findViewById(R.id.btn_setting_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(120, PrefStore.getInt("pref_flex_magiccube_sensitivity", activity));
		assertEquals(0, PrefStore.getInt("pref_flex_magiccube_difficulty", activity));
		assertEquals(80, PrefStore.getInt("pref_flex_magiccube_bgvolume", activity));
		assertEquals(30, PrefStore.getInt("pref_flex_magiccube_movevolume", activity));
		assertEquals(5, PrefStore.getInt("pref_flex_magiccube_minvibration", activity));
		// Choosing guide off stores 0.
		assertEquals(0, PrefStore.getInt("pref_flex_magiccube_isshowguide_2013_10_6_08_50", activity));
		assertEquals(80, field(CubeRenderer.class, renderer, "moveVolume"));
		MediaPlayer sound = (MediaPlayer) field(ActivityMain.class, activity, "moveSound");
		// The move player's left volume must equal SoundPlayer.toVolume(80), so Save has passed
		// the new volume on to the live player.
		assertEquals(SoundPlayer.toVolume(80), shadowOf(sound).getLeftVolume(), 0.0001f);
		float rotationY = renderer.rotationY;
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 110, 100);
		// A 10-pixel drag at sensitivity 120 turns 12 degrees, which is 1.2 per pixel; at 50 it
		// was 0.5, so each pixel turns sensitivity / 100 degrees.
		assertEquals(rotationY + 12, renderer.rotationY, 0.001f);
	}
}
