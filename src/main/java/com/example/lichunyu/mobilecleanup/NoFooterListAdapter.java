package com.example.lichunyu.mobilecleanup;

import android.content.Context;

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
