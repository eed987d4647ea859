// Stand-in for the grouped list library's adapter (com.donkingliang.groupedadapter), which no registry
// serves: a RecyclerView adapter built from groups, each laid out as header, children, footer.
package com.donkingliang.groupedadapter.a;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class a extends RecyclerView.Adapter<com.donkingliang.groupedadapter.b.a> {
    private static final int HEADER = 0;
    private static final int CHILD = 1;
    private static final int FOOTER = 2;

    protected final Context context;
    private b childClickListener;
    private d headerClickListener;

    /** Called with the group and child of a tapped child row. */
    public interface b {
        void a(a adapter, com.donkingliang.groupedadapter.b.a holder, int groupPosition, int childPosition);
    }

    /** Called with the group of a tapped header row. */
    public interface d {
        void a(a adapter, com.donkingliang.groupedadapter.b.a holder, int groupPosition);
    }

    public a(Context context) {
        this.context = context;
    }

    /** Group count. */
    public abstract int e();

    /** Child count of a group. */
    public abstract int m(int groupPosition);

    /** Whether a group has a header. */
    public abstract boolean n(int groupPosition);

    /** Whether a group has a footer. */
    public abstract boolean o(int groupPosition);

    /** Header layout of a group. */
    public abstract int p(int groupPosition);

    /** Footer layout of a group. */
    public abstract int q(int groupPosition);

    /** Child layout of a group. */
    public abstract int r(int groupPosition);

    public abstract void b(com.donkingliang.groupedadapter.b.a holder, int groupPosition);

    public abstract void c(com.donkingliang.groupedadapter.b.a holder, int groupPosition);

    public abstract void a(com.donkingliang.groupedadapter.b.a holder, int groupPosition, int childPosition);

    public void a(b listener) {
        childClickListener = listener;
    }

    public void a(d listener) {
        headerClickListener = listener;
    }

    /** Redraws all rows. */
    public void d() {
        notifyDataSetChanged();
    }

    /** Redraws a group's header. */
    public void k(int groupPosition) {
        if (n(groupPosition)) {
            notifyItemChanged(groupStart(groupPosition));
        }
    }

    /** Redraws a group's children, not its header or footer. */
    public void l(int groupPosition) {
        notifyItemRangeChanged(groupStart(groupPosition) + (n(groupPosition) ? 1 : 0), m(groupPosition));
    }

    private int groupSize(int group) {
        return (n(group) ? 1 : 0) + m(group) + (o(group) ? 1 : 0);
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
        for (int g = 0, start = 0; g < e(); g++) {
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
        if (n(group)) {
            if (offset == 0) {
                return new int[]{HEADER, 0, group};
            }
            offset--;
        }
        if (offset < m(group)) {
            return new int[]{CHILD, offset, group};
        }
        return new int[]{FOOTER, 0, group};
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int g = 0; g < e(); g++) {
            count += groupSize(g);
        }
        return count;
    }

    /** The view type is the row's layout. */
    @Override
    public int getItemViewType(int position) {
        int[] row = rowOf(position);
        return row[0] == HEADER ? p(row[2]) : row[0] == FOOTER ? q(row[2]) : r(row[2]);
    }

    @Override
    public com.donkingliang.groupedadapter.b.a onCreateViewHolder(ViewGroup parent, int viewType) {
        return new com.donkingliang.groupedadapter.b.a(LayoutInflater.from(context).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(final com.donkingliang.groupedadapter.b.a holder, int position) {
        int[] row = rowOf(position);
        if (row[0] == HEADER) {
            b(holder, row[2]);
        } else if (row[0] == FOOTER) {
            c(holder, row[2]);
        } else {
            a(holder, row[2], row[1]);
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
                    headerClickListener.a(a.this, holder, row[2]);
                } else if (row[0] == CHILD && childClickListener != null) {
                    childClickListener.a(a.this, holder, row[2], row[1]);
                }
            }
        });
    }
}
