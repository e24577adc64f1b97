/*
 * Exercises engine commands end to end. send posts a 4100 message with its own replyTo to the
 * bound service, waits for the answer, checks the echoed cmd and returns the parsed inner data.
 * read and write wrap getMemData and modify at BASE plus an offset. batch builds a command for two
 * addresses, at offsets 16 and 32.
 */
package com.fennonor.home;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.syvimex.jni.NativeCtrl;

import org.json.JSONObject;
import org.junit.Test;

/** The engine's other commands, sent as 4100 messages to the bound ServerCtrl or through NativeCtrl's public calls. */
public class EngineTest extends AppTest {
    /**
     * One-slot box written on the main looper by replies and polled by waitFor; send clears it
     * first so an earlier answer cannot end the wait.
     */
    private final Message[] answer = new Message[1];
    private final Handler replies = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1103 || msg.what == 1102) {
                // The message is copied because Android recycles the original after handleMessage
                // returns.
                answer[0] = Message.obtain(msg);
            }
        }
    };

    private JSONObject send(String cmd) throws Exception {
        answer[0] = null;
        Message message = Message.obtain(null, 4100);
        Bundle data = new Bundle();
        data.putString("cmd", cmd);
        message.setData(data);
        message.replyTo = new Messenger(replies);
        SearchActivity.serviceMessenger.send(message);
        waitFor(() -> answer[0] != null);
        JSONObject result = new JSONObject(answer[0].getData().getString("result"));
        assertEquals(new JSONObject(cmd).getString("cmd"), result.getString("cmd"));
        return new JSONObject(result.getString("data"));
    }

    private String read(int off) throws Exception {
        // Asks for 4 bytes at the absolute hex address, low byte first; a write of 5 reads back as
        // "05000000".
        return send("{\"cmd\":\"getMemData\",\"addr\":\"" + Long.toHexString(BASE + off) + "\",\"length\":4,\"type\":0}").getString("data");
    }

    private void write(int off, String value) throws Exception {
        send("{\"cmd\":\"modify\",\"base\":" + BASE + ",\"off\":" + off + ",\"value\":\"" + value + "\",\"type\":0}");
    }

    private String batch(String cmd, String value) {
        return "{\"cmd\":\"" + cmd + "\",\"value\":\"" + value + "\",\"data\":[{\"base\":" + BASE
                + ",\"module\":\"libgame.so\",\"offset\":16,\"value\":\"0\"},{\"base\":" + BASE + ",\"module\":\"libgame.so\",\"offset\":32,\"value\":\"0\"}]}";
    }

    @Test
    public void lockHoldsUntilUnlockedOrRemoved() throws Exception {
        // 99 is locked at offset 16, so the later write of 5 is undone and the read shows 99 as 63
        // 00 00 00.
        send("{\"cmd\":\"lock\",\"off\":16,\"base\":" + BASE + ",\"value\":\"99\",\"type\":0}");
        write(16, "5");
        assertEquals("63000000", read(16));
        assertEquals("[{\"base\":268435456,\"off\":16,\"value\":\"99\"}]", send("{\"cmd\":\"getlocklist\"}").getJSONArray("data").toString());
        send("{\"cmd\":\"unlock\",\"off\":16,\"base\":" + BASE + "}");
        write(16, "5");
        assertEquals("05000000", read(16));

        // lockAll with 7 locks both batch offsets, and unlockAll with an empty value releases them
        // again.
        send(batch("lockAll", "7"));
        write(16, "5");
        write(32, "5");
        assertEquals("07000000", read(16));
        assertEquals("07000000", read(32));
        send(batch("unlockAll", ""));
        write(32, "5");
        assertEquals("05000000", read(32));

        send("{\"cmd\":\"lock\",\"off\":48,\"base\":" + BASE + ",\"value\":\"8\",\"type\":0}");
        // remove finds the lock by module name and offset rather than by base, and it also empties
        // the lock list.
        send("{\"cmd\":\"remove\",\"moduleName\":\"libgame.so\",\"offset\":48}");
        write(48, "5");
        assertEquals("05000000", read(48));
        assertEquals(0, send("{\"cmd\":\"getlocklist\"}").getJSONArray("data").length());
    }

    @Test
    public void readsMemoryAndModules() throws Exception {
        NativeCtrl.getInstance().modifyData(BASE, 16, "258", 0);
        // 258 is 0x0102, so its four bytes read back as 02 01 00 00.
        assertEquals("02010000", read(16));
        assertEquals("[{\"name\":\"libgame.so\",\"base\":268435456,\"size\":4096}]",
                send("{\"cmd\":\"getmodulelist\"}").getJSONArray("data").toString());
        // An address outside the single 4096-byte module at BASE reports status -1.
        assertEquals(-1, send("{\"cmd\":\"getMemData\",\"addr\":\"ffff\",\"length\":4,\"type\":0}").getInt("status"));
    }

    @Test
    public void patchedCodeIsFoundAndRestored() throws Exception {
        String searchCode = "{\"cmd\":\"searchCode\",\"value\":\"deadbeef\",\"length\":4,\"permission\":0,\"mode\":\"\"}";
        NativeCtrl.getInstance().modifyCode(BASE, 101, "deadbeef", 4);
        // searchCode finds the patched bytes at offset 101; restoreCode puts back the earlier
        // bytes, so a second search finds nothing.
        assertEquals("[{\"base\":268435456,\"offset\":101}]", send(searchCode).getJSONArray("data").toString());
        send("{\"cmd\":\"restoreCode\",\"base\":" + BASE + ",\"offset\":101}");
        assertEquals(0, send(searchCode).getJSONArray("data").length());
    }

    private int quickSearch(int hp) throws Exception {
        answer[0] = null;
        // cmdJson answers the given handler directly with 1102, without going through ServerCtrl;
        // the test reads the match count from arg1.
        NativeCtrl.getInstance().cmdJson("{\"curhp\":" + hp + ",\"curmp\":500,\"curlv\":30}", replies);
        waitFor(() -> answer[0] != null);
        assertEquals(1102, answer[0].what);
        return answer[0].arg1;
    }

    @Test
    public void quickCharacterSearchFindsTheBlock() throws Exception {
        assertEquals(0, quickSearch(1000));
        // hp 1000, mp 500 and level 30 as cmdJson formats them, the level 12 bytes after the hp
        NativeCtrl.getInstance().modifyCode(BASE, 200, "03e8000001f40000", 8);
        NativeCtrl.getInstance().modifyCode(BASE, 212, "001e0000", 4);
        assertEquals(1, quickSearch(1000));
        assertEquals("00a3e111", read(208));
        // an hp of eight hex digits fills the whole width
        assertEquals(0, quickSearch(300000000));
    }

    @Test
    public void cancelAnswersOk() throws Exception {
        // cancel needs no other fields and answers with status 0.
        assertEquals(0, send("{\"cmd\":\"cancel\"}").getInt("status"));
    }
}
