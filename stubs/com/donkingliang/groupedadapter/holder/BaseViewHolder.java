// Stand-in for the grouped list library's view holder (com.donkingliang.groupedadapter), which no
// registry serves: sets texts, shows or hides views and finds views of one row.
package com.donkingliang.groupedadapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /** Sets the text of the TextView with this id. */
    public BaseViewHolder setText(int id, String text) {
        ((TextView) get(id)).setText(text);
        return this;
    }

    /** Shows or hides (GONE) the view with this id. */
    public BaseViewHolder setVisible(int id, boolean visible) {
        get(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /** The view with this id in the row. */
    public View get(int id) {
        return itemView.findViewById(id);
    }
}
