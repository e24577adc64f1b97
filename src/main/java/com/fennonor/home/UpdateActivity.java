package com.fennonor.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syvimex.jni.NativeInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 修改一个搜索到的值
 */
public class UpdateActivity extends VActivity {
    static void open(Context context, Class<?> page, List<NativeInfo> infos, String from) {
        Intent intent = new Intent(context, page);
        intent.putExtra("infos", (Serializable) infos);
        intent.putExtra("from", from);
        ((Activity) context).startActivityForResult(intent, 1000);
    }

    public static void start(Context context, List<NativeInfo> infos, String from) {
        open(context, UpdateActivity.class, infos, from);
    }

    @Override
    public String getPageName() {
        return "修改页";
    }
}
