/*
 * Edits search results. The page reads them from its intent and shows what will change. On confirm
 * it wraps command(value) in a 4100 message and sends it to SearchActivity.serviceMessenger, with
 * its own reply messenger attached. The reply handler accepts only a 1103 answer whose nested data
 * has status 0. It then stamps the typed value on every result, appends the list to
 * SearchActivity.searchResults, sets result 1001 and finishes. BatchUpdateActivity reuses this
 * flow, overriding describe and command.
 */
package com.fennonor.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fennonor.R;
import com.syvimex.jni.NativeInfo;
import com.syvimex.utils.LogUtil;
import com.syvimex.utils.MToast;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改一个搜索到的值：新值通过服务写入游戏内存，成功后记入修改记录并关闭搜索窗口
 */
public class UpdateActivity extends VActivity {
    /**
     * Filled in onCreate from the "infos" extra; the single-item describe and command read entry
     * 0, so the list must not be empty for this page.
     */
    List<NativeInfo> infos;
    private EditText valueEdit;

    static void open(Context context, Class<?> page, List<NativeInfo> infos, String from) {
        Intent intent = new Intent(context, page);
        // The cast needs a serializable list implementation; request code 1000 lets the caller
        // match the result.
        intent.putExtra("infos", (Serializable) infos);
        intent.putExtra("from", from);
        ((Activity) context).startActivityForResult(intent, 1000);
    }

    public static void start(Context context, List<NativeInfo> infos, String from) {
        open(context, UpdateActivity.class, infos, from);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        infos = (List<NativeInfo>) getIntent().getSerializableExtra("infos");
        ((TextView) findViewById(R.id.update_info)).setText(describe());
        valueEdit = findViewById(R.id.update_edit);
        findViewById(R.id.update_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    String describe() {
        NativeInfo info = infos.get(0);
        return getString(R.string.update_one, info.getValue() + " " + info.getBase() + " " + info.getOffset());
    }

    String command(String value) throws JSONException {
        NativeInfo info = infos.get(0);
        return new JSONObject().put("cmd", "modify").put("base", info.getBase()).put("off", info.getOffset())
                .put("value", value).put("type", 0).toString();
    }

    private void confirm() {
        String value = valueEdit.getText().toString();
        // Empty input only shows a toast: no message is sent and the page stays open.
        if (TextUtils.isEmpty(value)) {
            MToast.show(this, R.string.updatevaluedontnull);
            return;
        }
        try {
            Message message = Message.obtain(null, 4100);
            Bundle data = new Bundle();
            data.putString("cmd", command(value));
            message.setData(data);
            // Answers come back to this page's handler, because ServerCtrl prefers a message's
            // replyTo over its remembered client.
            message.replyTo = replyMessenger;
            LogUtil.i(getPageName() + " 发送修改命令 cmd = " + data.getString("cmd"));
            // If the service is not bound yet, nothing is sent and the page keeps waiting.
            if (null != SearchActivity.serviceMessenger) {
                SearchActivity.serviceMessenger.send(message);
            }
        } catch (JSONException | RemoteException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    private final Messenger replyMessenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Other codes, such as the 2101 or 2102 that ServerCtrl sends first, are ignored.
            if (msg.what != 1103) {
                return;
            }
            try {
                JSONObject result = new JSONObject(msg.getData().getString("result", ""));
                // The result holds the engine output as a string under "data", so it is parsed
                // twice; a non-zero status or malformed JSON shows the failure toast and leaves
                // the page open.
                if (new JSONObject(result.getString("data")).getInt("status") != 0) {
                    MToast.show(UpdateActivity.this, R.string.update_failed);
                    return;
                }
            } catch (JSONException e) {
                MToast.show(UpdateActivity.this, R.string.update_failed);
                return;
            }
            String value = valueEdit.getText().toString();
            for (NativeInfo info : infos) {
                info.setValue(value);
            }
            // Appending makes the history non-empty, which HistoryActivity checks when deciding
            // its result.
            SearchActivity.searchResults.add(infos);
            setResult(1001);
            finish();
        }
    });

    @Override
    public String getPageName() {
        return "修改页";
    }
}
