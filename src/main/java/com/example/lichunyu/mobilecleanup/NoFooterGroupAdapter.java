package com.example.lichunyu.mobilecleanup;

import android.content.Context;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;

import java.util.ArrayList;

/**
 *
 * 适配器类, 实现组联系人的分组显示且组间没有分隔线
 */
public class NoFooterGroupAdapter extends GroupedContactAdapter{

    public NoFooterGroupAdapter(Context context, ArrayList<ContactGroup> groups) {
        super(context, groups);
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
