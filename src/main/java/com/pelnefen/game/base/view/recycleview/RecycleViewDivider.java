package com.pelnefen.game.base.view.recycleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line of the given thickness (px) and colour after each item: horizontal lines under the items
 * for LinearLayoutManager.HORIZONTAL, vertical lines to their right for VERTICAL.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int size;
    private final int margin;
    private final Paint paint = new Paint();

    public RecycleViewDivider(Context context, int orientation, int size, int color) {
        this(context, orientation, size, color, 0);
    }

    /**
     * The line stops margin px short of the item's edges at both ends.
     */
    public RecycleViewDivider(Context context, int orientation, int size, int color, int margin) {
        this.orientation = orientation;
        this.size = size;
        // margin is subtracted at both ends, so a margin of 0 draws the line across the item's
        // full length.
        this.margin = margin;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            // Space is reserved after every item, the last one included, so the line never
            // overlaps the next item.
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are drawn, that is, the items currently laid out.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                // For example, a child spanning 0 to 300 with a margin of 16 gets a line from 16
                // to 284.
                c.drawRect(child.getLeft() + margin, child.getBottom(), child.getRight() - margin, child.getBottom() + size, paint);
            } else {
                c.drawRect(child.getRight(), child.getTop() + margin, child.getRight() + size, child.getBottom() - margin, paint);
            }
        }
    }
}
