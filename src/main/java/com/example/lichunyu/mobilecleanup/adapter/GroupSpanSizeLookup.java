package com.example.lichunyu.mobilecleanup.adapter;

import android.support.v7.widget.GridLayoutManager;

/**
 * Headers and footers take the full span count and photos take one. The adapter's index must
 * be current for the position asked.
 */
public class GroupSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    protected SectionAdapter<?, ?, ?> adapter = null;
    protected GridLayoutManager layoutManager = null;


    public GroupSpanSizeLookup(SectionAdapter<?, ?, ?> adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        return (adapter.isHeader(position) || adapter.isFooter(position)) ? layoutManager.getSpanCount() : 1;
    }
}
