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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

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
    /** Locked offsets and the value each keeps after every command. */
    private static final Map<Integer, Integer> locks = new TreeMap<>();
    /** The code bytes that modifycode overwrote, by offset, for restorecode. */
    private static final Map<Integer, byte[]> savedCode = new HashMap<>();

    public static synchronized String init(String json) {
        memory = ByteBuffer.allocate(SIZE).order(ByteOrder.LITTLE_ENDIAN);
        matches = null;
        locks.clear();
        savedCode.clear();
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
            JSONObject answer = run(cmd.getString("cmd"), cmd).put("status", 0);
            for (Map.Entry<Integer, Integer> lock : locks.entrySet()) {
                memory.putInt(lock.getKey(), lock.getValue());
            }
            return answer.toString();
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
            case "lock":
            case "lockall":
                data = cmd.getJSONObject("data");
                int value = Integer.parseInt(data.getString("value"));
                for (int off : writeAll(data.getJSONArray("data"), value)) {
                    locks.put(off, value);
                }
                break;
            case "unlock":
            case "unlockall":
                JSONArray addresses = cmd.getJSONArray("data");
                for (int i = 0; i < addresses.length(); i++) {
                    locks.remove(offset(address(addresses.getJSONObject(i)), 4));
                }
                break;
            case "remove":
                addresses = cmd.getJSONObject("param").getJSONArray("address");
                for (int i = 0; i < addresses.length(); i++) {
                    JSONObject address = addresses.getJSONObject(i);
                    if (!MODULE.equals(address.getString("module"))) {
                        throw new IllegalArgumentException("no module " + address.getString("module"));
                    }
                    locks.remove(offset(BASE + address.getLong("offset"), 4));
                }
                break;
            case "getlocklist":
                JSONArray list = new JSONArray();
                for (Map.Entry<Integer, Integer> lock : locks.entrySet()) {
                    list.put(new JSONObject().put("base", BASE).put("off", lock.getKey()).put("value", String.valueOf(lock.getValue())));
                }
                answer.put("data", list);
                break;
            case "getmemdata":
                data = cmd.getJSONObject("data");
                int length = data.getInt("length");
                int start = offset(Long.parseLong(data.getString("addr"), 16), length);
                StringBuilder hex = new StringBuilder();
                for (int i = start; i < start + length; i++) {
                    hex.append(String.format("%02x", memory.get(i)));
                }
                answer.put("data", hex.toString());
                break;
            case "getmodulelist":
                answer.put("data", new JSONArray().put(new JSONObject().put("name", MODULE).put("base", BASE).put("size", SIZE)));
                break;
            case "searchcode":
                answer.put("data", codeRows(find(bytes(cmd.getJSONObject("data").getString("data")), new JSONArray())));
                break;
            case "searchcodeoff":
                data = cmd.getJSONObject("data");
                answer.put("data", new JSONObject().put("data", codeRows(find(bytes(data.getString("center")), data.getJSONArray("other")))));
                break;
            case "modifycode":
                JSONArray patches = cmd.getJSONArray("data");
                for (int i = 0; i < patches.length(); i++) {
                    JSONObject patch = patches.getJSONObject(i);
                    byte[] code = bytes(patch.getString("data"));
                    int off = offset(address(patch), code.length);
                    byte[] old = new byte[code.length];
                    memory.position(off);
                    memory.get(old).position(off);
                    memory.put(code).rewind();
                    savedCode.putIfAbsent(off, old);
                }
                break;
            case "restorecode":
                patches = cmd.getJSONArray("data");
                for (int i = 0; i < patches.length(); i++) {
                    int off = offset(address(patches.getJSONObject(i)), 0);
                    byte[] old = savedCode.remove(off);
                    if (null == old) {
                        throw new IllegalArgumentException("no code modified at " + off);
                    }
                    memory.position(off);
                    memory.put(old).rewind();
                }
                break;
            default:
                throw new IllegalArgumentException("unknown command " + name);
        }
        return answer;
    }

    private static void search(int value, JSONObject answer) throws JSONException {
        List<Integer> candidates = matches;
        if (null == candidates) {
            candidates = new ArrayList<>();
            for (int off = 0; off < SIZE; off += 4) {
                candidates.add(off);
            }
        }
        List<Integer> found = new ArrayList<>();
        for (int off : candidates) {
            if (memory.getInt(off) == value) {
                found.add(off);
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

    /**
     * Every offset where the center bytes stand and each of the other entries' bytes stand its
     * offset bytes after them.
     */
    private static List<Integer> find(byte[] center, JSONArray others) throws JSONException {
        List<Integer> found = new ArrayList<>();
        for (int off = 0; off < SIZE; off++) {
            boolean match = holds(off, center);
            for (int i = 0; match && i < others.length(); i++) {
                match = holds(off + others.getJSONObject(i).getInt("offset"), bytes(others.getJSONObject(i).getString("value")));
            }
            if (match) {
                found.add(off);
            }
        }
        return found;
    }

    private static boolean holds(int off, byte[] code) {
        if (code.length == 0 || off < 0 || off + code.length > SIZE) {
            return false;
        }
        for (int i = 0; i < code.length; i++) {
            if (memory.get(off + i) != code[i]) {
                return false;
            }
        }
        return true;
    }

    private static JSONArray codeRows(List<Integer> offsets) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int off : offsets) {
            rows.put(new JSONObject().put("base", BASE).put("offset", off));
        }
        return rows;
    }

    private static byte[] bytes(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex " + hex);
        }
        byte[] code = new byte[hex.length() / 2];
        for (int i = 0; i < code.length; i++) {
            code[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return code;
    }

    /** Writes the value at each {base, off} address, after checking every address first. */
    private static List<Integer> writeAll(JSONArray addresses, int value) throws JSONException {
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < addresses.length(); i++) {
            offsets.add(offset(address(addresses.getJSONObject(i)), 4));
        }
        for (int off : offsets) {
            memory.putInt(off, value);
        }
        return offsets;
    }

    private static long address(JSONObject entry) throws JSONException {
        return entry.getLong("base") + entry.getLong("off");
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
