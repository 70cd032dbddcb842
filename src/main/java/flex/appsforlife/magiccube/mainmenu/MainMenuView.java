/*
 * Provides the GL surface for the menu. It gives its renderer the three button squares and turns a
 * press inside one of the matching circles into a MenuListener selection. A drag that starts
 * elsewhere rotates the renderer's rotationX and rotationY directly. Such a press stops
 * auto-rotation and any release turns it back on. Volume, sensitivity, the state listener and move
 * requests go straight to MenuRenderer.
 */
package flex.appsforlife.magiccube.mainmenu;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.cube.PrefStore;
import app.cube.listener.CubeStateListener;

import flex.appsforlife.magiccube.view.MultisampleConfigChooser;

public class MainMenuView extends GLSurfaceView {
    private MenuRenderer renderer;
    private MenuListener menuListener = null;
    private boolean useMultisampling = false;
    private boolean touchActive;
    
    private int centerX1, centerY1, radius1;
    private int centerX2, centerY2, radius2;
    private int centerX3, centerY3, radius3;
    
    protected float []touchPoint = new float[2];
    protected float sensitivity;

    public MainMenuView(Context aContext, AttributeSet anAttrs) {
        super(aContext, anAttrs);

        // Passing true asks for a configuration that includes a depth buffer.
        setEGLConfigChooser(true);
        if(useMultisampling) {
            setEGLConfigChooser(new MultisampleConfigChooser());
        }

        // Load the sensitivity from settings
        sensitivity = PrefStore.getInt("pref_flex_magiccube_sensitivity", aContext) / 100.0f;

        renderer = new MenuRenderer(aContext, 540, 850);
        setRenderer(renderer);

        // Render frames continuously
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    private float distance(float fx1, float fy1, float fx2, float fy2) {
        float dx = (fx1 - fx2);
        float dy = (fy1 - fy2);

        return (float)Math.sqrt((dx * dx) + (dy * dy));
    }

    /**
     * Checks the circles in the order 0, 1, 2 and returns the first that contains the point, or -1
     * if none does; a point exactly on the edge misses. Example: size 240 at (300,160) gives
     * centre (540,400), so the point (540,600) is 200 away and hits 0.
     */
    private int hitTestButton(float x, float y) {
		if(distance(x, y, centerX1, centerY1) < radius1) {
        	return 0;
        }
        if(distance(x, y, centerX2, centerY2) < radius2) {
        	return 1;
        }
        if(distance(x, y, centerX3, centerY3) < radius3) {
        	return 2;
        }
        return -1;
    }
    
    public void playNextMoves() {
        renderer.playNextMoves();    	
    }
    
    public void setSensitivity(float value) {
        sensitivity = value;    	
    }

    /**
     * Each square's top-left corner plus its half-width gives the circle centre, and the
     * half-width is the radius. The renderer receives the same values for drawing.
     */
    public void setLayout(int aX1, int aY1, int aSize1,
    		int aX2, int aY2, int aSize2,
    		int aX3, int aY3, int aSize3) {
    	  renderer.setLayout(aX1, aY1, aSize1, aX2, aY2, aSize2, aX3, aY3, aSize3);
    	  
    	  centerX1 = aX1 + aSize1;
    	  centerY1 = aY1 + aSize1;
    	  radius1 = aSize1;
    	  
    	  centerX2 = aX2 + aSize2;
    	  centerY2 = aY2 + aSize2;
    	  radius2 = aSize2;

    	  centerX3 = aX3 + aSize3;
    	  centerY3 = aY3 + aSize3;
    	  radius3 = aSize3;
    }
    public void setMenuListener(MenuListener aListener)
    {
    	menuListener = aListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent aEvent) {
    	((ActivityMain) menuListener).resetBackCount();
    	
    	float ax = aEvent.getX();
    	float ay = aEvent.getY();
    	
    	// A press inside a button selects it at once and marks the gesture as a tap, so the moves
    	// that follow are ignored. A press elsewhere stops auto-rotation and starts a drag. In
    	// both cases touchPoint becomes the origin of the drag.
    	if(aEvent.getAction() == MotionEvent.ACTION_DOWN) {
    		int button = hitTestButton(ax,ay);
    		if (button >= 0) {
    			touchActive = true;
    			menuListener.onMenuSelected(button);
    		} else {
    			touchActive = false;
    			renderer.setAutoRotate(false);
    		}
    		
    		touchPoint[0] = ax;
    		touchPoint[1] = ay;
    	} else if(aEvent.getAction() == MotionEvent.ACTION_MOVE) {
    		if (touchActive)
    			return false;
    		
            // Each step rotates around one axis only, chosen by the larger drag component.
            // Example: rx 30, ry 10 and sensitivity 0.5 add 15 degrees to rotationY.
            float rx = ax - touchPoint[0];
            float ry = ay - touchPoint[1];

            // Rotate using touch events
            if (!touchActive) {
	            if (Math.abs(ry) < Math.abs(rx)) {
	                // Horizontal drags turn the other way while rotationX lies outside (-90, 90).
	                if ((renderer.rotationX < 90.0f) && 
	                    (renderer.rotationX > -90.0f)) {
	                    renderer.rotationY += rx * sensitivity;
	                }
	                else {
	                    renderer.rotationY -= rx * sensitivity;
	                }
	
	                // Correct for boundaries
	                if (renderer.rotationY > 180.0f) {
	                    renderer.rotationY = renderer.rotationY - 360.0f;
	                }
	                else if (renderer.rotationY < -180.0f) {
	                    renderer.rotationY = renderer.rotationY + 360.0f;
	                }
	            }
	            else {
	                renderer.rotationX += ry * sensitivity;
	
	                // Correct for boundaries
	                if (renderer.rotationX > 180.0f) {
	                    renderer.rotationX = renderer.rotationX - 360.0f;
	                }
	                else if (renderer.rotationX < -180.0f) {
	                    renderer.rotationX = renderer.rotationX + 360.0f;
	                }
	            }
	            // The origin moves with every step, so each event adds only the change since the
	            // previous event, not since the press.
	            touchPoint[0] = ax;
	            touchPoint[1] = ay;
            }
    	} else if(aEvent.getAction() == MotionEvent.ACTION_UP) {
            // Any release turns auto-rotation back on, including the end of a button tap.
            renderer.setAutoRotate(true);
    	}

        return true;
    }

    // Sets a callback to indicate the current renderer's state
    public void setOnStateListener(CubeStateListener listener) {
        renderer.setListener(listener);
    }

    // Sets the move sound volume
    public void setVolume(int aVolume) {
        renderer.setMoveVolume(aVolume);
    }
}
