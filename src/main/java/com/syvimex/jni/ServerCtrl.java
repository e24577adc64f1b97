/*
 * Bound service that relays JSON commands to NativeCtrl. On a 2000 message it stores the sender's
 * replyTo, and on a 4100 message it runs the message's command. runCommand answers 2101 if the
 * engine is not initialised, and 2102 otherwise. It then rebuilds a NativeInfo list for the three
 * batch commands, or passes the raw string to strDebug. The engine's 4102 result is wrapped as a
 * 1103 reply.
 */
package com.syvimex.jni;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.syvimex.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 界面与引擎之间的服务：2000 记住界面，4100 执行命令，结果以 1103 返回
 */
public class ServerCtrl extends Service {
    /**
     * Last replyTo seen with a 2000 message; while it is null, a command sent without its own
     * replyTo gets no answers, because reply skips a null target.
     */
    private Messenger client;

    @SuppressLint("HandlerLeak")
    private final Messenger messenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2000:
                    client = msg.replyTo;
                    break;
                case 4100:
                    // A per-message replyTo wins over the stored client, so pages such as
                    // UpdateActivity get their own answers.
                    runCommand(msg.getData().getString("cmd"), null != msg.replyTo ? msg.replyTo : client);
                    break;
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private void runCommand(String cmd, final Messenger target) {
        LogUtil.i("ServerCtrl 收到命令 " + cmd);
        if (!NativeCtrl.isInited()) {
            reply(target, Message.obtain(null, 2101));
            return;
        }
        reply(target, Message.obtain(null, 2102));
        try {
            JSONObject json = new JSONObject(cmd);
            final String name = json.getString("cmd");
            // A new handler for each command captures its target and name, so each 1103 answer
            // goes to the sender of that command and echoes its cmd.
            @SuppressLint("HandlerLeak")
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what != 4102) {
                        return;
                    }
                    Message answer = Message.obtain(null, 1103);
                    Bundle bundle = new Bundle();
                    try {
                        // The engine result stays a string under data, so receivers parse it
                        // again; if building it throws, the reply still goes out with an empty
                        // bundle.
                        bundle.putString("result", new JSONObject().put("cmd", name)
                                .put("data", msg.getData().getString("result")).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    answer.setData(bundle);
                    reply(target, answer);
                }
            };
            switch (name) {
                case "updateAll":
                case "lockAll":
                case "unlockAll":
                    List<NativeInfo> infos = new ArrayList<>();
                    JSONArray data = json.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        NativeInfo info = new NativeInfo();
                        info.setBase(item.getLong("base"));
                        // Module and value are optional for each item and become empty strings
                        // when absent. Base and offset are required, and a missing one aborts the
                        // whole command after the 2102 reply.
                        info.setModule(item.optString("module"));
                        info.setOffset(item.getInt("offset"));
                        info.setValue(item.optString("value"));
                        infos.add(info);
                    }
                    NativeCtrl.getInstance().batchAll(infos, json.optString("value"), name, handler);
                    break;
                default:
                    NativeCtrl.getInstance().strDebug(cmd, handler);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void reply(Messenger target, Message msg) {
        if (null != target) {
            try {
                target.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
