/*
 * Unit tests for the cube model, run under Robolectric: move tokens checked against a fixed table,
 * each quarter turn undone by its inverse, every cubelet's matrix kept in step with the slot
 * positions and face colours after any moves, a scramble's text replaying to the same state,
 * notation parsing, and preference defaults. The helper fresh is the test for the start state, and
 * assertCubeletsMatchState compares the drawn geometry with the model.
 */
package app.cube;

import static org.junit.Assert.*;

import android.opengl.Matrix;

import app.cube.notation.NotationParser;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CubeTest {
	/**
	 * The tokens Move.toString gives for kind 0 to 2, index 0 to 2 and direction 0 to 1, in that
	 * nested order; kind 0, index 0, direction 0 gives U' because PLAIN_DIRECTION[0] is 1.
	 */
	private static final String TABLE = "U' U E E' D D' L L' M M' R' R F' F S' S B B'";

	/**
	 * Stricter than isSolved alone: each slot i must also hold cubelet i.
	 */
	private static boolean fresh(Cube cube) {
		for (int i = 0; i < 27; i++) {
			if (cube.positions[i] != i) return false;
		}
		return cube.isSolved();
	}

	@Test
	public void tokensFollowTheTableReadBackAndTheirInverseUndoesThem() {
		String tokens = "";
		for (int kind = 0; kind < 3; kind++) {
			for (int index = 0; index < 3; index++) {
				for (int direction = 0; direction < 2; direction++) {
					Move move = new Move(kind, index, direction);
					tokens += move + " ";
					// Reading a token back must give the same kind, index and direction, with
					// turns 1.
					Move read = new Move(move.toString());
					assertArrayEquals(new int[] { kind, index, direction, 1 },
							new int[] { read.kind, read.index, read.direction, read.turns });
					Cube cube = new Cube();
					cube.applyMoves(move + " ");
					// One quarter turn must leave the start state, and its inverse must restore it
					// exactly.
					assertFalse(move.toString(), fresh(cube));
					cube.applyMoves(move.inverse() + " ");
					assertTrue(move.toString(), fresh(cube));
				}
			}
		}
		assertEquals(TABLE, tokens.trim());
		// "R'2" passes the token pattern, so it has the flipped direction and 2 turns; the inverse
		// flips the direction back to the plain one, which prints as "R2".
		Move half = new Move("R'2");
		assertEquals(2, half.turns);
		assertEquals("R'2", half.toString());
		assertEquals("R2", half.inverse().toString());
		// Both fail the token pattern, so kind stays at -1.
		assertEquals(-1, new Move("X").kind);
		assertEquals(-1, new Move("").kind);
		// Splitting on single spaces yields empty tokens for the leading and doubled spaces, and
		// parseAll skips them.
		assertEquals(Arrays.asList("U", "R'", "F2"), Arrays.asList(Move.parseAll(" U  R' F2 ").stream().map(Move::toString).toArray()));
	}

	/**
	 * A sticker's place: face f's corner A, plus column steps towards B and row steps towards D.
	 */
	private static float[] stickerCentre(Facet face, int k) {
		float[] point = new float[3];
		for (int i = 0; i < 3; i++) {
			// k counts row by row; k 4 gives 1.5/3 along both edges, the face's middle.
			point[i] = face.cornerA[i] + (face.cornerB[i] - face.cornerA[i]) * (k % 3 + 0.5f) / 3
					+ (face.cornerD[i] - face.cornerA[i]) * (k / 3 + 0.5f) / 3;
		}
		return point;
	}

	/**
	 * Same order as Cubelet's NORMALS, so a side index is also its colour index.
	 */
	private static final int[][] NORMALS = {
		{ 0, 0, 1 }, { 0, 0, -1 }, { -1, 0, 0 }, { 1, 0, 0 }, { 0, 1, 0 }, { 0, -1, 0 }
	};

	private static void assertCubeletsMatchState(Cube cube) {
		for (int slot = 0; slot < 27; slot++) {
			int index = cube.positions[slot];
			// Cubelet's starting centre; w 1 lets the matrix's translation apply, and the result
			// must be the centre of the slot that holds it.
			float[] start = { 2 * (index % 3 - 1), 2 * (1 - index / 9), 2 * (1 - index / 3 % 3), 1 };
			float[] now = new float[4];
			Matrix.multiplyMV(now, 0, cube.cubelets[index].matrix, 0, start, 0);
			float[] expected = { 2 * (slot % 3 - 1), 2 * (1 - slot / 9), 2 * (1 - slot / 3 % 3) };
			for (int i = 0; i < 3; i++) {
				assertEquals("slot " + slot, expected[i], now[i], 0.01f);
			}
		}
		for (int f = 0; f < 6; f++) {
			for (int k = 0; k < 9; k++) {
				float[] sticker = stickerCentre(cube.faces[f], k);
				// One unit back against the face's normal, then the inverse of Cubelet's centre
				// formula; a centre at (2, 0, -2) gives s 2, y 0, z -1 and slot 9 + 6 + 2 = 17.
				int s = Math.round(sticker[0] - NORMALS[f][0]) / 2 + 1;
				int y = Math.round(sticker[1] - NORMALS[f][1]) / 2;
				int z = Math.round(sticker[2] - NORMALS[f][2]) / 2;
				Cubelet cubelet = cube.cubelets[cube.positions[9 * (1 - y) + 3 * (1 - z) + s]];
				// the cubelet's side that now faces out of face f carries its starting face's colour
				int shown = -1;
				for (int side = 0; side < 6; side++) {
					// w 0, so only the rotation acts on the normal.
					float[] normal = { NORMALS[side][0], NORMALS[side][1], NORMALS[side][2], 0 };
					float[] turned = new float[4];
					Matrix.multiplyMV(turned, 0, cubelet.matrix, 0, normal, 0);
					if (Math.abs(turned[0] - NORMALS[f][0]) + Math.abs(turned[1] - NORMALS[f][1])
							+ Math.abs(turned[2] - NORMALS[f][2]) < 0.01f) {
						shown = side;
					}
				}
				assertEquals("face " + f + " sticker " + k, shown, cube.faces[f].colors[k]);
			}
		}
	}

	@Test
	public void cubeletsFollowPositionsAndFaceColoursAfterAnyMoves() {
		// Fixed seed, so the 200 random moves are the same on every run.
		Random random = new Random(7);
		String[] tokens = (TABLE + " U2 R'2").split(" ");
		for (String token : tokens) {
			Cube cube = new Cube();
			cube.applyMoves(token);
			assertCubeletsMatchState(cube);
		}
		Cube cube = new Cube();
		for (int i = 0; i < 200; i++) {
			cube.applyMoves(tokens[random.nextInt(tokens.length)]);
		}
		assertCubeletsMatchState(cube);
	}

	@Test
	public void applyingAScrambleGivesTheScrambledState() {
		Cube scrambled = new Cube();
		// The returned text must replay on a new cube to the same positions and colours.
		String scramble = scrambled.scramble(30);
		assertEquals(30, Move.parseAll(scramble).size());
		Cube cube = new Cube();
		cube.applyMoves(scramble);
		assertArrayEquals(scrambled.positions, cube.positions);
		for (int f = 0; f < 6; f++) {
			assertArrayEquals(scrambled.faces[f].colors, cube.faces[f].colors);
		}
		assertCubeletsMatchState(cube);
		cube.reset();
		assertTrue(fresh(cube));
	}

	@Test
	public void notationParserRejectsTextWithoutMovesOrWithAnUnknownToken() {
		// An empty or blank text splits to one empty token, which names no layer.
		assertNull(NotationParser.parse(""));
		assertNull(NotationParser.parse("  \n "));
		assertNull(NotationParser.parse("U X R"));
		// "R3" fails the token pattern.
		assertNull(NotationParser.parse("U R3"));
		// The output keeps a trailing space.
		assertEquals("U R' F2 ", NotationParser.parse(" U\nR'  F2").convert(new Cube().describeState()));
	}

	@Test
	public void prefStoreDefaultsAndWrites() {
		assertEquals(50, PrefStore.getInt("pref_flex_magiccube_sensitivity", RuntimeEnvironment.getApplication()));
		assertEquals(13, PrefStore.getInt("pref_flex_magiccube_minvibration", RuntimeEnvironment.getApplication()));
		assertEquals(1, PrefStore.getInt("pref_flex_magiccube_thankslist", RuntimeEnvironment.getApplication()));
		assertEquals(1, PrefStore.getInt("pref_flex_magiccube_isshowguide_2013_10_6_08_50", RuntimeEnvironment.getApplication()));
		// A key without a default reads 0.
		assertEquals(0, PrefStore.getInt("pref_flex_magiccube_other", RuntimeEnvironment.getApplication()));
		PrefStore.setInt("pref_flex_magiccube_sensitivity", 120, RuntimeEnvironment.getApplication());
		assertEquals(120, PrefStore.getInt("pref_flex_magiccube_sensitivity", RuntimeEnvironment.getApplication()));
		// Mode 0 is MODE_PRIVATE, so this reads the same file setInt wrote.
		assertEquals(120, RuntimeEnvironment.getApplication().getSharedPreferences("pref_flex_magiccube", 0)
				.getInt("pref_flex_magiccube_sensitivity", 0));
	}
}
