// Stand-in for the picture viewer library's activity (com.SuperKotlin.pictureviewer), which no registry
// serves: pages through the images of the given paths from the given index, with the "n / total"
// position shown when asked.
package com.SuperKotlin.pictureviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ImagePagerActivity extends Activity {
    static final String PATHS = "paths";
    static final String INDEX = "index";
    static final String SHOW_POSITION = "show_position";

    private ArrayList<String> paths;
    private TextView positionText;

    /** Opens the viewer with these options. */
    public static void startActivity(Activity activity, PictureConfig options) {
        Intent intent = new Intent(activity, ImagePagerActivity.class);
        intent.putStringArrayListExtra(PATHS, options.paths);
        intent.putExtra(INDEX, options.index);
        intent.putExtra(SHOW_POSITION, options.showPosition);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paths = getIntent().getStringArrayListExtra(PATHS);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF000000);
        ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        root.addView(pager);
        positionText = new TextView(this);
        positionText.setTextColor(0xFFFFFFFF);
        positionText.setVisibility(getIntent().getBooleanExtra(SHOW_POSITION, false) ? View.VISIBLE : View.GONE);
        root.addView(positionText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImagePagerActivity.this);
                image.setContentDescription(paths.get(position));
                Glide.with(ImagePagerActivity.this).load(paths.get(position)).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position);
            }
        });
        int index = getIntent().getIntExtra(INDEX, 0);
        pager.setCurrentItem(index, false);
        showPosition(index);
    }

    private void showPosition(int position) {
        positionText.setText((position + 1) + " / " + paths.size());
    }
}
