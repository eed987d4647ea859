// Stand-in for the grouped list library's adapter (com.donkingliang.groupedadapter), which no registry
// serves: a RecyclerView adapter built from groups, each laid out as header, children, footer.
package com.donkingliang.groupedadapter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;

public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int HEADER = 0;
    private static final int CHILD = 1;
    private static final int FOOTER = 2;

    protected final Context context;
    private OnChildClickListener childClickListener;
    private OnHeaderClickListener headerClickListener;

    /** Called with the group and child of a tapped child row. */
    public interface OnChildClickListener {
        void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition);
    }

    /** Called with the group of a tapped header row. */
    public interface OnHeaderClickListener {
        void onHeaderClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition);
    }

    public GroupedRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    /** Group count. */
    public abstract int getGroupCount();

    /** Child count of a group. */
    public abstract int getChildrenCount(int groupPosition);

    /** Whether a group has a header. */
    public abstract boolean hasHeader(int groupPosition);

    /** Whether a group has a footer. */
    public abstract boolean hasFooter(int groupPosition);

    /** Header layout of a group. */
    public abstract int getHeaderLayout(int groupPosition);

    /** Footer layout of a group. */
    public abstract int getFooterLayout(int groupPosition);

    /** Child layout of a group. */
    public abstract int getChildLayout(int groupPosition);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    public void setOnChildClickListener(OnChildClickListener listener) {
        childClickListener = listener;
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        headerClickListener = listener;
    }

    /** Redraws all rows. */
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /** Redraws a group's header. */
    public void notifyHeaderChanged(int groupPosition) {
        if (hasHeader(groupPosition)) {
            notifyItemChanged(groupStart(groupPosition));
        }
    }

    /** Redraws a group's children, not its header or footer. */
    public void notifyChildrenChanged(int groupPosition) {
        notifyItemRangeChanged(groupStart(groupPosition) + (hasHeader(groupPosition) ? 1 : 0), getChildrenCount(groupPosition));
    }

    private int groupSize(int group) {
        return (hasHeader(group) ? 1 : 0) + getChildrenCount(group) + (hasFooter(group) ? 1 : 0);
    }

    private int groupStart(int group) {
        int start = 0;
        for (int g = 0; g < group; g++) {
            start += groupSize(g);
        }
        return start;
    }

    /** The group that a flat position falls in. */
    public int groupOfPosition(int position) {
        for (int g = 0, start = 0; g < getGroupCount(); g++) {
            start += groupSize(g);
            if (position < start) {
                return g;
            }
        }
        return -1;
    }

    /** HEADER, CHILD or FOOTER, with the child's index in its group in [1]. */
    private int[] rowOf(int position) {
        int group = groupOfPosition(position);
        int offset = position - groupStart(group);
        if (hasHeader(group)) {
            if (offset == 0) {
                return new int[]{HEADER, 0, group};
            }
            offset--;
        }
        if (offset < getChildrenCount(group)) {
            return new int[]{CHILD, offset, group};
        }
        return new int[]{FOOTER, 0, group};
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int g = 0; g < getGroupCount(); g++) {
            count += groupSize(g);
        }
        return count;
    }

    /** The view type is the row's layout. */
    @Override
    public int getItemViewType(int position) {
        int[] row = rowOf(position);
        return row[0] == HEADER ? getHeaderLayout(row[2]) : row[0] == FOOTER ? getFooterLayout(row[2]) : getChildLayout(row[2]);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(context).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        int[] row = rowOf(position);
        if (row[0] == HEADER) {
            onBindHeaderViewHolder(holder, row[2]);
        } else if (row[0] == FOOTER) {
            onBindFooterViewHolder(holder, row[2]);
        } else {
            onBindChildViewHolder(holder, row[2], row[1]);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                int[] row = rowOf(position);
                if (row[0] == HEADER && headerClickListener != null) {
                    headerClickListener.onHeaderClick(GroupedRecyclerViewAdapter.this, holder, row[2]);
                } else if (row[0] == CHILD && childClickListener != null) {
                    childClickListener.onChildClick(GroupedRecyclerViewAdapter.this, holder, row[2], row[1]);
                }
            }
        });
    }
}
