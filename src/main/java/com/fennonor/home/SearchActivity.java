/*
 * Runs a floating search panel that sends JSON search and reset commands to the bound ServerCtrl
 * service through a Messenger and shows the replies in a list. onCreate wires the views and binds
 * the service. onServiceConnected stores the static serviceMessenger and sends a message carrying
 * clientMessenger, so the service can reply to this screen's handler. A confirmed search goes out
 * as message 4100, and the handler's 1103 reply fills nativeInfos and resultItems in the same
 * order. Tapping a row or the batch button hands those NativeInfo objects to UpdateActivity or
 * BatchUpdateActivity. modifyCount, searchResults and serviceMessenger are static, so they outlive
 * a single instance of the screen.
 */
package com.fennonor.home;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvimex.bean.SearchReset;
import com.syvimex.jni.NativeInfo;
import com.syvimex.jni.ServerCtrl;
import com.syvimex.utils.AppVersionUtil;
import com.syvimex.utils.LogUtil;
import com.syvimex.utils.MToast;
import com.stat.agent.Analytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fennonor.R;
import com.fennonor.adapter.common.CommonAdapter;
import com.fennonor.adapter.common.CommonViewHolder;
import com.fennonor.util.DialogUtil;
import com.fennonor.widgets.dialog.LoadingDialog;
import com.fennonor.widgets.sortrecyclerview.ClearEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks through one onClick switch on view id, and lives in a window that lets
 * touches fall through to what lies behind it.
 */
public class SearchActivity extends VActivity implements View.OnClickListener {
    private TextView headerTitle;
    private TextView headerRightText;
    private ImageView historyIcon, backIcon;


    private TextView searchCountText;
    private Button updatesButton;
    private RecyclerView resultList;
    private LinearLayout noDataLayout;
    private LinearLayout searchLayout, windContainer;
    private TextView initialText;
    /**
     * Rows shown by resultAdapter; the same list instance is cleared and refilled, so the adapter
     * only needs notifyDataSetChanged.
     */
    private List<String> resultItems;
    private CommonAdapter<String> resultAdapter;

    private TextView confirmSearchText;
    private TextView changeText;
    private ClearEditText searchEdit;
    private TextView researchText;

    /**
     * Set true only by the research button; the reset reply shows the "researched" toast only
     * while this is true, so resets arriving through SearchReset stay silent.
     */
    private boolean researching;


    /**
     * Only ever cleared here, on replies 2001 and 5002.
     */
    public static List<List<NativeInfo>> searchResults = new ArrayList<>();
    /**
     * Counts search rounds since the last reset and is shown in the input hint through the
     * inputudpatenumb format; being static, initViews can show the value left by an earlier
     * instance.
     */
    public static int modifyCount = 0;
    /**
     * Assigned only when a search is sent; dismissed by the search reply and by reply 2101.
     */
    LoadingDialog dialog;
    /**
     * History result from HistoryActivity; the value "nullPage" makes the next reset reply skip
     * its toast and then clears this field.
     */
    private String lastHistory;

    /**
     * Null until onServiceConnected and again after a disconnect; every send checks it and
     * silently skips when it is null.
     */
    public static Messenger serviceMessenger = null;

    /**
     * Holds one entry per result in the order of the data array, so a row's position is also its
     * index here.
     */
    private List<NativeInfo> nativeInfos;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Together with the next flag, touches outside the window reach whatever is behind it, and
        // this activity receives ACTION_OUTSIDE in onTouchEvent.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);// 该Activity以外区域可以触摸
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);//通过MotionEvent.ACTION_OUTSIDE检测非此应用区域
        setContentView(R.layout.activity_search);
        // Paired with the unregister in onDestroy; while registered, SearchReset events reach
        // resetEvent.
        EventBus.getDefault().register(this);

        // initViews must run first because initData writes to searchCountText.
        initViews();
        initData();
    }


    @Override
    protected void onDestroy() {
        // Releases the binding made in bindServer.
        unbindService(serviceConnection);
        HomeActivity.appManager.removeActivity("search");
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart(this, "进入" + getPageName(), "进入" + getPageName());

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setCurrentScreen(this, getPageName(), null);

        // Screens started from here hide windContainer first; showing it again 100 ms after resume
        // brings the panel back when the user returns.
        windContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                windContainer.setVisibility(View.VISIBLE);
            }
        },100);
        // Set false while this screen is in front and set true again in onPause.
        WindwonService.paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPageEnd(this);
        WindwonService.paused = true;
    }

    /**
     * A reset requested from elsewhere; clearing researching first keeps the reply handler from
     * showing the "researched" toast.
     */
    @Subscribe
    public void resetEvent(SearchReset event) {
        researching = false;
        resetSearch();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result=true;
        switch (ev.getAction()) {
            // A tap outside the window sends the task to the back instead of finishing, so the
            // current results stay in place.
            case MotionEvent.ACTION_OUTSIDE://非本程序的区域，表示最小化程序
                moveTaskToBack(true);
                break;
            default:
                result=super.onTouchEvent(ev);
        }
        return result;
    }

    @Override
    public String getPageName() {
        // Version name plus a fixed suffix; used as the page key for every analytics call on this
        // screen.
        return AppVersionUtil.getAppVersionName(this)+"搜索页";
    }

    // 绑定界面控件
    private void initViews() {
        backIcon = findViewById(R.id.header_back);
        headerTitle = findViewById(R.id.header_textView);
        headerRightText = findViewById(R.id.header_rightText);
        historyIcon = findViewById(R.id.header_history);
        searchEdit = findViewById(R.id.search_edit);
        changeText = findViewById(R.id.search_change);
        // The hint reflects whatever modifyCount holds when the screen is built.
        searchEdit.setHint(String.format(getString(R.string.inputudpatenumb), String.valueOf(modifyCount)));
        searchCountText = findViewById(R.id.search_count);
        updatesButton = findViewById(R.id.search_updates);
        resultList = findViewById(R.id.search_recyclerView);
        researchText = findViewById(R.id.search_research);
        confirmSearchText = findViewById(R.id.search_confirmSearch);
        noDataLayout = findViewById(R.id.search_notdata);
        initialText = findViewById(R.id.search_chushi);
        searchLayout = findViewById(R.id.search_llayout);
        windContainer = findViewById(R.id.wind_container);
        headerRightText.setVisibility(View.GONE);
        historyIcon.setVisibility(View.VISIBLE);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        resultList.setLayoutManager(linearLayoutManager);

        resultItems = new ArrayList<>();
        resultAdapter = new CommonAdapter<String>(SearchActivity.this,
                R.layout.search_item, resultItems) {
            @Override
            protected void convert(CommonViewHolder holder, final String s, final int position) {
                holder.setText(R.id.search_item_tv,s);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //数值被点击
                        NativeInfo info = nativeInfos.get(position);
                        // UpdateActivity takes a list, so the single tapped entry is wrapped in a
                        // one-element list and tagged with the source "search".
                        List<NativeInfo> infos = new ArrayList<>();
                        infos.add(info);
                        UpdateActivity.start(SearchActivity.this,infos,"search");
                        // Hidden while the other screen is shown; onResume makes it visible again.
                        windContainer.setVisibility(View.INVISIBLE);
                    }
                });
            }
        };
        resultList.setAdapter(resultAdapter);


        updatesButton.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        headerRightText.setOnClickListener(this);
        historyIcon.setOnClickListener(this);
        researchText.setOnClickListener(this);
        confirmSearchText.setOnClickListener(this);
        windContainer.setOnClickListener(this);
    }

    /**
     * Starts the binding; the connection and its handshake complete later in serviceConnection,
     * and the count label starts at 0.
     */
    public void initData(){
        bindServer();
        searchCountText.setText(String.format(getString(R.string.searchCount), String.valueOf(0)));
    }

    /**
     * BIND_AUTO_CREATE starts ServerCtrl if needed; the boolean result is only logged, and any
     * exception is swallowed.
     */
    private void bindServer() {
        try {
            Intent bserver = new Intent(this, ServerCtrl.class);
            if (bindService(bserver, serviceConnection,
                    Context.BIND_AUTO_CREATE)) {
                LogUtil.i("SearchActivity bindService invoked !");
            } else {
                LogUtil.i("SearchActivity bindService fail !");
            }
        } catch (Exception e) {
        }
    }

    /**
     * 关闭当前页面
     */
    private void closeActivity() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Acts like the home key: the task moves back and the activity is not finished.
            case R.id.header_back: // 模拟home键
                Analytics.onEvent(this, getPageName(), "最小化按钮被点击");
                moveTaskToBack(true);
                break;
            case R.id.header_history: // 历史记录
                Analytics.onEvent(this, getPageName(), "历史记录按钮被点击");
                windContainer.setVisibility(View.INVISIBLE);
                HistoryActivity.start(this);
                break;
            case R.id.search_updates:
                //批量修改
                BatchUpdateActivity.start(this,nativeInfos,"search");
                windContainer.setVisibility(View.INVISIBLE);
                break;
            case R.id.search_research:
                // 重置搜索
                Analytics.onEvent(this, getPageName(), "重置搜索被点击");
                researching = true;
                resetSearch();
                break;
            case R.id.search_confirmSearch:
                //确认搜索
                if (confirmSearchText.getText().equals(getString(R.string.search_again))) {
                    Analytics.onEvent(this, getPageName(), "继续搜索按钮被点击");
                    updatesButton.setVisibility(View.GONE);
                    searchCountText.setVisibility(View.GONE);
                    changeText.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.VISIBLE);
                    confirmSearchText.setText(getString(R.string.confirmSearch));
                    resultList.setVisibility(View.GONE);
                    initialText.setVisibility(View.VISIBLE);
                    initialText.setText(R.string.inputchangenumb);
                    searchEdit.setHint(R.string.inputchangenumb);

                } else {
                    Analytics.onEvent(this, getPageName(), "确认搜索按钮被点击");
                    // An empty input gets a toast, and nothing is sent.
                    if (TextUtils.isEmpty(searchEdit.getText())) {
                        MToast.show(this, getString(R.string.searchvaluedontnull));
                    } else {
                        dialog = DialogUtil.showLoading(this, getString(R.string.searching), getString(R.string.over));
                        // Input 12 becomes {"cmd":"search","value":"12","type":0};
                        // JSONObject.quote adds the surrounding quotes and escapes quotes or
                        // backslashes in the input.
                        String cmd = "{\"cmd\":\"search\",\"value\":" + JSONObject.quote(searchEdit.getText().toString()) + ",\"type\":0}";
                        LogUtil.i("SearchActivity 发送查询命令 cmd = " + cmd);
                        // Commands travel as message 4100 with the JSON under the "cmd" key;
                        // replyTo lets the service answer on clientMessenger.
                        final Message message = Message.obtain(null, 4100);
                        Bundle data = new Bundle();
                        data.putString("cmd", cmd);
                        message.setData(data);
                        message.replyTo = clientMessenger;
                        if (null != serviceMessenger) {
                            try {
                                serviceMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            // A tap on the container area outside the panel content minimizes the task, like the
            // back icon does.
            case R.id.wind_container:
                Analytics.onEvent(this, getPageName(), "弹窗域外被点击");
                moveTaskToBack(true);
                break;
        }
    }

    /**
     * Resets the views right away. The input text and labels are only restored when the
     * service answers "reset" in the handler. modifyCount is zeroed here even if the send was
     * skipped.
     */
    private void resetSearch() {
        initialText.setVisibility(View.VISIBLE);
        updatesButton.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        resultList.setVisibility(View.GONE);
        searchEdit.setHint(String.format(getString(R.string.inputudpatenumb), "0"));
        final Message message = Message.obtain(null, 4100);
        Bundle data = new Bundle();
        // The reset command carries no value; the labels and input are only restored once the
        // service answers with cmd "reset".
        data.putString("cmd", "{\"cmd\":\"reset\"}");
        message.setData(data);
        message.replyTo = clientMessenger;
        if (null != serviceMessenger) {
            try {
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        modifyCount = 0;
    }

    @SuppressLint("HandlerLeak")
    Messenger clientMessenger = new Messenger( new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Only 1103 carries a payload (the "result" string), and 2002 carries a count in arg1;
            // the other codes use only what.
            switch (msg.what) {
                case 1102:
                    LogUtil.i("SearchActivity send cmd " + msg.what);
                    break;

                case 1103: {// 接收结果
                    LogUtil.i("SearchActivity send cmd " + msg.what);
                    // A missing result yields "", which makes the JSONObject constructor throw a
                    // JSONException that is caught and logged below.
                    String msgJson = msg.getData().getString("result", "");
                    LogUtil.i("SearchActivity send cmd 收到结果 " + msgJson);
                    try {
                        JSONObject jsonObject = new JSONObject(msgJson);
                        // The reply must be an object with string fields "cmd" and "data"; "data"
                        // is itself JSON text that handleSearchResult parses a second time.
                        String cmd = jsonObject.getString("cmd");
                        String response = jsonObject.getString("data");
                        // A cmd value that matches no case is ignored.
                        switch (cmd) {
                            case "modify":
                                handleModify(response);
                                break;
                            case "search":
                                dialog.dismiss();
                                handleSearchResult(response);
                                break;
                            case "reset":
                                searchEdit.setText("");
                                confirmSearchText.setText(getString(R.string.confirmSearch));
                                searchLayout.setVisibility(View.VISIBLE);
                                changeText.setVisibility(View.GONE);
                                searchCountText.setVisibility(View.GONE);
                                initialText.setText(getString(R.string.search_chushi_one));
                                modifyCount = 0;
                                searchEdit.setHint(String.format(getString(R.string.inputudpatenumb), String.valueOf(modifyCount)));
                                // Toast only when no "nullPage" history is pending and the reset
                                // came from the research button; a pending "nullPage" is consumed
                                // here instead, so only one reset stays silent.
                                if (TextUtils.isEmpty(lastHistory) || !lastHistory.equals("nullPage")) {
                                    if (researching) {
                                        MToast.show(SearchActivity.this, R.string.researched);
                                    }
                                } else {
                                    lastHistory = null;
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 2001:
                    //修改
                    LogUtil.i("SearchActivity send cmd " + msg.what);
                    searchResults.clear();
                    modifyCount = 0;
                    searchEdit.setHint(String.format(getString(R.string.inputudpatenumb), String.valueOf(modifyCount)));
                    break;
                case 2002:
                    //修改
                    LogUtil.i("SearchActivity send cmd " + msg.what);
                    // The service-supplied count in arg1 replaces the local round count.
                    modifyCount = msg.arg1;
                    searchEdit.setHint(String.format(getString(R.string.inputudpatenumb), String.valueOf(modifyCount)));
                    break;
                case 2101:
                    //游戏未启动
                    LogUtil.i("SearchActivity send cmd " + "游戏未启动 修改失败 "+msg.what);
                    if (null != dialog) {
                        dialog.dismiss();
                    }
                    modifyCount = 0 ;
                    searchCountText.setVisibility(View.VISIBLE);
                    // A fixed message replaces the result count in the label.
                    searchCountText.setText("游戏未启动！");
                    break;
                case 2102:
                    //游戏已启动
                    LogUtil.i("SearchActivity send cmd " + "游戏已启动 命令已发送 "+msg.what);
                    break;

                case 5002:
                    //修改
                    LogUtil.i("SearchActivity send cmd " + msg.what);
                    searchResults.clear();
                    modifyCount = 0;
                    searchEdit.setHint(String.format(getString(R.string.inputudpatenumb), String.valueOf(modifyCount)));
                    break;
            }
            // Passes every message on to the base Handler after the switch, including unmatched
            // codes.
            super.handleMessage(msg);
        }

        private void handleModify(String response) {

        }



        // Parses the reply payload, advances the round count, switches the layout to result mode,
        // and fills both the display rows and nativeInfos.
        private void handleSearchResult(String result) throws JSONException {
            JSONObject extras = new JSONObject(result);

            JSONArray data = extras.getJSONArray("data");

            // size comes from the service apart from the data array; the labels use size, while
            // the rows use the array.
            int size = extras.getInt("size");
            // One increment per search reply, so after three searches the hint shows 3.
            modifyCount++;
            searchCountText.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            confirmSearchText.setText(R.string.search_again);
            // Records the searched value followed by the change label, for example "12 " plus that
            // label plus a space, before the input is cleared.
            changeText.setText(searchEdit.getText().toString() + " " + getString(R.string.change) + " ");
            searchEdit.setText("");

            if (data.length() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
                initialText.setVisibility(View.GONE);
                searchCountText.setText(String.format(getString(R.string.searchCount), String.valueOf(size)));
            } else {
                noDataLayout.setVisibility(View.GONE);
                initialText.setVisibility(View.GONE);
                resultList.setVisibility(View.VISIBLE);
                String[] items = new String[data.length()];
                nativeInfos = new ArrayList<>();
                // With a non-empty array, size 1 shows the single-result label, 2 to 15 show the
                // count and the batch button, and any other size (for example 40) shows the plain
                // count with no batch button.
                if (size == 1) {
                    searchCountText.setText(getString(R.string.searchdatanum));
                    updatesButton.setVisibility(View.GONE);
                } else if (size <= 15 && size > 1) {
                    searchCountText.setText(String.format(getString(R.string.search_x_data),String.valueOf(size)));
                    updatesButton.setVisibility(View.VISIBLE);
                } else {
                    updatesButton.setVisibility(View.GONE);
                    searchCountText.setText(String.format(getString(R.string.searchCount), String.valueOf(size)));
                }

                for (int i = 0; i < data.length(); i++) {
                    long base = data.getJSONObject(i).getLong("base");
                    String module = data.getJSONObject(i).getString("module");
                    int offset = data.getJSONObject(i).getInt("offset");
                    int value = data.getJSONObject(i).getInt("value");
                    // A row reads "value base offset"; value 100, base 4096 and offset 8 give "100
                    // 4096 8". The module is kept only in the NativeInfo.
                    items[i] = value + " " + base + " " + offset;
                    NativeInfo nativeInfo = new NativeInfo();
                    nativeInfo.setBase(base);
                    nativeInfo.setModule(module);
                    nativeInfo.setOffset(offset);
                    nativeInfo.setValue(String.valueOf(value));
                    nativeInfos.add(nativeInfo);
                }
                // At most the first 30 rows are shown, while nativeInfos keeps every entry; rows 0
                // to 29 still line up with nativeInfos indices 0 to 29.
                if (items.length > 30) {
                    String[] strs = new String[30];
                    System.arraycopy(items, 0, strs, 0, 30);
                    items = strs;
                }
                resultItems.clear();
                resultItems.addAll(Arrays.asList(items));
                resultAdapter.notifyDataSetChanged();
            }
        }

    }) ;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Stored statically, so any later instance that reads it before its own connection
            // would reuse this one.
            serviceMessenger = new Messenger(service);
            // Handshake message 2000 carries only replyTo, so the service learns where to send its
            // replies.
            Message msg = Message.obtain(null, 2000);
            msg.replyTo = clientMessenger;
            try {
                serviceMessenger.send(msg);
                LogUtil.i("SearchActivity send msg 2000 界面连接服务端测试");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Later sends see null and are skipped until the service reconnects.
            serviceMessenger = null;

            LogUtil.i("SearchActivity Service disconnect !");
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen returning 1001 closes this screen too; 1003 carries a "history" extra,
        // and "nullPage" triggers a reset whose reply then clears lastHistory without a toast.
        if (resultCode == 1001) {
            finish();
        } else if (resultCode == 1003) {
            lastHistory = data.getStringExtra("history");
            if (!TextUtils.isEmpty(lastHistory) && lastHistory.equals("nullPage")) {
                resetSearch();
            }
        }
    }
}
