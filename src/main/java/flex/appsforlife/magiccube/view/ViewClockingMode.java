/*
 * Runs a timed solve. The constructor reads the difficulty preference, scrambles the cube to match
 * and registers this view for the renderer's state, status and sequence callbacks; state and
 * status callbacks go on to stateListener. startCountdown starts one ClockingTimerThread, which
 * counts remainingSeconds down to the timeDisplay, then switches to state 3 and counts
 * elapsedSeconds up. Both threads share the volatile pauseState: 0 runs the timer, 1 pauses it and
 * 2 ends it. setOnStateListener and setTimeDisplay must be called before renderer callbacks or
 * startCountdown, because both fields are used without null checks.
 */
package flex.appsforlife.magiccube.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import app.cube.PrefStore;
import app.cube.listener.CubeStateListener;
import app.cube.listener.SequenceCompleteListener;
import app.cube.callback.TimeDisplay;

public class ViewClockingMode extends BasicGameView implements CubeStateListener {
    private int scrambleLength;
    private CubeStateListener stateListener = null;
    private ClockingTimerThread timerThread = null;
    private int timeLimit;
    private volatile int gameState;
    private int remainingSeconds;

    public ViewClockingMode(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Any difficulty other than 0, 50 or 100 keeps this default of 30, so a stored 75 gives 30
        // moves, while 50 gives 10.
        scrambleLength = 30;
        int diff = PrefStore.getInt("pref_flex_magiccube_difficulty", context);

        if (diff == 0) {
            scrambleLength = 4;
        } else if (diff == 50) {
            scrambleLength = 10;
        } else if (diff == 100) {
            scrambleLength = 30;
        }

        if (this.renderer != null) {
            // exportMove scrambles the renderer with scrambleLength moves and sets that scramble
            // as the title, so this call sets the same title a second time.
            setStartState(exportMove(scrambleLength));
        }

        this.renderer.setListener(this);
        this.renderer.setSequenceListener(this);
        this.moveCount = 0;
        // A state of -1 matches neither timer branch, so the thread idles until startCountdown
        // sets state 2.
        this.gameState = -1;
        this.pauseState = 0;
    }

    /**
     * The onStateChanged method.
     * @param state the renderer's new state
     */
    @Override
    public void onStateChanged(int state) {
        stateListener.onStateChanged(state);
    }

    @Override
    public void setTimeDisplay(TimeDisplay disp) {
        this.timeDisplay = disp;
    }

    /**
     * The onStatusChanged method.  Stores the new state unless it is -1 and forwards it.
     * @param result the new state
     */
    @Override
    public void onStatusChanged(int result) {
        // A status of -1 is forwarded but not stored, so gameState keeps its last value.
        if (result != -1) {
            gameState = result;
        }
        stateListener.onStatusChanged(result);
    }

    public void setMoveCountListener(SequenceCompleteListener listener) {
        this.modeListener = listener;
    }

    /**
     * The setTimeLimit method.  This is used to pass the time to count down from.
     * @param value the time limit.
     */
    public void setTimeLimit(int value) {
        this.timeLimit = value;
    }

    public void setStartState(String value) {
        renderer.setTitle(value);
    }

    /**
     * The reset method.  This is to reset the cube after a solve.
     */
    @Override
    public void reset() {
        // The difficulty preference is read again here, so a setting changed since construction
        // takes effect on the next scramble.
        super.reset();

        scrambleLength = 30;
        int diff = PrefStore.getInt("pref_flex_magiccube_difficulty", context);

        if (diff == 0) {
            scrambleLength = 4;
        } else if (diff == 50) {
            scrambleLength = 10;
        } else if (diff == 100) {
            scrambleLength = 30;
        }

        setStartState(exportMove(scrambleLength));

        // Setting -1 ends the thread's count-up loop, which only runs while gameState is 3.
        gameState = -1;
    }

    public void onTick() {
    }

    /**
     * The startCountdown method.
     */
    public void startCountdown() {
        this.remainingSeconds = timeLimit;
        this.gameState = 2;

        // A second call does not start another thread; it only resets remainingSeconds and
        // gameState, which the running thread sees on its next pass.
        if (timerThread == null) {
            timerThread = new ClockingTimerThread();
            timerThread.start();
        }
    }

    public void stop() {
        // Both inner loops check for 2 before each tick, so the thread stops within about one
        // second of sleep.
        this.pauseState = 2;
    }

    /**
     * The onPause method.
     */
    @Override
	public void onPause() {
		super.onPause();
        pauseState = 1;
	}

    /**
     * The onResume method.  Lets the timer continue.
     */
    @Override
	public void onResume() {
		super.onResume();
        pauseState = 0;
	}

    /**
     * The setMode method.
     * @param mode the new game state
     */
    public void setMode(int mode) {
        stateListener.onStatusChanged(mode);
    }

    public void setOnStateListener(CubeStateListener listener) {
        this.stateListener = listener;
    }

    private class ClockingTimerThread extends Thread {
        @Override
        public void run() {
            Log.e("e", "clocking");
            // process to run on second thread
            while (pauseState != 2) {
                if (pauseState == 1) {
                    // paused
                } else if (gameState == 2) {
                    // With timeLimit 3, the display shows 3, 2, 1 and 0 over four seconds, then
                    // remainingSeconds is -1 and the state becomes 3.
                    while (remainingSeconds >= 0) {
                        if (pauseState == 2) {
                            break;
                        } else if (pauseState == 1) {
                            continue;
                        }
                        timeDisplay.display(remainingSeconds);
                        remainingSeconds--;
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Keeping elapsedSeconds at 0 during the countdown makes the count-up
                        // start from 0.
                        elapsedSeconds = 0;
                    }
                    // The countdown loop can also end through stop with time left, and in that
                    // case no switch to state 3 happens.
                    if (remainingSeconds < 0) {
                        gameState = 3;
                        // This runs on the timer thread, so stateListener receives status 3 off
                        // the UI thread.
                        setMode(3);
                    }
                } else if (gameState == 3) {
                    while (gameState == 3) {
                        if (pauseState == 2) {
                            break;
                        } else if (pauseState == 1) {
                            continue;
                        }
                        timeDisplay.display(elapsedSeconds);
                        elapsedSeconds++;
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
