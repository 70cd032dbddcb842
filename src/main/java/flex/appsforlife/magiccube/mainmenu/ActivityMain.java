/*
 * Runs the main menu screen, where a rendered view of three cubes serves as the mode buttons and a
 * loading image covers it until the view's renderer is ready. The renderer calls onStatusChanged
 * with 65574. Once at least 1500 ms have also passed since onCreate, stateHandler hides the
 * loading image, starts the looping music and the 4-second move timer, and may show the thanks
 * dialog. Until then, menu selections, key presses, clicks and the options menu are ignored.
 * Volume and drag sensitivity are reread from PrefStore through volumeHandler message 1, which
 * onResume sends; the same handler is passed to SettingsDialog.
 */
package flex.appsforlife.magiccube.mainmenu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.cube.PrefStore;
import app.cube.SoundPlayer;
import app.cube.dialog.SettingsDialog;
import app.cube.dialog.ThanksDialog;
import app.cube.listener.CubeStateListener;

import com.appsforlife.cube.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import flex.appsforlife.magiccube.activity.ActivityAutoMode;
import flex.appsforlife.magiccube.activity.ActivityBattleMode;
import flex.appsforlife.magiccube.activity.ActivityClockingMode;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityMain extends Activity implements MenuListener, CubeStateListener {
	/**
	 * Counts back or home presses in a row; the second one finishes the activity. Touches on the
	 * menu view and menu selections set it back to 0, so only presses with nothing in between add
	 * up.
	 */
	private int backPressCount;
	/**
	 * Stays 0 until the renderer first reports 65574 and then keeps that value; every input
	 * handler compares against it to ignore input while loading.
	 */
	private int menuState;
	/**
	 * Set at the end of onCreate and used to keep the loading image on screen for at least 1500
	 * ms.
	 */
	private long startTime;
	private InterstitialAd interstitial;
	private Button continueButton = null;
	private Button clockingModeButton = null;
	private Button battleModeButton = null;
	private Button autoModeButton = null;
	private ImageButton settingButton = null;
	private LinearLayout settingLayout = null;
	private ImageView loadingView = null;
	private MainMenuView menuView = null;
	private RotateAnimation rotateAnimation = null;

	private ImageView clockingImage = null;
	private LinearLayout clockingLayout = null;

	private Timer menuCubeTimer;
	private SettingsDialog settingDialog = null;

	private MediaPlayer moveSound = null;
	private MediaPlayer bgmPlayer = null;

	/**
	 * Raw preference value, turned into a player volume with SoundPlayer.toVolume; it also sets
	 * the move sound and the renderer's move volume.
	 */
	private int bgVolume; // Background music volume

	/**
	 * Written by onPause and onResume on the main thread and read on menuCubeTimer's thread; while
	 * true, the timer keeps firing but its ticks do nothing.
	 */
	private boolean paused = false;

	private int screenHeight;
	private int screenWidth;

	/**
	 * Top-left corners and half-widths of the three square button areas, computed in onCreate and
	 * handed to the menu view.
	 */
	private int clockingX;
	private int clockingY;
	private int clockingSize;

	private int autoX;
	private int autoY;
	private int autoSize;

	private int battleX;
	private int battleY;
	private int battleSize;

	/**
	 * Created by the default constructor while the activity is built, so it handles messages on
	 * the main thread. Message 0 can therefore come from the loading timer's thread and still
	 * touch views.
	 */
	private Handler stateHandler = new Handler() {
		@Override
		public void handleMessage(Message aMessage) {
			switch (aMessage.what) {
			case 0:
				loadingView.setVisibility(View.GONE);
				// This runs only once, because menuState leaves 0 only once; it creates both
				// bgmPlayer and menuCubeTimer.
				startBgm();
				showThanksDialog();
				break;
			}
		}
	};

	/**
	 * Message 1 rereads volume and sensitivity from PrefStore and applies them to both players and
	 * the menu view. Message 2 reapplies the bgVolume already held, without reading preferences.
	 */
	private Handler volumeHandler = new Handler() {
		@Override
		public void handleMessage(Message aMessage) {
			switch (aMessage.what) {
			case 1:
				bgVolume = PrefStore.getInt("pref_flex_magiccube_bgvolume", ActivityMain.this);
				if (bgmPlayer != null) {
					bgmPlayer.setVolume(
							SoundPlayer.toVolume(bgVolume),
							SoundPlayer.toVolume(bgVolume));
				}
				if(moveSound != null) {
					moveSound.setVolume(
							SoundPlayer.toVolume(bgVolume),
							SoundPlayer.toVolume(bgVolume));
				}
				// Change the cube view
				if(menuView != null) {
					menuView.setVolume(bgVolume);
					// A stored value of 50 gives 0.5, so each dragged pixel turns the cube half a
					// degree.
					menuView.setSensitivity(PrefStore.getInt("pref_flex_magiccube_sensitivity", ActivityMain.this) / 100.0f);
				}
				break;
			case 2:
				if(bgmPlayer != null) {
					bgmPlayer.setVolume(
							SoundPlayer.toVolume(bgVolume), 
							SoundPlayer.toVolume(bgVolume));
				}
				if(moveSound != null) {
					moveSound.setVolume(
							SoundPlayer.toVolume(bgVolume), 
							SoundPlayer.toVolume(bgVolume));
				}
				break;
			}
		}
	};

	/**
	 * Ignores clicks until the menu is ready. A mode button starts its activity, and the settings
	 * button opens SettingsDialog, handing it volumeHandler.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View aView) {
			Intent intent;

			if(menuState != 65574) {
				return;
			}

			if(aView == continueButton) {
				return;
			} else if(aView == clockingModeButton) {
				intent = new Intent(ActivityMain.this, ActivityClockingMode.class);
			} else if(aView == autoModeButton) {				
				intent = new Intent(ActivityMain.this, ActivityAutoMode.class);
			} else if(aView == battleModeButton) {
				intent = new Intent(ActivityMain.this, ActivityBattleMode.class);				
			} else if (aView == settingButton) {
				settingDialog = new SettingsDialog(ActivityMain.this, volumeHandler);
				settingDialog.show();
				return;
			} else {
				return;
			}
			startActivity(intent);
		}
	};

	/**
	 * Starts the looping menu music at bgVolume. It also starts a timer that asks the menu view
	 * for its next moves after 1 s and then every 4 s, skipping ticks while paused.
	 */
	private void startBgm() {
		bgmPlayer = MediaPlayer.create(this, R.raw.main_menu_bgm);
		bgmPlayer.setVolume(
				SoundPlayer.toVolume(bgVolume), 
				SoundPlayer.toVolume(bgVolume));
		bgmPlayer.setLooping(true);
		bgmPlayer.start();
		
		menuCubeTimer = new Timer();
		menuCubeTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(paused)
					return;
				menuView.playNextMoves();
			}
		}, 1000, 4000);
	}

	/**
	 * Shows the dialog only when the stored flag is positive and sets the flag to 0 first, so the
	 * dialog does not come back on the next launch. It is sized to 3/4 of the screen, e.g.
	 * 810x1440 on 1080x1920.
	 */
	private void showThanksDialog() {
		// Show the 'thanks list' dialog
		if (PrefStore.getInt("pref_flex_magiccube_thankslist", this) > 0) {
			// Reset this value to 0
			PrefStore.setInt("pref_flex_magiccube_thankslist", 0, this);
			// Show the dialog
			Dialog thanksDlg = new ThanksDialog(this);
			thanksDlg.getWindow().setLayout((screenWidth * 3) / 4, (screenHeight * 3) / 4);
			thanksDlg.show();
		}
	}

	/**
	 * Called by MainMenuView on every touch and by onMenuSelected, so after any of them two new
	 * back presses are needed to exit.
	 */
	public void resetBackCount() {
		backPressCount = 0;
	}

	@Override
	public void onStateChanged(int aState) {
	}

	/**
	 * Runs on the GL thread from the renderer's onSurfaceChanged, so all view work is posted to
	 * stateHandler. Only the first 65574 report counts, because menuState is no longer 0 after it.
	 * If the report comes early, a one-shot timer delays message 0 so the loading image stays 1500
	 * ms in total: a report at 400 ms waits 1100 ms more.
	 */
	@Override
	public void onStatusChanged(int aState) {
		if ((aState == 65574) && (menuState == 0)) {
			menuState = aState;
			long aTime = System.currentTimeMillis() - startTime;
			if(aTime >= 1500)
				stateHandler.sendEmptyMessage(0);
			else {
				final Timer loadingTimer = new Timer();
				loadingTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						stateHandler.sendEmptyMessage(0);
						// Cancelling after its single run lets this timer's thread end.
						loadingTimer.cancel();
					}
				}, 1500 - aTime);
			}
		}
	}

	/**
	 * MainMenuView calls this on a press inside a button circle. Any index plays the move sound
	 * and clears the back count before the screen is chosen below.
	 */
	@Override
	public void onMenuSelected(int anIndex) {
		if(menuState != 65574) {
			return;
		}
		
		moveSound.start();
		resetBackCount();

		// Index 1 opens the clocking screen with the interstitial, index 0 the auto screen and
		// index 2 the battle screen.
		if(anIndex == 1){
			startActivity(new Intent(this, ActivityClockingMode.class));
			interstitial.show();
		} else if(anIndex == 0) {
			startActivity(new Intent(this, ActivityAutoMode.class));
		} else if(anIndex == 2) {
			startActivity(new Intent(this, ActivityBattleMode.class));
		}
	}

	/**
	 * Builds the views, starts loading the interstitial, picks a random loading image and sizes
	 * everything from the screen dimensions. setLayout stores the button centres that the
	 * renderer's onSurfaceChanged later turns into GL positions.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);

		// Create the interstitial.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);

		settingButton = (ImageButton) findViewById(R.id.bt_setting);
		settingLayout = (LinearLayout)findViewById(R.id.layout_menu_setting);
		// The menu view reports both the renderer's state and the button selections.
		menuView = (MainMenuView)this.findViewById(R.id.main_menu_view);
		menuView.setOnStateListener(this);
		menuView.setMenuListener(this);
		
		clockingImage = (ImageView) findViewById(R.id.img_menu_clocking);
		clockingLayout = (LinearLayout) findViewById(R.id.layout_menu_clocking);

		loadingView = (ImageView)findViewById(R.id.main_menu_loading);
		Random r = new Random(); 
		int [] loadingImages = {
			R.drawable.loading0,
			R.drawable.loading10,
			R.drawable.loading11
		};
		// nextInt(3) gives 0 to 2, one index for each entry in the array.
		loadingView.setImageResource(loadingImages[r.nextInt(3)]);

		rotateAnimation = (RotateAnimation)AnimationUtils.loadAnimation(this, R.anim.anim2);

		settingButton.setOnClickListener(clickListener);

		bgVolume = PrefStore.getInt("pref_flex_magiccube_bgvolume", this);
		moveSound = MediaPlayer.create(this, R.raw.move2);
		
		moveSound.setVolume(
				SoundPlayer.toVolume(bgVolume), 
				SoundPlayer.toVolume(bgVolume));
		
		// Full display size in pixels; all menu geometry below scales from it.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		
		// Example with 1080x1920: menuH 1680, menuY 120, size 1680/7 = 240. X is 540-240 = 300. Y
		// is 160, 720 and 1280 for rows at 1/6, 1/2 and 5/6 of menuH. Each x,y is the top-left of
		// a square 2*size wide.
		int menuH = screenHeight * 7 / 8;
		int menuY = (screenHeight - menuH) / 2;
		
		clockingSize = (int) (menuH / 7.0f);
		clockingX = (screenWidth / 2) - clockingSize;
		clockingY = (menuH / 6) - clockingSize + menuY;

		autoSize = clockingSize;
		autoX = (screenWidth / 2) - autoSize;
		autoY = (menuH / 2) - autoSize + menuY;

		battleSize = clockingSize;
		battleX = (screenWidth / 2) - battleSize;
		battleY = (menuH * 5 / 6) - battleSize + menuY;
		
		menuView.setLayout(clockingX, clockingY, clockingSize, autoX , autoY, autoSize, battleX, battleY, battleSize);

		// The rotating overlay image is one button square in size, 2*size on each side, e.g. 480
		// px.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(autoSize * 2, autoSize * 2);
		clockingImage.setLayoutParams(layoutParams);
		
		// The settings button is a square 1/15 of the screen height, e.g. 128 px at 1920. The left
		// padding leaves 10 px between it and the right edge.
		int buttonSize = screenHeight / 15;
		layoutParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
		settingButton.setLayoutParams(layoutParams);
		settingLayout.setPadding(screenWidth - buttonSize - 10, 10, 0,0);

		// Padding places the overlay at the middle square's top-left, e.g. (300, 720) on
		// 1080x1920, so it sits over the middle cube.
		clockingLayout.setPadding(autoX, autoY, 0, 0);

		// Alpha is on a 0 to 255 scale, so 150 leaves the overlay partly see-through.
		clockingImage.setAlpha(150);
		clockingImage.startAnimation(rotateAnimation);

		backPressCount = 0;
		// Input stays ignored until onStatusChanged moves menuState off 0.
		menuState = 0;

		startTime = System.currentTimeMillis();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown while loading.
		if(menuState != 65574) {
			return false;
		}
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The background music only exists once the menu became ready
		if(bgmPlayer != null) {
			bgmPlayer.release();
		}
		// The menu cubes' timer also exists only once the menu became ready
		if(menuCubeTimer != null) {
			menuCubeTimer.cancel();
		}
		// moveSound is created in onCreate, so unlike the two above it is always present here.
		moveSound.release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(menuState != 65574) {
			return false;
		}
		if((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
			backPressCount++;
			if(backPressCount >= 2) {
				finish();
			} else {
				Toast toast = Toast.makeText(this, "Press again to exit", Toast.LENGTH_LONG);
				// The toast is raised 1/11 of the screen height above the bottom edge.
				toast.setGravity(Gravity.BOTTOM, 0, screenHeight / 11);
				toast.show();
			}
		}
		else if(keyCode == KeyEvent.KEYCODE_MENU) {
			settingDialog = new SettingsDialog(ActivityMain.this, volumeHandler);
			settingDialog.show();
		}
		return false;
	}

	@Override
	public void onPause() {
		paused = true;
		super.onPause();
		if(bgmPlayer != null) {
			// The music pauses, but menuCubeTimer keeps running; the paused flag turns its ticks
			// into no-ops.
			bgmPlayer.pause();
		}
	}

	@Override
	public void onResume() {
		paused = false;
		super.onResume();
		if(bgmPlayer != null) {
			// On resume the music starts again from the beginning rather than from where it
			// paused.
			bgmPlayer.seekTo(0);
			bgmPlayer.start();
		}
		if(volumeHandler != null) {
			// Rereads preferences each time the activity comes back, e.g. after a mode screen or
			// the settings changed them.
			volumeHandler.sendEmptyMessage(1);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
