package app.cube.notation;

import app.cube.Move;

import java.util.Vector;

public class NotationParser {
	/**
	 * Returns null when the text holds no move, or a token that names no layer.
	 */
	public static MoveNotation parse(String text) {
		Vector<Move> moves = new Vector<Move>();
		for (String token : text.trim().split("\\s+")) {
			Move move = new Move(token);
			if (move.kind < 0) return null;
			moves.add(move);
		}
		return new MoveNotation(moves);
	}
}
