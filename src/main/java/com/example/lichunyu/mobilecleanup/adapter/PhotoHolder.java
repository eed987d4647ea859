/*
 * Holds the views of one photo cell: the thumbnail, the check icon and the layout that takes check
 * taps. It needs the activity to read the screen width, which sets the thumbnail height.
 */
package com.example.lichunyu.mobilecleanup.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.phonemaster.ps.R;

public class PhotoHolder extends RecyclerView.ViewHolder {


    public ImageView thumbnail;
    public ImageView selectIcon;
    public RelativeLayout checkLayout;
    public Activity  activity;

    public PhotoHolder(View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        thumbnail = (ImageView) itemView.findViewById(R.id.phone_image);
        selectIcon = (ImageView) itemView.findViewById(R.id.six_sel_image);
        checkLayout = (RelativeLayout) itemView.findViewById(R.id.phone_check_layout);
        WindowManager windowManager = activity.getWindowManager();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) thumbnail.getLayoutParams();
        // A third of the screen width less 30 pixels, matching the square size PhotoAdapter loads;
        // a 1080-pixel-wide screen gives 330.
        layoutParams.height = windowManager.getDefaultDisplay().getWidth()/3-30;
        thumbnail.setLayoutParams(layoutParams);

    }
}
