/*
 * Shows a list of ContactGroup objects as sections: each group has a header with its title and a
 * select-all icon, one child row per contact, and a footer that repeats the title. Check state
 * lives in two places, the contact map's ischeck value and the group's checked flag. A header
 * click sets every child map and refreshes the children. A child click flips one map and, once no
 * child is left checked, clears the group flag and refreshes the header. Each click tells the
 * optional select listener before the state changes.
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
 * 适配器类, 根据联系人分组类ArrayList<ContactGroup> 实现RecylerView的分组显示
 *
 */
public class GroupedContactAdapter extends GroupedRecyclerViewAdapter {
    /**
     * Held by reference; a null list makes getGroupCount report no groups.
     */
    private ArrayList<ContactGroup> groups;/**联系人分组集合 **/
    private OnSelectListener selectListener; // 选择状态更改回调函数
    public GroupedContactAdapter(Context context, ArrayList<ContactGroup> groups) {
        super(context);
        this.groups = groups;
    }
    /**
     * 选择状态更改回调函数
     */
    public interface OnSelectListener {
        void onSelected();
    }
    @Override
    public int getGroupCount() {
        if(groups == null||groups.size() == 0) {
            return 0;
        } else {
            return groups.size();
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if(groups.size() == 0){
            return 0;
        }
        ArrayList<Map<String,Object>> contacts;
        contacts = groups.get(groupPosition).getContacts();
        // A group whose contact list is null shows no rows.
        if(contacts == null){
            return 0;
        }
        return contacts.size();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        return true;
    }


    @Override
    public boolean hasFooter(int groupPosition) {
        return true;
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

    @Override
    public void onBindChildViewHolder(final BaseViewHolder holder, final int groupPosition, int childPosition) {
        if(groups.size() == 0){
            return ;
        }
        // Rows index into the group's own contact list. When the groups come from
        // ContactGroupManager, that list holds the same maps as the manager's contacts.
        ArrayList<Map<String,Object>> contacts = groups.get(groupPosition).getContacts();
        final Map map = contacts.get(childPosition);
        holder.setText(R.id.tv_child,(String)(map.get("name")));
        List<String> phonelist = (List)(map.get("phoneList"));
        // Numbers are shown as the list's toString with the brackets removed. Unlike the flat
        // adapter, an empty list shows an empty line.
        String phones = phonelist.toString().replace("[", "").replace("]", "").replace(",", ", ");
        holder.setText(R.id.phone_child,phones);
        final ImageView imageView=(ImageView)holder.get(R.id.chile_rightImage);

        RelativeLayout checkLayout=(RelativeLayout)holder.get(R.id.chile_right_layout);
        // Kept in an array so the click handler can flip it, and reloaded from the map on each
        // bind.
        final  boolean[] checked={(Boolean) map.get("ischeck")};
        if(checked[0]){
            imageView.setImageResource(R.drawable.six_sel_selected);
        }else{
            imageView.setImageResource(R.drawable.six_sel_default);
        }
        /**
         * 记录联系人选择状态, 并通过selectListener回调函数通知选择状态更改
         */
        checkLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Notified before the flip, so ischeck still holds the old value during
                // onSelected.
                if(selectListener != null){
                    selectListener.onSelected();
                }
                if (checked[0]){
                    imageView.setImageResource(R.drawable.six_sel_default);
                    map.put("ischeck",false);
                    checked[0] =false;
                } else{
                    imageView.setImageResource(R.drawable.six_sel_selected);
                    map.put("ischeck",true);
                    checked[0] =true;
                }
                ArrayList<Map<String,Object>> contacts = groups.get(groupPosition).getContacts();
                boolean flag=false;
                // Checking a child never sets the group flag. Only when no child in the group is
                // left checked is the flag cleared and notifyHeaderChanged(groupPosition) called.
                for(int i=0;i<contacts.size();i++) {
                    if((Boolean)(contacts.get(i).get("ischeck"))){
                        flag=true;
                    }
                }
                if(!flag){
                    groups.get(groupPosition).setChecked(false);
                    GroupedContactAdapter.this.notifyHeaderChanged(groupPosition);
                }
            }
        });
        // Only the last child of each group gets the long divider; the rest get the short one.
        if (childPosition == contacts.size()-1) {
            holder.setVisible(R.id.footer_short, false);
            holder.setVisible(R.id.footer_long, true);
        } else {
            holder.setVisible(R.id.footer_short, true);
            holder.setVisible(R.id.footer_long, false);
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }
    @Override
    public void onBindHeaderViewHolder(final BaseViewHolder holder, final int groupPosition) {
        if(groups.size() == 0){
            return ;
        }
        // The group object itself is captured, so a header click updates this group's contacts
        // directly.
        final ContactGroup group = groups.get(groupPosition);
        holder.setText(R.id.tv_header,group.getTitle());
        final  ImageView imageView=(ImageView)holder.get(R.id.head_right_image);
        RelativeLayout checkLayout=(RelativeLayout)holder.get(R.id.head_right_layout);
        // This array holds the header state for this binding; a click also keeps it in the group,
        // so the next bind reloads it from group.isChecked().
        final boolean[] checked={group.isChecked()};/**分组选择状态 **/
        if(checked[0]){
            imageView.setImageResource(R.drawable.six_sel_selected);
        }else{
            imageView.setImageResource(R.drawable.six_sel_default);
        }
        /**
         * 设置分组联系人选择状态,并通过selectListener回调函数通知选择状态更改
         */
        checkLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(selectListener != null){
                    selectListener.onSelected();
                }
                // A header click pushes the new state into every contact of the group, calls
                // notifyChildrenChanged(groupPosition), then keeps the state in the group.
                if (!checked[0]){
                    imageView.setImageResource(R.drawable.six_sel_selected);
                    checked[0] =true;
                    // Sets every contact whatever its current value: a group with two of three
                    // contacts checked has all three checked after the first header click.
                    ArrayList<Map<String,Object>> contacts = group.getContacts();
                    for(int j=0;j<contacts.size();j++) {
                        contacts.get(j).put("ischeck",true);
                    }
                    GroupedContactAdapter.this.notifyChildrenChanged(groupPosition);
                }else {
                    imageView.setImageResource(R.drawable.six_sel_default);
                    checked[0] = false;
                    ArrayList<Map<String,Object>> contacts = group.getContacts();
                    for(int j=0;j<contacts.size();j++) {
                        contacts.get(j).put("ischeck",false);
                    }
                    GroupedContactAdapter.this.notifyChildrenChanged(groupPosition);
                }
                group.setChecked(checked[0]);
            }
        });
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {
        // The footer shows the group's title again; NoFooterGroupAdapter turns footers off.
        holder.setText(R.id.tv_footer,groups.get(groupPosition).getTitle());
    }
}
