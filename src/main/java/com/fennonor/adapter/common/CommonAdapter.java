/*
 * Binds a list to a RecyclerView where every row uses one layout. onCreateViewHolder inflates
 * layoutId into a CommonViewHolder, and onBindViewHolder passes that holder, the item at the
 * position and the position to the subclass's convert.
 */
package com.fennonor.adapter.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * 通用列表适配器：每行用同一个布局，由子类填充
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {
    private final Context context;
    private final int layoutId;
    /**
     * Held by reference, not copied, so getItemCount and binding follow later changes to this list
     * once the adapter is notified of them.
     */
    private final List<T> datas;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        this.context = context;
        this.layoutId = layoutId;
        this.datas = datas;
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommonViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        convert(holder, datas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    protected abstract void convert(CommonViewHolder holder, T t, int position);
}
