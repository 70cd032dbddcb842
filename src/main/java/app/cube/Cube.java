/*
 * Models a 3x3x3 puzzle cube in two forms that must stay in step: 27 Cubelet objects that draw
 * themselves through GL10, and six Facet sticker grids used for solved checks and text output. The
 * positions array maps 27 slots, grouped as three blocks of nine made of rows of three, to the
 * index of the cubelet now in each slot. rotateFace, rotateSlice and rotateColumn each pick nine
 * slots from that array and turn those cubelets by an angle; when asked, they also permute
 * positions and the Facet colors. scramble and applyMoves drive the same three methods, from
 * random choices or from a string of Move tokens. rotationX and rotationY turn the whole cube for
 * drawing, and reset restores the starting state.
 */
package app.cube;

import android.content.Context;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Cube {
	/**
	 * Indexed by cubelet identity, not by place: the constructor fills entry i with new
	 * Cubelet(i), and nothing in this class reassigns entries, so draw always walks the cubelets
	 * in construction order.
	 */
	public Cubelet cubelets[];
	/**
	 * Six grids of nine colors; the layer code treats indices 0-2, 3-5 and 6-8 as rows and 0,3,6 /
	 * 1,4,7 / 2,5,8 as columns.
	 */
	public Facet faces[];
	
	/**
	 * Slot s lies in block s/9, row (s%9)/3 and column s%3. rotateFace selects a block,
	 * rotateColumn a row in every block, and rotateSlice a column in every block. The array starts
	 * as the identity and each turn that updates state only permutes it, so it stays a permutation
	 * of 0..26.
	 */
	public int positions[];
	
	/**
	 * Whole-cube view angles in degrees, used only by draw and drawTextured and cleared by reset;
	 * they never affect positions or faces.
	 */
	public float rotationX = 0.0f;
	public float rotationY = 0.0f;
	
	/**
	 * Starts with every cubelet in its own slot and each Facet built from its face index; reset
	 * rebuilds the same mapping and faces.
	 */
	public Cube() {
		cubelets = new Cubelet[27];
		positions = new int[27];
		for (int i = 0; i < 27; i++) {
			cubelets[i] = new Cubelet(i);
			positions[i] = i;
		}
		faces = new Facet[6];
		for (int i = 0; i < 6; i++)
			faces[i] = new Facet(i);
	}
	
	/**
	 * Returns 26 space-separated groups: 12 edge pairs, 8 corner triples and 6 centers, each part
	 * a Facet.colorName. The pairings match the turn code: face 4 meets the side faces along their
	 * indices 6-8 and face 5 meets them along 0-2, the same rows that rotateFace cycles for depth
	 * 0 and depth 2. For example, the first group joins face 4 index 1 with face 0 index 7.
	 */
	public String describeState() {
		// The constructor and reset always fill faces, so null is only possible if the public
		// field was cleared from outside; in that case null is returned instead of a string.
		if (faces == null) return null;

		// edges, then corners, then centers
		return Facet.colorName(faces[4].colors[1]) + Facet.colorName(faces[0].colors[7]) + " "
				+  Facet.colorName(faces[4].colors[5]) + Facet.colorName(faces[3].colors[7]) + " "
				+  Facet.colorName(faces[4].colors[7]) + Facet.colorName(faces[1].colors[7]) + " "
				+  Facet.colorName(faces[4].colors[3]) + Facet.colorName(faces[2].colors[7]) + " "

				+  Facet.colorName(faces[5].colors[7]) + Facet.colorName(faces[0].colors[1]) + " "
				+  Facet.colorName(faces[5].colors[5]) + Facet.colorName(faces[3].colors[1]) + " "
				+  Facet.colorName(faces[5].colors[1]) + Facet.colorName(faces[1].colors[1]) + " "
				+  Facet.colorName(faces[5].colors[3]) + Facet.colorName(faces[2].colors[1]) + " "

				+  Facet.colorName(faces[0].colors[5]) + Facet.colorName(faces[3].colors[3]) + " "
				+  Facet.colorName(faces[0].colors[3]) + Facet.colorName(faces[2].colors[5]) + " "
				+  Facet.colorName(faces[1].colors[3]) + Facet.colorName(faces[3].colors[5]) + " "
				+  Facet.colorName(faces[1].colors[5]) + Facet.colorName(faces[2].colors[3]) + " "

				+ Facet.colorName(faces[4].colors[2]) + Facet.colorName(faces[0].colors[8])
				+ Facet.colorName(faces[3].colors[6]) + " "
				+ Facet.colorName(faces[4].colors[8]) + Facet.colorName(faces[3].colors[8])
				+ Facet.colorName(faces[1].colors[6]) + " "
				+ Facet.colorName(faces[4].colors[6]) + Facet.colorName(faces[1].colors[8])
				+ Facet.colorName(faces[2].colors[6]) + " "
				+ Facet.colorName(faces[4].colors[0]) + Facet.colorName(faces[2].colors[8])
				+ Facet.colorName(faces[0].colors[6]) + " "

				+ Facet.colorName(faces[5].colors[8]) + Facet.colorName(faces[3].colors[0])
				+ Facet.colorName(faces[0].colors[2]) + " "
				+ Facet.colorName(faces[5].colors[6]) + Facet.colorName(faces[0].colors[0])
				+ Facet.colorName(faces[2].colors[2]) + " "
				+ Facet.colorName(faces[5].colors[0]) + Facet.colorName(faces[2].colors[0])
				+ Facet.colorName(faces[1].colors[2]) + " "
				+ Facet.colorName(faces[5].colors[2]) + Facet.colorName(faces[1].colors[0])
				+ Facet.colorName(faces[3].colors[2]) + " "

				+ Facet.colorName(faces[0].colors[4]) + " "
				+ Facet.colorName(faces[1].colors[4]) + " "
				+ Facet.colorName(faces[2].colors[4]) + " "
				+ Facet.colorName(faces[3].colors[4]) + " "
				+ Facet.colorName(faces[4].colors[4]) + " "
				+ Facet.colorName(faces[5].colors[4]);
	}

	/**
	 * Each move is a full 90-degree turn with updateState true, so positions, cubelets and faces
	 * all change at once. The result holds one Move string per turn, each followed by a space. A
	 * movesCount of zero or less returns an empty string and changes nothing.
	 */
	public String scramble(int movesCount) {
		Random rnd = new Random();
		int type, depth, direction;
		Move move = new Move();
		String scramble = "";

		for (int i = 0; i < movesCount; i++) {
			// % and * bind left to right, so this is (|n| % 2) * 2, giving depth 0 or 2; random
			// turns never use the middle layer. For example, n = 7 gives 7 % 2 = 1, then 1 * 2 =
			// 2. Integer.MIN_VALUE stays negative under Math.abs, but it is even, so it still
			// gives 0.
			depth = Math.abs(rnd.nextInt()) % 2 * 2;
			// Same parity trick as depth, giving 0 or 1.
			direction = Math.abs(rnd.nextInt()) % 2;
			if ((direction != 0) && (direction != 1)) direction = 0;
			// The switch maps 0, 1 and 2 to rotateFace, rotateSlice and rotateColumn, the same
			// mapping that applyMoves reads back from Move.kind.
			type = Math.abs(rnd.nextInt()) % 3;

			switch (type) {
				case 0:
					rotateFace(depth, direction, 90, true);
					move = new Move(0, depth, direction);
					break;
				case 1:
					rotateSlice(depth, direction, 90, true);
					move = new Move(1, depth, direction);
					break;
				case 2:
					rotateColumn(depth, direction, 90, true);
					move = new Move(2, depth, direction);
					break;
			}
			// The string form of each Move is what applyMoves later parses, and the single-space
			// separator is what it splits on.
			scramble += move + " ";
		}

		return scramble;
	}

	/**
	 * Tokens run in string order as full quarter turns that update state, each acting on the state
	 * left by the one before. The same string therefore gives the same arrangement only when it
	 * starts from the same arrangement, for example after reset.
	 */
	public void applyMoves(String scramble) {
		// String.split drops trailing empty strings, so the trailing space that scramble leaves
		// adds no empty token.
		String[] moves = scramble.split(" ");
		int index, direction, type;
		Move move;
		for (int i = 0; i < moves.length; i++) {
			// Move does the parsing; its index is passed on as the layer depth. A kind other than
			// 0, 1 or 2 matches no case, so that token turns nothing.
			move = new Move(moves[i]);
			index = move.index;
			direction = move.direction;
			type = move.kind;
			switch (type) {
				case 0:
					rotateFace(index, direction, 90, true);
					break;

				case 1:
					rotateSlice(index, direction, 90, true);
					break;

				case 2:
					rotateColumn(index, direction, 90, true);
					break;
			}
		}
	}

	/**
	 * Turns one layer of nine consecutive positions about axis 1.
	 * When updateState is set, the positions and face colors are updated as well.
	 */
	public void rotateFace(int depth, int direction, float angle, boolean updateState) {
		// Direction 0 turns by +angle and every other value by -angle. depth selects slots depth*9
		// to depth*9+8 and must be 0, 1 or 2: only those update face colors, and larger values
		// index past positions.
		if (direction == 0) {
			int start = depth * 9;
			// turn the cubelets
			for (int i = start; i < start+9; i++) {
				// Only cubelet geometry changes here. With updateState false, positions stays
				// untouched, so repeated calls keep selecting the same nine cubelets.
				cubelets[positions[i]].rotate(1, angle);
			}
			if (updateState) {
				// The snapshot is needed because the permutation below reads old values from slots
				// it has already overwritten.
				int temp[] = new int[9];
				// init
				for (int i = 0; i < 9; i++) {
					temp[i] = positions[start + i];
				}
				// move
				positions[start + 0] = temp[6];
				positions[start + 1] = temp[3];
				positions[start + 2] = temp[0];
				positions[start + 3] = temp[7];
				positions[start + 4] = temp[4];
				positions[start + 5] = temp[1];
				positions[start + 6] = temp[8];
				positions[start + 7] = temp[5];
				positions[start + 8] = temp[2];
				// rotate
				if (depth == 0) {
					for (int i = 0; i < 9; i++) {
						temp[i] = faces[4].colors[i];
					}
					faces[4].colors[0] = temp[6];
					faces[4].colors[1] = temp[3];
					faces[4].colors[2] = temp[0];
					faces[4].colors[3] = temp[7];
					faces[4].colors[4] = temp[4];
					faces[4].colors[5] = temp[1];
					faces[4].colors[6] = temp[8];
					faces[4].colors[7] = temp[5];
					faces[4].colors[8] = temp[2];

					// Face 0's row is saved because it is overwritten first. The row then travels
					// face 2 to 0, 1 to 2, 3 to 1, and the saved row goes to 3. Each block reads
					// its source before a later block overwrites it, so the order of these blocks
					// must not change.
					temp[0] = faces[0].colors[6];
					temp[1] = faces[0].colors[7];
					temp[2] = faces[0].colors[8];

					faces[0].colors[6] = faces[2].colors[6];
					faces[0].colors[7] = faces[2].colors[7];
					faces[0].colors[8] = faces[2].colors[8];

					faces[2].colors[6] = faces[1].colors[6];
					faces[2].colors[7] = faces[1].colors[7];
					faces[2].colors[8] = faces[1].colors[8];

					faces[1].colors[6] = faces[3].colors[6];
					faces[1].colors[7] = faces[3].colors[7];
					faces[1].colors[8] = faces[3].colors[8];

					faces[3].colors[6] = temp[0];
					faces[3].colors[7] = temp[1];
					faces[3].colors[8] = temp[2];
				} else if (depth == 1) {
					// The middle layer has no face of its own; it cycles rows 3-5, including index
					// 4, so face centers move and isSolved and describeState see the new centers.
					temp[0] = faces[0].colors[3];
					temp[1] = faces[0].colors[4];
					temp[2] = faces[0].colors[5];
	
					faces[0].colors[3] = faces[2].colors[3];
					faces[0].colors[4] = faces[2].colors[4];
					faces[0].colors[5] = faces[2].colors[5];
	
					faces[2].colors[3] = faces[1].colors[3];
					faces[2].colors[4] = faces[1].colors[4];
					faces[2].colors[5] = faces[1].colors[5];
	
					faces[1].colors[3] = faces[3].colors[3];
					faces[1].colors[4] = faces[3].colors[4];
					faces[1].colors[5] = faces[3].colors[5];
	
					faces[3].colors[3] = temp[0];
					faces[3].colors[4] = temp[1];
					faces[3].colors[5] = temp[2];
				} else if (depth == 2) {
					// Face 5 gets the mirror pattern (new 0 takes old 2), while the side rows
					// cycle in the same order as depth 0, so for one direction faces 4 and 5 turn
					// opposite ways in index terms.
					for (int i = 0; i < 9; i++) {
						temp[i] = faces[5].colors[i];
					}
					faces[5].colors[0] = temp[2];
					faces[5].colors[1] = temp[5];
					faces[5].colors[2] = temp[8];
					faces[5].colors[3] = temp[1];
					faces[5].colors[4] = temp[4];
					faces[5].colors[5] = temp[7];
					faces[5].colors[6] = temp[0];
					faces[5].colors[7] = temp[3];
					faces[5].colors[8] = temp[6];
	
					temp[0] = faces[0].colors[0];
					temp[1] = faces[0].colors[1];
					temp[2] = faces[0].colors[2];
	
					faces[0].colors[0] = faces[2].colors[0];
					faces[0].colors[1] = faces[2].colors[1];
					faces[0].colors[2] = faces[2].colors[2];
	
					faces[2].colors[0] = faces[1].colors[0];
					faces[2].colors[1] = faces[1].colors[1];
					faces[2].colors[2] = faces[1].colors[2];
	
					faces[1].colors[0] = faces[3].colors[0];
					faces[1].colors[1] = faces[3].colors[1];
					faces[1].colors[2] = faces[3].colors[2];
	
					faces[3].colors[0] = temp[0];
					faces[3].colors[1] = temp[1];
					faces[3].colors[2] = temp[2];
				}
			}
		} else {
			// Every step here is the inverse of direction 0. For example, new start+0 takes old
			// start+2, so the cubelet at 2 goes to 0, 0 to 6, 6 to 8 and 8 to 2, undoing the
			// direction-0 cycle.
			int start = depth * 9;
			for (int i = start; i < start+9; i++) {
				cubelets[positions[i]].rotate(1, -angle);
			}
			if (updateState) {
				int temp[] = new int[9];
				// init
				for (int i = 0; i < 9; i++) {
					temp[i] = positions[start + i];
				}
				// move
				positions[start + 0] = temp[2];
				positions[start + 1] = temp[5];
				positions[start + 2] = temp[8];
				positions[start + 3] = temp[1];
				positions[start + 4] = temp[4];
				positions[start + 5] = temp[7];
				positions[start + 6] = temp[0];
				positions[start + 7] = temp[3];
				positions[start + 8] = temp[6];
				// rotate
				if (depth == 0) {
					for (int i = 0; i < 9; i++) {
						temp[i] = faces[4].colors[i];
					}
					// Face 4 now gets the pattern that direction 0 gave face 5, and face 5 gets
					// face 4's old one below.
					faces[4].colors[0] = temp[2];
					faces[4].colors[1] = temp[5];
					faces[4].colors[2] = temp[8];
					faces[4].colors[3] = temp[1];
					faces[4].colors[4] = temp[4];
					faces[4].colors[5] = temp[7];
					faces[4].colors[6] = temp[0];
					faces[4].colors[7] = temp[3];
					faces[4].colors[8] = temp[6];

					temp[0] = faces[0].colors[6];
					temp[1] = faces[0].colors[7];
					temp[2] = faces[0].colors[8];

					// The side cycle is reversed: face 3's row goes to 0, 1 to 3, 2 to 1, and the
					// saved row goes to 2.
					faces[0].colors[6] = faces[3].colors[6];
					faces[0].colors[7] = faces[3].colors[7];
					faces[0].colors[8] = faces[3].colors[8];

					faces[3].colors[6] = faces[1].colors[6];
					faces[3].colors[7] = faces[1].colors[7];
					faces[3].colors[8] = faces[1].colors[8];

					faces[1].colors[6] = faces[2].colors[6];
					faces[1].colors[7] = faces[2].colors[7];
					faces[1].colors[8] = faces[2].colors[8];

					faces[2].colors[6] = temp[0];
					faces[2].colors[7] = temp[1];
					faces[2].colors[8] = temp[2];
				} else if (depth == 1) {
					temp[0] = faces[0].colors[3];
					temp[1] = faces[0].colors[4];
					temp[2] = faces[0].colors[5];
	
					faces[0].colors[3] = faces[3].colors[3];
					faces[0].colors[4] = faces[3].colors[4];
					faces[0].colors[5] = faces[3].colors[5];
	
					faces[3].colors[3] = faces[1].colors[3];
					faces[3].colors[4] = faces[1].colors[4];
					faces[3].colors[5] = faces[1].colors[5];
	
					faces[1].colors[3] = faces[2].colors[3];
					faces[1].colors[4] = faces[2].colors[4];
					faces[1].colors[5] = faces[2].colors[5];
	
					faces[2].colors[3] = temp[0];
					faces[2].colors[4] = temp[1];
					faces[2].colors[5] = temp[2];
				} else if (depth == 2) {
					for (int i = 0; i < 9; i++) {
						temp[i] = faces[5].colors[i];
					}
					faces[5].colors[0] = temp[6];
					faces[5].colors[1] = temp[3];
					faces[5].colors[2] = temp[0];
					faces[5].colors[3] = temp[7];
					faces[5].colors[4] = temp[4];
					faces[5].colors[5] = temp[1];
					faces[5].colors[6] = temp[8];
					faces[5].colors[7] = temp[5];
					faces[5].colors[8] = temp[2];

					temp[0] = faces[0].colors[0];
					temp[1] = faces[0].colors[1];
					temp[2] = faces[0].colors[2];

					faces[0].colors[0] = faces[3].colors[0];
					faces[0].colors[1] = faces[3].colors[1];
					faces[0].colors[2] = faces[3].colors[2];

					faces[3].colors[0] = faces[1].colors[0];
					faces[3].colors[1] = faces[1].colors[1];
					faces[3].colors[2] = faces[1].colors[2];

					faces[1].colors[0] = faces[2].colors[0];
					faces[1].colors[1] = faces[2].colors[1];
					faces[1].colors[2] = faces[2].colors[2];

					faces[2].colors[0] = temp[0];
					faces[2].colors[1] = temp[1];
					faces[2].colors[2] = temp[2];
				}
			}
		}
	}

	/**
	 * Turns the layer made of three consecutive positions in each of the three blocks about axis 2.
	 */
	public void rotateColumn(int depth, int direction, float angle, boolean updateState) {
		// Only direction 1 (-angle) and direction 0 (+angle) are handled; any other value changes
		// nothing at all. Here direction 1 pairs -angle with the slot pattern that rotateFace
		// pairs with +angle, so a change to either sign or pattern must keep the cubelet turn and
		// the slot update in step.
		if (direction == 1) {
			// go through all three blocks of nine
			for (int d = 0; d <= 18; d += 9) {
				int start = depth * 3;
				cubelets[positions[start + 0 + d]].rotate(2, -angle);
				cubelets[positions[start + 1 + d]].rotate(2, -angle);
				cubelets[positions[start + 2 + d]].rotate(2, -angle);
			}
			if (updateState) {
				int start = depth * 3;
				int temp[] = new int[9];
				// positions[0 1 2 9,10,11 18,19,20] = temp[0,1,2,3,4,5,6,7,8]
				temp[0] = positions[start+0];
				temp[1] = positions[start+1];
				temp[2] = positions[start+2];
				temp[3] = positions[start+9];
				temp[4] = positions[start+10];
				temp[5] = positions[start+11];
				temp[6] = positions[start+18];
				temp[7] = positions[start+19];
				temp[8] = positions[start+20];
				// move
				positions[start+0] = temp[6];	positions[start+1] = temp[3];	positions[start+2] = temp[0];
				positions[start+9] = temp[7];	positions[start+10] = temp[4];	positions[start+11] = temp[1];
				positions[start+18] = temp[8];	positions[start+19] = temp[5];	positions[start+20] = temp[2];

				// rotate
				if (depth == 2) {
					for (int i = 0; i < 9; i++) {
						temp[i] = faces[1].colors[i];
					}
					faces[1].colors[0] = temp[6];
					faces[1].colors[1] = temp[3];
					faces[1].colors[2] = temp[0];
					faces[1].colors[3] = temp[7];
					faces[1].colors[4] = temp[4];
					faces[1].colors[5] = temp[1];
					faces[1].colors[6] = temp[8];
					faces[1].colors[7] = temp[5];
					faces[1].colors[8] = temp[2];
	
					temp[0] = faces[2].colors[0];
					temp[1] = faces[2].colors[3];
					temp[2] = faces[2].colors[6];
	
					faces[2].colors[0] = faces[5].colors[2];
					faces[2].colors[3] = faces[5].colors[1];
					faces[2].colors[6] = faces[5].colors[0];
	
					faces[5].colors[0] = faces[3].colors[2];
					faces[5].colors[1] = faces[3].colors[5];
					faces[5].colors[2] = faces[3].colors[8];
	
					faces[3].colors[2] = faces[4].colors[8];
					faces[3].colors[5] = faces[4].colors[7];
					faces[3].colors[8] = faces[4].colors[6];
	
					faces[4].colors[6] = temp[0];
					faces[4].colors[7] = temp[1];
					faces[4].colors[8] = temp[2];
				} else if (depth == 1) {
					temp[0] = faces[2].colors[1];
					temp[1] = faces[2].colors[4];
					temp[2] = faces[2].colors[7];

					faces[2].colors[1] = faces[5].colors[5];
					faces[2].colors[4] = faces[5].colors[4];
					faces[2].colors[7] = faces[5].colors[3];

					faces[5].colors[3] = faces[3].colors[1];
					faces[5].colors[4] = faces[3].colors[4];
					faces[5].colors[5] = faces[3].colors[7];

					faces[3].colors[1] = faces[4].colors[5];
					faces[3].colors[4] = faces[4].colors[4];
					faces[3].colors[7] = faces[4].colors[3];
	
					faces[4].colors[3] = temp[0];
					faces[4].colors[4] = temp[1];
					faces[4].colors[5] = temp[2];
				} else if (depth == 0) {
					for (int i = 0; i < 9; i++) {
						temp[i] = faces[0].colors[i];
					}
					faces[0].colors[0] = temp[2];
					faces[0].colors[1] = temp[5];
					faces[0].colors[2] = temp[8];
					faces[0].colors[3] = temp[1];
					faces[0].colors[4] = temp[4];
					faces[0].colors[5] = temp[7];
					faces[0].colors[6] = temp[0];
					faces[0].colors[7] = temp[3];
					faces[0].colors[8] = temp[6];
	
					temp[0] = faces[2].colors[2];
					temp[1] = faces[2].colors[5];
					temp[2] = faces[2].colors[8];
	
					faces[2].colors[2] = faces[5].colors[8];
					faces[2].colors[5] = faces[5].colors[7];
					faces[2].colors[8] = faces[5].colors[6];
	
					faces[5].colors[6] = faces[3].colors[0];
					faces[5].colors[7] = faces[3].colors[3];
					faces[5].colors[8] = faces[3].colors[6];
	
					faces[3].colors[0] = faces[4].colors[2];
					faces[3].colors[3] = faces[4].colors[1];
					faces[3].colors[6] = faces[4].colors[0];
	
					faces[4].colors[0] = temp[0];
					faces[4].colors[1] = temp[1];
					faces[4].colors[2] = temp[2];
				}
			}
		} else if (direction == 0) {
			// go through all three blocks of nine
			for (int d = 0; d <= 18; d += 9) {
				int start = depth * 3;
				cubelets[positions[start + 0 + d]].rotate(2, angle);
				cubelets[positions[start + 1 + d]].rotate(2, angle);
				cubelets[positions[start + 2 + d]].rotate(2, angle);
			}
			if (updateState) {
				int start = depth * 3;
				int temp[] = new int[9];
				// positions[0 1 2 9,10,11 18,19,20] = temp[0,1,2,3,4,5,6,7,8]
				temp[0] = positions[start+0];
				temp[1] = positions[start+1];
				temp[2] = positions[start+2];
				temp[3] = positions[start+9];
				temp[4] = positions[start+10];
				temp[5] = positions[start+11];
				temp[6] = positions[start+18];
				temp[7] = positions[start+19];
				temp[8] = positions[start+20];
				// move
				positions[start+0] = temp[2];	positions[start+1] = temp[5];	positions[start+2] = temp[8];
				positions[start+9] = temp[1];	positions[start+10] = temp[4];	positions[start+11] = temp[7];
				positions[start+18] = temp[0];	positions[start+19] = temp[3];	positions[start+20] = temp[6];

				// rotate
				if (depth == 2) {
					for (int i = 0; i < 9; i++) {
						temp[i] = faces[1].colors[i];
					}
					faces[1].colors[0] = temp[2];
					faces[1].colors[1] = temp[5];
					faces[1].colors[2] = temp[8];
					faces[1].colors[3] = temp[1];
					faces[1].colors[4] = temp[4];
					faces[1].colors[5] = temp[7];
					faces[1].colors[6] = temp[0];
					faces[1].colors[7] = temp[3];
					faces[1].colors[8] = temp[6];

					temp[0] = faces[2].colors[0];
					temp[1] = faces[2].colors[3];
					temp[2] = faces[2].colors[6];

					// The side cycle is reversed: face 4 goes to 2, 3 to 4, 5 to 3, and saved face
					// 2 goes to 5, written back in reverse order at the end.
					faces[2].colors[0] = faces[4].colors[6];
					faces[2].colors[3] = faces[4].colors[7];
					faces[2].colors[6] = faces[4].colors[8];

					faces[4].colors[6] = faces[3].colors[8];
					faces[4].colors[7] = faces[3].colors[5];
					faces[4].colors[8] = faces[3].colors[2];

					faces[3].colors[2] = faces[5].colors[0];
					faces[3].colors[5] = faces[5].colors[1];
					faces[3].colors[8] = faces[5].colors[2];

					faces[5].colors[0] = temp[2];
					faces[5].colors[1] = temp[1];
					faces[5].colors[2] = temp[0];
				} else if (depth == 1) {
					temp[0] = faces[2].colors[1];
					temp[1] = faces[2].colors[4];
					temp[2] = faces[2].colors[7];

					faces[2].colors[1] = faces[4].colors[3];
					faces[2].colors[4] = faces[4].colors[4];
					faces[2].colors[7] = faces[4].colors[5];

					faces[4].colors[3] = faces[3].colors[7];
					faces[4].colors[4] = faces[3].colors[4];
					faces[4].colors[5] = faces[3].colors[1];

					faces[3].colors[1] = faces[5].colors[3];
					faces[3].colors[4] = faces[5].colors[4];
					faces[3].colors[7] = faces[5].colors[5];

					faces[5].colors[3] = temp[2];
					faces[5].colors[4] = temp[1];
					faces[5].colors[5] = temp[0];
				} else if (depth == 0) {
					for (int i = 0; i < 9; i++) {
						temp[i] = faces[0].colors[i];
					}
					faces[0].colors[0] = temp[6];
					faces[0].colors[1] = temp[3];
					faces[0].colors[2] = temp[0];
					faces[0].colors[3] = temp[7];
					faces[0].colors[4] = temp[4];
					faces[0].colors[5] = temp[1];
					faces[0].colors[6] = temp[8];
					faces[0].colors[7] = temp[5];
					faces[0].colors[8] = temp[2];

					temp[0] = faces[2].colors[2];
					temp[1] = faces[2].colors[5];
					temp[2] = faces[2].colors[8];

					faces[2].colors[2] = faces[4].colors[0];
					faces[2].colors[5] = faces[4].colors[1];
					faces[2].colors[8] = faces[4].colors[2];

					faces[4].colors[0] = faces[3].colors[6];
					faces[4].colors[1] = faces[3].colors[3];
					faces[4].colors[2] = faces[3].colors[0];

					faces[3].colors[0] = faces[5].colors[6];
					faces[3].colors[3] = faces[5].colors[7];
					faces[3].colors[6] = faces[5].colors[8];

					faces[5].colors[6] = temp[2];
					faces[5].colors[7] = temp[1];
					faces[5].colors[8] = temp[0];
				}
			}
		}
	}

	/**
	 * Turns the layer made of every third position (depth, depth+3, depth+6, ...) about axis 0.
	 */
	public void rotateSlice(int depth, int direction, float angle, boolean updateState) {
		// Direction 1 turns by -angle and every other value by +angle. The layer is slots depth,
		// depth+3 and depth+6 in each block, and depth must be 0, 1 or 2.
		if (direction == 1) {
			// go through all three blocks of nine
			for (int d = 0; d <= 18; d += 9) {
				cubelets[positions[depth + 0 + d]].rotate(0, -angle);
				cubelets[positions[depth + 3 + d]].rotate(0, -angle);
				cubelets[positions[depth + 6 + d]].rotate(0, -angle);
			}
			if (updateState) {
				int temp[] = new int[9];
				// temp[k] holds slot depth+24-3k, so the grid is read from the last block
				// backward. With depth 0 the move below sends the cubelet at slot 0 to 6, 6 to 24,
				// 24 to 18 and 18 to 0, while slot 12 stays.
				temp[0] = positions[depth+24];
				temp[1] = positions[depth+21];
				temp[2] = positions[depth+18];
				temp[3] = positions[depth+15];
				temp[4] = positions[depth+12];
				temp[5] = positions[depth+9];
				temp[6] = positions[depth+6];
				temp[7] = positions[depth+3];
				temp[8] = positions[depth+0];
				// move
				positions[depth+24] = temp[6];	positions[depth+21] = temp[3];	positions[depth+18] = temp[0];
				positions[depth+15] = temp[7];	positions[depth+12] = temp[4];	positions[depth+9] = temp[1];
				positions[depth+6] = temp[8];	positions[depth+3] = temp[5];	positions[depth+0] = temp[2];

				// rotate
				if (depth == 2) {
					for (int i = 0; i < 9; i++) {
						temp[i] = faces[3].colors[i];
					}
					faces[3].colors[0] = temp[2];
					faces[3].colors[1] = temp[5];
					faces[3].colors[2] = temp[8];
					faces[3].colors[3] = temp[1];
					faces[3].colors[4] = temp[4];
					faces[3].colors[5] = temp[7];
					faces[3].colors[6] = temp[0];
					faces[3].colors[7] = temp[3];
					faces[3].colors[8] = temp[6];

					temp[0] = faces[0].colors[2];
					temp[1] = faces[0].colors[5];
					temp[2] = faces[0].colors[8];

					faces[0].colors[2] = faces[5].colors[2];
					faces[0].colors[5] = faces[5].colors[5];
					faces[0].colors[8] = faces[5].colors[8];

					faces[5].colors[2] = faces[1].colors[6];
					faces[5].colors[5] = faces[1].colors[3];
					faces[5].colors[8] = faces[1].colors[0];

					faces[1].colors[0] = faces[4].colors[8];
					faces[1].colors[3] = faces[4].colors[5];
					faces[1].colors[6] = faces[4].colors[2];

					faces[4].colors[2] = temp[0];
					faces[4].colors[5] = temp[1];
					faces[4].colors[8] = temp[2];
				} else if (depth == 1) {
					temp[0] = faces[0].colors[1];
					temp[1] = faces[0].colors[4];
					temp[2] = faces[0].colors[7];
	
					faces[0].colors[1] = faces[5].colors[1];
					faces[0].colors[4] = faces[5].colors[4];
					faces[0].colors[7] = faces[5].colors[7];
	
					faces[5].colors[1] = faces[1].colors[7];
					faces[5].colors[4] = faces[1].colors[4];
					faces[5].colors[7] = faces[1].colors[1];
	
					faces[1].colors[1] = faces[4].colors[7];
					faces[1].colors[4] = faces[4].colors[4];
					faces[1].colors[7] = faces[4].colors[1];
	
					faces[4].colors[1] = temp[0];
					faces[4].colors[4] = temp[1];
					faces[4].colors[7] = temp[2];
				} else if (depth == 0) {
					// Depth 0 turns face 2 with the 6,3,0 pattern, the mirror of face 3 at depth
					// 2.
					for (int i = 0; i < 9; i++) {
						temp[i] = faces[2].colors[i];
					}
					faces[2].colors[0] = temp[6];
					faces[2].colors[1] = temp[3];
					faces[2].colors[2] = temp[0];
					faces[2].colors[3] = temp[7];
					faces[2].colors[4] = temp[4];
					faces[2].colors[5] = temp[1];
					faces[2].colors[6] = temp[8];
					faces[2].colors[7] = temp[5];
					faces[2].colors[8] = temp[2];

					temp[0] = faces[0].colors[0];
					temp[1] = faces[0].colors[3];
					temp[2] = faces[0].colors[6];

					faces[0].colors[0] = faces[5].colors[0];
					faces[0].colors[3] = faces[5].colors[3];
					faces[0].colors[6] = faces[5].colors[6];

					faces[5].colors[0] = faces[1].colors[8];
					faces[5].colors[3] = faces[1].colors[5];
					faces[5].colors[6] = faces[1].colors[2];

					faces[1].colors[2] = faces[4].colors[6];
					faces[1].colors[5] = faces[4].colors[3];
					faces[1].colors[8] = faces[4].colors[0];

					faces[4].colors[0] = temp[0];
					faces[4].colors[3] = temp[1];
					faces[4].colors[6] = temp[2];
				}
			}
		} else {
			// go through all three blocks of nine
			for (int d = 0; d <= 18; d += 9) {
				// This branch serves direction 0 and any value other than 1, turning by +angle as
				// the inverse of direction 1.
				cubelets[positions[depth + 0 + d]].rotate(0, angle);
				cubelets[positions[depth + 3 + d]].rotate(0, angle);
				cubelets[positions[depth + 6 + d]].rotate(0, angle);
			}
			if (updateState) {
				int temp[] = new int[9];
				// With depth 0 the move below sends the cubelet at slot 0 to 18, 18 to 24, 24 to 6
				// and 6 to 0, undoing the direction-1 cycle.
				temp[0] = positions[depth+24];
				temp[1] = positions[depth+21];
				temp[2] = positions[depth+18];
				temp[3] = positions[depth+15];
				temp[4] = positions[depth+12];
				temp[5] = positions[depth+9];
				temp[6] = positions[depth+6];
				temp[7] = positions[depth+3];
				temp[8] = positions[depth+0];
				// move
				positions[depth+24] = temp[2];	positions[depth+21] = temp[5];	positions[depth+18] = temp[8];
				positions[depth+15] = temp[1];	positions[depth+12] = temp[4];	positions[depth+9] = temp[7];
				positions[depth+6] = temp[0];	positions[depth+3] = temp[3];	positions[depth+0] = temp[6];

				// rotate
				if (depth == 2) {
					for (int i = 0; i < 9; i++) {
						temp[i] = faces[3].colors[i];
					}
					faces[3].colors[0] = temp[6];
					faces[3].colors[1] = temp[3];
					faces[3].colors[2] = temp[0];
					faces[3].colors[3] = temp[7];
					faces[3].colors[4] = temp[4];
					faces[3].colors[5] = temp[1];
					faces[3].colors[6] = temp[8];
					faces[3].colors[7] = temp[5];
					faces[3].colors[8] = temp[2];

					temp[0] = faces[0].colors[2];
					temp[1] = faces[0].colors[5];
					temp[2] = faces[0].colors[8];

					// The cycle is reversed: face 4 goes to 0, 1 to 4 reversed, 5 to 1 reversed,
					// and saved face 0 goes to 5.
					faces[0].colors[2] = faces[4].colors[2];
					faces[0].colors[5] = faces[4].colors[5];
					faces[0].colors[8] = faces[4].colors[8];

					faces[4].colors[2] = faces[1].colors[6];
					faces[4].colors[5] = faces[1].colors[3];
					faces[4].colors[8] = faces[1].colors[0];

					faces[1].colors[0] = faces[5].colors[8];
					faces[1].colors[3] = faces[5].colors[5];
					faces[1].colors[6] = faces[5].colors[2];

					faces[5].colors[2] = temp[0];
					faces[5].colors[5] = temp[1];
					faces[5].colors[8] = temp[2];
				} else if (depth == 1) {
					temp[0] = faces[0].colors[1];
					temp[1] = faces[0].colors[4];
					temp[2] = faces[0].colors[7];

					faces[0].colors[1] = faces[4].colors[1];
					faces[0].colors[4] = faces[4].colors[4];
					faces[0].colors[7] = faces[4].colors[7];

					faces[4].colors[1] = faces[1].colors[7];
					faces[4].colors[4] = faces[1].colors[4];
					faces[4].colors[7] = faces[1].colors[1];

					faces[1].colors[1] = faces[5].colors[7];
					faces[1].colors[4] = faces[5].colors[4];
					faces[1].colors[7] = faces[5].colors[1];

					faces[5].colors[1] = temp[0];
					faces[5].colors[4] = temp[1];
					faces[5].colors[7] = temp[2];
				} else if (depth == 0) {
					for (int i = 0; i < 9; i++) {
						temp[i] = faces[2].colors[i];
					}
					faces[2].colors[0] = temp[2];
					faces[2].colors[1] = temp[5];
					faces[2].colors[2] = temp[8];
					faces[2].colors[3] = temp[1];
					faces[2].colors[4] = temp[4];
					faces[2].colors[5] = temp[7];
					faces[2].colors[6] = temp[0];
					faces[2].colors[7] = temp[3];
					faces[2].colors[8] = temp[6];

					temp[0] = faces[0].colors[0];
					temp[1] = faces[0].colors[3];
					temp[2] = faces[0].colors[6];

					faces[0].colors[0] = faces[4].colors[0];
					faces[0].colors[3] = faces[4].colors[3];
					faces[0].colors[6] = faces[4].colors[6];

					faces[4].colors[0] = faces[1].colors[8];
					faces[4].colors[3] = faces[1].colors[5];
					faces[4].colors[6] = faces[1].colors[2];

					faces[1].colors[2] = faces[5].colors[6];
					faces[1].colors[5] = faces[5].colors[3];
					faces[1].colors[8] = faces[5].colors[0];

					faces[5].colors[0] = temp[0];
					faces[5].colors[3] = temp[1];
					faces[5].colors[6] = temp[2];
				}
			}
		}
	}


	/**
	 * The push and pop keep the view rotation local to this call. Because GL post-multiplies,
	 * vertices are turned about Y first and then X. Cubelets are drawn by index, so positions
	 * plays no part; any turn shows on screen only through each cubelet's own rotate calls.
	 */
	public void draw(GL10 gl) {

		gl.glPushMatrix();
		// transformations
		gl.glRotatef(rotationX, 1.0f, 0.0f, 0.0f);
		gl.glRotatef(rotationY, 0.0f, 1.0f, 0.0f);

		for(int i = 0; i < 27; i++){
			cubelets[i].draw(gl);
		}
		gl.glPopMatrix();
	}
	
	/**
	 * Same transform and order as draw, but each cubelet uses its textured path.
	 */
	public void drawTextured(GL10 gl) {
		
		gl.glPushMatrix();
		// transformations
		gl.glRotatef(rotationX, 1.0f, 0.0f, 0.0f);
		gl.glRotatef(rotationY, 0.0f, 1.0f, 0.0f);
		for(int i = 0; i < 27; i++){
			cubelets[i].drawTextured(gl);
		}
		gl.glPopMatrix();
	}
	
	/**
	 * Forwards the same GL and Context to each of the 27 cubelets.
	 */
	public void loadTextures(GL10 gl, Context ct){
		for(int i = 0; i < 27; i++)
			cubelets[i].loadTextures(gl, ct);
	}

	/**
	 * Reads only faces, so turns made with updateState false never change the result. It returns
	 * false at the first face that is not solved.
	 */
	public boolean isSolved() {
		// the cube is solved only if every face is solved
		for (int i = 0; i < 6; i++) {
			if (!faces[i].isSolved()) return false;
		}
		return true;
	}

	/**
	 * The cubelets are reset in place, but the faces are replaced with new Facet objects, so any
	 * reference to an old Facet held elsewhere keeps the pre-reset colors.
	 */
	public void reset() {
		rotationX = 0.0f;
		rotationY = 0.0f;
		for (int i = 0; i < 27; i++) {
			cubelets[i].reset();
			positions[i] = i;
		}
		for (int i = 0; i < 6; i++)
			faces[i] = new Facet(i);
	}
}
