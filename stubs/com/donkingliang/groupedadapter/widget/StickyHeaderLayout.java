// Stand-in for the grouped list library's sticky header layout (com.donkingliang.groupedadapter), which
// no registry serves: a FrameLayout around the list that, while sticky, pins a copy of the header of the
// group at the top of the list over it.
package com.donkingliang.groupedadapter.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;

public class StickyHeaderLayout extends FrameLayout {
    private RecyclerView list;
    private FrameLayout pinned;
    /**
     * Starts false, so no header is pinned until setSticky(true) is called; the library's layout
     * starts out sticky.
     */
    private boolean sticky;
    private int pinnedGroup = -1;

    public StickyHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        list = (RecyclerView) getChildAt(0);
        pinned = new FrameLayout(getContext());
        addView(pinned, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                update();
            }
        });
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
        update();
    }

    private void update() {
        View top = list.getChildAt(0);
        int group = -1;
        if (sticky && top != null && list.getAdapter() instanceof GroupedRecyclerViewAdapter) {
            GroupedRecyclerViewAdapter adapter = (GroupedRecyclerViewAdapter) list.getAdapter();
            int position = list.getChildAdapterPosition(top);
            group = position == RecyclerView.NO_POSITION ? -1 : adapter.groupOfPosition(position);
            if (group != -1 && !adapter.hasHeader(group)) {
                group = -1;
            }
            if (group != -1 && group != pinnedGroup) {
                BaseViewHolder holder = adapter.onCreateViewHolder(pinned, adapter.getHeaderLayout(group));
                adapter.onBindHeaderViewHolder(holder, group);
                pinned.removeAllViews();
                pinned.addView(holder.itemView);
            }
        }
        if (group == -1) {
            pinned.removeAllViews();
        }
        pinnedGroup = group;
    }
}
