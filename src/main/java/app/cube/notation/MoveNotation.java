package app.cube.notation;

import app.cube.Move;

import java.util.Vector;

/**
 * A parsed move sequence.
 */
public class MoveNotation {
	private Vector<Move> moves;

	public MoveNotation(Vector<Move> moves) {
		this.moves = moves;
	}

	/**
	 * The moves as tokens, space separated, for Move.parseAll. The moves do not depend on the
	 * cube's state, so the state is not read.
	 */
	public String convert(String state) {
		String notation = "";
		for (Move move : moves) {
			notation += move + " ";
		}
		return notation;
	}
}
