/*
 * Extends the shared cube renderer to draw the menu's three cubes, each at the centre of one
 * button circle, and to animate their scrambles together. playNextMoves arms playback and
 * scrambles all three again once isSolved reports true. drawFrame advances the last queued move on
 * each cube by one frame, and drawCube places and rotates the cubes. onSurfaceCreated loads
 * textures and queues the first scrambles. onSurfaceChanged turns the pixel layout from setLayout
 * into GL positions and scales, then reports 65574 to the listener.
 */
package flex.appsforlife.magiccube.mainmenu;

import android.content.Context;

import app.cube.Cube;
import app.cube.CubeRenderer;
import app.cube.Move;
import app.cube.PrefStore;
import app.cube.SoundPlayer;

import com.appsforlife.cube.R;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws three cubes: the inherited cube plus a left and a right mesh. Their scramble moves are
 * replayed in lockstep, two moves per playNextMoves call.
 */
public class MenuRenderer extends CubeRenderer {

	/**
	 * Queues for leftMesh and rightMesh that run alongside the inherited pendingMoves; moves are
	 * taken from the end of each.
	 */
	protected Vector<Move> leftMoveQueue;
	protected Vector<Move> rightMoveQueue;
	
	/**
	 * scrambleLength is the number of moves per scramble. sizeRatio scales the drawn cube against
	 * the button radius, e.g. 240 * 0.37 = 88.8.
	 */
	private int scrambleLength = 8;
	private float sizeRatio = 0.37f;
	/**
	 * While false, drawCube leaves rotationX and rotationY to MainMenuView's drag handling.
	 */
	private boolean	autoRotate = true;
	
	// Moves played since playback resumed; while solved, the calls already waited
	private int turnCount = 0;
	
	/**
	 * The inherited cube belongs to the first layout square, leftMesh to the second and rightMesh
	 * to the third.
	 */
	private Cube leftMesh = new Cube();
	private Cube rightMesh = new Cube();

	/**
	 * GL-space translation, scale and wanted pixel size for each cube. The sizes come from
	 * setLayout; the positions and scales come from onSurfaceChanged.
	 */
	private float centerX, centerY, centerZ, centerScale, centerSize;
	private float leftX, leftY, leftZ, leftScale, leftSize;
	private float rightX, rightY, rightZ, rightScale, rightSize;
	/**
	 * Pixel centres of the three button circles, stored by setLayout.
	 */
	private int centerViewportX, centerViewportY, 
				leftViewportX, leftViewportY, 
				rightViewportX, rightViewportY;
	public MenuRenderer(Context aContext, int aWidth, int aHeight) {
		super(aContext, aWidth, aHeight);
	    moveVolume = PrefStore.getInt("pref_flex_magiccube_bgvolume", aContext);
	}
	
	public void setLayout(int aX1, int aY1, int aSize1,
    		int aX2, int aY2, int aSize2,
    		int aX3, int aY3, int aSize3)
	{
		// Only stores values; the GL positions change at the next onSurfaceChanged, so setLayout
		// has to come before it to take effect.
		centerViewportX = aX1 + aSize1;
		centerViewportY = aY1 + aSize1;
		centerSize = aSize1 * sizeRatio;
		
		leftViewportX = aX2 + aSize2;
		leftViewportY = aY2 + aSize2;
		leftSize = aSize2 * sizeRatio;
		
		rightViewportX = aX3 + aSize3;
		rightViewportY = aY3 + aSize3;
		rightSize = aSize3 * sizeRatio;
	}

	@Override
	protected void drawCube(GL10 aGL) {
        // Half a degree per frame on both axes. rotationX is kept within (-180, 180], as drag
        // handling's upside-down test needs.
        if (autoRotate) {
	        this.rotationX += 0.5f;
	        if (this.rotationX > 180.0f) {
	            this.rotationX -= 360.0f;
	        }
	        this.rotationY += 0.5f;
        }

		// Each cube gets its own push and pop, so its translate, scale and rotation do not carry
		// over to the next cube.
		aGL.glPushMatrix();

        aGL.glTranslatef(centerX,centerY,centerZ);
        
        aGL.glScalef(centerScale, centerScale ,centerScale);

        aGL.glRotatef(this.rotationX, 1, 0, 0);
        aGL.glRotatef(this.rotationY, 0, 1, 0);

        if (hasPendingMoves) {
            cube.draw(aGL);
        }
        else {
            cube.drawTextured(aGL);
        }
        aGL.glPopMatrix();
		aGL.glPushMatrix();

        aGL.glTranslatef(leftX, leftY,leftZ);
        
        aGL.glScalef(leftScale, leftScale ,leftScale);

        // The left cube uses a negated X angle offset by 90 and the right cube a negated Y angle
        // offset by 90, so the three cubes show different faces while turning together.
        aGL.glRotatef(-(this.rotationX + 90), 1, 0, 0);
        aGL.glRotatef(this.rotationY, 0, 1, 0);

        if (hasPendingMoves) {
        	leftMesh.draw(aGL);
        }
        else {
        	leftMesh.drawTextured(aGL);
        }
        aGL.glPopMatrix();
		aGL.glPushMatrix();

        aGL.glTranslatef(rightX, rightY, rightZ);
        
        aGL.glScalef(rightScale, rightScale ,rightScale);

		// This extra push is matched by the second of the two pops below.
		aGL.glPushMatrix();

        aGL.glRotatef(this.rotationX, 1, 0, 0);
        aGL.glRotatef(-(this.rotationY + 90), 0, 1, 0);

        if (hasPendingMoves) {
        	rightMesh.draw(aGL);
        }
        else {
        	rightMesh.drawTextured(aGL);
        }
        aGL.glPopMatrix();
        aGL.glPopMatrix();
	}

	public void setAutoRotate (boolean auto)
	{
		autoRotate = auto;
	}
	
	@Override
	protected void drawFrame(GL10 gl) {
        drawBackground(gl);

        // All three queues must stay the same length. They are scrambled with the same
        // scrambleLength and popped together, and lastElement throws on an empty one.
        if (hasPendingMoves) {
            Move lastMove = pendingMoves.lastElement();
            Move leftLastMove = leftMoveQueue.lastElement();
            Move rightLastMove = rightMoveQueue.lastElement();

            // Each quarter turn takes 9 frames of 10 degrees, so a move with 2 turns spans 18
            // frames. All three cubes use the first cube's turn count.
            int totalFrameCount = (9 * lastMove.turns);
            
            // If on a 9th frame, play a sound
            if ((animationStep % 9) == 0 && animationStep != totalFrameCount) {
                new SoundPlayer(context, R.raw.move2, moveVolume).start();
            }

            // Rotate the pending move
            if (lastMove.kind == 0) {
                cube.rotateFace(
                        lastMove.index, 
                        1 - lastMove.direction, 
                        10.0f, 
                        (animationStep % 9) == 8);
            }
            else {
                if (lastMove.kind == 1) {
                    cube.rotateSlice(
                            lastMove.index, 
                            1 - lastMove.direction, 
                            10.0f, 
                            (animationStep % 9) == 8);
                }
                else {
                    cube.rotateColumn(
                            lastMove.index, 
                            1 - lastMove.direction, 
                            10.0f, 
                            (animationStep % 9) == 8);
                }
            }
        	
            // Rotate the pending move
            if (leftLastMove.kind == 0) {
            	leftMesh.rotateFace(
                        leftLastMove.index, 
                        1 - leftLastMove.direction, 
                        10.0f, 
                        (animationStep % 9) == 8);
            }
            else {
                if (leftLastMove.kind == 1) {
                	leftMesh.rotateSlice(
                            leftLastMove.index, 
                            1 - leftLastMove.direction, 
                            10.0f, 
                            (animationStep % 9) == 8);
                }
                else {
                	leftMesh.rotateColumn(
                            leftLastMove.index, 
                            1 - leftLastMove.direction, 
                            10.0f, 
                            (animationStep % 9) == 8);
                }
            }

            // Rotate the pending move
            if (rightLastMove.kind == 0) {
            	rightMesh.rotateFace(
                        rightLastMove.index, 
                        1 - rightLastMove.direction, 
                        10.0f, 
                        (animationStep % 9) == 8);
            }
            else {
                if (rightLastMove.kind == 1) {
                	rightMesh.rotateSlice(
                            rightLastMove.index, 
                            1 - rightLastMove.direction, 
                            10.0f, 
                            (animationStep % 9) == 8);
                }
                else {
                	rightMesh.rotateColumn(
                            rightLastMove.index, 
                            1 - rightLastMove.direction, 
                            10.0f, 
                            (animationStep % 9) == 8);
                }
            }

            animationStep++;

            // Example with 8-move scrambles: the first armed run plays the last two moves and
            // leaves 6 in each queue, so four timer calls empty them.
            if (animationStep == totalFrameCount) {
                animationStep = 0;

                pendingMoves.removeElementAt(pendingMoves.size() - 1);
                leftMoveQueue.removeElementAt(leftMoveQueue.size() - 1);
                rightMoveQueue.removeElementAt(rightMoveQueue.size() - 1);

                // Playback stops after two moves or when the queue empties. The next
                // playNextMoves call resumes it.
                turnCount++;
                if ((pendingMoves.size() <= 0) || (turnCount == 2)) {
                    turnCount = 0;
                    hasPendingMoves = false;
                }
            }
        }

        // Draw the cube
        drawCube(gl);		
	}
	
	/**
	 * Called on the activity's timer thread every 4 s. If moves remain, it only resumes playback
	 * for two more. When isSolved reports true, the first call sets turnCount to 1 and returns;
	 * the next call scrambles all three cubes with scrambleLength moves each, so a solved cube
	 * stays still for one extra tick.
	 */
	public void playNextMoves ()
	{
        if (isSolved()) {               
            // A solved cube waits one more call before it gets scrambled
            if (turnCount > 0) {
                turnCount = 0;
            } else {
            	turnCount++;
    	        return;
            }

            // Scramble the cube
            pendingMoves = Move.parseAll(
            		cube.scramble(scrambleLength));
            leftMoveQueue = Move.parseAll(
            		leftMesh.scramble(scrambleLength));
            rightMoveQueue = Move.parseAll(
            		rightMesh.scramble(scrambleLength));
        }
        // Resets the two-move counter so that drawFrame plays a fresh pair.
        turnCount = 0;
        hasPendingMoves = true;
    }
	
	/**
	 * For each cube, the width visible at its depth is worked out in GL units, and the pixel
	 * centre maps linearly into it with y flipped. A centre at width/2, height/2 maps to (0, 0),
	 * and pixel row 0 maps to half the visible height. The scale divides the wanted pixel size by
	 * the pixel size of the unscaled cube.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		super.onSurfaceChanged(gl, width, height);		

        centerZ = 0.0f;
        float centerWidth = 6.0f / (cubeSize) / (cameraZ - 3.0f) * (cameraZ-centerZ);
        float centerHeight = centerWidth / width * height;
        centerX = centerWidth * 0.5f - (1.0f - centerViewportX / (float)width) * centerWidth;
        centerY = centerHeight * 0.5f - centerViewportY / (float)height * centerHeight;
        centerScale = centerSize / (width * cubeSize / 6.0f / (cameraZ-3.0f) * (cameraZ-centerZ) * 2.598076f);
        
        leftZ = 0.0f;
        float leftWidth = 6.0f / (cubeSize) / (cameraZ - 3.0f) * (cameraZ-leftZ);
        float leftHeight = leftWidth / width * height;
        leftX = leftWidth * 0.5f - (1.0f - leftViewportX / (float)width) * leftWidth;
        leftY = leftHeight * 0.5f - leftViewportY / (float)height * leftHeight;
        leftScale = leftSize / (width * cubeSize / 6.0f / (cameraZ-3.0f) * (cameraZ-leftZ) * 2.598076f);
        
        rightZ = 0.0f;
        float rightWidth = 6.0f / (cubeSize) / (cameraZ - 3.0f) * (cameraZ-rightZ);
        float rightHeight = rightWidth / width * height;
        rightX = rightWidth * 0.5f - (1.0f - rightViewportX / (float)width) * rightWidth;
        rightY = rightHeight * 0.5f - rightViewportY / (float)height * rightHeight;
        rightScale = rightSize / (width * cubeSize / 6.0f / (cameraZ-3.0f) * (cameraZ-rightZ) * 2.598076f);
        
        
        // Notify CubeStateListener
        if(listener != null) {
            // Sent on every surface change; ActivityMain acts only on the first.
            listener.onStatusChanged(65574);
        }
	}

	/**
	 * Loads textures for the two extra cubes and fills all three queues with scrambles of the same
	 * length, so the queues are the same size before the first playNextMoves.
	 */
	@Override
    public void onSurfaceCreated(GL10 aGL, EGLConfig aConfig) {
        super.onSurfaceCreated(aGL, aConfig);
        
        leftMesh.loadTextures(aGL, context);
        rightMesh.loadTextures(aGL, context);

        // Scramble the cube
        pendingMoves = Move.parseAll(cube.scramble(scrambleLength));
        leftMoveQueue = Move.parseAll(leftMesh.scramble(scrambleLength));
        rightMoveQueue = Move.parseAll(rightMesh.scramble(scrambleLength));
        
    }
}
