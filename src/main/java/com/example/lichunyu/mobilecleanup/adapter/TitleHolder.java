/*
 * Holds a section header's views, the title text and the button that starts deleting that
 * section's checked photos; both are found by id once, when the holder is created.
 */
package com.example.lichunyu.mobilecleanup.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.phonemaster.ps.R;

public class TitleHolder extends RecyclerView.ViewHolder{
    public TextView title;
    public ImageButton openButton;

    public TitleHolder(View itemView) {
        super(itemView);
        initViews();
    }

    private void initViews() {
        title = (TextView) itemView.findViewById(R.id.tv_title);
        openButton = (ImageButton) itemView.findViewById(R.id.tv_open);
    }
}
