package com.example.lichunyu.mobilecleanup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.phonemaster.ps.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 适配器类, 根据联系人集合ArrayList<Map<String,Object>> 实现RecylerView的统一分组显示
 */
public class FlatContactAdapter extends com.donkingliang.groupedadapter.a.a {


    private  ArrayList<Map<String,Object>> contacts;
    /**
     * 选择状态更改回调函数
     */
    public interface OnSelectListener {
        void onSelected();
    }
    public FlatContactAdapter(Context context, ArrayList<Map<String,Object>> contacts) {
        super(context);
        this.contacts = contacts;
    }
    @Override
    public int e() {
        // Each contact is its own group, and m() always returns 1. A null list gives 0.
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public int m(int groupPosition) {
        return 1;
    }

    @Override
    public boolean n(int groupPosition) {
        return false;
    }


    @Override
    public boolean o(int groupPosition) {
        return false;
    }

    @Override
    public int p(int groupPosition) {
        return R.layout.adapter_header;
    }

    @Override
    public int q(int groupPosition) {
        return R.layout.adapter_footer;
    }

    @Override
    public int r(int groupPosition) {
        return R.layout.adapter_child;
    }

    /**
     * 保存联系人的选择状态, 并触发selectlistener.onselected()
     * @param holder        子项的视图持有者
     * @param groupPosition 分组位置, 即联系人位置
     * @param childPosition 子项位置
     */
    @Override
    public void a(final com.donkingliang.groupedadapter.b.a holder, final int groupPosition, int childPosition) {
        // groupPosition indexes the contact directly; childPosition is not used.
        final Map map = contacts.get(groupPosition);
        holder.a(R.id.tv_child,(String)(map.get("name")));
        final  ImageView imageView=(ImageView)holder.c(R.id.chile_rightImage);
        List<String> phonelist = (List)(map.get("phoneList"));
        String phones = phonelist.toString().replace("[", "").replace("]", "").replace(",", ", ");
        // A contact with no numbers shows the literal text "null".
        if(phones.equals("")){
            holder.a(R.id.phone_child,"null");
        }else{
            holder.a(R.id.phone_child,phones);
        }
        RelativeLayout rel_chile_right=(RelativeLayout)holder.c(R.id.chile_right_layout);
        // One-element array so the click listener can change the state it captured.
        final boolean[] n={(Boolean) map.get("ischeck")};
        if(n[0]){
            imageView.setImageResource(R.drawable.six_sel_selected);
        }else{
            imageView.setImageResource(R.drawable.six_sel_default);
        }
        rel_chile_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The listener runs before the toggle, so it sees the old "ischeck" value.
                if(selectListener != null){
                    selectListener.onSelected();
                }
                List<String> phonelist = (List)(map.get("phoneList"));
                if (n[0]){
                    imageView.setImageResource(R.drawable.six_sel_default);
                    map.put("ischeck",false);
                    n[0] =false;
                } else{
                    imageView.setImageResource(R.drawable.six_sel_selected);
                    map.put("ischeck",true);
                    n[0] =true;
                }

            }
        });
        // The last contact shows the long divider; every other contact shows the short one.
        if (groupPosition == contacts.size()-1) {
            holder.b(R.id.footer_short, false);
            holder.b(R.id.footer_long, true);
        } else {
            holder.b(R.id.footer_short, true);
            holder.b(R.id.footer_long, false);
        }
    }

    /**
     * Public, so it can be set directly as well as through setOnSelectListener.
     */
    public OnSelectListener selectListener; // 选择状态更改回调函数
    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    @Override
    public void b(com.donkingliang.groupedadapter.b.a holder, int groupPosition) {

    }

    @Override
    public void c(com.donkingliang.groupedadapter.b.a holder, int groupPosition) {

    }

}
