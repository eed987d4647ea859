package com.example.lichunyu.mobilecleanup;

import android.content.Context;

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
     * Turns off o(), returns 0 from q() instead of the footer layout, and makes c() do nothing.
     */
    @Override
    public boolean o(int groupPosition) {
        return false;
    }

    @Override
    public int q(int groupPosition) {
        return 0;
    }

    @Override
    public void c(com.donkingliang.groupedadapter.b.a holder, int groupPosition) {

    }
}
