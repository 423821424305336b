/*
 * Fills each item's outRect from values fixed at construction. The four-argument constructor
 * passes 0 for both extras, so every item then gets the same spacing.
 */
package com.belribex.lolicam;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives every item the same offsets on its four sides; the first item gets extra space on its
 * left and the last item extra space on its right.
 */
public final class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
    private final int firstLeft;
    private final int lastRight;

    public SpaceItemDecoration(int left, int top, int right, int bottom) {
        this(left, top, right, bottom, 0, 0);
    }

    public SpaceItemDecoration(int left, int top, int right, int bottom, int firstLeft, int lastRight) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.firstLeft = firstLeft;
        this.lastRight = lastRight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // While an item is being removed this can be RecyclerView.NO_POSITION (-1), which matches
        // neither check below unless the item count is 0.
        int position = parent.getChildAdapterPosition(view);
        // set replaces whatever outRect held, so the extras below are added on top of the base
        // offsets and never build up between calls.
        outRect.set(left, top, right, bottom);
        if (position == 0) {
            outRect.left += firstLeft;
        }
        // With a single item, both checks match, giving it left + firstLeft and right + lastRight.
        if (position == state.getItemCount() - 1) {
            outRect.right += lastRight;
        }
    }
}
