/*
 * Shows the result of a battle round in a non-cancelable dialog with a message, the time and three
 * buttons whose clicks call back into the hosting ActivityBattleMode. Menu and replay dismiss the
 * dialog before calling returnToMenu or restartGame, while save replay leaves it open.
 */
package app.cube.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.appsforlife.cube.R;

import flex.appsforlife.magiccube.activity.ActivityBattleMode;

public class BattleDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private Activity activity;
	/**
	 * Set after the first save, so later taps only show a toast and saveReplay runs at most once
	 * per dialog.
	 */
	private boolean saveClicked = false;
	
	/**
	 * _context must be an ActivityBattleMode, since onClick casts to it for every button.
	 */
	public BattleDialog(Activity _context, String message, int time) {
		super(_context, R.style.dialog);
		
		activity = _context;
		context = _context;
		setContentView(R.layout.battle_dialog_view);
		
		TextView text_message = (TextView) findViewById(R.id.text_battle_message);
		TextView text_time = (TextView) findViewById(R.id.text_battle_time);

		ImageButton imgbtn_menu = (ImageButton) findViewById(R.id.menu_battle_imgbtn);
		ImageButton imgbtn_replay = (ImageButton) findViewById(R.id.replay_battle_imgbtn);
		ImageButton imgbtn_saverep = (ImageButton) findViewById(R.id.saverep_battle_imgbtn);
		
		text_message.setText(message);
		String temp_text = text_time.getText().toString();		
		text_time.setText( temp_text.replace("", String.valueOf(time) ) );
		
		imgbtn_menu.setOnClickListener(this);
		imgbtn_replay.setOnClickListener(this);
		imgbtn_saverep.setOnClickListener(this);
		
		// cannot cancel dialog
        this.setCancelable(false);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.menu_battle_imgbtn:
			dismiss();
			((ActivityBattleMode)activity).returnToMenu();
			break;
		case R.id.replay_battle_imgbtn:
			dismiss();
			((ActivityBattleMode)activity).restartGame();
			break;
		case R.id.saverep_battle_imgbtn:
			// if not saved yet, save
			if( !saveClicked ) {
				((ActivityBattleMode)activity).saveReplay();
				saveClicked = true;
			}
			else {				
				// The toast is centred on screen and shown for the long duration.
				Toast toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;
		}
	}
}
