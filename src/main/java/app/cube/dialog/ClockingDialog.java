/*
 * Shows the finish of a timed solve in a non-cancelable dialog with a message, the time and
 * buttons for menu, sharing and replay. Menu dismisses the dialog and finishes the activity.
 * Replay dismisses it and calls restartGame on ActivityClockingMode. Share sends the displayed
 * time to another app while the dialog stays open.
 */
package app.cube.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.appsforlife.cube.R;

import flex.appsforlife.magiccube.activity.ActivityClockingMode;

public class ClockingDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private Activity activity;
	
	public ClockingDialog(Activity _context, String message, int time) {
		super(_context, R.style.dialog);
		
		activity = _context;
		context = _context;
		setContentView(R.layout.clocking_dialog_view);
		
		TextView text_message = (TextView) findViewById(R.id.text_clocking_message);
		TextView text_time = (TextView) findViewById(R.id.text_clocking_time);

		ImageButton imgbtn_menu = (ImageButton) findViewById(R.id.menu_clocking_imgbtn);
		ImageButton imgbtn_share = (ImageButton) findViewById(R.id.saverep_clocking_imgbtn);
		ImageButton imgbtn_replay = (ImageButton) findViewById(R.id.replay_clocking_imgbtn);
		
		text_message.setText(message);
		String temp_text = text_time.getText().toString();		
		// Every $ in the layout's time text is replaced by the time, so a text "$ s" with time 42
		// reads "42 s".
		text_time.setText( temp_text.replace("$", String.valueOf(time) ) );
		
		imgbtn_menu.setOnClickListener(this);
		imgbtn_share.setOnClickListener(this);
		imgbtn_replay.setOnClickListener(this);
				
		// cannot cancel dialog
        this.setCancelable(false);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.menu_clocking_imgbtn:
			dismiss();
			activity.finish();
			break;
		case R.id.saverep_clocking_imgbtn:
			String info = "Ive just completed the the cube with in this ";
			// Reads the text back from the view, so the shared message holds the substituted text,
			// not the raw int.
			String time = ((TextView) findViewById(R.id.text_clocking_time)).getText().toString();
			info += time;
	        Intent sendIntent = new Intent(Intent.ACTION_SEND);
	        sendIntent.setType("text/plain");
	        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject test");
	        sendIntent.putExtra(Intent.EXTRA_TEXT, info);
	        // Wrapping the intent in a chooser lets the user pick the target app each time.
	        context.startActivity(Intent.createChooser(sendIntent, "Share via"));
			break;
		case R.id.replay_clocking_imgbtn:
			dismiss();
			((ActivityClockingMode)activity).restartGame();
			break;
		}
	}
}
