/*
 * Sends info-level messages to logcat under one fixed tag.
 */
package com.syvimex.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "janus_test";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
