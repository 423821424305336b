/*
 * Centres an item by scrolling smoothly when its view is laid out, and otherwise jumps to it with
 * the same centring offset.
 */
package com.belribex.lolicam;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Scrolls a horizontal list so that an item of the given width sits in its centre.
 */
public final class ItemSizeHelper {
    private ItemSizeHelper() {
    }

    public static void scrollToCenter(RecyclerView recyclerView, int position, int itemWidth) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Left edge the item needs in order to be centred: a 1080 px list and a 200 px item give
        // (1080 - 200) / 2 = 440.
        int offset = (recyclerView.getWidth() - itemWidth) / 2;
        View item = layoutManager.findViewByPosition(position);
        if (item != null) {
            // Scrolling by the item's left edge minus the offset moves that edge to the offset.
            recyclerView.smoothScrollBy(item.getLeft() - offset, 0);
        } else {
            layoutManager.scrollToPositionWithOffset(position, offset);
        }
    }
}
