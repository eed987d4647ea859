// Stand-in for the grid divider library (com.c.a), which no registry serves: builds an item's dividers.
package com.c.a;

public class c {
    private b.Line right = new b.Line(false, 0, 0, 0, 0);
    private b.Line bottom = new b.Line(false, 0, 0, 0, 0);

    /** The line on the item's right. */
    public c a(boolean visible, int color, float widthDp, float startPaddingDp, float endPaddingDp) {
        right = new b.Line(visible, color, widthDp, startPaddingDp, endPaddingDp);
        return this;
    }

    /** The line below the item. */
    public c b(boolean visible, int color, float widthDp, float startPaddingDp, float endPaddingDp) {
        bottom = new b.Line(visible, color, widthDp, startPaddingDp, endPaddingDp);
        return this;
    }

    public b a() {
        return new b(right, bottom);
    }
}
