/*
 * Models one square face of a cube as four 3D corners and nine color entries. The color
 * constructor places the face on one of six sides at distance 3 and fills all nine colors. The
 * corner constructor wraps given corners for a sub-face. blendCorners and blendOpposite cut a face
 * into three strips at thirds along two opposite edges, and isSolved checks that all the colors
 * match.
 */
package app.cube;

public class Facet {
	/**
	 * Corners hold {x, y, z} and run around the square in the order A, B, C, D.
	 */
	public float[] cornerA = new float[3];
	public float[] cornerB = new float[3];
	public float[] cornerC = new float[3];
	public float[] cornerD = new float[3];
	public int[] colors;

	/**
	 * Index 0 gives z = +3, 1 gives z = -3, 2 gives x = -3, 3 gives x = +3, 4 gives y = +3 and 5
	 * gives y = -3; any other value leaves the corners at zero.
	 */
	public Facet(int color) {
		int i;
		if (color == 0) {
			cornerA[0] = -3.0F;//A
			cornerA[1] = -3.0F;
			cornerA[2] = 3.0F;

			cornerB[0] = 3.0F;//B
			cornerB[1] = -3.0F;
			cornerB[2] = 3.0F;

			cornerC[0] = 3.0F;//C
			cornerC[1] = 3.0F;
			cornerC[2] = 3.0F;

			cornerD[0] = -3.0F;//D
			cornerD[1] = 3.0F;
			cornerD[2] = 3.0F;
		} else if (color == 1) {
			cornerA[0] = 3.0F;//A
			cornerA[1] = -3.0F;
			cornerA[2] = -3.0F;

			cornerB[0] = -3.0F;//B
			cornerB[1] = -3.0F;
			cornerB[2] = -3.0F;

			cornerC[0] = -3.0F;//C
			cornerC[1] = 3.0F;
			cornerC[2] = -3.0F;

			cornerD[0] = 3.0F;//D
			cornerD[1] = 3.0F;
			cornerD[2] = -3.0F;
		} else if (color == 2) {
			cornerA[0] = -3.0F;//A
			cornerA[1] = -3.0F;
			cornerA[2] = -3.0F;

			cornerB[0] = -3.0F;//B
			cornerB[1] = -3.0F;
			cornerB[2] = 3.0F;

			cornerC[0] = -3.0F;//C
			cornerC[1] = 3.0F;
			cornerC[2] = 3.0F;

			cornerD[0] = -3.0F;//D
			cornerD[1] = 3.0F;
			cornerD[2] = -3.0F;
		} else if (color == 3) {
			cornerA[0] = 3.0F;//A
			cornerA[1] = -3.0F;
			cornerA[2] = 3.0F;

			cornerB[0] = 3.0F;//B
			cornerB[1] = -3.0F;
			cornerB[2] = -3.0F;

			cornerC[0] = 3.0F;//C
			cornerC[1] = 3.0F;
			cornerC[2] = -3.0F;

			cornerD[0] = 3.0F;//D
			cornerD[1] = 3.0F;
			cornerD[2] = 3.0F;
		} else if (color == 4) {
			cornerA[0] = -3.0F;//A
			cornerA[1] = 3.0F;
			cornerA[2] = 3.0F;

			cornerB[0] = 3.0F;//B
			cornerB[1] = 3.0F;
			cornerB[2] = 3.0F;

			cornerC[0] = 3.0F;//C
			cornerC[1] = 3.0F;
			cornerC[2] = -3.0F;

			cornerD[0] = -3.0F;//D
			cornerD[1] = 3.0F;
			cornerD[2] = -3.0F;
		} else if (color == 5) {
			cornerA[0] = -3.0F;//A
			cornerA[1] = -3.0F;
			cornerA[2] = -3.0F;

			cornerB[0] = 3.0F;//B
			cornerB[1] = -3.0F;
			cornerB[2] = -3.0F;

			cornerC[0] = 3.0F;//C
			cornerC[1] = -3.0F;
			cornerC[2] = 3.0F;

			cornerD[0] = -3.0F;//D
			cornerD[1] = -3.0F;
			cornerD[2] = 3.0F;
		}
		colors = new int[9];
		for (i = 0; i < 9; i++) {
			colors[i] = color;
		}
	}

	/**
	 * Stores the arrays themselves, not copies, and leaves colors null.
	 */
	public Facet(float[] cornerA, float[] cornerB, float[] cornerC, float[] cornerD) {
		this.cornerA = cornerA;
		this.cornerB = cornerB;
		this.cornerC = cornerC;
		this.cornerD = cornerD;
	}

/**
 * Indices 0 to 5 have their own cases; any other value reaches the return after the switch.
 */
public static String colorName(int i)
{	switch (i)
	{	case 0: return "";
		case 1: return "";
		case 2: return "";
		case 3: return "";
		case 4: return "";
		case 5: return "";
	}
	return "";}


	// one of three strips between edge DC (0) and edge AB (2)
	public Facet blendCorners(int i) {
		// On face 0, where A = (-3,-3,3) and D = (-3,3,3), strip 0 spans y from 1 to 3, strip 1
		// spans -1 to 1 and strip 2 spans -3 to -1; any other index gives an all-zero facet.
		float[] stripA = new float[3];
		float[] stripB = new float[3];
		float[] stripC = new float[3];
		float[] stripD = new float[3];

		switch (i) {
			case 0:
				for (i = 0; i < 3; i++) {
					stripA[i] = (cornerA[i] + cornerD[i] * 2.0F) / 3.0F;
					stripB[i] = (cornerB[i] + cornerC[i] * 2.0F) / 3.0F;
					stripC[i] = cornerC[i];
					stripD[i] = cornerD[i];
				}

				break;
			case 1:
				for (i = 0; i < 3; i++) {
					stripA[i] = (cornerA[i] * 2.0F + cornerD[i]) / 3.0F;
					stripB[i] = (cornerB[i] * 2.0F + cornerC[i]) / 3.0F;
					stripC[i] = (cornerB[i] + cornerC[i] * 2.0F) / 3.0F;
					stripD[i] = (cornerA[i] + cornerD[i] * 2.0F) / 3.0F;
				}

				break;
			case 2:
				for (i = 0; i < 3; i++) {
					stripA[i] = cornerA[i];
					stripB[i] = cornerB[i];
					stripC[i] = (cornerB[i] * 2.0F + cornerC[i]) / 3.0F;
					stripD[i] = (cornerA[i] * 2.0F + cornerD[i]) / 3.0F;
				}
				break;
		}

		return new Facet(stripA, stripB, stripC, stripD);
	}

	/**
	 * Java reads colors[i] before ++i runs, so the pairs (0,1) through (7,8) are compared; colors
	 * must not be null.
	 */
	public boolean isSolved() {
		int i = 0;

		while (i < 8) {
			if (colors[i] != colors[++i]) {
				return false;
			}
		}
		return true;
	}

	// one of three strips between edge AD (0) and edge BC (2)
	public Facet blendOpposite(int i) {
		// On face 0, where A = (-3,-3,3) and B = (3,-3,3), strip 0 spans x from -3 to -1, strip 1
		// spans -1 to 1 and strip 2 spans 1 to 3.
		float[] stripA = new float[3];
		float[] stripB = new float[3];
		float[] stripC = new float[3];
		float[] stripD = new float[3];

		switch (i) {
			case 0:
				for (i = 0; i < 3; i++) {
					stripA[i] = cornerA[i];
					stripB[i] = (cornerA[i] * 2.0F + cornerB[i]) / 3.0F;
					stripC[i] = (cornerD[i] * 2.0F + cornerC[i]) / 3.0F;
					stripD[i] = cornerD[i];
				}

				break;
			case 1:
				for (i = 0; i < 3; i++) {
					stripA[i] = (cornerA[i] * 2.0F + cornerB[i]) / 3.0F;
					stripB[i] = (cornerA[i] + cornerB[i] * 2.0F) / 3.0F;
					stripC[i] = (cornerD[i] + cornerC[i] * 2.0F) / 3.0F;
					stripD[i] = (cornerD[i] * 2.0F + cornerC[i]) / 3.0F;
				}

				break;
			case 2:
				for (i = 0; i < 3; i++) {
					stripA[i] = (cornerB[i] * 2.0F + cornerA[i]) / 3.0F;
					stripB[i] = cornerB[i];
					stripC[i] = cornerC[i];
					stripD[i] = (cornerC[i] * 2.0F + cornerD[i]) / 3.0F;
				}
				break;
		}
		return new Facet(stripA, stripB, stripC, stripD);
	}
}
