/*
 * Shows a list of titles in which each item is an Integer string resource id. Each row shows its
 * text and a divider, except the last row, which has no divider. Only the row at selectedPosition
 * shows a marker. setSelectedPosition refreshes just the rows whose marker changes.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belribex.macaronpink.R;

import java.util.List;

public final class TitleAdapter extends BaseMultiTypeAdapter<Object> {
    private Context context;
    private int selectedPosition = -1;

    public TitleAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public ItemType[] createItemTypes() {
        return new ItemType[]{new ItemType(0, R.layout.bz)};
    }

    @Override
    public void setData(List<Object> data, boolean isRefreshing) {
        super.setData(data, isRefreshing);
    }

    @Override
    public int getItemViewType(int index) {
        return 0;
    }

    @Override
    public void bindView(int index, View view, int itemType, final Object data) {
        if (itemType == 0) {
            TextView textView = (TextView) ViewHolder.findView(view, R.id.n1);
            // Items must be Integer resource ids; any other type fails this cast.
            Integer value = (Integer) data;
            textView.setText(this.context.getResources().getString(value.intValue()));
            View splitView = ViewHolder.findView(view, R.id.nb);

            // The divider is hidden only on the last row, so no line trails the list.
            if (index + 1 == items.size()) {
                splitView.setVisibility(View.GONE);
            } else {
                splitView.setVisibility(View.VISIBLE);
            }
            View markerView = ViewHolder.findView(view, R.id.el);

            // Only the selected row shows its marker, and every other row is reset to GONE because
            // views are recycled.
            if (index == selectedPosition) {
                markerView.setVisibility(View.VISIBLE);
            } else {
                markerView.setVisibility(View.GONE);
            }
        }
    }

    public void setSelectedPosition(int position) {
        int oldPosition = this.selectedPosition;
        this.selectedPosition = position;

        // Nothing is refreshed when the position is unchanged. For example, moving from 2 to 4
        // refreshes rows 2 and 4, while moving from -1 to 4 refreshes only row 4.
        if (oldPosition != position) {
            if (oldPosition != -1) {
                notifyItemChanged(oldPosition);
            }
            notifyItemChanged(position);
        }
    }
}
