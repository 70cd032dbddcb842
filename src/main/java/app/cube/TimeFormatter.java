package app.cube;

public class TimeFormatter {

    public static String formatTime(int paramInt) {
        // 60 as parameter: returns 00:01:00.
        // 61 as parameter: returns 00:01:01.
        String ret = "";
        String second = "", minute = "", hour = "";
        
        int _s = paramInt; 
        int s = _s % 60;
        second = s < 10 ? "0" + s : "" + s;         
        int _m = (paramInt - s) / 60;
        int m = _m % 60;
        minute = m < 10 ? "0" + m : "" + m;
        
        int _h = paramInt / 3600;
        int h = _h % 24;
        hour = h < 10 ? "0" + h : "" + h;
        
        ret = hour + ":" + minute + ":" + second;
        
        return ret;
    }
}
