// Stand-in for the grouped list library's view holder (com.donkingliang.groupedadapter), which no
// registry serves: sets texts, shows or hides views and finds views of one row.
package com.donkingliang.groupedadapter.b;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class a extends RecyclerView.ViewHolder {

    public a(View itemView) {
        super(itemView);
    }

    /** Sets the text of the TextView with this id. */
    public a a(int id, String text) {
        ((TextView) c(id)).setText(text);
        return this;
    }

    /** Shows or hides (GONE) the view with this id. */
    public a b(int id, boolean visible) {
        c(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /** The view with this id in the row. */
    public View c(int id) {
        return itemView.findViewById(id);
    }
}
