package app.cube;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.appsforlife.cube.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One of the 27 small cubes. Slot i = 9f + 3c + s starts at (2(s-1), 2(1-f), 2(1-c)), a cube 2
 * wide, so the whole cube spans -3 to 3. matrix holds the turns made about the world axes since
 * the start.
 */
public class Cubelet {
	// Outward normal of each side, by face: 0 z+, 1 z-, 2 x-, 3 x+, 4 y+, 5 y-.
	private static final int[][] NORMALS = {
		{ 0, 0, 1 }, { 0, 0, -1 }, { -1, 0, 0 }, { 1, 0, 0 }, { 0, 1, 0 }, { 0, -1, 0 }
	};
	private static final float[][] COLORS = {
		{ 0.0f, 0.6f, 0.2f }, { 0.1f, 0.3f, 0.9f }, { 1.0f, 0.5f, 0.0f },
		{ 0.8f, 0.1f, 0.1f }, { 1.0f, 1.0f, 1.0f }, { 1.0f, 0.85f, 0.0f }
	};
	private static final float[] INNER = { 0.1f, 0.1f, 0.1f };

	// One sticker texture serves every cubelet drawn in the same GL context.
	private static int[] texture = new int[1];
	private static GL10 texturedGL = null;

	public float[] matrix = new float[16];
	private float[][] sideColors = new float[6][];
	private FloatBuffer vertices;
	private FloatBuffer texCoords;

	public Cubelet(int i) {
		float[] centre = { 2 * (i % 3 - 1), 2 * (1 - i / 9), 2 * (1 - i / 3 % 3) };
		float[] coords = new float[72];
		float[] uv = new float[48];
		for (int side = 0; side < 6; side++) {
			int axis = NORMALS[side][0] != 0 ? 0 : NORMALS[side][1] != 0 ? 1 : 2;
			int sign = NORMALS[side][axis];
			// A side on the outside of the whole cube carries its face's colour.
			sideColors[side] = centre[axis] == 2 * sign ? COLORS[side] : INNER;
			// Four corners as a triangle strip.
			for (int corner = 0; corner < 4; corner++) {
				float[] point = centre.clone();
				point[axis] += sign;
				point[(axis + 1) % 3] += corner % 2 == 0 ? -1 : 1;
				point[(axis + 2) % 3] += corner < 2 ? -1 : 1;
				System.arraycopy(point, 0, coords, (side * 4 + corner) * 3, 3);
				uv[(side * 4 + corner) * 2] = corner % 2;
				uv[(side * 4 + corner) * 2 + 1] = corner / 2;
			}
		}
		vertices = toBuffer(coords);
		texCoords = toBuffer(uv);
		reset();
	}

	private static FloatBuffer toBuffer(float[] values) {
		ByteBuffer bb = ByteBuffer.allocateDirect(values.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer buffer = bb.asFloatBuffer();
		buffer.put(values);
		buffer.position(0);
		return buffer;
	}

	/**
	 * Turns by angle degrees, right-hand, about world axis 0 x, 1 y or 2 z, after the turns made
	 * so far.
	 */
	public void rotate(int axis, float angle) {
		float[] turn = new float[16];
		float[] result = new float[16];
		Matrix.setRotateM(turn, 0, angle, axis == 0 ? 1 : 0, axis == 1 ? 1 : 0, axis == 2 ? 1 : 0);
		Matrix.multiplyMM(result, 0, turn, 0, matrix, 0);
		matrix = result;
	}

	public void reset() {
		Matrix.setIdentityM(matrix, 0);
	}

	public void draw(GL10 gl) {
		gl.glDisable(GL10.GL_TEXTURE_2D);
		drawSides(gl);
	}

	public void drawTextured(GL10 gl) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		drawSides(gl);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	private void drawSides(GL10 gl) {
		gl.glPushMatrix();
		gl.glMultMatrixf(matrix, 0);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
		for (int side = 0; side < 6; side++) {
			gl.glColor4f(sideColors[side][0], sideColors[side][1], sideColors[side][2], 1.0f);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, side * 4, 4);
		}
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glPopMatrix();
	}

	public void loadTextures(GL10 gl, Context context) {
		if (texturedGL == gl) return;
		texturedGL = gl;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker);
		gl.glGenTextures(1, texture, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
	}
}
