/*
 * Turns a count of seconds into an HH:MM:SS string, padding each field below 10 with a leading
 * zero.
 */
package app.cube;

public class TimeFormatter {

    public static String formatTime(int seconds) {
        // 60 as parameter: returns 00:01:00.
        // 61 as parameter: returns 00:01:01.
        int s = seconds % 60;
        String second = s < 10 ? "0" + s : "" + s;
        int m = (seconds - s) / 60 % 60;
        String minute = m < 10 ? "0" + m : "" + m;
        
        // Hours wrap at 24, so 90061 seconds gives 01:01:01.
        int h = seconds / 3600 % 24;
        String hour = h < 10 ? "0" + h : "" + h;
        
        return hour + ":" + minute + ":" + second;
    }
}
