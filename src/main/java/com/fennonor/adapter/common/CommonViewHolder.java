/*
 * Row holder whose setText finds a TextView by id in the row and sets its text, returning itself
 * so calls can be chained.
 */
package com.fennonor.adapter.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class CommonViewHolder extends RecyclerView.ViewHolder {
    public CommonViewHolder(View itemView) {
        super(itemView);
    }

    public CommonViewHolder setText(int viewId, String text) {
        ((TextView) itemView.findViewById(viewId)).setText(text);
        return this;
    }
}
