/*
 * Update page for many results at once. It keeps UpdateActivity's input and confirm flow, but
 * shows the result count and sends one updateAll command carrying every address, so ServerCtrl
 * writes the same value to all of them.
 */
package com.fennonor.home;

import android.content.Context;

import com.fennonor.R;
import com.syvimex.jni.NativeInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把一个新值写入全部搜索结果
 */
public class BatchUpdateActivity extends UpdateActivity {
    public static void start(Context context, List<NativeInfo> infos, String from) {
        open(context, BatchUpdateActivity.class, infos, from);
    }

    @Override
    String describe() {
        return getString(R.string.batch_count, String.valueOf(infos.size()));
    }

    @Override
    String command(String value) throws JSONException {
        JSONArray data = new JSONArray();
        for (NativeInfo info : infos) {
            // Each entry carries the fields that ServerCtrl reads back into a NativeInfo before
            // calling batchAll.
            data.put(new JSONObject().put("base", info.getBase()).put("module", info.getModule())
                    .put("offset", info.getOffset()).put("value", info.getValue()));
        }
        return new JSONObject().put("cmd", "updateAll").put("value", value).put("data", data).toString();
    }

    @Override
    public String getPageName() {
        return "批量修改页";
    }
}
