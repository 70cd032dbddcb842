/*
 * Edits the game settings stored through PrefStore: seek bars for sensitivity, difficulty, the two
 * volumes and vibration, plus guide on/off radios, all loaded in the constructor. Save writes
 * every control back and sends message 1 to the caller's handler; any other dismissal sends
 * message 0. The difficulty bar snaps to 0, 50 or 100 when a drag ends, and reset restores fixed
 * defaults without saving.
 */
package app.cube.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.SeekBar;

import app.cube.PrefStore;

import com.appsforlife.cube.R;

public class SettingsDialog extends Dialog implements View.OnClickListener {
	// context
	private Context context = null;
	
	// handler
	private Handler handler = null;
	
	// widget
	private SeekBar sensitivityBar = null;
	private SeekBar difficultyBar = null;
	private SeekBar bgVolumeBar = null;
	private SeekBar moveVolumeBar = null;
	private SeekBar minVibrationBar = null;
	private Button saveButton = null;
	private Button resetButton = null;
	
	private RadioButton guideOnRadio = null;
	private RadioButton guideOffRadio = null;
	
	/**
	 * Maximum of the vibration bar; the bar shows maxVibration minus the stored value, so a stored
	 * 13 appears as 42 and moving the bar up lowers the stored value.
	 */
	private int maxVibration = 55;
	
	private boolean dragging = false;
	/**
	 * Last snapped difficulty; onStopTrackingTouch compares the new bar position against it to
	 * choose the next step.
	 */
	private int difficulty;
	
	/**
	 * Seconds since midnight, from nowSeconds, at the last difficulty change.
	 */
	private int lastChangeTime = 0;
	
	/**
	 * Set by save before dismiss, so the overridden dismiss skips the cancel message.
	 */
	private boolean saved = false;
	
	public SettingsDialog(final Context _context, final Handler _handler) {
		super(_context, R.style.dialog);
		
		// get context
		context = _context;
		handler = _handler;
		
		// set layout
		setContentView(R.layout.setting_dialog_view);
		
		context.getSharedPreferences("pref_flex_magiccube", Context.MODE_PRIVATE);
		sensitivityBar = (SeekBar) findViewById(R.id.sbar_setting_sensitivity);
		difficultyBar = (SeekBar) findViewById(R.id.sbar_setting_difficulty);
		bgVolumeBar = (SeekBar) findViewById(R.id.sbar_setting_bgvolume);
		moveVolumeBar = (SeekBar) findViewById(R.id.sbar_setting_movevolume);
		minVibrationBar = (SeekBar) findViewById(R.id.sbar_setting_minvibration);
			
		guideOnRadio = (RadioButton) findViewById(R.id.radioGuideOn);
		guideOffRadio = (RadioButton) findViewById(R.id.radioGuideOff);
		
		saveButton = (Button) findViewById(R.id.btn_setting_save);
		resetButton = (Button) findViewById(R.id.btn_setting_reset);
		
		saveButton.setOnClickListener(clickListener);
		resetButton.setOnClickListener(clickListener);
		
		// set seekbar initial value
		sensitivityBar.setMax(150);
		sensitivityBar.setProgress(PrefStore.getInt("pref_flex_magiccube_sensitivity", context));
		
		difficultyBar.setMax(100);
		difficulty = PrefStore.getInt("pref_flex_magiccube_difficulty", context);
		difficultyBar.setProgress(difficulty);
		
		bgVolumeBar.setMax(100);
		bgVolumeBar.setProgress(PrefStore.getInt("pref_flex_magiccube_bgvolume", context));
		
		moveVolumeBar.setMax(100);
		moveVolumeBar.setProgress(PrefStore.getInt("pref_flex_magiccube_movevolume", context));
		
		minVibrationBar.setMax(maxVibration);
		minVibrationBar.setProgress(maxVibration - PrefStore.getInt("pref_flex_magiccube_minvibration", context));
		
		// The guide is stored as 1 for on and 0 for off; any other stored value leaves both radios
		// unchecked.
		guideOnRadio.setChecked((PrefStore.getInt("pref_flex_magiccube_isshowguide_2013_10_6_08_50", context)) == 1);
		guideOffRadio.setChecked((PrefStore.getInt("pref_flex_magiccube_isshowguide_2013_10_6_08_50", context)) == 0);
		
		// set seekbar onTouch listener
		sensitivityBar.setOnSeekBarChangeListener(seekListener);
		difficultyBar.setOnSeekBarChangeListener(seekListener);
		bgVolumeBar.setOnSeekBarChangeListener(seekListener);
		// minVibrationBar gets no listener; its value is only read when saving.
		moveVolumeBar.setOnSeekBarChangeListener(seekListener);
	}
	
	private SeekBar.OnSeekBarChangeListener seekListener
		= new SeekBar.OnSeekBarChangeListener() {

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		// get current second from 00:00
		private int nowSeconds() {
			// Uses the fixed GMT+8 zone; for example 01:02:03 gives 3723 seconds.
			Time time = new Time("GMT+8");
			time.setToNow();
			int hour = time.hour;
			int minute = time.minute;
			int second = time.second;
			
			return hour * 3600 + minute * 60 + second;
		}
		
		public void onStopTrackingTouch(SeekBar seekBar) {
			// difficulty bar
			if( seekBar == difficultyBar ) {
				if( !dragging ) {
					dragging = true;
				}	
				else {
					// ignore repeated changes within a second
					if( ( nowSeconds() - lastChangeTime ) <= 1 ) {						
						return;
					}
						
				}
				
				// record the last second
				lastChangeTime = nowSeconds();
								
				// From 50, a release above or below 50 jumps to 100 or 0, and a release at exactly
				// 50 keeps it. From 0 any rise, and from 100 any drop, returns to 50. For example,
				// difficulty 0 released at 80 becomes 50.
				if( difficulty == 50 ) {
					if( seekBar.getProgress() > 50) {
						seekBar.setProgress(100);
						difficulty = 100;
					} else if( seekBar.getProgress() < 50) {
						seekBar.setProgress(0);
						difficulty = 0;
					}
				}
				else if( difficulty == 0 ) {
					if ( seekBar.getProgress() > 0 ) {
						seekBar.setProgress(50);
						difficulty = 50;
					}
				}
				else if( difficulty == 100 ) {
					if ( seekBar.getProgress() < 100 ) {
						seekBar.setProgress(50);
						difficulty = 50;
					}
				}
				dragging = false;
			}
		}		
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if( v == saveButton ) {
				
				// 当前的设置
				PrefStore.setInt("pref_flex_magiccube_sensitivity", sensitivityBar.getProgress(), context);
				PrefStore.setInt("pref_flex_magiccube_difficulty", difficultyBar.getProgress(), context);
				PrefStore.setInt("pref_flex_magiccube_bgvolume", bgVolumeBar.getProgress(), context);
				PrefStore.setInt("pref_flex_magiccube_movevolume", moveVolumeBar.getProgress(), context);	
				PrefStore.setInt("pref_flex_magiccube_isshowguide_2013_10_6_08_50", guideOnRadio.isChecked() ? 1 : 0, context);
				// Undoes the inversion used when loading by storing maxVibration minus the bar
				// position.
				PrefStore.setInt("pref_flex_magiccube_minvibration", maxVibration-minVibrationBar.getProgress(), context);
				
				saved = true;
				SettingsDialog.this.dismiss();

				// Sent after dismiss; saved is already true, so the handler sees only 1, not 0.
				handler.sendEmptyMessage(1);
			}
			else if( v == resetButton ) {
				sensitivityBar.setProgress(50);
				difficultyBar.setProgress(50);
				// difficulty is reset along with the bar, so the next drag snaps from 50.
				difficulty = 50;
				bgVolumeBar.setProgress(50);
				moveVolumeBar.setProgress(50);
				// Bar position 42 is stored as a vibration of 13 on save.
				minVibrationBar.setProgress(maxVibration-13);
			}
		}
	};

	@Override
	public void dismiss() {
		super.dismiss();
		
		// Save also reaches this method; only unsaved closes send 0.
		if( !saved )
			handler.sendEmptyMessage(0);
	}

	/**
	 * Not attached to any view; the buttons use clickListener instead.
	 */
	@Override
	public void onClick(View v) {
		
	}
	
}
