package flex.appsforlife.magiccube.view;

import android.content.Context;
import android.util.AttributeSet;

import app.cube.listener.CubeStateListener;

/**
 * Timed mode with a countdown phase followed by an elapsed-time phase, run by a single background
 * thread.
 */
public class ViewBattleMode extends BasicGameView implements CubeStateListener {
    private CubeStateListener stateListener = null;
    private int timeLimit;
    private volatile int gameState;
    private BattleTimerThread timerThread = null;
    private int remainingSeconds;

    public ViewBattleMode(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.moveCount = 0;
        this.gameState = -1;
        // The view receives per-move and sequence-complete callbacks from the renderer.
        this.renderer.setListener(this);
        this.renderer.setSequenceListener(this);
    }

    /**
     * The onStateChanged method.
     * @param state the renderer's new state
     */
    @Override
    public void onStateChanged(int state) {
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }

    /**
     * The onStatusChanged method.  A result of 5 reports state 6 to the listener unless the
     * game is already in state 7.
     * @param result the new state
     */
    @Override
    public void onStatusChanged(int result) {
        // Only results 5 and 7 are stored; a 5 is reported as 6 unless the state is 7, and is then
        // stored as 5. A 7 is stored but not reported.
        if (stateListener == null) {
            return;
        }
        if (result == 5) {
            if (gameState != 7) {
                gameState = 6;
                stateListener.onStatusChanged(gameState);
            }
        } else if (result != 7) {
            return;
        }
        gameState = result;
    }

    /**
     * The setTimeLimit method.  This is used to pass the time to count down from.
     * @param value the time limit.
     */
    public void setTimeLimit(int value) {
        this.timeLimit = value;
    }

    public void setScramble(String scramble) {
        renderer.addNotation(scramble);
    }

    public String getMoveLog() {
        return renderer.getMoveLog();
    }

    public String getScramble() {
        return renderer.getTitle();
    }

    /**
     * The startTiming method.  This is used to start counting the elapsed time.
     */
    public void startTiming() {
        this.remainingSeconds = 0;
        this.gameState = 3;
        this.elapsedSeconds = 0;

        // Only one timer thread is ever created; later calls just switch gameState for the running
        // thread.
        if (timerThread == null) {
            timerThread = new BattleTimerThread();
            timerThread.start();
        }
    }

    /**
     * The startCountdown method.
     */
    public void startCountdown() {
        // Switches the running thread into counting down from the time limit.
        this.remainingSeconds = timeLimit;
        this.gameState = 2;

        if (timerThread == null) {
            timerThread = new BattleTimerThread();
            timerThread.start();
        }
    }

    public void stop() {
        // pauseState 2 ends the timer thread for good; the thread is not replaced, because
        // timerThread stays non-null.
        this.pauseState = 2;
    }

    /**
     * The onPause method.
     */
    @Override
	public void onPause() {
		super.onPause();
        // The timer thread spins without counting while pauseState is 1.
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
     * @param state the new game state
     */
    public void setMode(int state) {
        if (stateListener != null) {
            stateListener.onStatusChanged(state);
        }
    }

    /**
     * The setOnStateListener method.
     * @param listener the listener to use
     */
    public void setOnStateListener(CubeStateListener listener) {
        this.stateListener = listener;
    }

    private class BattleTimerThread extends Thread {
        /**
         * Counts down the time limit, then counts the elapsed seconds.
         */
        @Override
        public void run() {
            // The loop polls gameState: 2 counts down, 3 counts up, and any other value idles
            // until a state is set.
            while (pauseState != 2) {
                if (pauseState == 1) {
                    // paused
                } else if (gameState == 2) {
                    // With a limit of 3 the display shows 3, 2, 1, 0, then switches to counting
                    // up.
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
                        // Keeps elapsed time at zero so the count-up phase starts from 0.
                        elapsedSeconds = 0;
                    }

                    if (remainingSeconds < 0) {
                        // The state is set locally before notifying, so the count-up loop starts
                        // right after.
                        gameState = 3;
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
