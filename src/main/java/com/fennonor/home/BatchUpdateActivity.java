package com.fennonor.home;

import android.content.Context;

import com.syvimex.jni.NativeInfo;

import java.util.List;

/**
 * 把一个新值写入全部搜索结果
 */
public class BatchUpdateActivity extends UpdateActivity {
    public static void start(Context context, List<NativeInfo> infos, String from) {
        open(context, BatchUpdateActivity.class, infos, from);
    }

    @Override
    public String getPageName() {
        return "批量修改页";
    }
}
