package flex.appsforlife.magiccube.view;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import app.cube.CubeRenderer;
import app.cube.Device;
import app.cube.Move;
import app.cube.listener.CubeStateListener;
import app.cube.listener.SequenceCompleteListener;

import flex.appsforlife.magiccube.bluetooth.BluetoothMessageListener;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The views on a 1080x1920 surface. Turned straight on (rotations 0), the cube shows face 0 alone,
 * centred at (540, 960), each sticker about 110 pixels wide; the drag threshold is 32.4 pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
	/** Records what the view hands on: state codes, statuses as 100 + status, and move counts. */
	private final List<Integer> heard = new ArrayList<Integer>();
	private final CubeStateListener states = new CubeStateListener() {
		public void onStateChanged(int state) {
			heard.add(state);
		}

		public void onStatusChanged(int status) {
			heard.add(100 + status);
		}
	};
	private final SequenceCompleteListener counts = new SequenceCompleteListener() {
		public void onSequenceComplete() {
		}

		public void onMoveCount(int count) {
			heard.add(count);
		}
	};

	private CubeRenderer renderer;

	private <T extends BasicGameView> T view(T view) throws Exception {
		Device.mediaPlayer();
		renderer = Device.surface(view);
		renderer.rotationX = 0;
		renderer.rotationY = 0;
		// picking projects with the matrices of the last frame
		Device.frames(renderer, 1);
		return view;
	}

	private static MotionEvent event(int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static void drag(BasicGameView view, float x0, float y0, float x1, float y1) {
		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x0, y0));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x1, y1));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x1, y1));
	}

	private String played(int moves) {
		Device.frames(renderer, 9 * moves);
		return renderer.getMoveLog();
	}

	@Test
	public void touchTurnsTheLayerUnderADragOrElseTheWholeCube() throws Exception {
		ViewNormalMode view = view(new ViewNormalMode(RuntimeEnvironment.getApplication(), null));
		// right along the middle row turns E, down the middle column M; a short drag nothing
		drag(view, 540, 960, 600, 960);
		assertEquals("E ", played(1));
		drag(view, 540, 960, 540, 1020);
		assertEquals("E M ", played(1));
		drag(view, 540, 960, 560, 960);
		assertEquals("E M ", played(1));

		// off the cube: the whole cube turns, by half a degree per pixel, wrapped to -180..180
		renderer.rotationY = 170;
		drag(view, 40, 100, 140, 110);
		assertEquals(-140, renderer.rotationY, 0.001f);
		assertEquals(0, renderer.rotationX, 0.001f);
		// a tie between the axes turns about X
		drag(view, 40, 100, 70, 130);
		assertEquals(15, renderer.rotationX, 0.001f);

		// with touch off a drag on a face turns the whole cube too
		renderer.rotationX = 0;
		renderer.rotationY = 0;
		view.setTouchEnabled(false);
		drag(view, 540, 960, 600, 960);
		assertEquals("E M ", played(1));
		assertEquals(30, renderer.rotationY, 0.001f);
	}

	@Test
	public void liftingEitherOfTwoFingersFinishesThatFingersMove() throws Exception {
		ViewNormalMode view = view(new ViewNormalMode(RuntimeEnvironment.getApplication(), null));
		int second = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// the first finger (middle row) lifts first, then the second (top row)
		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 540, 960));
		view.dispatchTouchEvent(event(second, 540, 960, 540, 780));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 540, 1060, 540, 780));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP, 540, 1060, 540, 780));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 640, 780));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 640, 780));
		assertEquals("M U' ", played(2));
		// the second finger lifts first
		int secondUp = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 540, 960));
		view.dispatchTouchEvent(event(second, 540, 960, 540, 780));
		view.dispatchTouchEvent(event(secondUp, 540, 960, 640, 780));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 600, 960));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 600, 960));
		assertEquals("M U' U' E ", played(2));
	}

	@Test
	public void notationCallsLoadStepRestoreScrambleAndExport() throws Exception {
		ViewNormalMode view = view(new ViewNormalMode(RuntimeEnvironment.getApplication(), null));
		// text that does not parse changes nothing
		view.applyState("R X");
		view.restoreGame("Q");
		assertTrue(view.isSolved());
		assertEquals("", played(1));
		// the first call loads, each later one plays one move, an exhausted sequence nothing
		view.applyState("R U'");
		assertEquals("", played(1));
		view.applyState("R U'");
		assertEquals("R ", played(1));
		view.applyState("R U'");
		view.applyState("R U'");
		assertEquals("R U' ", played(2));

		view = view(new ViewNormalMode(RuntimeEnvironment.getApplication(), null));
		view.restoreGame("F B2");
		assertEquals("F B2 ", played(3));
		assertFalse(view.touchEnabled);
		// a second restore has nothing left to queue
		view.restoreGame("F B2");
		assertEquals("F B2 ", played(1));

		// a scramble turns the cube at once and becomes the title, which the player undoes
		view = view(new ViewNormalMode(RuntimeEnvironment.getApplication(), null));
		view.applyScramble("L D");
		assertFalse(renderer.isSolved());
		assertEquals("L D", renderer.getTitle());
		Device.solve(renderer);
		assertTrue(renderer.isSolved());
		String scramble = view.exportMove(5);
		assertEquals(5, Move.parseAll(scramble).size());
		assertEquals(scramble, renderer.getTitle());
		assertFalse(renderer.isSolved());
		Device.solve(renderer);
		assertTrue(renderer.isSolved());
	}

	/** Draws one frame and counts its draw calls: one for the background, more for the cube. */
	private int drawCalls() {
		final int[] calls = { 0 };
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					if (method.getName().equals("glDrawArrays")) calls[0]++;
					return method.invoke(Device.GL, args);
				});
		renderer.onDrawFrame(gl);
		return calls[0];
	}

	@Test
	public void withAnimationsOffTheCubeStaysDrawnAndItsMovesWait() throws Exception {
		ViewNormalMode view = view(new ViewNormalMode(RuntimeEnvironment.getApplication(), null));
		view.setAutoSpin(false);
		renderer.addNotation("R");
		assertTrue(drawCalls() > 1);
		assertEquals("", played(1));
		view.setAutoSpin(true);
		assertEquals("R ", played(1));
	}

	@Test
	public void undoAndRedoPlayTheInverseAndTheMoveAgainAndReportTheirStates() throws Exception {
		ViewNormalMode view = view(new ViewNormalMode(RuntimeEnvironment.getApplication(), null));
		view.setOnStateListener(states);
		renderer.addNotation("R");
		played(1);
		view.undo();
		assertEquals("R R' ", played(1));
		assertTrue(renderer.isSolved());
		view.redo();
		assertEquals("R R' R ", played(1));
		// 9 undo and 10 no redo; the first frame on the solved cube 105 and 13, the turned cube 12;
		// undo: 11 no more undo, 8 redo, then solved; redo: 10, 9, unsolved
		assertEquals(Arrays.asList(9, 10, 105, 13, 12, 11, 8, 105, 13, 10, 9, 12), heard);
		// a new move clears what could be redone
		view.undo();
		renderer.addNotation("U");
		view.redo();
		assertEquals("R R' R R' U ", played(2));
	}

	@Test
	public void normalModeHandsTheRendererStatesOnAndCountsEachMove() throws Exception {
		ViewNormalMode view = view(new ViewNormalMode(RuntimeEnvironment.getApplication(), null));
		view.setOnStateListener(states);
		view.setModeListener(counts);
		view.applyScramble("R");
		renderer.addNotation("R'");
		played(1);
		renderer.addNotation("U");
		played(1);
		assertEquals(Arrays.asList(12, 9, 10, 1, 105, 13, 9, 10, 2, 12), heard);
	}

	@Test
	public void replayStepsForwardAndBackAndFastForwardsWithTheCount() throws Exception {
		ViewReplayMode view = view(new ViewReplayMode(RuntimeEnvironment.getApplication(), null));
		view.setModeListener(counts);
		view.applyScramble("R U");
		view.loadReplay("U' R' F F'");
		view.redo();
		view.redo();
		view.undo();
		assertEquals("U' R' R ", played(3));
		view.fastForward();
		assertEquals("U' R' R R' F F' ", played(3));
		assertTrue(renderer.isSolved());
		view.redo();
		assertEquals(Arrays.asList(1, 2, 1, 4), heard);
	}

	@Test
	public void eachAnimatedMoveIsSentAsItsTokenAndBattleScrambleQueuesOne() throws Exception {
		ViewBattleMode view = view(new ViewBattleMode(RuntimeEnvironment.getApplication(), null));
		final List<String> sent = new ArrayList<String>();
		view.setBluetoothListener(new BluetoothMessageListener() {
			public void onMessage(String message) {
				sent.add(message);
			}
		});
		view.setScramble("F'");
		view.setScramble("S2");
		assertEquals("F' S2 ", played(3));
		assertEquals(Arrays.asList("F'", "S2"), sent);
	}
}
