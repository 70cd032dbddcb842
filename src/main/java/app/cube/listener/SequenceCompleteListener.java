package app.cube.listener;

/**
 * onSequenceComplete is called by the renderer after each animated move; onMoveCount passes the
 * move count on from a view to its activity.
 */
public interface SequenceCompleteListener {
	public void onSequenceComplete();

	public void onMoveCount(int count);
}
