// Stand-in for the grid divider library (com.c.a), which no registry serves: an item decoration that asks
// a(position) for each item's dividers, leaves their room beside the item and draws them in their colour.
package com.c.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class d extends RecyclerView.ItemDecoration {
    private final float density;
    private final Paint paint = new Paint();

    public d(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    /** The dividers of the item at this adapter position. */
    public abstract b a(int position);

    private int px(float dp) {
        return Math.round(dp * density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        b style = a(parent.getChildLayoutPosition(view));
        if (style == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        outRect.set(0, 0, style.right.visible ? px(style.right.widthDp) : 0, style.bottom.visible ? px(style.bottom.widthDp) : 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            b style = a(parent.getChildLayoutPosition(child));
            if (style == null) {
                continue;
            }
            if (style.right.visible) {
                paint.setColor(style.right.color);
                canvas.drawRect(child.getRight(), child.getTop() + px(style.right.startPaddingDp),
                        child.getRight() + px(style.right.widthDp), child.getBottom() - px(style.right.endPaddingDp), paint);
            }
            if (style.bottom.visible) {
                paint.setColor(style.bottom.color);
                canvas.drawRect(child.getLeft() + px(style.bottom.startPaddingDp), child.getBottom(),
                        child.getRight() - px(style.bottom.endPaddingDp), child.getBottom() + px(style.bottom.widthDp), paint);
            }
        }
    }
}
