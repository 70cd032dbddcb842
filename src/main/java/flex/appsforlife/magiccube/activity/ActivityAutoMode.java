package flex.appsforlife.magiccube.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import app.cube.Move;
import app.cube.listener.SequenceCompleteListener;

import com.appsforlife.cube.R;

import flex.appsforlife.magiccube.view.ViewAutoMode;

import java.util.Vector;

/**
 * Auto mode: the cube is scrambled, then plays the scramble backwards and solves itself while the
 * moves are counted.
 */
public class ActivityAutoMode extends Activity implements SequenceCompleteListener {
	private static final int SCRAMBLE_MOVES = 20;

	private TextView moveText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_mode);

		ViewAutoMode autoView = (ViewAutoMode) findViewById(R.id.auto_view);
		moveText = (TextView) findViewById(R.id.text_moves);
		autoView.setMoveCountListener(this);

		// The last move of the scramble is undone first.
		Vector<Move> scramble = Move.parseAll(autoView.exportMove(SCRAMBLE_MOVES));
		String solution = "";
		for (int i = scramble.size() - 1; i >= 0; i--) {
			solution += scramble.get(i).inverse() + " ";
		}
		autoView.restoreGame(solution);
	}

	@Override
	public void onSequenceComplete() {
	}

	@Override
	public void onMoveCount(final int count) {
		runOnUiThread(new Runnable() {
			public void run() {
				moveText.setText(String.valueOf(count));
			}
		});
	}
}
