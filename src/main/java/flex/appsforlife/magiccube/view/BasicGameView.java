package flex.appsforlife.magiccube.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.cube.CubeRenderer;
import app.cube.PrefStore;
import app.cube.listener.SequenceCompleteListener;
import app.cube.callback.TimeDisplay;

import flex.appsforlife.magiccube.bluetooth.BluetoothMessageListener;

/**
 * Shared base for the game modes: turns touches into slice moves or whole-cube rotation, and
 * relays move counts and Bluetooth messages to the listeners that are set.
 */
public class BasicGameView extends GLSurfaceView implements BluetoothMessageListener, SequenceCompleteListener {
    protected Context context;
    protected int elapsedSeconds;
    protected CubeRenderer renderer;
    protected TimeDisplay timeDisplay = null;
    protected SequenceCompleteListener modeListener = null;
    protected BluetoothMessageListener bluetoothListener = null;
    protected volatile int pauseState = 0;
    protected int moveCount;
    /**
     * Touch positions are stored as {x, y} pairs; -1 marks a position that is not set yet.
     */
    private float[] downPoint;
    private float[] secondDownPoint;
    private float[] firstPointer;
    private float[] secondPointer;
    private float[] currentPoint;
    private int pointerMode;
    protected float sensitivity;
    protected boolean touchEnabled;
    protected boolean rotateEnabled;
    protected int firstFaceIndex;
    protected boolean firstTouchRotates;
    protected int secondFaceIndex;
    protected boolean secondTouchRotates;

    /**
     * Constructor
     * @param context android context
     * @param attrs view attributes
     */
    public BasicGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Requests an EGL config with a depth buffer; this must be set before setRenderer.
        this.setEGLConfigChooser(true);
        this.renderer = new CubeRenderer(context, 540, 850);
        this.setRenderer(renderer);
        this.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        this.touchEnabled = true;
        this.rotateEnabled = true;
        this.elapsedSeconds = 0;
        this.moveCount = 0;
        this.downPoint = new float[2];
        this.secondDownPoint = new float[2];
        this.firstPointer = new float[2];
        this.secondPointer = new float[2];
        this.currentPoint = new float[2];
        this.downPoint[0] = -1;
        this.downPoint[1] = -1;
        this.secondDownPoint[0] = -1;
        this.secondDownPoint[1] = -1;
        this.firstPointer[0] = -1;
        this.secondPointer[0] = -1;

        // The preference is read as a percentage, so 150 gives a factor of 1.5 on drag distances.
        this.sensitivity = PrefStore.getInt("pref_flex_magiccube_sensitivity", context) / 100f;
    }

    /**
     * Distance from (x, y) to whichever tracked pointer is closer.
     */
    private float distanceToNearestPointer(float x, float y) {
        float distance1 = distance(firstPointer[0], firstPointer[1], x, y);
        float distance2 = distance(secondPointer[0], secondPointer[1], x, y);
        return Math.min(distance1, distance2);
    }

    private float distance(float x1, float y1, float x2, float y2) {
        x1 = x1 - x2;
        y1 = y1 - y2;
        return (float)Math.sqrt(x1 * x1 + y1 * y1);
    }

    /**
     * Stores the position of the pointer that moved and updates the tracked pointers.
     * @return 1 if the moved pointer is the first one, 2 if it is the second one
     */
    private int updatePointers(float[] current, MotionEvent event) {
        // Callers reject events with more than two pointers, so the two-pointer branch below only
        // ever sees indices 0 and 1, and 1 - moved is the other pointer.
        int pointerCount = event.getPointerCount();
        int moved;

        if (pointerCount == 1) {
            current[0] = event.getX();
            current[1] = event.getY();
            this.firstPointer[0] = current[0];
            this.firstPointer[1] = current[1];
            return 1;
        }

        // Starting below zero means the first pointer always becomes the candidate, because
        // distances are never negative.
        float max = -1;
        moved = -1;

        // find the point that represents the pointer that moved.
        // this will be the farthest point from the positions of the pointers
        for (int ind = 0; ind < pointerCount; ind++) {
            float distance = distanceToNearestPointer(event.getX(ind), event.getY(ind));
            if (distance > max) {
                moved = ind;
                max = distance;
            }
        }

        current[0] = event.getX(moved);
        current[1] = event.getY(moved);

        // Whichever tracked slot the moved point is nearer to keeps its role, so pointer
        // identities survive reordered indices.
        double dist1 = distance(current[0], current[1], firstPointer[0], firstPointer[1]);
        double dist2 = distance(current[0], current[1], secondPointer[0], secondPointer[1]);
        if (dist1 < dist2) {
            secondPointer[0] = event.getX(1 - moved);
            secondPointer[1] = event.getY(1 - moved);
            firstPointer[0] = event.getX(moved);
            firstPointer[1] = event.getY(moved);
            return 1;

        } else {
            secondPointer[0] = event.getX(moved);
            secondPointer[1] = event.getY(moved);
            firstPointer[0] = event.getX(1 - moved);
            firstPointer[1] = event.getY(1 - moved);
        }

        return 2;
    }


    @Override
    public void onSequenceComplete() {
        // Moves are only counted while a listener is attached.
        if (modeListener != null) {
            moveCount++;
            modeListener.onMoveCount(moveCount);
        }
    }

    /**
     * The setSensitivity method.  Sets the factor applied to drag distances when rotating the cube.
     * @param sens the sensitivity to set
     */
    public void setSensitivity(float sens) {
        this.sensitivity = sens;
    }

    /**
     * The setTimeDisplay method.  Sets the display that receives timer updates.
     * @param disp the display to set
     */
    public void setTimeDisplay(TimeDisplay disp) {
        this.timeDisplay = disp;
    }

    /**
     * The setModeListener method.  Sets the listener that receives the move count.
     * @param listener the listener to set
     */
    public void setModeListener(SequenceCompleteListener listener) {
        this.modeListener = listener;
    }

    /**
     * The setBluetoothListener method.  Sets the listener that receives the raw messages from the
     * renderer and registers this view as the renderer's message sender.
     * @param listener the listener to use
     */
    public void setBluetoothListener(BluetoothMessageListener listener) {
        this.bluetoothListener = listener;
        // The renderer sends its messages back through this view's onMessage.
        this.renderer.setBluetoothSender(this);
    }

    /**
     * The onMessage method.  Forwards the message to the bluetooth listener, if one is set.
     * @param message the message to handle
     */
    @Override
    public void onMessage(String message) {
        if (bluetoothListener != null) {
            bluetoothListener.onMessage(message);
        }
    }

    /**
     * The setTouchEnabled method.  This is used to enable and disable moves made by touch.
     * @param enabled the state to set
     */
    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void applyState(String state) {
        this.renderer.loadSequence(state);
    }

    /**
     * The setRotateEnabled method.  This is used to enable and disable rotating the whole cube
     * by dragging.
     * @param enabled the state to set
     */
    public void setRotateEnabled(boolean enabled) {
        rotateEnabled = enabled;
    }

    /**
     * Reports the renderer's isSolved result; false only when there is no renderer.
     */
    public boolean isRendererReady() {
        if (renderer != null) {
            return renderer.isSolved();
        } else {
            return false;
        }
    }

    @Override
    public void onMoveCount(int value) {
        if (modeListener != null) {
            // The forwarded count is one more than the value received.
            modeListener.onMoveCount(value + 1);
        }
    }

    public void restoreGame(String notation) {
        // Touch moves stay disabled until setTouchEnabled(true) is called.
        setTouchEnabled(false);
        renderer.setSequence(notation);
    }

    /**
     * The setAutoSpin method.  This is used to tell the renderer to disable and enable its animations.
     * @param value the state to set
     */
    public void setAutoSpin(boolean value) {
        this.renderer.setAnimationsEnabled(value);
    }

    public boolean isSolved() {
        return renderer.isSolved();
    }

    public String exportMove(int level) {
        if (this.renderer != null) {
            // Side effect: the exported notation also becomes the renderer's title.
            String value = this.renderer.scramble(level);
            this.renderer.setTitle(value);
            return value;
        } else {
            return "";
        }
    }

    public void undo() {
        this.renderer.undo();
    }

    public void applyScramble(String notation) {
        if (this.renderer != null) {
            this.renderer.applyScramble(notation);
            this.renderer.setTitle(notation);
        }
    }

    public void redo() {
        this.renderer.redo();
    }

    /**
     * The reset method.  This is to reset the cube after a solve.
     */
    public void reset() {
        this.elapsedSeconds = 0;
        this.moveCount = 0;
        this.renderer.requestReset();
    }

    /**
     * The onTouchEvent method.  This is used to translate touches into cube moves or rotations.  A touch
     * that starts on a face of the cube turns the corresponding slice, a drag that starts elsewhere rotates
     * the entire cube.
     * @param event the motion event to handle.
     * @return false for gestures with more than two pointers and for moves that are not handled here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures with three or more fingers are ignored entirely, which also keeps
        // updatePointers limited to two pointers.
        if (event.getPointerCount() > 2) {
            return false;
        }

        int action = event.getAction();
        // ACTION_MASK strips the pointer index so POINTER_DOWN and POINTER_UP compare correctly.
        int maskedAction = action & MotionEvent.ACTION_MASK;

        // first finger touches the screen
        if (maskedAction == MotionEvent.ACTION_DOWN) {
            downPoint[0] = event.getX();
            downPoint[1] = event.getY();
            firstPointer[0] = downPoint[0];
            firstPointer[1] = downPoint[1];
            firstFaceIndex = renderer.findHitFace(downPoint);
            // firstTouchRotates is true when the touch missed the cube or touch moves are off;
            // such touches rotate the whole cube. A touch on a face leaves it false and is turned
            // into a slice move on release.
            if (firstFaceIndex < 0 || !touchEnabled) {
                firstTouchRotates = true;
            } else {
                firstTouchRotates = false;
            }

        } else if (maskedAction == MotionEvent.ACTION_POINTER_DOWN) {
            int count = event.getPointerCount();
            float max = -1;

            // The new second pointer is whichever pointer lies farthest from the first one.
            for (int ind = 0; ind < count; ind++) {
                float distance = distance(firstPointer[0], firstPointer[1], event.getX(ind), event.getY(ind));
                if (distance > max) {
                    max = distance;
                    secondDownPoint[0] = event.getX(ind);
                    secondDownPoint[1] = event.getY(ind);
                    secondPointer[0] = secondDownPoint[0];
                    secondPointer[1] = secondDownPoint[1];
                }
            }

            secondFaceIndex = renderer.findHitFace(secondDownPoint);

            if (secondFaceIndex < 0 || !touchEnabled) {
                secondTouchRotates = true;
            } else {
                secondTouchRotates = false;
            }

        } else if (maskedAction == MotionEvent.ACTION_MOVE) {

            // Find the pointer that moved and fetch its position
            pointerMode = updatePointers(currentPoint, event);

            // Moves of the second pointer only update its position for a slice move; the second
            // pointer never rotates the cube.
            if (pointerMode != 1) {
                if (!secondTouchRotates) {
                    return false;
                }
                secondDownPoint[0] = currentPoint[0];
                secondDownPoint[1] = currentPoint[1];
                return false;
            }

            // only rotate the whole cube when the first touch did not start a slice move
            if (!firstTouchRotates) {
                return false;
            }

            // get the X and Y distance traveled since the last move
            float xDiff = currentPoint[0] - downPoint[0];
            float yDiff = currentPoint[1] - downPoint[1];

            // rotate the whole cube along the dominant direction
            if (firstTouchRotates && rotateEnabled) {
                // Horizontal drags turn around Y, vertical drags around X; on a tie the X axis
                // turns.
                if (Math.abs(yDiff) < Math.abs(xDiff)) {
                    // Beyond ±90 degrees on X the cube is upside down, so horizontal drags are
                    // applied reversed to keep the motion following the finger.
                    if (renderer.rotationX < 90 && renderer.rotationX > -90) {
                        renderer.rotationY += xDiff * sensitivity;
                    } else {
                        renderer.rotationY -= xDiff * sensitivity;
                    }
                    // Angles stay within [-180, 180]: 190 wraps to -170, and -200 wraps to 160.
                    if (renderer.rotationY > 180) {
                        renderer.rotationY = renderer.rotationY - 360;
                    } else if (renderer.rotationY < -180) {
                        renderer.rotationY = renderer.rotationY + 360;
                    }
                } else {
                    renderer.rotationX += yDiff * sensitivity;
                    if (renderer.rotationX > 180) {
                        renderer.rotationX = renderer.rotationX - 360;
                    } else if (renderer.rotationX < -180) {
                        renderer.rotationX = renderer.rotationX + 360;
                    }
                }
                // Resetting the anchor makes the next xDiff and yDiff incremental, so a steady
                // drag does not accumulate rotation quadratically.
                downPoint[0] = currentPoint[0];
                downPoint[1] = currentPoint[1];

            }

        // called when the last finger is lifted off the screen
        } else if (maskedAction == MotionEvent.ACTION_UP) {
            currentPoint[0] = event.getX();
            currentPoint[1] = event.getY();

            // A slice move is only picked when the touch began on a face and traveled far enough.
            if (!firstTouchRotates) {
                if (renderer.isBeyondThreshold(downPoint, currentPoint) && touchEnabled) {
                    // pick a move based on the direction the touch traveled
                    renderer.pickMove(downPoint, currentPoint, firstFaceIndex);
                }
            }

        // called when a pointer is raised and there are still pointers on the screen
        } else if (maskedAction == MotionEvent.ACTION_POINTER_UP) {
            int ind = event.getActionIndex();
            currentPoint[0] = event.getX(ind);
            currentPoint[1] = event.getY(ind);

            double dist1 = distance(currentPoint[0], currentPoint[1], firstPointer[0], firstPointer[1]);
            double dist2 = distance(currentPoint[0], currentPoint[1], secondPointer[0], secondPointer[1]);

            // The lifted finger was the first pointer: finish its slice move, then the remaining
            // finger takes over the first pointer's role and state.
            if (dist1 < dist2) {
                if (!firstTouchRotates) {
                    if (renderer.isBeyondThreshold(downPoint, currentPoint) && touchEnabled) {
                        renderer.pickMove(downPoint, currentPoint, firstFaceIndex);
                    }
                }
                downPoint[0] = secondDownPoint[0];
                downPoint[1] = secondDownPoint[1];
                firstPointer[0] = secondPointer[0];
                firstPointer[1] = secondPointer[1];
                firstTouchRotates = secondTouchRotates;
                firstFaceIndex = secondFaceIndex;
                secondDownPoint[0] = -1;
                secondDownPoint[1] = -1;
            } else {
                // The lifted finger was the second pointer: finish its slice move from the second
                // start point.
                if (!secondTouchRotates) {
                    if (renderer.isBeyondThreshold(secondDownPoint, currentPoint) && touchEnabled) {
                        renderer.pickMove(secondDownPoint, currentPoint, secondFaceIndex);
                    }
                }
            }
            secondDownPoint[0] = -1;
            secondDownPoint[1] = -1;
        }
        return true;
    }

    /**
     * The setVolume method.  This is the the volume setting for the cube moves.
     * @param value the setting to use
     */
    public void setVolume(int value) {
        renderer.setMoveVolume(value);
    }
}
