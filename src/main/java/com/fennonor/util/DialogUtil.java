/*
 * Creates and shows a LoadingDialog in one call, returning it so the caller can later check or
 * dismiss it.
 */
package com.fennonor.util;

import android.content.Context;

import com.fennonor.widgets.dialog.LoadingDialog;

public class DialogUtil {
    public static LoadingDialog showLoading(Context context, String message, String button) {
        LoadingDialog dialog = new LoadingDialog(context, message, button);
        dialog.show();
        return dialog;
    }
}
