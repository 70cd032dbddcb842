package app.cube.listener;

/**
 * Receives the renderer's reports. onStateChanged: 8 redo possible, 9 undo possible, 10 no redo,
 * 11 no undo, 12 unsolved, 13 solved. onStatusChanged: -1 surface ready, 3 timing started, 5
 * solved, 6 battle solved, 65574 menu ready.
 */
public interface CubeStateListener {
	public void onStateChanged(int state);

	public void onStatusChanged(int status);
}
