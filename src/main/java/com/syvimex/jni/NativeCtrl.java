package com.syvimex.jni;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeCtrl {
    private static final String ACTION = "com.janus_test.broadcast";
    private static NativeCtrl inst = null;//实例
    private static boolean s_bInited = false;//初始化标志
    private static String s_apkPath = "";
    private static String g_ConfigFile = "";
    private static String s_packageName = "";
    private static int s_broadcastid = -1;
    JSONObject jsonDebug;
    Context m_context = null;

    public static NativeCtrl getInstance() {
        if (null == inst) {
            synchronized (NativeCtrl.class) {
                if (null == inst)
                    inst = new NativeCtrl();
            }
        }
        return inst;
    }

    public static void setPackageName(String package_name) {
        s_packageName = package_name;
    }

    public static String getPackageName() {
        return s_packageName;
    }

    public static int getBroadcastId() {
        return s_broadcastid;
    }

    public static void setBroadcastId(int nBroadcastId) {
        s_broadcastid = nBroadcastId;
    }

    public static boolean isInited() {
        return s_bInited;
    }

    String modelName = "";
    String xue = "";
    String lan = "";
    String dengji = "";

    /**
     * 外部FA传递的json 字符串
     * @param json 传递进来的json字符串
     */
    public void cmdJson(String json, final Handler handler) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String curhpHex = Integer.toHexString(jsonObject.getInt("curhp"));
            String curhpHexFormat = String.format("%8s", curhpHex).replace(' ', '0');
            Log.i("janus_test", "curhpHex " + curhpHexFormat);
            xue = curhpHexFormat.substring(4, 8) + curhpHexFormat.substring(0, 4);
            Log.i("janus_test", "xue " + xue);
            String curmpHex = Integer.toHexString(jsonObject.getInt("curmp"));
            String curmpHexFormat = String.format("%8s", curmpHex).replace(' ', '0');
            Log.i("janus_test", "curmp " + curmpHexFormat);
            lan = curmpHexFormat.substring(4, 8) + curmpHexFormat.substring(0, 4);
            Log.i("janus_test", "lan " + lan);
            String curlvHex = Integer.toHexString(jsonObject.getInt("curlv"));
            String curlvHexFormat = String.format("%8s", curlvHex).replace(' ', '0');
            Log.i("janus_test", "curlv " + curlvHexFormat);
            dengji = curlvHexFormat.substring(4, 8) + curlvHexFormat.substring(0, 4);
            Log.i("janus_test", "dengji " + dengji);
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendMessage(handler.obtainMessage(1102, -1, 0));
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> others = new ArrayList<>();
                others.add("12/"+dengji);
                int i = searchModelFast(xue + lan, "", 3, 3, others);
                Message message = new Message();
                message.what = 1102;
                message.arg1 = i;
                handler.sendMessage(message);
            }
        }).start();
    }
    /**
     * 批量操作,修改锁定解锁
     * @param value 锁定或者修改的值
     * @param type 表示当前操作的类型为修改还是锁定,updateAll 为修改,lockAll 为锁定
     * @param handler
     */
    void batchAll(List<NativeInfo> infos, String value, String type, Handler handler) {
        Log.i("janus_test", "updateAll: updateValue " + value + " infos size " + infos.size());
        //启动线程执行
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                switch (type) {
                    case "updateAll":
                        Log.i("janus_test", "handleMessage: 批量修改");
                        result = modifyDataAll(infos, value);
                        break;
                    case "lockAll":
                        Log.i("janus_test", "handleMessage: 批量锁定");
                        result = lockAll(infos, value);
                        break;
                    case "unlockAll":
                        Log.i("janus_test", "handleMessage: 批量解锁");
                        result = unlockAll(infos);
                        break;
                }
                Message message = new Message();
                message.what = 4102;
                Log.i("janus_test", "run: updateAll result: " + result);
                Bundle bundle = new Bundle();
                bundle.putString("result",result);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }).start();
    }
    void strDebug(String strDebug,final Handler handler) {
        try {
            jsonDebug = new JSONObject(strDebug);
            final JSONObject json = jsonDebug;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.i("janus_test", "run: start");
                    String strDebugResult = cmdDebug(json);
                    Message message = new Message();
                    message.what = 4102;
                    Log.i("janus_test", "run: strDebug result: " + strDebugResult);
                    Bundle bundle = new Bundle();
                    bundle.putString("result",strDebugResult);
                    message.setData(bundle);

                    handler.sendMessage(message);
                    Log.i("janus_test", "run: end");
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化代码启动代码
     * @param context 传递进来的上下文
     * @param apkPath apk路径
     * @param strConf 配置文件所在路径
     * @return 返回的启动结果
     */
    public String init(Context context, String apkPath, String strConf) {
        m_context = context;
        s_apkPath = apkPath;
        g_ConfigFile = strConf;
        String ret = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("rootPath", s_apkPath);
            jsonObject.put("testFile", g_ConfigFile);
            ret = NativeKiller.init(jsonObject.toString());
            Log.d("janus_test openfile.. ", strConf);
            File file_conf = new File(strConf);
            if (!file_conf.exists()) {
                Log.e("janus_test open fail", file_conf.getAbsolutePath());
            } else {
                Log.d("janus_test open ok ", file_conf.getAbsolutePath());
            }
            s_bInited = true;
        } catch (JSONException e) {
            e.printStackTrace();
            s_bInited = false;
        }
        return ret;
    }


    /**
     * 获取从前台传递进来的字符串命令并进行处理
     * @return 返回的结果
     */
    String cmdDebug(JSONObject jsonDebug) {
        Log.d("janus_test jsonDebug", jsonDebug.toString());
        try {
            String cmd = jsonDebug.getString("cmd");
            String res = "";
            if (cmd.equals("search")) {
                Log.i("janus_test", "cmdDebug: search");
                res = search(jsonDebug.getString("value"), jsonDebug.getInt("type"));
            } else if (cmd.equals("searchIntModel")) {
                res = "";
            } else if (cmd.equals("searchCode")) {
                res = searchCode(jsonDebug.getString("value"), jsonDebug.getInt("length"), jsonDebug.getInt("permission"),
                        jsonDebug.getString("mode"));
            } else if (cmd.equals("getmodulelist")) {
                res = getmodulelist();
            } else if (cmd.equals("getMemData")) {
                res = getMemData(jsonDebug.getString("addr"), jsonDebug.getInt("length"), jsonDebug.getInt("type"));
            } else if (cmd.equals("restoreCode")) {
                res = restoreCode(jsonDebug.getLong("base"), jsonDebug.getLong("offset"));
            } else if (cmd.equals("cancel")) {
                res = cancel();
            } else if (cmd.equals("reset")) {
                res = reset();
            } else if (cmd.equals("modify")) {
                res = modifyData(jsonDebug.getLong("base"), jsonDebug.getLong("off"), jsonDebug.getString("value"),
                        jsonDebug.getInt("type"));
            } else if (cmd.equals("modifyData")) {
                res = modifyData(jsonDebug.getLong("base"), jsonDebug.getLong("off"), jsonDebug.getString("value"),
                        jsonDebug.getInt("type"));
            } else if (cmd.equals("lock")) {
                Log.i("janus_test", "cmdDebug: lock");
                res = lock(jsonDebug.getLong("off"), jsonDebug.getLong("base"), jsonDebug.getString("value"),
                        jsonDebug.getInt("type"));
            } else if (cmd.equals("unlock")) {
                Log.i("janus_test", "cmdDebug: unlock");
                res = unlock(jsonDebug.getLong("off"), jsonDebug.getLong("base"));
            } else if (cmd.equals("remove")) {
                res = remove(jsonDebug.getString("moduleName"), jsonDebug.getLong("offset"));
            } else if (cmd.equals("getlocklist")) {
                res = getLockList();
            }
            return res;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * 根据血蓝搜索当前所在的地址快速定位到关键地址
     * @param xuelan 血蓝进行搜索
     * @param module 模块类型
     * @param offset 偏移
     * @param same 是否类似搜索
     * @param others 数据结构
     * @return 搜索结果
     */
    public int searchModelFast(String xuelan, String module, int offset, int same, ArrayList<String> others) {
        int count = -1;
        JSONObject parms = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            parms.put("cmd", "searchcodeoff");
            data.put("module", "");
            data.put("type", offset);
            data.put("permission", same);
            data.put("center", xuelan);

            JSONArray jsonArray = new JSONArray();
            for (String other : others) {
                JSONObject item = new JSONObject();
                if (other.split("/").length != 2) {
                    return -2;
                }
                item.put("offset", Integer.parseInt(other.split("/")[0]));
                item.put("value", other.split("/")[1]);
                jsonArray.put(item);
            }
            data.put("other", jsonArray);
            parms.put("data", data);
            String jsonParms = parms.toString();
            Log.d("janus_test", "searchcodeoff cmd:" + jsonParms);
            String ret = NativeKiller.sendCommand(jsonParms);
            NativeKiller.sendString(ret);
            Log.d("janus_test", "searchcodeoff result:" + ret);
            JSONObject retJson = new JSONObject(ret);
            int status = retJson.getInt("status");
            if (status != 0) {
                return -3;
            } else {
                String retData = retJson.getString("data");
                retJson = new JSONObject(retData);
                JSONArray jsonArray2 = retJson.getJSONArray("data");
                count = jsonArray2.length();
                Log.d("janus_test", "匹配血量表 length = " + count);
                for (int i = 0; i < count; i++) {
                    JSONObject jsonObject = jsonArray2.getJSONObject(i);
                    long base = jsonObject.getLong("base");
                    long off = jsonObject.getLong("offset");
                    long address = base + off;
                    String addrHex = Long.toHexString(address);
                    Log.d("janus_test", "匹配血量表  base= " + base + " off = " + off + " address = " + address + "address hex " + addrHex);
                    String ret2 = getMemData(addrHex, 8 * 4, 0);
                    JSONObject retJson2 = new JSONObject(ret2);
                    String data2 = retJson2.getString("data");
                    //前四个字节，模拟血量。中间四个模拟蓝量,中间四个经验值,最后4个人物等级
                    String hexXueliang = data2.substring(0, 8);
                    String hexLanliang = data2.substring(8, 16);
                    String hexJingyan = data2.substring(16, 24);
                    String hexRenwuDengji = data2.substring(24, 32);
                    Log.d("janus_test", "实际血 = " + hexXueliang);
                    Log.d("janus_test", "实际蓝 = " + hexLanliang);
                    Log.d("janus_test", "经验 = " + hexJingyan);
                    Log.d("janus_test", "人物等级 = " + hexRenwuDengji);


                    modifyData(base, off + 8, "300000000", 0);
                    Log.d("janus_test", "匹配血量结果 成功  count= " + count + "地址 " + addrHex);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            count = -1;
        }
        return count;
    }

    //address_center 中心地址
    //vec_other 偏移地址
    public String searchCode(String address_center, int off, int same, String vec_other) {
        String strCmd = "{\"cmd\":\"searchcode\",\"data\":{" + "\"data\":\"" + address_center + "\",\"type\"" + ":2,\"length\":" + off + ",\"permission\":" + same + ",\"mode\":\"" + vec_other + "\"}}";
        Log.d("janus_test", "searchCode cmd:" + strCmd);
        String ret = NativeKiller.sendCommand(strCmd);
        Log.d("janus_test", "searchCode result:" + ret);
        NativeKiller.sendString(ret);
        return ret;
    }

    //获取模块列表
    public String getmodulelist() {
        String strCmd = "{\"cmd\":\"getmodulelist\"}";
        Log.d("janus_test", "getmodulelist cmd:" + strCmd);
        String ret = NativeKiller.sendCommand(strCmd);
        Log.d("janus_test", "getmodulelist result:" + ret);
        NativeKiller.sendString(ret);
        return ret;
    }

    //修改代码
    public String modifyCode(long base, long off, String hex, int length) {
        String strCmd = " {\"cmd\":\"modifycode\",\"data\":[" + "{\"base\":" + base + ",\"off\":" + off + ",\"data\":\"" + hex + "\",\"length\":" + length + "}]}";
        Log.d("janus_test", "modifyCode cmd:" + strCmd);
        NativeKiller.sendString(strCmd);
        String ret = NativeKiller.sendCommand(strCmd);
        Log.d("janus_test", "modifyCode result:" + ret);
        NativeKiller.sendString(ret);
        return ret;
    }

    //获取内存数据
    public String getMemData(String addr, int len, int type) {
        String strCmd = "{\"cmd\":\"getmemdata\",\"data\":{" + "\"addr\":\"" + addr + "\",\"length\":" + len + "," + "\"type\":" + type + "}}";
        Log.d("janus_test", "getMemData cmd:" + strCmd);
        NativeKiller.sendString(strCmd);
        String ret = NativeKiller.sendCommand(strCmd);
        Log.d("janus_test", "getMemData result:" + ret);
        NativeKiller.sendString(ret);
        return ret;
    }
    //还原代码
    public String restoreCode(long base, long off) {
        String strCmd = "{\"cmd\":\"restorecode\",\"data\":[" + "{\"base\":" + base + ",\"off\":" + off + "}]}";
        Log.d("janus_test", "restoreCode cmd:" + strCmd);
        String ret = NativeKiller.sendCommand(strCmd);
        Log.d("janus_test", "restoreCode result:" + ret);
        return ret;
    }
    //搜索内存
    public String search(String key, int type) {
        String strCmd = "{\"cmd\":\"search\",\"data\":{" + "\"data\":\"" + key + "\",\"type\"" + ":" + type + "}}";
        NativeKiller.sendString(strCmd);
        Log.d("janus_test", "search cmd: " + strCmd);
        String ret = NativeKiller.sendCommand(strCmd);
        Log.d("janus_test", "search result: " + ret);
        NativeKiller.sendString(ret);
        return ret;
    }
    //取消当前操作
    public String cancel() {
        String strCmd = "{\"cmd\":\"cancel\"}";
        String ret = NativeKiller.sendCommand(strCmd);
        Log.d("janus_test", "cancel result:" + ret);
        return ret;
    }
    //重置模块
    public String reset() {
        String strCmd = "{\"cmd\":\"reset\"}";
        NativeKiller.sendString(strCmd);
        String ret = NativeKiller.sendCommand(strCmd);
        Log.d("janus_test", "reset result :" + ret);
        NativeKiller.sendString(ret);
        return ret;
    }
    //修改内存
    public String modifyData(long base, long offset, String objValue, int type) {
        Log.i("janus_test", "modifyData: start modifyData base:" +base + " offset:" + offset + " objValue:" + objValue + " type:" + type);
        String strCmd = "{\"cmd\":\"modify\",\"data\":{\"data\":[{" + "\"base\":" + base + ",\"off\":" + offset + "}],\"type\":" + type + ",\"value\":" + "\"" + objValue + "\"}}";
        NativeKiller.sendString(strCmd);
        Log.i("janus_test", "modify cmd:" + strCmd);
        String ret = NativeKiller.sendCommand(strCmd);
        Log.i("janus_test", "modify result :" + ret);
        NativeKiller.sendString(ret);
        return ret;
    }
    //锁定数据的
    public String lock(long offset, long base, String value, int type) {
        String strCmd = "{\"cmd\":\"lock\",\"data\":{\"data\":" + "[{\"off\":" + offset + ",\"base\":" + base + "}],\"value\":\"" + value + "\"," + "\"type\":" + type + "}}";
        Log.d("janus_test", "lock cmd:" + strCmd);
        NativeKiller.sendString(strCmd);
        String ret = NativeKiller.sendCommand(strCmd);
        Log.d("janus_test", "lock result:" + ret);
        NativeKiller.sendString(ret);
        return ret;
    }

    public String unlock(long offset, long base) {
        String strCmd = "{\"cmd\":\"unlock\",\"data\":[" + "{\"off\":" + offset + ",\"base\":" + base + "}]}";
        Log.d("janus_test", "unlock strCmd:" + strCmd);
        String ret = NativeKiller.sendCommand(strCmd);
        Log.d("janus_test", "unlock result:" + ret);
        return ret;
    }
    /**
     * 批量修改
     */
    private String modifyDataAll(List<NativeInfo> infos, String updateValue) {
        StringBuilder sb = new StringBuilder();
        for (NativeInfo info : infos) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append("{\"base\":").append(info.getBase()).append(",\"off\":").append(info.getOffset()).append("}");
        }
        String strCmd = "{\"cmd\":\"modifyall\",\"data\":{\"data\":" + "[" + sb + "]" + ",\"value\":\"" + updateValue
                + "\",\"type\":0}}";
        Log.i("janus_test", "modifyAll cmd:" + strCmd);
        String ret = NativeKiller.sendCommand(strCmd);
        Log.i("janus_test", "modifyAll result :" + ret);
        return ret;
    }
    /**
     * 批量锁定
     */

    public String lockAll(List<NativeInfo> infos, String value) {
        StringBuilder sb = new StringBuilder();
        for (NativeInfo info : infos) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append("{\"base\":").append(info.getBase()).append(",\"off\":").append(info.getOffset()).append("}");
        }
        String strCmd = "{\"cmd\":\"lockall\",\"data\":{\"data\":" + "[" + sb + "]" + ",\"value\":\"" + value + "\","
                + "\"type\":0}}";
        Log.d("janus_test", "lockall cmd:" + strCmd);
        NativeKiller.sendString(strCmd);
        String ret = NativeKiller.sendCommand(strCmd);
        Log.d("janus_test", "lockall result:" + ret);
        NativeKiller.sendString(ret);
        return ret;
    }
    /**
     * 批量解锁
     */
    public String unlockAll(List<NativeInfo> infos) {
        StringBuilder sb = new StringBuilder();
        for (NativeInfo info : infos) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append("{\"base\":").append(info.getBase()).append(",\"off\":").append(info.getOffset()).append("}");
        }
        String strCmd = "{\"cmd\":\"unlockall\",\"data\":[" + sb + "]}";
        Log.d("janus_test", "unlockall strCmd:" + strCmd);
        String ret = NativeKiller.sendCommand(strCmd);
        Log.d("janus_test", "unlockall result:" + ret);
        return ret;
    }


    public String remove(String module, long offset) {
        String strCmd = "{\"cmd\":\"remove\",\"param\":{\"address\":" + "[{\"module\":\"" + module + "\",\"offset\":"
                + offset + ",\"base\":0}]}}";
        Log.d("janus_test", "remove strCmd:" + strCmd);
        NativeKiller.sendString(strCmd);
        String ret = NativeKiller.sendCommand(strCmd);
        Log.d("janus_test", "remove result:" + ret);
        NativeKiller.sendString(ret);
        return ret;
    }

    public String getLockList() {
        String strCmd = "{\"cmd\":\"getlocklist\"}";
        Log.d("janus_test", "getlocklist strCmd:" + strCmd);
        String ret = NativeKiller.sendCommand(strCmd);
        Log.d("janus_test", "getlocklist result:" + ret);
        return ret;
    }
}
