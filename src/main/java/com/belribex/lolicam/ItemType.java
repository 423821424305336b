/*
 * Immutable pair; both fields are package-visible, final and set once by the constructor.
 */
package com.belribex.lolicam;

/**
 * A view type of a BaseMultiTypeAdapter and the layout inflated for it.
 */
public final class ItemType {
    final int viewType;
    final int layoutRes;

    public ItemType(int viewType, int layoutRes) {
        this.viewType = viewType;
        this.layoutRes = layoutRes;
    }
}
