/*
 * Returns the child of itemView with the given id through findViewById.
 */
package com.belribex.lolicam;

import android.view.View;

/**
 * Looks up a child view of an adapter item view.
 */
public final class ViewHolder {
    private ViewHolder() {
    }

    public static View findView(View itemView, int id) {
        return itemView.findViewById(id);
    }
}
