package com.beloo.widget.chipslayoutmanager.util.log;

/**
 * Stand-in for ChipsLayoutManager's Log: the one call the app makes, passed on to Android's Log.
 */
public class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
