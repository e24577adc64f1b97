// Plain stand-in for the com.stat.agent analytics service: it only logs pages and events.
package com.stat.agent;

import android.content.Context;
import android.util.Log;

public final class Analytics {
    private static final String TAG = "Analytics";

    public static void onPageStart(Context context, String page, String label) {
        Log.d(TAG, "page start " + page + " " + label);
    }

    public static void onPageEnd(Context context) {
        Log.d(TAG, "page end " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String page, String event) {
        Log.d(TAG, "event " + page + " " + event);
    }
}
