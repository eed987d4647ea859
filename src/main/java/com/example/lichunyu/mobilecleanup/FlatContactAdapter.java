/*
 * Shows a flat list of contact maps through the grouped RecyclerView adapter by making each
 * contact a group with exactly one child and no header or footer. Binding a child fills in the
 * name and numbers, draws the check icon from the map's ischeck value, and sets a click handler
 * that flips that value and notifies the optional select listener. The list is held by reference,
 * so check changes land in the caller's maps.
 */
package com.example.lichunyu.mobilecleanup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.phonemaster.ps.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 适配器类, 根据联系人集合ArrayList<Map<String,Object>> 实现RecylerView的统一分组显示
 */
public class FlatContactAdapter extends GroupedRecyclerViewAdapter {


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
    public int getGroupCount() {
        // Each contact is its own group, and getChildrenCount() always returns 1. A null list gives 0.
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        return false;
    }


    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public int getHeaderLayout(int groupPosition) {
        return R.layout.adapter_header;
    }

    @Override
    public int getFooterLayout(int groupPosition) {
        return R.layout.adapter_footer;
    }

    @Override
    public int getChildLayout(int groupPosition) {
        return R.layout.adapter_child;
    }

    /**
     * 保存联系人的选择状态, 并触发selectlistener.onselected()
     * @param holder        子项的视图持有者
     * @param groupPosition 分组位置, 即联系人位置
     * @param childPosition 子项位置
     */
    @Override
    public void onBindChildViewHolder(final BaseViewHolder holder, final int groupPosition, int childPosition) {
        // groupPosition indexes contacts directly because every group has a single child, so
        // childPosition is always 0.
        final Map map = contacts.get(groupPosition);
        holder.setText(R.id.tv_child,(String)(map.get("name")));
        final  ImageView imageView=(ImageView)holder.get(R.id.chile_rightImage);
        List<String> phonelist = (List)(map.get("phoneList"));
        // The number list's toString form has its brackets stripped to give one line of text. The
        // map must carry a phoneList, as loadContacts sets.
        String phones = phonelist.toString().replace("[", "").replace("]", "").replace(",", ", ");
        // An empty number list leaves an empty string, so the literal text null is shown instead.
        if(phones.equals("")){
            holder.setText(R.id.phone_child,"null");
        }else{
            holder.setText(R.id.phone_child,phones);
        }
        RelativeLayout checkLayout=(RelativeLayout)holder.get(R.id.chile_right_layout);
        // The one-element array lets the click handler change the state, since captured locals
        // must be effectively final. It starts from the map, so a rebind shows the stored value.
        final boolean[] checked={(Boolean) map.get("ischeck")};
        if(checked[0]){
            imageView.setImageResource(R.drawable.six_sel_selected);
        }else{
            imageView.setImageResource(R.drawable.six_sel_default);
        }
        checkLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The listener is told before the state flips, so reading ischeck inside
                // onSelected sees the old value.
                if(selectListener != null){
                    selectListener.onSelected();
                }
                if (checked[0]){
                    imageView.setImageResource(R.drawable.six_sel_default);
                    // Writing the state back to the map keeps the choice when the row is recycled
                    // and bound again.
                    map.put("ischeck",false);
                    checked[0] =false;
                } else{
                    imageView.setImageResource(R.drawable.six_sel_selected);
                    map.put("ischeck",true);
                    checked[0] =true;
                }

            }
        });
        // The last contact gets the long divider and every other contact gets the short one.
        if (groupPosition == contacts.size()-1) {
            holder.setVisible(R.id.footer_short, false);
            holder.setVisible(R.id.footer_long, true);
        } else {
            holder.setVisible(R.id.footer_short, true);
            holder.setVisible(R.id.footer_long, false);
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
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

}
