package flex.appsforlife.magiccube.view;

import android.content.Context;
import android.util.AttributeSet;

import app.cube.listener.CubeStateListener;

/**
 * Mode with no timer; move callbacks go straight from the renderer to the activity's listener.
 */
public class ViewNormalMode extends BasicGameView {

    /**
     * The constructor.  This creates the view and registers it with the renderer.
     * @param context the android context
     * @param attrs the attributes to set
     */
	public ViewNormalMode(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.renderer.setSequenceListener(this);
	}

    /**
     * The setOnStateListener method.  This is called from the activity to send state changes to it.
     * @param listener the listener to attach
     */
	public void setOnStateListener(CubeStateListener listener) {
		// The activity's listener is registered directly with the renderer, not through this view.
		this.renderer.setListener(listener);
	}

}
