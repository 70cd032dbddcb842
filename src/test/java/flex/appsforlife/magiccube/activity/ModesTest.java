/*
 * End-to-end tests of the clocking, battle and auto modes under Robolectric. Device stands in for
 * the GL thread: each test creates the activity, gives its renderer a surface, then draws frames
 * or solves by undoing the scramble shown as the renderer's title. The tests follow the countdown
 * and count-up text, the dialogs shown on a solve and their share, save, replay and menu buttons,
 * the scramble length set by the difficulty preference, how the battle view reports statuses, and
 * auto mode solving itself while touch only turns the whole cube.
 */
package flex.appsforlife.magiccube.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import app.cube.CubeRenderer;
import app.cube.Device;
import app.cube.Move;
import app.cube.PrefStore;
import app.cube.dialog.BattleDialog;
import app.cube.dialog.ClockingDialog;
import app.cube.listener.CubeStateListener;

import com.appsforlife.cube.R;

import flex.appsforlife.magiccube.view.ViewBattleMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModesTest {
	private ActivityController<? extends Activity> controller;
	private CubeRenderer renderer;

	/**
	 * setup runs create, start and resume, so the view exists before its renderer is given a
	 * surface; controller is kept for the teardown.
	 */
	private <T extends Activity> T start(Class<T> screen, int viewId) throws Exception {
		Device.mediaPlayer();
		ActivityController<T> started = Robolectric.buildActivity(screen).setup();
		controller = started;
		renderer = Device.surface((GLSurfaceView) started.get().findViewById(viewId));
		return started.get();
	}

	/**
	 * destroy reaches the activity's onDestroy, which calls the view's stop.
	 */
	@After
	public void finish() {
		// ends the screen's timer thread
		if (controller != null) controller.pause().stop().destroy();
	}

	/**
	 * substring(6) keeps the seconds of "00:00:SS".
	 */
	private static int seconds(TextView time) {
		return Integer.parseInt(time.getText().toString().substring(6));
	}

	@Test
	public void clockingCountsDownThenUpUntilSolvedAndItsDialogSharesReplaysAndLeaves() throws Exception {
		ActivityClockingMode activity = start(ActivityClockingMode.class, R.id.clocking_view);
		TextView time = activity.findViewById(R.id.text_time);
		TextView moves = activity.findViewById(R.id.text_moves);
		// The countdown starts at the time limit of 3, reaches 0, then the count-up begins.
		assertTrue(Device.waitForText(time, "00:00:03"));
		assertTrue(Device.waitForText(time, "00:00:00"));
		assertTrue(Device.waitForText(time, "00:00:01"));
		// a surface change (-1) while counting up does not stop the clock
		renderer.onSurfaceChanged(Device.GL, 1080, 1920);
		assertTrue(Device.waitForText(time, "00:00:02"));

		// At the default difficulty of 50 the scramble has 10 moves, so the solve plays 10 inverse
		// moves at 9 frames each and the move count reads 10.
		Device.solve(renderer);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("10", moves.getText().toString());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ClockingDialog && dialog.isShowing());
		int seconds = seconds(time);
		assertEquals(seconds + " seconds", ((TextView) dialog.findViewById(R.id.text_clocking_time)).getText().toString());
		// After 1.2 s more the time must be unchanged: the clock stops at the solve.
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(seconds, seconds(time));

		dialog.findViewById(R.id.saverep_clocking_imgbtn).performClick();
		// The share intent is wrapped in a chooser, and its text ends with the dialog's seconds.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + seconds + " seconds"));

		String scramble = renderer.getTitle();
		// Replay closes the dialog and calls restartGame: new scramble, move count back to 0,
		// countdown from 3.
		dialog.findViewById(R.id.replay_clocking_imgbtn).performClick();
		assertFalse(dialog.isShowing());
		assertNotEquals(scramble, renderer.getTitle());
		assertFalse(renderer.isSolved());
		assertEquals("0", moves.getText().toString());
		assertTrue(Device.waitForText(time, "00:00:03"));

		Device.solve(renderer);
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_clocking_imgbtn).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void clockingScrambleLengthFollowsTheDifficultyOnStartAndRestart() throws Exception {
		// Difficulty 0 gives 4 moves; the pairs below give the length after each restart, which
		// reads the preference again.
		PrefStore.setInt("pref_flex_magiccube_difficulty", 0, RuntimeEnvironment.getApplication());
		ActivityClockingMode activity = start(ActivityClockingMode.class, R.id.clocking_view);
		assertEquals(4, Move.parseAll(renderer.getTitle()).size());
		int[][] lengths = { { 50, 10 }, { 100, 30 }, { 70, 30 } };
		for (int[] length : lengths) {
			PrefStore.setInt("pref_flex_magiccube_difficulty", length[0], activity);
			activity.restartGame();
			assertEquals(length[1], Move.parseAll(renderer.getTitle()).size());
		}
	}

	@Test
	public void battleSolvedShowsTheTimeAloneSavesTheReplayOnceReplaysAndReturns() throws Exception {
		ActivityBattleMode activity = start(ActivityBattleMode.class, R.id.battle_view);
		ViewBattleMode view = activity.findViewById(R.id.battle_view);
		TextView time = activity.findViewById(R.id.text_time);
		assertTrue(Device.waitForText(time, "00:00:03"));
		// with no time left the countdown shows 0 and hands over to the count-up
		view.setTimeLimit(0);
		view.startCountdown();
		assertTrue(Device.waitForText(time, "00:00:01"));

		String scramble = renderer.getTitle();
		Vector<Move> played = Move.parseAll(scramble);
		// ActivityBattleMode asks for 20 scramble moves.
		assertEquals(20, played.size());
		Device.solve(renderer);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof BattleDialog && dialog.isShowing());
		// Battle shows the bare number, where clocking adds " seconds".
		assertEquals(String.valueOf(seconds(time)), ((TextView) dialog.findViewById(R.id.text_battle_time)).getText().toString());

		dialog.findViewById(R.id.saverep_battle_imgbtn).performClick();
		// The first save shows no toast; the file holds the scramble, then the move log, which is
		// the inverse moves the solve played, trailing space included.
		assertNull(ShadowToast.getLatestToast());
		String moves = "";
		for (int i = played.size() - 1; i >= 0; i--) {
			moves += played.get(i).inverse() + " ";
		}
		File replay = new File(activity.getFilesDir(), "battle_replay");
		assertEquals(Arrays.asList(scramble, moves), Files.readAllLines(replay.toPath()));
		dialog.findViewById(R.id.saverep_battle_imgbtn).performClick();
		// A second save of the same game shows a toast.
		assertNotNull(ShadowToast.getLatestToast());

		dialog.findViewById(R.id.replay_battle_imgbtn).performClick();
		assertFalse(dialog.isShowing());
		assertNotEquals(scramble, view.getScramble());
		// Replay clears the move log as well as making a new scramble.
		assertEquals("", view.getMoveLog());
		assertFalse(renderer.isSolved());
		assertTrue(Device.waitForText(time, "00:00:03"));

		Device.solve(renderer);
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_battle_imgbtn).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void battleViewReportsASolveAsSixUnlessStateSevenCameFirst() {
		// Built without an activity; a 5 before any listener is set must be dropped without
		// failing.
		ViewBattleMode view = new ViewBattleMode(RuntimeEnvironment.getApplication(), null);
		final List<Integer> reported = new ArrayList<Integer>();
		view.onStatusChanged(5);
		view.setOnStateListener(new CubeStateListener() {
			public void onStateChanged(int state) {
			}

			public void onStatusChanged(int status) {
				reported.add(status);
			}
		});
		view.onStatusChanged(-1);
		view.onStatusChanged(5);
		view.onStatusChanged(7);
		view.onStatusChanged(5);
		// Of -1, 5, 7, 5 only the first 5 comes through, as 6; the 5 after the 7 is not reported.
		assertEquals(Arrays.asList(6), reported);
	}

	@Test
	public void autoModeSolvesItsScrambleMoveByMoveWithTouchOff() throws Exception {
		ActivityAutoMode activity = start(ActivityAutoMode.class, R.id.auto_view);
		TextView moves = activity.findViewById(R.id.text_moves);
		assertFalse(renderer.isSolved());
		// Nine frames finish one move, so 90 frames play 10 of the 20 undoing moves.
		Device.frames(renderer, 9 * 10);
		assertEquals("10", moves.getText().toString());
		assertFalse(renderer.isSolved());
		Device.frames(renderer, 9 * 10);
		assertTrue(renderer.isSolved());
		assertEquals("20", moves.getText().toString());

		// a drag on the cube turns the whole cube, no layer
		float rotationY = renderer.rotationY;
		GLSurfaceView view = activity.findViewById(R.id.auto_view);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 540, 960, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 640, 960, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 640, 960, 0));
		Device.frames(renderer, 20);
		// A 100-pixel horizontal drag adds 50 to rotationY; the cube stays solved and the move
		// count stays at 20.
		assertEquals(rotationY + 50, renderer.rotationY, 0.001f);
		assertTrue(renderer.isSolved());
		assertEquals("20", moves.getText().toString());
	}
}
