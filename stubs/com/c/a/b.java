// Stand-in for the grid divider library used by VideoGridActivity (com.c.a), which no registry serves:
// the dividers of one item, a line on its right and a line below it.
package com.c.a;

public class b {
    final Line right;
    final Line bottom;

    b(Line right, Line bottom) {
        this.right = right;
        this.bottom = bottom;
    }

    static class Line {
        final boolean visible;
        final int color;
        final float widthDp;
        final float startPaddingDp;
        final float endPaddingDp;

        Line(boolean visible, int color, float widthDp, float startPaddingDp, float endPaddingDp) {
            this.visible = visible;
            this.color = color;
            this.widthDp = widthDp;
            this.startPaddingDp = startPaddingDp;
            this.endPaddingDp = endPaddingDp;
        }
    }
}
