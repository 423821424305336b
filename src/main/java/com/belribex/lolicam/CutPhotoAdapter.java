/*
 * Shows the cut-photo options as tiles of a single item type. Each tile gets a rounded state-list
 * background the first time its view is bound, a label from a string resource, and an icon. The
 * icon and the background's selected state follow selectedPosition, which callers change through
 * setSelectedPosition. That change makes the whole list rebind.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.lolicam.entity.Cutphotoment;
import com.belribex.macaronpink.R;

public final class CutPhotoAdapter extends BaseMultiTypeAdapter {
    private Context context;
    /**
     * -1 means no tile is selected, so every tile shows its normal icon.
     */
    private int selectedPosition = -1;

    public CutPhotoAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public ItemType[] createItemTypes() {
        return new ItemType[]{new ItemType(0, R.layout.a4)};
    }

    @Override
    public void bindView(int index, View view, int itemType, Object item) {
        final Cutphotoment data = (Cutphotoment) item;
        if (itemType == 0) {
            Context context = view.getContext();
            View bgView = ViewHolder.findView(view, R.id.na);

            // The background is built only when the view has none yet. A recycled view keeps the
            // drawable from its first bind, which works because every tile uses the same style.
            if (bgView.getBackground() == null) {
                int normalTopColor = this.context.getResources().getColor(R.color.bd);
                int normalBottomColor = this.context.getResources().getColor(R.color.b3);
                int normalBorderColor = this.context.getResources().getColor(R.color.a5);
                float normalBorderSize = getFloatResource(this.context, R.dimen.bb);
                int normalRadius = this.context.getResources().getInteger(R.integer.d);
                BackgroundBuilder.StateListBuilder builder = BackgroundBuilder.stateList();
                BackgroundBuilder.ShapeBuilder normalShape = BackgroundBuilder.shape();
                normalShape.shapeType = GradientDrawable.RECTANGLE;
                // The normal state is a top-to-bottom gradient with a border. The pressed state
                // below is a solid fill with its own border width and color, and both use the same
                // corner radius.
                builder = builder.normal(normalShape
                        .gradient(GradientDrawable.Orientation.TOP_BOTTOM, normalTopColor, normalBottomColor)
                        .stroke(context, normalBorderSize, normalBorderColor)
                        .corners(this.context, normalRadius).build());

                int pressedBorderColor = this.context.getResources().getColor(R.color.a3);
                float pressedBorderSize = getFloatResource(this.context, R.dimen.ba);
                int pressedRadius = this.context.getResources().getInteger(R.integer.d);
                BackgroundBuilder.ShapeBuilder pressedShape = BackgroundBuilder.shape();
                pressedShape.shapeType = GradientDrawable.RECTANGLE;
                builder.pressed = pressedShape.solid(this.context, R.color.a2)
                        .stroke(context, pressedBorderSize, pressedBorderColor).corners(this.context, pressedRadius).build();
                builder.into(bgView);
            }

            TextView textView = (TextView) ViewHolder.findView(view, R.id.mu);
            // getResId must be a string resource id, because it is resolved through getString.
            textView.setText(this.context.getResources().getString(data.getResId()));
            ImageView img = (ImageView) ViewHolder.findView(view, R.id.eg);

            // The selected tile gets its selected drawable and its background is marked selected.
            // Every other tile is reset to normal, which matters because views are recycled.
            if (selectedPosition == index) {
                img.setImageResource(data.getSelectedDrawableId());
                bgView.setSelected(true);
            } else {
                img.setImageResource(data.getNormalDrawableId());
                bgView.setSelected(false);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Reads the resource as a plain float through TypedValue, resolving references. Unlike
     * getDimension, no density conversion is applied.
     */
    private static float getFloatResource(Context context, int resourceId) {
        TypedValue outValue = new TypedValue();
        context.getResources().getValue(resourceId, outValue, true);
        return outValue.getFloat();
    }

    public void setSelectedPosition(int position) {
        // Positions 0, 1 and 2 are ignored, leaving the selection and the list unchanged. Any
        // other position replaces the selection and rebinds every tile.
        if (position == 0 || position == 1 || position == 2) return;
        selectedPosition = position;
        notifyDataSetChanged();
    }
}
