/*
 * Replays a recorded solve: loadReplay sets the moves as the renderer's redo sequence, and redo,
 * undo and fastForward step through it. Each step keeps moveCount in line and reports it to
 * modeListener.
 */
package flex.appsforlife.magiccube.view;

import android.content.Context;
import android.util.AttributeSet;

import app.cube.listener.CubeStateListener;

public class ViewReplayMode extends BasicGameView {
    public ViewReplayMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void undo() {
        // A null result from the renderer means there was nothing to undo, so the count is left as
        // it is.
        if (renderer.undo() != null) {
            if (modeListener != null) {
                moveCount--;
                modeListener.onMoveCount(moveCount);
            }
        }
    }

    @Override
    public void applyScramble(String notation) {
        renderer.applyScramble(notation);
    }

    @Override
    public void redo() {
        if (renderer.redo() != null) {
            if (modeListener != null) {
                moveCount++;
                modeListener.onMoveCount(moveCount);
            }
        }
    }

    public void loadReplay(String notation) {
        renderer.setRedoSequence(notation);
    }

    public void fastForward() {
        // redoAll returns how many moves it applied, and that number is added to moveCount in one
        // step.
        int count = renderer.redoAll();
        moveCount += count;
        if (modeListener != null) {
            modeListener.onMoveCount(moveCount);
        }
    }

    public void setOnStateListener(CubeStateListener listener) {
        this.renderer.setListener(listener);
    }
}
