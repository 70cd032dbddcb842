package app.cube;

import java.util.Vector;

/**
 * One turn of one layer. kind 0 is a rotateFace layer, 1 a rotateSlice layer and 2 a rotateColumn
 * layer; -1 names no layer, so nothing turns. index is the layer, 0 to 2, direction is 0 or 1 as
 * Cube's rotate methods take it, and turns counts quarter turns.
 *
 * The token is standard cube notation: the layer's letter, a ' for the other direction and a 2
 * for a half turn, e.g. "U", "R'" or "F2".
 */
public class Move {
	// Letters by kind * 3 + index.
	private static final String LETTERS = "UEDLMRFSB";
	// The direction that each letter names without a '.
	private static final int[] PLAIN_DIRECTION = { 1, 0, 0, 0, 0, 1, 1, 1, 0 };

	public int kind = -1;
	public int index;
	public int direction;
	public int turns = 1;

	public Move() {
	}

	public Move(int kind, int index, int direction) {
		this.kind = kind;
		this.index = index;
		this.direction = direction;
	}

	/**
	 * Reads a token that toString wrote. A token that names no layer leaves kind at -1.
	 */
	public Move(String token) {
		if (!token.matches("[UEDLMRFSB]'?2?")) return;
		int layer = LETTERS.indexOf(token.charAt(0));
		kind = layer / 3;
		index = layer % 3;
		direction = token.contains("'") ? 1 - PLAIN_DIRECTION[layer] : PLAIN_DIRECTION[layer];
		turns = token.endsWith("2") ? 2 : 1;
	}

	/**
	 * The same layer and turns, the other way round.
	 */
	public Move inverse() {
		Move move = new Move(kind, index, 1 - direction);
		move.turns = turns;
		return move;
	}

	/**
	 * The moves of a space separated notation, in order; empty tokens are skipped.
	 */
	public static Vector<Move> parseAll(String notation) {
		Vector<Move> moves = new Vector<Move>();
		for (String token : notation.split(" ")) {
			if (token.length() > 0) moves.add(new Move(token));
		}
		return moves;
	}

	@Override
	public String toString() {
		if (kind < 0) return "";
		int layer = kind * 3 + index;
		return LETTERS.charAt(layer) + (direction == PLAIN_DIRECTION[layer] ? "" : "'") + (turns == 2 ? "2" : "");
	}
}
