package com.fennonor.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 修改记录
 */
public class HistoryActivity extends VActivity {
    public static void start(Context context) {
        ((Activity) context).startActivityForResult(new Intent(context, HistoryActivity.class), 1002);
    }

    @Override
    public String getPageName() {
        return "历史记录页";
    }
}
