/*
 * Wraps one row view and finds its child views by id, cast to whatever type the caller assigns.
 */
package com.example.lichunyu.mobilecleanup.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The view holder of one VideoItemAdapter row.
 */
public class ItemHolder extends RecyclerView.ViewHolder {

    public ItemHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        // A wrong target type fails with ClassCastException at the caller.
        return (V) itemView.findViewById(id);
    }
}
