package app.cube.callback;

/**
 * Shows the timer's seconds; called from the views' timer threads.
 */
public interface TimeDisplay {
	public void display(int seconds);
}
