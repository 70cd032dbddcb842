package flex.appsforlife.magiccube.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import app.cube.TimeFormatter;
import app.cube.callback.TimeDisplay;
import app.cube.dialog.BattleDialog;
import app.cube.listener.CubeStateListener;

import com.appsforlife.cube.R;

import flex.appsforlife.magiccube.view.ViewBattleMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Battle mode: a scrambled cube, a countdown, then the time counts up until the cube is solved
 * and BattleDialog shows the seconds. The scramble and the moves played can be saved as a replay.
 */
public class ActivityBattleMode extends Activity implements CubeStateListener, TimeDisplay {
	private static final int SCRAMBLE_MOVES = 20;

	private ViewBattleMode battleView = null;
	private TextView timeText = null;
	private int seconds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battle_mode);

		battleView = (ViewBattleMode) findViewById(R.id.battle_view);
		timeText = (TextView) findViewById(R.id.text_time);

		battleView.setOnStateListener(this);
		battleView.setTimeDisplay(this);
		battleView.exportMove(SCRAMBLE_MOVES);
		battleView.setTimeLimit(3);
		battleView.startCountdown();
	}

	public void returnToMenu() {
		finish();
	}

	/**
	 * Called by BattleDialog: a new scramble and a new countdown.
	 */
	public void restartGame() {
		battleView.reset();
		battleView.exportMove(SCRAMBLE_MOVES);
		battleView.startCountdown();
	}

	/**
	 * Writes the scramble, then the moves played, a line each.
	 */
	public void saveReplay() {
		try {
			FileOutputStream out = openFileOutput("battle_replay", MODE_PRIVATE);
			out.write((battleView.getScramble() + "\n" + battleView.getMoveLog() + "\n").getBytes());
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStateChanged(int aState) {
	}

	@Override
	public void onStatusChanged(int aState) {
		// 6: ViewBattleMode's report of a solve
		if (aState == 6) {
			runOnUiThread(new Runnable() {
				public void run() {
					new BattleDialog(ActivityBattleMode.this, getString(R.string.solved), seconds).show();
				}
			});
		}
	}

	@Override
	public void display(final int aSeconds) {
		seconds = aSeconds;
		runOnUiThread(new Runnable() {
			public void run() {
				timeText.setText(TimeFormatter.formatTime(aSeconds));
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		battleView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		battleView.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		battleView.stop();
	}
}
