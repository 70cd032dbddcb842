package flex.appsforlife.magiccube.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import app.cube.TimeFormatter;
import app.cube.callback.TimeDisplay;
import app.cube.dialog.ClockingDialog;
import app.cube.listener.CubeStateListener;
import app.cube.listener.SequenceCompleteListener;

import com.appsforlife.cube.R;

import flex.appsforlife.magiccube.view.ViewClockingMode;

/**
 * Clocking mode: after a countdown the time counts up until the scrambled cube is solved, then
 * ClockingDialog shows the seconds. The timer and the renderer call in from their own threads, so
 * views change on the UI thread.
 */
public class ActivityClockingMode extends Activity implements CubeStateListener, SequenceCompleteListener, TimeDisplay {
	private ViewClockingMode clockingView = null;
	private TextView timeText = null;
	private TextView moveText = null;
	private int seconds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clocking_mode);

		clockingView = (ViewClockingMode) findViewById(R.id.clocking_view);
		timeText = (TextView) findViewById(R.id.text_time);
		moveText = (TextView) findViewById(R.id.text_moves);

		clockingView.setOnStateListener(this);
		clockingView.setMoveCountListener(this);
		clockingView.setTimeDisplay(this);
		clockingView.setTimeLimit(3);
		clockingView.startCountdown();
	}

	/**
	 * Called by ClockingDialog: a new scramble and a new countdown.
	 */
	public void restartGame() {
		clockingView.reset();
		moveText.setText("0");
		clockingView.startCountdown();
	}

	@Override
	public void onStateChanged(int aState) {
	}

	@Override
	public void onStatusChanged(int aState) {
		// 5: solved
		if (aState == 5) {
			runOnUiThread(new Runnable() {
				public void run() {
					new ClockingDialog(ActivityClockingMode.this, getString(R.string.solved), seconds).show();
				}
			});
		}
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
		clockingView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		clockingView.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		clockingView.stop();
	}
}
