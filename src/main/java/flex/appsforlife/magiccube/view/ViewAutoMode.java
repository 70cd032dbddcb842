package flex.appsforlife.magiccube.view;

import android.content.Context;
import android.util.AttributeSet;

import app.cube.listener.CubeStateListener;
import app.cube.listener.SequenceCompleteListener;

/**
 * Mode where moves are counted, but per-move and state callbacks are ignored.
 */
public class ViewAutoMode extends BasicGameView implements CubeStateListener {

    /**
     * The constructor.  This creates the view and registers it with the renderer.
     * @param context the android context
     * @param attrs the attributes to set
     */
    public ViewAutoMode(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.renderer.setSequenceListener(this);
    }

    /**
     * The onStateChanged method.  Not used in this mode.
     * @param state the renderer's new state
     */
    @Override
    public void onStateChanged(int state) {}

    /**
     * The onStatusChanged method.  Not used in this mode.
     * @param result the new state
     */
    @Override
    public void onStatusChanged(int result) {}

    /**
     * Attaching this listener enables counting in onSequenceComplete.
     */
    public void setMoveCountListener(SequenceCompleteListener listener) {
        this.modeListener = listener;
    }

    /**
     * The setOnStateListener method.  State changes are not reported in this mode.
     * @param listener the listener to attach
     */
    public void setOnStateListener(CubeStateListener listener) {}
}
