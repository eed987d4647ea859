package com.example.lichunyu.mobilecleanup;

import android.content.Context;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.Map;

/**
 * 适配器类, 实现统一分组的列表显示，且相邻联系人之间没有分隔线
 */
public class NoFooterListAdapter extends FlatContactAdapter {

    public NoFooterListAdapter(Context context, ArrayList<Map<String,Object>> contacts) {
        super(context, contacts);
    }

    /**
     * Turns off hasFooter(), returns 0 from getFooterLayout() instead of the footer layout, and makes
     * onBindFooterViewHolder() do nothing.
     */
    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public int getFooterLayout(int groupPosition) {
        return 0;
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }
}
