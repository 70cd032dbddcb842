/*
 * Plays one sound resource on its own thread at a volume mapped from a 0–100 setting, then
 * releases the player after one second.
 */
package app.cube;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundPlayer extends Thread {
    private MediaPlayer mp;

    public SoundPlayer(Context context, int resId, int progress) {
        // clamp above 100
        if (progress >= 100) progress = 100;
    	
        // Log curve: progress 0 gives 0, 90 gives 1 - ln10/ln100 = 0.5, and 100 gives 1 because
        // max(..., 1) avoids ln 0.
        float volume = (float)( 1 - (Math.log( Math.max(100 - ((progress<0) ? 0 : progress), 1)) / Math. log(100)));
        mp = MediaPlayer.create(context, resId);
        mp.setVolume(volume, volume);
    }
       
    public static float toVolume( int progress ) {
        // clamp above 100
        if (progress >= 100) progress = 100;

        return (float)( 1 - (Math.log( Math.max(100 - ((progress<0) ? 0 : progress), 1)) / Math. log(100)));
    }

	public void run() {
		mp.start();
        try {
			Thread.sleep(1000);
			mp.release();
			mp=null;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
