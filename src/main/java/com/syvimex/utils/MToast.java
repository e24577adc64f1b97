/*
 * Shows short toasts from a string or a string resource; the resource form looks up the text and
 * calls the string form.
 */
package com.syvimex.utils;

import android.content.Context;
import android.widget.Toast;

public class MToast {
    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }
}
