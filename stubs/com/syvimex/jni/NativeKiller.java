/*
 * Stand-in for the native memory engine (a JNI library) and for the game process whose memory it
 * edits, neither of which can be had here. It speaks the engine's JSON protocol and does the real
 * work on one simulated game module: libgame.so, 4096 little-endian bytes at base 0x10000000.
 */
package com.syvimex.jni;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeKiller {
    static final long BASE = 0x10000000L;
    static final int SIZE = 4096;
    static final String MODULE = "libgame.so";
    private static final int MAX_ROWS = 100;

    private static ByteBuffer memory;
    /** Offsets found by the last search, or null when the next search scans the whole module. */
    private static List<Integer> matches;

    public static synchronized String init(String json) {
        memory = ByteBuffer.allocate(SIZE).order(ByteOrder.LITTLE_ENDIAN);
        matches = null;
        return "{\"status\":0}";
    }

    public static void sendString(String s) {
        Log.d("NativeKiller", s);
    }

    public static synchronized String sendCommand(String json) {
        try {
            if (null == memory) {
                throw new IllegalStateException("not inited");
            }
            JSONObject cmd = new JSONObject(json);
            return run(cmd.getString("cmd"), cmd).put("status", 0).toString();
        } catch (JSONException | RuntimeException e) {
            Log.d("NativeKiller", json + " failed: " + e);
            return "{\"status\":-1}";
        }
    }

    private static JSONObject run(String name, JSONObject cmd) throws JSONException {
        JSONObject answer = new JSONObject();
        switch (name) {
            case "search":
                search(Integer.parseInt(cmd.getJSONObject("data").getString("data")), answer);
                break;
            case "reset":
                matches = null;
                break;
            case "cancel":
                break;
            case "modify":
            case "modifyall":
                JSONObject data = cmd.getJSONObject("data");
                writeAll(data.getJSONArray("data"), Integer.parseInt(data.getString("value")));
                break;
            default:
                throw new IllegalArgumentException("unknown command " + name);
        }
        return answer;
    }

    private static void search(int value, JSONObject answer) throws JSONException {
        List<Integer> found = new ArrayList<>();
        if (null == matches) {
            for (int off = 0; off < SIZE; off += 4) {
                if (memory.getInt(off) == value) {
                    found.add(off);
                }
            }
        } else {
            for (int off : matches) {
                if (memory.getInt(off) == value) {
                    found.add(off);
                }
            }
        }
        matches = found;
        JSONArray rows = new JSONArray();
        for (int off : found.subList(0, Math.min(MAX_ROWS, found.size()))) {
            rows.put(new JSONObject().put("base", BASE).put("module", MODULE).put("offset", off)
                    .put("value", memory.getInt(off)));
        }
        answer.put("size", found.size()).put("data", rows);
    }

    /** Writes the value at each {base, off} address, after checking every address first. */
    private static List<Integer> writeAll(JSONArray addresses, int value) throws JSONException {
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < addresses.length(); i++) {
            JSONObject address = addresses.getJSONObject(i);
            offsets.add(offset(address.getLong("base") + address.getLong("off"), 4));
        }
        for (int off : offsets) {
            memory.putInt(off, value);
        }
        return offsets;
    }

    /** The module offset of an address, checking that length bytes there lie inside the module. */
    private static int offset(long address, int length) {
        long off = address - BASE;
        if (off < 0 || length < 0 || off + length > SIZE) {
            throw new IndexOutOfBoundsException("address " + Long.toHexString(address) + " outside " + MODULE);
        }
        return (int) off;
    }
}
