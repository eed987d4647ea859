/*
 * The layout resource id serves as the view type, so onCreateViewHolder inflates it directly and
 * onBindViewHolder uses it to pick the binder. Every layout passed to setData therefore needs a
 * binder registered with setBinder before the list is shown.
 */
package com.example.lichunyu.mobilecleanup.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Shows a VideoItemList: each item's layout is its view type, inflated here and filled by that
 * layout's binder.
 */
public class VideoItemAdapter extends RecyclerView.Adapter<ItemHolder> {
    private final LayoutInflater inflater;
    private final VideoItemList itemList;

    public VideoItemAdapter(Context context, VideoItemList itemList) {
        this.inflater = LayoutInflater.from(context);
        this.itemList = itemList;
    }

    @Override
    public int getItemCount() {
        // Reads the list's size live, so a remove on the shared VideoItemList shows up on the next
        // count.
        return itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return itemList.layoutAt(position);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(inflater.inflate(viewType, parent, false));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(ItemHolder holder, int position) {
        // The view type is recomputed from the position, so binder and item always come from the
        // same index.
        itemList.binderFor(getItemViewType(position)).onBind(holder, itemList.get(position), position);
    }
}
