/*
 * Draws a three-layer cube puzzle with OpenGL ES fixed-function calls over a textured background,
 * turns touch drags into layer moves, and animates queued moves over several frames each. Input
 * methods such as pickMove, undo, redo, loadSequence and setSequence only append Move objects to
 * pendingMoves and keep undoStack, redoStack and loadedMoves in step. drawFrame, reached from
 * onDrawFrame on the GL thread, consumes the head of pendingMoves one step per frame and reports
 * progress to the listeners. Picking reads projectionMatrix, viewport and modelViewMatrix, which
 * onSurfaceChanged and onDrawFrame fill, so findHitFace and pickMove give meaningful results only
 * after the first surface change and frame. Drawing and picking both apply the same X-then-Y
 * rotation by rotationX and rotationY.
 */
package app.cube;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.appsforlife.cube.R;

import app.cube.listener.CubeStateListener;
import app.cube.listener.SequenceCompleteListener;
import app.cube.notation.MoveNotation;
import app.cube.notation.NotationParser;
import flex.appsforlife.magiccube.bluetooth.BluetoothMessageListener;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 3D renderer for the Rubik's Cube. Manages the OpenGL scene, user interaction,
 * and move animation sequencing.
 */
public class CubeRenderer implements GLSurfaceView.Renderer {

    // ---- Rendering constants ----
    private float fieldOfView = 65.0F;
    /**
     * Used only in onSurfaceChanged, as a divisor that widens the computed field of view as it
     * shrinks and as a factor of pickRadius.
     */
    protected float cubeSize = 0.6F;
    /**
     * Far clip distance given to gluPerspective and frustumM; it lies just past nearPlane, so the
     * background quad placed at nearPlane stays inside the view volume.
     */
    protected float farPlane = 25.5F;
    /**
     * Not the GL near clip, which is 0.1; this is the distance from the camera at which
     * updateVertexBuffer places the background quad, giving z = cameraZ - nearPlane = -5 with the
     * default camera.
     */
    private float nearPlane = 25.0F;

    // ---- Background texture ----
    private int[] textureIds = new int[1];
    /**
     * Holds the decoded background bitmap only until upload; loadTexture recycles it right after
     * texImage2D.
     */
    private Bitmap[] textureBitmaps = new Bitmap[1];
    /**
     * Four background corners laid out for a triangle strip, rebuilt by updateVertexBuffer
     * whenever the view size or field of view changes.
     */
    private FloatBuffer vertexBuffer;
    /**
     * UV pairs matching the vertex order of vertexBuffer; built in loadTexture.
     */
    private FloatBuffer texCoordBuffer;

    // ---- Sequence state ----
    private boolean sequenceLoaded = false;
    /**
     * Stored by setTitle and emptied by reset; nothing in the renderer draws it.
     */
    private String title = "";
    /**
     * Grows by one move string plus a trailing space each time drawFrame finishes animating a
     * move, so it lists moves in the order their animations completed, undo moves included; reset
     * empties it.
     */
    private String moveLog = "";

    // ---- Projection / viewport data ----
    public float[] projectionMatrix = new float[16];
    /**
     * x, y, width, height as given to glViewport; index 3, the height, also flips touch y values
     * into the bottom-up window coordinates that gluProject returns.
     */
    public int[] viewport = new int[4];
    /**
     * Camera-only look-at matrix rebuilt every frame in onDrawFrame; it holds no cube rotation,
     * which projectToScreen applies separately.
     */
    public float[] modelViewMatrix = new float[16];

    // ---- Listeners ----
    private boolean wasSolved = false;
    private boolean resetRequested = false;
    /**
     * Receives numeric state and status codes; every call site checks for null, so the renderer
     * runs without one.
     */
    protected CubeStateListener listener = null;
    /**
     * When set, receives each move's notation once, on the first animation frame of that move.
     */
    private BluetoothMessageListener bluetoothSender = null;
    /**
     * Called after every finished move animation, not only when the queue empties.
     */
    private SequenceCompleteListener sequenceListener = null;

    // ---- Context & display ----
    protected Context context;
    /**
     * Start as the constructor arguments and are replaced in onSurfaceChanged; updateVertexBuffer
     * reads them for the background's aspect ratio.
     */
    private int viewWidth;
    private int viewHeight;

    // ---- Camera ----
    private float cameraX;
    private float cameraY;
    /**
     * The camera looks from (cameraX, cameraY, cameraZ) toward the origin along -z, so after
     * rotation a larger z means nearer the viewer, which findHitFace relies on.
     */
    protected float cameraZ;
    /**
     * Cube orientation in degrees, applied as a rotation about X and then about Y in drawCube,
     * averageDepth and projectToScreen; all three must keep this order or picking would not match
     * the drawn cube.
     */
    public float rotationX;
    public float rotationY;

    // ---- Move sequence ----
    protected boolean hasPendingMoves;
    /**
     * FIFO queue of moves still to animate; drawFrame always works on element 0 and removes it
     * when its animation ends.
     */
    protected Vector<Move> pendingMoves;
    /**
     * Stack of inverse moves: the last element undoes the most recently queued move.
     */
    private Vector<Move> undoStack;
    /**
     * Moves to replay, next one last; recordMove clears it, since a new move starts a new branch
     * of history.
     */
    private Vector<Move> redoStack;
    /**
     * Remaining moves of a loaded sequence, stored in reverse so the next move to play is the last
     * element and can be removed from the end.
     */
    private Vector<Move> loadedMoves;

    // ---- Cube model ----
    protected Cube cube;

    // ---- Animation ----
    private boolean animationsEnabled;
    /**
     * Frames already animated for the head of pendingMoves; counts from 0 up to turns * 9 and
     * returns to 0 when the move ends.
     */
    protected int animationStep;
    /**
     * Minimum drag length in pixels for isBeyondThreshold; it stays 0 until onSurfaceChanged sets
     * it, so before that any movement counts as a drag.
     */
    private float pickRadius;
    /**
     * Volume passed to each SoundPlayer started in drawFrame.
     */
    protected int moveVolume;

    // ======================================================================
    // Constructor
    // ======================================================================

    public CubeRenderer(Context ctx, int width, int height) {
        this.context = ctx;
        this.viewWidth = width;
        this.viewHeight = height;

        // The camera starts 20 units up the z axis facing the origin; rotationX and rotationY give
        // the initial tilted view, the same values reset restores.
        this.cameraX = 0.0F;
        this.cameraY = 0.0F;
        this.cameraZ = 20.0F;
        this.rotationX = 22.0F;
        this.rotationY = -34.0F;

        this.hasPendingMoves = false;
        // The Vector arguments are initial capacity and growth step; they only size backing arrays
        // and do not cap how many moves fit.
        this.pendingMoves = new Vector<>(1, 1);
        this.undoStack = new Vector<>(100, 10);
        this.redoStack = new Vector<>(100, 10);
        this.loadedMoves = new Vector<>(40, 5);
        this.cube = new Cube();

        this.animationsEnabled = true;
        this.sequenceLoaded = false;
        // Initial move-sound volume is read from a stored preference through PrefStore.
        this.moveVolume = PrefStore.getInt("pref_flex_magiccube_movevolume", ctx);
    }

    // ======================================================================
    // Geometry / math helpers
    // ======================================================================

    private float angleDifference(float angleA, float angleB) {
        // Shortest angular distance in degrees, from 0 to 180, for inputs within one turn.
        // Example: 350 and 10 give a raw difference of 340, which wraps to 360 - 340 = 20.
        float diff = Math.max(angleA, angleB) - Math.min(angleA, angleB);
        return diff >= 180.0F ? 360.0F - diff : diff;
    }

    /**
     * Mean z of the facet's four corners after the current cube rotation, rebuilt from rotationX
     * and rotationY in the same Rx * Ry order as drawCube. Since the camera sits on +z looking
     * toward the origin, a larger result means the facet is nearer the viewer; findHitFace uses
     * this to choose among overlapping faces.
     */
    private float averageDepth(Facet facet) {
        float[] rotXMatrix = new float[16];
        float[] rotYMatrix = new float[16];
        float[] tmpMatrix = new float[16];

        Matrix.setIdentityM(rotXMatrix, 0);
        Matrix.setIdentityM(rotYMatrix, 0);
        Matrix.setIdentityM(tmpMatrix, 0);
        Matrix.rotateM(rotXMatrix, 0, rotationX, 1.0F, 0.0F, 0.0F);
        Matrix.rotateM(rotYMatrix, 0, rotationY, 0.0F, 1.0F, 0.0F);
        Matrix.multiplyMM(tmpMatrix, 0, rotXMatrix, 0, rotYMatrix, 0);

        float zAccum = 0.0F;
        float[] vec3 = new float[3];
        float[] corner = facet.cornerA;
        vec3[0] = corner[0];
        vec3[1] = corner[1];
        vec3[2] = corner[2];

        // The matrix is a pure rotation, so w stays 1 and the divide inside transformPoint changes
        // nothing.
        transformPoint(tmpMatrix, vec3);
        zAccum += vec3[2];

        corner = facet.cornerB;
        vec3[0] = corner[0];
        vec3[1] = corner[1];
        vec3[2] = corner[2];
        transformPoint(tmpMatrix, vec3);
        zAccum += vec3[2];

        corner = facet.cornerC;
        vec3[0] = corner[0];
        vec3[1] = corner[1];
        vec3[2] = corner[2];
        transformPoint(tmpMatrix, vec3);
        zAccum += vec3[2];

        corner = facet.cornerD;
        vec3[0] = corner[0];
        vec3[1] = corner[1];
        vec3[2] = corner[2];
        transformPoint(tmpMatrix, vec3);
        zAccum += vec3[2];

        return zAccum / 4.0F;
    }

    /**
     * Unsigned angle in radians at vertex between the rays to endA and endB, from the dot product
     * over the product of lengths, using only x and y. If vertex equals either end, len is 0, the
     * quotient is NaN and so is the result, which makes isPointInQuad reject the point.
     */
    private float angleAt(float[] vertex, float[] endA, float[] endB) {
        double dot = (endB[0] - vertex[0]) * (endA[0] - vertex[0])
                + (endA[1] - vertex[1]) * (endB[1] - vertex[1]);
        double len = Math.sqrt((endB[0] - vertex[0]) * (endB[0] - vertex[0])
                + (endB[1] - vertex[1]) * (endB[1] - vertex[1]))
                * Math.sqrt((endA[0] - vertex[0]) * (endA[0] - vertex[0])
                + (endA[1] - vertex[1]) * (endA[1] - vertex[1]));
        return (float) Math.acos((float) (dot / len));
    }

    /**
     * Returns a new Vector with the same Move references in opposite order, leaving src unchanged;
     * used to turn play order into stack order, next move last, and back.
     */
    private Vector<Move> reversed(Vector<Move> src) {
        Vector<Move> dst = new Vector<>(src.size());
        for (int i = src.size() - 1; i >= 0; i--) {
            dst.add(src.elementAt(i));
        }
        return dst;
    }

    /**
     * screenPt is in touch coordinates with y growing downward; isPointInProjectedQuad does the
     * flip.
     */
    private boolean isPointOnFace(Facet facet, float[] screenPt) {
        return isPointInProjectedQuad(facet.cornerA, facet.cornerB,
                facet.cornerC, facet.cornerD, screenPt);
    }

    /**
     * Angle-sum test in 2D: the four angles that consecutive corner pairs subtend at pt sum to 2π
     * when pt lies inside a convex quad and to less outside it, so corners must come in order
     * around the quad. Example: the centre of a square sees each side at π/2, summing to 2π.
     */
    private boolean isPointInQuad(float[] a, float[] b, float[] c,
                                  float[] d, float[] pt) {
        // The angles seen from an inner point sum to a full turn
        double angleSum = angleAt(pt, a, b) + angleAt(pt, b, c)
                + angleAt(pt, c, d) + angleAt(pt, d, a);
        // The 1e-4 tolerance absorbs float rounding; a point on an edge sees that edge at π and
        // the rest at π, so it also passes up to rounding.
        return Math.abs(angleSum - 2 * Math.PI) <= 1.0E-4F;
    }

    /**
     * Direction of the vector from to, in degrees counterclockwise from +x in y-up coordinates,
     * mapped into [0, 360). Each quadrant adds the offset atan needs: dx 1, dy 1 gives 45; dx -1,
     * dy 1 gives -45 + 180 = 135; dx -1, dy -1 gives 45 + 180 = 225; dx 1, dy -1 gives -45 + 360 =
     * 315. A vertical vector gives 90 or 270, and a zero vector falls into the dx == 0 case and
     * gives 270.
     */
    private float angleOf(float[] from, float[] to) {
        float result = (float) Math.atan((to[1] - from[1]) / (to[0] - from[0]))
                / (float) Math.PI * 180.0F;
        float dy = to[1] - from[1];
        float dx = to[0] - from[0];

        if (dy >= 0.0F && dx > 0.0F) {
            result = (float) Math.atan(dy / dx) / (float) Math.PI * 180.0F;
        } else if (dx == 0.0F) {
            result = dy > 0.0F ? 90.0F : 270.0F;
        } else if (dy >= 0.0F && dx < 0.0F || dy < 0.0F && dx < 0.0F) {
            result = (float) Math.atan(dy / dx) / (float) Math.PI * 180.0F + 180.0F;
        } else if (dy < 0.0F && dx > 0.0F) {
            result = (float) Math.atan(dy / dx) / (float) Math.PI * 180.0F + 360.0F;
        }

        return result;
    }

    /**
     * Projects the four 3D corners to window coordinates with origin at the bottom left and flips
     * the touch y by the viewport height so both share one space. Example: on a 1920-pixel-high
     * viewport, a touch at y = 100 is tested at y = 1820.
     */
    private boolean isPointInProjectedQuad(float[] a, float[] b, float[] c,
            float[] d, float[] screenPt) {
        float[] projA = new float[2];
        float[] projB = new float[2];
        float[] projC = new float[2];
        float[] projD = new float[2];
        projectToScreen(a, projA);
        projectToScreen(b, projB);
        projectToScreen(c, projC);
        projectToScreen(d, projD);
        return isPointInQuad(projA, projB, projC, projD,
                new float[] { screenPt[0], viewport[3] - screenPt[1] });
    }

    private float distance(float[] ptA, float[] ptB) {
        float dx = ptA[0] - ptB[0];
        float dy = ptA[1] - ptB[1];
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    // ======================================================================
    // Texture and projection helpers
    // ======================================================================

    private void loadTexture(GL10 gl) {
        // Decodes the background image from a raw resource, creates one GL texture with linear
        // filtering and uploads it; it needs a current GL context, as in onSurfaceCreated, and
        // each call generates a new texture name.
        InputStream stream = context.getResources().openRawResource(
                R.drawable.mainbg2);
        textureBitmaps[0] = BitmapFactory.decodeStream(stream);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        gl.glGenTextures(1, textureIds, 0);

        // UV order (0,1), (1,1), (0,0), (1,0) pairs with the vertex order bottom-left,
        // bottom-right, top-left, top-right in updateVertexBuffer; v is 1 at the bottom because an
        // Android bitmap's first row is its top row.
        float[] uvCoords = { 0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F };
        // Direct buffer in native byte order, 4 bytes per float, as the GL pointer calls require.
        ByteBuffer bb = ByteBuffer.allocateDirect(uvCoords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        texCoordBuffer = bb.asFloatBuffer();
        texCoordBuffer.put(uvCoords);
        texCoordBuffer.position(0);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, textureBitmaps[0], 0);
        // texImage2D has already copied the pixels into GL, so the bitmap can be freed at once.
        textureBitmaps[0].recycle();
    }

    /**
     * Window coordinates, origin bottom left and y up, of a cube-space point: the cube rotation is
     * applied by hand, then gluProject uses the camera-only modelViewMatrix, projectionMatrix and
     * viewport. Those arrays come from onDrawFrame and onSurfaceChanged, so results mean something
     * only after both have run; the window z is dropped.
     */
    private void projectToScreen(float[] worldPoint, float[] screenPoint) {
        float[] rotXMatrix = new float[16];
        float[] rotYMatrix = new float[16];
        float[] tmpMatrix = new float[16];

        Matrix.setIdentityM(rotXMatrix, 0);
        Matrix.setIdentityM(rotYMatrix, 0);
        Matrix.setIdentityM(tmpMatrix, 0);
        Matrix.rotateM(rotXMatrix, 0, rotationX, 1.0F, 0.0F, 0.0F);
        Matrix.rotateM(rotYMatrix, 0, rotationY, 0.0F, 1.0F, 0.0F);
        Matrix.multiplyMM(tmpMatrix, 0, rotXMatrix, 0, rotYMatrix, 0);

        float[] transformed = new float[] { worldPoint[0], worldPoint[1], worldPoint[2] };
        transformPoint(tmpMatrix, transformed);

        float[] winCoords = new float[3];
        GLU.gluProject(transformed[0], transformed[1], transformed[2],
                modelViewMatrix, 0, projectionMatrix, 0,
                viewport, 0, winCoords, 0);
        screenPoint[0] = winCoords[0];
        screenPoint[1] = winCoords[1];
    }

    /**
     * Multiplies a 4x4 column-major matrix, the layout android.opengl.Matrix uses, by (x, y, z, 1)
     * in place and divides by w.
     */
    private void transformPoint(float[] matrix, float[] point) {
        float tx = matrix[0] * point[0] + matrix[4] * point[1]
                + matrix[8] * point[2] + matrix[12] * 1.0F;
        float ty = matrix[1] * point[0] + matrix[5] * point[1]
                + matrix[9] * point[2] + matrix[13] * 1.0F;
        float tz = matrix[2] * point[0] + matrix[6] * point[1]
                + matrix[10] * point[2] + matrix[14] * 1.0F;
        float tw = matrix[3] * point[0] + matrix[7] * point[1]
                + matrix[11] * point[2] + matrix[15] * 1.0F;
        point[0] = tx / tw;
        point[1] = ty / tw;
        point[2] = tz / tw;
    }

    /**
     * Sizes the background quad to fill the view at distance nearPlane: halfHeight = tan(fov / 2)
     * * nearPlane and halfWidth scales that by width / height. Example: fov 60 and nearPlane 25
     * give halfHeight ≈ 0.577 * 25 ≈ 14.4. It must run after fieldOfView, viewWidth and viewHeight
     * are set, as onSurfaceChanged does.
     */
    private void updateVertexBuffer() {
        float halfHeight = (float) Math.tan(fieldOfView / 2.0D / 180.0D * Math.PI)
                * nearPlane;
        float halfWidth = halfHeight / viewHeight * viewWidth;
        // Bottom-left, bottom-right, top-left, top-right forms the rectangle as a two-triangle
        // strip; z = -5 with the defaults lies behind the origin and just inside the far clip at
        // distance 25.5.
        float[] verts = new float[] {
            -halfWidth, -halfHeight, cameraZ - nearPlane,
             halfWidth, -halfHeight, cameraZ - nearPlane,
            -halfWidth,  halfHeight, cameraZ - nearPlane,
             halfWidth,  halfHeight, cameraZ - nearPlane
        };

        ByteBuffer bb = ByteBuffer.allocateDirect(verts.length * 4);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(verts);
        vertexBuffer.position(0);
    }

    /**
     * Returns to the initial view and cube: clears pendingMoves, undoStack and redoStack, empties
     * the log and title, and sends the listener three codes in a fixed order; loadedMoves and
     * sequenceLoaded are left as they are.
     */
    private void reset() {
        rotationX = 22.0F;
        rotationY = -34.0F;
        hasPendingMoves = false;
        wasSolved = false;
        animationStep = 0;
        pendingMoves.clear();
        undoStack.clear();
        redoStack.clear();
        moveLog = "";
        title = "";
        cube.reset();

        if (listener != null) {
            listener.onStateChanged(11);
            listener.onStateChanged(10);
            listener.onStateChanged(13);
        }
    }

    // ======================================================================
    // Public API
    // ======================================================================

    /**
     * Returns the index of the front-most face intersected by the given
     * screen point, or -1 if no face is hit.
     */
    public int findHitFace(float[] screenPt) {
        // More than one face can contain the point because the projected quads of front and hidden
        // faces overlap on screen.
        int[] hitCandidates = new int[6];
        int count = 0;

        for (int f = 0; f < 6; f++) {
            if (isPointOnFace(cube.faces[f], screenPt)) {
                hitCandidates[count] = f;
                count++;
            }
        }

        if (count <= 0) {
            return -1;
        }

        if (count == 1) {
            return hitCandidates[0];
        }

        // -1000 serves as minus infinity for the comparison; the candidate with the largest
        // average z, the one nearest the camera, wins.
        int bestFace = -1;
        float bestDepth = -1000.0F;
        for (int i = 0; i < count; i++) {
            float avgZ = averageDepth(cube.faces[hitCandidates[i]]);
            if (avgZ > bestDepth) {
                bestDepth = avgZ;
                bestFace = hitCandidates[i];
            }
        }

        return bestFace;
    }

    public String getMoveLog() {
        return moveLog;
    }

    /**
     * Scrambles the cube model through cube.scramble, bypassing the animation queue and undo
     * stack, and returns that call's string; clearing sequenceLoaded makes the next loadSequence
     * or setSequence parse its notation afresh against the new state.
     */
    public String scramble(int moveCount) {
        sequenceLoaded = false;
        wasSolved = false;
        if (listener != null) {
            listener.onStateChanged(12);
        }
        return cube.scramble(moveCount);
    }

    /**
     * Builds a move from the plane, layer and dir values pickMove produces; like other user moves
     * it clears sequenceLoaded.
     */
    public String addMove(int plane, int layer, int dir) {
        sequenceLoaded = false;
        Move move = new Move(plane, layer, dir);
        return recordMove(move);
    }

    /**
     * Common path for a new move: queues it for animation, stores its inverse for undo and clears
     * redoStack, since replaying old redo moves after a different move would no longer retrace
     * history. Returns the move's notation string.
     */
    public String recordMove(Move m) {
        hasPendingMoves = true;
        pendingMoves.add(m);
        redoStack.clear();
        undoStack.add(m.inverse());

        if (listener != null) {
            listener.onStateChanged(9);
            listener.onStateChanged(10);
        }
        return m.toString();
    }

    /**
     * Turns a drag that began on face hitFaceIndex into a layer move. The face's two in-plane axes
     * become screen angles: angle1 runs from the midpoint of corners A and D to that of B and C,
     * angle2 from the midpoint of A and B to that of C and D. The drag must lie within tolerance
     * of one axis, either way along it; the end point then selects one of three bands, and
     * together they fix plane, layer and dir. Returns null when no axis or band matches.
     * hitFaceIndex must index cube.faces, such as a non-negative findHitFace result.
     */
    public String pickMove(float[] startScreen, float[] endScreen,
            int hitFaceIndex) {
        float[] dragStart2D = new float[2];
        float[] dragEnd2D = new float[2];

        dragStart2D[0] = startScreen[0];
        // Touch y grows downward; flipping by the viewport height makes the drag angle comparable
        // with the bottom-up window coordinates from projectToScreen.
        dragStart2D[1] = viewport[3] - startScreen[1];
        dragEnd2D[0] = endScreen[0];
        dragEnd2D[1] = viewport[3] - endScreen[1];

        float dragAngle = angleOf(dragStart2D, dragEnd2D);

        float[] midVec3D = new float[3];
        float[] oppositeMidVec3D = new float[3];
        float[] midVec2D = new float[2];
        float[] projEnd = new float[2];

        for (int i = 0; i < 3; i++) {
            midVec3D[i] = (cube.faces[hitFaceIndex].cornerA[i] + cube.faces[hitFaceIndex].cornerD[i]) / 2.0F;
            oppositeMidVec3D[i] = (cube.faces[hitFaceIndex].cornerB[i] + cube.faces[hitFaceIndex].cornerC[i]) / 2.0F;
        }
        projectToScreen(midVec3D, midVec2D);
        projectToScreen(oppositeMidVec3D, projEnd);
        float angle1 = angleOf(midVec2D, projEnd);

        for (int i = 0; i < 3; i++) {
            midVec3D[i] = (cube.faces[hitFaceIndex].cornerA[i] + cube.faces[hitFaceIndex].cornerB[i]) / 2.0F;
            oppositeMidVec3D[i] = (cube.faces[hitFaceIndex].cornerC[i] + cube.faces[hitFaceIndex].cornerD[i]) / 2.0F;
        }
        projectToScreen(midVec3D, midVec2D);
        projectToScreen(oppositeMidVec3D, projEnd);
        float angle2 = angleOf(midVec2D, projEnd);

        // Half the on-screen angle between the axes; tolerance is 75% of the smaller of that and
        // its complement to 90, so the cones around angle1, angle1 + 180, angle2 and angle2 + 180
        // never overlap. Example: axes at 0 and 90 give spread 45 and tolerance 33.75; a
        // foreshortened face with axes at 10 and 70 gives spread 30 and tolerance min(30, 60) *
        // 0.75 = 22.5.
        float angleSpread = angleDifference(angle1, angle2) / 2.0F;
        float tolerance = Math.min(angleSpread, 90.0F - angleSpread) * 0.75F;

        // Drag along angle1 or against it: the end point's band picks the layer, and which of the
        // two directions matched picks dir.
        if (angleDifference(dragAngle, angle1) < tolerance
                || angleDifference(dragAngle, (angle1 + 180.0F) % 360.0F) < tolerance) {
            // The facets from blendCorners(0), (1) and (2) are tested in order and the first
            // containing the end point decides; if none does, control falls through to the null
            // return.
            if (isPointOnFace(cube.faces[hitFaceIndex].blendCorners(0), endScreen)) {
                // Faces 0 to 3 share one mapping, plane 0 with layer equal to the band index;
                // faces 4 and 5 turn plane 2 with their own layer and dir choices.
                if (hitFaceIndex == 0) {
                    if (angleDifference(dragAngle, angle1) < tolerance) {
                        return addMove(0, 0, 0);
                    } else {
                        return addMove(0, 0, 1);
                    }
                } else if (hitFaceIndex == 1) {
                    if (angleDifference(dragAngle, angle1) < tolerance) {
                        return addMove(0, 0, 0);
                    } else {
                        return addMove(0, 0, 1);
                    }
                } else if (hitFaceIndex == 2) {
                    if (angleDifference(dragAngle, angle1) < tolerance) {
                        return addMove(0, 0, 0);
                    } else {
                        return addMove(0, 0, 1);
                    }
                } else if (hitFaceIndex == 3) {
                    if (angleDifference(dragAngle, angle1) < tolerance) {
                        return addMove(0, 0, 0);
                    } else {
                        return addMove(0, 0, 1);
                    }
                } else if (hitFaceIndex == 4) {
                    if (angleDifference(dragAngle, angle1) < tolerance) {
                        return addMove(2, 2, 1);
                    } else {
                        return addMove(2, 2, 0);
                    }
                } else if (hitFaceIndex == 5) {
                    if (angleDifference(dragAngle, angle1) < tolerance) {
                        return addMove(2, 0, 0);
                    } else {
                        return addMove(2, 0, 1);
                    }
                }
            } else if (isPointOnFace(cube.faces[hitFaceIndex].blendCorners(1), endScreen)) {
                if (hitFaceIndex == 0) {
                    if (angleDifference(dragAngle, angle1) < tolerance) {
                        return addMove(0, 1, 0);
                    } else {
                        return addMove(0, 1, 1);
                    }
                } else if (hitFaceIndex == 1) {
                    if (angleDifference(dragAngle, angle1) < tolerance) {
                        return addMove(0, 1, 0);
                    } else {
                        return addMove(0, 1, 1);
                    }
                } else if (hitFaceIndex == 2) {
                    if (angleDifference(dragAngle, angle1) < tolerance) {
                        return addMove(0, 1, 0);
                    } else {
                        return addMove(0, 1, 1);
                    }
                } else if (hitFaceIndex == 3) {
                    if (angleDifference(dragAngle, angle1) < tolerance) {
                        return addMove(0, 1, 0);
                    } else {
                        return addMove(0, 1, 1);
                    }
                } else if (hitFaceIndex == 4) {
                    if (angleDifference(dragAngle, angle1) < tolerance) {
                        return addMove(2, 1, 1);
                    } else {
                        return addMove(2, 1, 0);
                    }
                } else if (hitFaceIndex == 5) {
                    if (angleDifference(dragAngle, angle1) < tolerance) {
                        return addMove(2, 1, 0);
                    } else {
                        return addMove(2, 1, 1);
                    }
                }
            } else if (isPointOnFace(cube.faces[hitFaceIndex].blendCorners(2), endScreen)) {
                if (hitFaceIndex == 0) {
                    if (angleDifference(dragAngle, angle1) < tolerance) {
                        return addMove(0, 2, 0);
                    } else {
                        return addMove(0, 2, 1);
                    }
                } else if (hitFaceIndex == 1) {
                    if (angleDifference(dragAngle, angle1) < tolerance) {
                        return addMove(0, 2, 0);
                    } else {
                        return addMove(0, 2, 1);
                    }
                } else if (hitFaceIndex == 2) {
                    if (angleDifference(dragAngle, angle1) < tolerance) {
                        return addMove(0, 2, 0);
                    } else {
                        return addMove(0, 2, 1);
                    }
                } else if (hitFaceIndex == 3) {
                    if (angleDifference(dragAngle, angle1) < tolerance) {
                        return addMove(0, 2, 0);
                    } else {
                        return addMove(0, 2, 1);
                    }
                } else if (hitFaceIndex == 4) {
                    if (angleDifference(dragAngle, angle1) < tolerance) {
                        return addMove(2, 0, 1);
                    } else {
                        return addMove(2, 0, 0);
                    }
                } else if (hitFaceIndex == 5) {
                    if (angleDifference(dragAngle, angle1) < tolerance) {
                        return addMove(2, 2, 0);
                    } else {
                        return addMove(2, 2, 1);
                    }
                }
            }
        } else if (angleDifference(dragAngle, angle2) < tolerance
                || angleDifference(dragAngle, (180.0F + angle2) % 360.0F) < tolerance) {
            // Drag along angle2: bands come from blendOpposite(0), (1) and (2); faces 0, 1, 4 and
            // 5 turn plane 1 and faces 2 and 3 turn plane 2, each with its own layer order and
            // dir.
            if (isPointOnFace(cube.faces[hitFaceIndex].blendOpposite(0), endScreen)) {
                if (hitFaceIndex == 0) {
                    if (angleDifference(dragAngle, angle2) < tolerance) {
                        return addMove(1, 0, 1);
                    } else {
                        return addMove(1, 0, 0);
                    }
                } else if (hitFaceIndex == 1) {
                    if (angleDifference(dragAngle, angle2) < tolerance) {
                        return addMove(1, 2, 0);
                    } else {
                        return addMove(1, 2, 1);
                    }
                } else if (hitFaceIndex == 2) {
                    if (angleDifference(dragAngle, angle2) < tolerance) {
                        return addMove(2, 2, 1);
                    } else {
                        return addMove(2, 2, 0);
                    }
                } else if (hitFaceIndex == 3) {
                    if (angleDifference(dragAngle, angle2) < tolerance) {
                        return addMove(2, 0, 0);
                    } else {
                        return addMove(2, 0, 1);
                    }
                } else if (hitFaceIndex == 4) {
                    if (angleDifference(dragAngle, angle2) < tolerance) {
                        return addMove(1, 0, 1);
                    } else {
                        return addMove(1, 0, 0);
                    }
                } else if (hitFaceIndex == 5) {
                    if (angleDifference(dragAngle, angle2) < tolerance) {
                        return addMove(1, 0, 1);
                    } else {
                        return addMove(1, 0, 0);
                    }
                }
            } else if (isPointOnFace(cube.faces[hitFaceIndex].blendOpposite(1), endScreen)) {
                if (hitFaceIndex == 0) {
                    if (angleDifference(dragAngle, angle2) < tolerance) {
                        return addMove(1, 1, 1);
                    } else {
                        return addMove(1, 1, 0);
                    }
                } else if (hitFaceIndex == 1) {
                    if (angleDifference(dragAngle, angle2) < tolerance) {
                        return addMove(1, 1, 0);
                    } else {
                        return addMove(1, 1, 1);
                    }
                } else if (hitFaceIndex == 2) {
                    if (angleDifference(dragAngle, angle2) < tolerance) {
                        return addMove(2, 1, 1);
                    } else {
                        return addMove(2, 1, 0);
                    }
                } else if (hitFaceIndex == 3) {
                    if (angleDifference(dragAngle, angle2) < tolerance) {
                        return addMove(2, 1, 0);
                    } else {
                        return addMove(2, 1, 1);
                    }
                } else if (hitFaceIndex == 4) {
                    if (angleDifference(dragAngle, angle2) < tolerance) {
                        return addMove(1, 1, 1);
                    } else {
                        return addMove(1, 1, 0);
                    }
                } else if (hitFaceIndex == 5) {
                    if (angleDifference(dragAngle, angle2) < tolerance) {
                        return addMove(1, 1, 1);
                    } else {
                        return addMove(1, 1, 0);
                    }
                }
            } else if (isPointOnFace(cube.faces[hitFaceIndex].blendOpposite(2), endScreen)) {
                if (hitFaceIndex == 0) {
                    if (angleDifference(dragAngle, angle2) < tolerance) {
                        return addMove(1, 2, 1);
                    } else {
                        return addMove(1, 2, 0);
                    }
                } else if (hitFaceIndex == 1) {
                    if (angleDifference(dragAngle, angle2) < tolerance) {
                        return addMove(1, 0, 0);
                    } else {
                        return addMove(1, 0, 1);
                    }
                } else if (hitFaceIndex == 2) {
                    if (angleDifference(dragAngle, angle2) < tolerance) {
                        return addMove(2, 0, 1);
                    } else {
                        return addMove(2, 0, 0);
                    }
                } else if (hitFaceIndex == 3) {
                    if (angleDifference(dragAngle, angle2) < tolerance) {
                        return addMove(2, 2, 0);
                    } else {
                        return addMove(2, 2, 1);
                    }
                } else if (hitFaceIndex == 4) {
                    if (angleDifference(dragAngle, angle2) < tolerance) {
                        return addMove(1, 2, 1);
                    } else {
                        return addMove(1, 2, 0);
                    }
                } else if (hitFaceIndex == 5) {
                    if (angleDifference(dragAngle, angle2) < tolerance) {
                        return addMove(1, 2, 1);
                    } else {
                        return addMove(1, 2, 0);
                    }
                }
            }
        }

        // No axis within tolerance, or the end point outside all three bands: nothing is queued
        // and the caller gets null.
        return null;
    }

    public void setListener(CubeStateListener listener) {
        this.listener = listener;
    }

    public void setSequenceListener(SequenceCompleteListener listener) {
        this.sequenceListener = listener;
    }

    public void setBluetoothSender(BluetoothMessageListener listener) {
        this.bluetoothSender = listener;
    }

    /**
     * Two-phase stepper. The first call, with sequenceLoaded false, parses notation, converts it
     * against the cube's described state, clears all move queues and fills loadedMoves without
     * playing anything. Each later call queues the next loaded move, records its inverse for undo
     * and removes it from loadedMoves; once loadedMoves is empty further calls do nothing. A null
     * parse result changes nothing.
     */
    public void loadSequence(String notation) {
        if (!sequenceLoaded) {
            MoveNotation moveNotation = NotationParser.parse(notation);
            if (moveNotation == null) {
                return;
            }

            String resolvedNotation = moveNotation.convert(cube.describeState());
            pendingMoves.clear();
            undoStack.clear();
            redoStack.clear();

            if (listener != null) {
                listener.onStateChanged(11);
                listener.onStateChanged(10);
            }

            loadedMoves = reversed(Move.parseAll(resolvedNotation));
            sequenceLoaded = true;
        } else if (loadedMoves.size() > 0) {
            // Steps forward one move; unlike recordMove this leaves redoStack alone.
            Move lastMove = loadedMoves.lastElement();
            hasPendingMoves = true;
            pendingMoves.add(lastMove);
            undoStack.add(lastMove.inverse());
            loadedMoves.remove(loadedMoves.size() - 1);

            if (listener != null) {
                listener.onStateChanged(9);
            }
        }
    }

    /**
     * Draws the background quad as a four-vertex triangle strip from the buffers built by
     * updateVertexBuffer and loadTexture, enabling the client arrays only for this draw. It is
     * drawn under the camera matrix alone, so the background does not turn with the cube.
     */
    protected void drawBackground(GL10 gl) {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glPushMatrix();
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glPopMatrix();
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }

    public void setAnimationsEnabled(boolean enabled) {
        animationsEnabled = enabled;
    }

    /**
     * Returns true if the finger has moved farther than pickRadius
     * since the start point to count as a deliberate drag.
     */
    public boolean isBeyondThreshold(float[] startScreen, float[] currentScreen) {
        // Straight-line pixel distance compared strictly, so a drag exactly pickRadius long does
        // not count.
        return distance(startScreen, currentScreen) > pickRadius;
    }

    public String getTitle() {
        return title;
    }

    public void setMoveVolume(int volume) {
        moveVolume = volume;
    }

    /**
     * Plays a whole sequence. The first call parses and converts notation as loadSequence does,
     * replaces pendingMoves with the parsed list and pushes each inverse in order so undo walks
     * back from the last move. If loadSequence already loaded a sequence, it instead queues every
     * remaining loaded move in play order and empties loadedMoves. A null parse result changes
     * nothing.
     */
    public void setSequence(String notation) {
        if (!sequenceLoaded) {
            MoveNotation moveNotation = NotationParser.parse(notation);
            if (moveNotation == null) {
                return;
            }

            String resolvedNotation = moveNotation.convert(cube.describeState());
            pendingMoves.clear();
            undoStack.clear();
            redoStack.clear();
            pendingMoves = Move.parseAll(resolvedNotation);

            for (int i = 0; i < pendingMoves.size(); i++) {
                undoStack.add(pendingMoves.get(i).inverse());
            }

            hasPendingMoves = true;
            sequenceLoaded = true;
        } else {
            // loadedMoves is next-move-last, so reversing restores play order; the loop pushes
            // inverses from the next move onward, leaving the final move's inverse on top of
            // undoStack.
            pendingMoves.addAll(reversed(loadedMoves));
            for (int i = loadedMoves.size() - 1; i >= 0; i--) {
                undoStack.add(loadedMoves.get(i).inverse());
            }
            loadedMoves.clear();
            hasPendingMoves = !pendingMoves.isEmpty();
        }
    }

    /**
     * Rotates about X by rotationX and then about Y by rotationY inside a push/pop, so the camera
     * matrix is back in place afterwards; cube.draw is used while moves are queued and
     * cube.drawTextured otherwise.
     */
    protected void drawCube(GL10 gl) {
        gl.glPushMatrix();
        gl.glRotatef(rotationX, 1.0F, 0.0F, 0.0F);
        gl.glRotatef(rotationY, 0.0F, 1.0F, 0.0F);
        if (hasPendingMoves) {
            cube.draw(gl);
        } else {
            cube.drawTextured(gl);
        }
        gl.glPopMatrix();
    }

    /**
     * Applies a move string straight to the cube model with no animation and no undo entries, then
     * marks the cube unsolved so a later solve is reported again.
     */
    public void applyScramble(String moves) {
        sequenceLoaded = false;
        cube.applyMoves(moves);
        wasSolved = false;
        if (listener != null) {
            listener.onStateChanged(12);
        }
    }

    /**
     * Advances the head of pendingMoves by one step per frame, then draws. A move of n quarter
     * turns takes n * 9 frames; a sound starts at the first frame of each quarter turn,
     * bluetoothSender gets the move string on the first frame, and the rotate call's last argument
     * is true on the ninth step of each quarter turn. After the final frame the move is logged,
     * dequeued and reported.
     */
    protected void drawFrame(GL10 gl) {
        drawBackground(gl);

        // With animations off, queued moves stay queued and the cube is drawn as it stands.
        if (!animationsEnabled) {
            drawCube(gl);
            return;
        }

        if (hasPendingMoves) {
            Move currentMove = pendingMoves.firstElement();
            if (animationStep == 0 && bluetoothSender != null) {
                bluetoothSender.onMessage(currentMove.toString());
            }

            // Each quarter turn is animated in 9 steps
            int totalFrameCount = currentMove.turns * 9;
            int direction = currentMove.direction;

            // Example: turns = 2 gives 18 frames, with sounds at steps 0 and 9.
            if (animationStep % 9 == 0 && animationStep != totalFrameCount) {
                new SoundPlayer(context, R.raw.move2, moveVolume).start();
            }

            // kind 0 calls rotateFace, kind 1 rotateSlice, and any other kind rotateColumn, each
            // on the layer given by index.
            if (currentMove.kind == 0) {
                cube.rotateFace(currentMove.index, direction, 10.0F,
                        animationStep % 9 == 8);
            } else if (currentMove.kind == 1) {
                cube.rotateSlice(currentMove.index, direction, 10.0F,
                        animationStep % 9 == 8);
            } else {
                cube.rotateColumn(currentMove.index, direction, 10.0F,
                        animationStep % 9 == 8);
            }

            animationStep++;

            // Resetting animationStep here makes the next head start at step 0, which the sound
            // and bluetoothSender checks above depend on.
            if (animationStep == totalFrameCount) {
                animationStep = 0;
                moveLog = moveLog + currentMove.toString() + " ";
                pendingMoves.removeElementAt(0);

                if (pendingMoves.size() <= 0) {
                    hasPendingMoves = false;
                }

                if (sequenceListener != null) {
                    sequenceListener.onSequenceComplete();
                }

                // Leaving the solved state clears wasSolved, so solving again is reported once
                // more.
                if (wasSolved && !isSolved()) {
                    wasSolved = false;
                    if (listener != null) {
                        listener.onStateChanged(12);
                    }
                }
            }

            // wasSolved makes these notifications fire once per arrival at the solved state rather
            // than on every frame while solved; the check runs on each frame that has a move
            // queued.
            if (listener != null && isSolved() && !wasSolved) {
                wasSolved = true;
                listener.onStatusChanged(5);
                listener.onStateChanged(13);
            }
        }

        drawCube(gl);
    }

    public boolean isSolved() {
        return cube.isSolved();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSequenceLoaded() {
        return sequenceLoaded;
    }

    /**
     * Queues the top inverse from undoStack and returns its notation, or null when there is
     * nothing to undo. The original move goes back onto loadedMoves while a sequence is loaded, so
     * the next loadSequence step replays it, and onto redoStack otherwise.
     */
    public String undo() {
        if (undoStack.size() <= 0) {
            return null;
        }

        Move undoMove = undoStack.lastElement();
        hasPendingMoves = true;
        pendingMoves.add(undoMove);
        undoStack.remove(undoStack.size() - 1);

        if (undoStack.size() <= 0 && listener != null) {
            listener.onStateChanged(11);
        }

        if (sequenceLoaded) {
            loadedMoves.add(undoMove.inverse());
        } else {
            redoStack.add(undoMove.inverse());
            if (listener != null) {
                listener.onStateChanged(8);
            }
        }

        return undoMove.toString();
    }

    /**
     * Same as addMove but from a notation string, and it leaves sequenceLoaded as it is.
     */
    public String addNotation(String notation) {
        Move move = new Move(notation);
        return recordMove(move);
    }

    /**
     * Mirror of undo: queues the top of redoStack and pushes its inverse onto undoStack, returning
     * null when redoStack is empty; unlike recordMove it keeps the rest of redoStack.
     */
    public String redo() {
        if (redoStack.size() <= 0) {
            return null;
        }

        Move redoMove = redoStack.lastElement();
        hasPendingMoves = true;
        pendingMoves.add(redoMove);
        undoStack.add(redoMove.inverse());
        redoStack.remove(redoStack.size() - 1);

        if (redoStack.size() <= 0 && listener != null) {
            listener.onStateChanged(10);
        }

        if (listener != null) {
            listener.onStateChanged(9);
        }

        return redoMove.toString();
    }

    /**
     * Replaces redoStack with the parsed moves, reversed so redo plays them in notation order;
     * undoStack is not touched and no listener is notified.
     */
    public void setRedoSequence(String notation) {
        redoStack = reversed(Move.parseAll(notation));
    }

    /**
     * Queues every redo move at once in play order, pushing inverses from the next move on so the
     * last replayed move is undone first; returns how many moves were queued, 0 when redoStack is
     * empty.
     */
    public int redoAll() {
        if (redoStack.size() <= 0) {
            return 0;
        }

        int totalRedoCount = redoStack.size();
        hasPendingMoves = true;
        pendingMoves.addAll(reversed(redoStack));

        for (int i = redoStack.size() - 1; i >= 0; i--) {
            undoStack.add(redoStack.get(i).inverse());
        }

        redoStack.clear();

        if (listener != null) {
            if (redoStack.size() <= 0) {
                listener.onStateChanged(10);
            }

            listener.onStateChanged(9);
        }

        return totalRedoCount;
    }

    /**
     * Sets resetRequested and runs reset immediately rather than on a later frame.
     */
    public void requestReset() {
        resetRequested = true;
        reset();
    }

    // ======================================================================
    // GLSurfaceView.Renderer callbacks
    // ======================================================================

    @Override
    public void onDrawFrame(GL10 gl) {
        // Per-frame entry on the GL thread: clears colour and depth, loads the camera look-at into
        // the GL modelview, and mirrors it into modelViewMatrix for projectToScreen before
        // drawing.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        GLU.gluLookAt(gl, cameraX, cameraY, cameraZ,
                      0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
        // Must match the gluLookAt call above, or picking would project points to different pixels
        // than GL draws them at.
        Matrix.setIdentityM(modelViewMatrix, 0);
        Matrix.setLookAtM(modelViewMatrix, 0, cameraX, cameraY, cameraZ,
                          0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
        drawFrame(gl);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Guards the aspect-ratio divide against a zero-height surface.
        if (height == 0) {
            height = 1;
        }

        viewWidth = width;
        viewHeight = height;
        float aspectRatio = (float) width / height;
        gl.glViewport(0, 0, width, height);

        viewport[0] = 0;
        viewport[1] = 0;
        viewport[2] = width;
        viewport[3] = height;

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        fieldOfView = 60.0F;
        float threshold = 6.0F;
        // Derives the vertical field of view from width, height, cameraZ, cubeSize and farPlane;
        // taller surfaces get a wider angle. Example on 1080 x 1920 with cameraZ 20: zDist = 17,
        // then 6 / 17 * 25.5 = 9, / 0.6 = 15, * 1920 / 1080 ≈ 26.7, / 2 ≈ 13.3; atan2(13.3, 25.5)
        // ≈ 27.6°, so fieldOfView ≈ 55.2°.
        float zDist = Math.abs(cameraZ - 3.0F);
        float adjustedThreshold = threshold / zDist * farPlane;
        adjustedThreshold = adjustedThreshold / cubeSize / width * height;
        adjustedThreshold /= 2.0F;

        double fovRad = Math.atan2(adjustedThreshold, Math.abs(farPlane));
        fieldOfView = (float) (2.0D * fovRad * 180.0D / Math.PI);
        // Runs after fieldOfView and the view size are updated so the background quad matches the
        // new view.
        updateVertexBuffer();
        GLU.gluPerspective(gl, fieldOfView, aspectRatio, 0.1F, farPlane);
        // pickRadius = width * cubeSize / 3 * 0.15, which is width * 0.03 with the default
        // cubeSize: 32.4 pixels on a 1080-wide surface.
        pickRadius = width * cubeSize / 3.0F;
        pickRadius *= 0.15F;

        // Rebuilds the frustum gluPerspective just set, top = near * tan(fov / 2) with near 0.1
        // and sides scaled by the aspect ratio, so projectionMatrix matches the projection GL
        // draws with.
        float frustumTop = (float) (0.1D * Math.tan(fieldOfView / 2.0D / 180.0D * Math.PI));
        Matrix.setIdentityM(projectionMatrix, 0);
        Matrix.frustumM(projectionMatrix, 0,
                -frustumTop * aspectRatio, frustumTop * aspectRatio,
                -frustumTop, frustumTop, 0.1F, farPlane);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        if (listener != null) {
            listener.onStatusChanged(-1);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Sets fixed GL state, then uploads cube and background textures; this callback runs for
        // each new GL context, and textures from an earlier context do not carry over, so both
        // loads belong here.
        gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        gl.glClearDepthf(1.0F);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glDisable(GL10.GL_DITHER);
        cube.loadTextures(gl, context);
        loadTexture(gl);
    }
}
