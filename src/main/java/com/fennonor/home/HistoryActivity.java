/*
 * Lists every address changed so far. It flattens SearchActivity.searchResults, which holds one
 * list per successful update, into text rows shown with CommonAdapter, and shows an empty view
 * when there are no rows. On finish it sets result 1003 with a history extra when that shared list
 * is empty, and sets no result otherwise.
 */
package com.fennonor.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fennonor.R;
import com.fennonor.adapter.common.CommonAdapter;
import com.fennonor.adapter.common.CommonViewHolder;
import com.syvimex.jni.NativeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改记录：列出修改过的每个数值
 */
public class HistoryActivity extends VActivity {
    /**
     * Starts the page for a result with request code 1002, so the search page receives what finish
     * sets; the context must be an Activity.
     */
    public static void start(Context context) {
        ((Activity) context).startActivityForResult(new Intent(context, HistoryActivity.class), 1002);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        List<String> rows = new ArrayList<>();
        for (List<NativeInfo> infos : SearchActivity.searchResults) {
            for (NativeInfo info : infos) {
                // Row text is the value, base and offset separated by spaces, for example "600
                // 268435456 16".
                rows.add(info.getValue() + " " + info.getBase() + " " + info.getOffset());
            }
        }
        RecyclerView list = findViewById(R.id.history_recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new CommonAdapter<String>(this, R.layout.search_item, rows) {
            @Override
            protected void convert(CommonViewHolder holder, String s, int position) {
                holder.setText(R.id.search_item_tv, s);
            }
        });
        findViewById(R.id.history_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void finish() {
        // An empty history tells the search page to reset.
        if (SearchActivity.searchResults.isEmpty()) {
            setResult(1003, new Intent().putExtra("history", "nullPage"));
        }
        super.finish();
    }

    @Override
    public String getPageName() {
        return "历史记录页";
    }
}
