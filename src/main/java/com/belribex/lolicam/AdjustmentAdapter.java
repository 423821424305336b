/*
 * Binds adjustment entries into a list with one row layout, through the BaseMultiTypeAdapter hooks
 * createItemTypes, getItemViewType and bindView. The constructor reads the pro state once.
 * bindView combines that state with each Adjustment's free flag to show or hide an unlock badge.
 * The public selectedPosition field is set from outside and decides which row shows its selected
 * drawable and selected background state. It starts at -1, so no row is selected until a caller
 * assigns it.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.lolicam.entity.Adjustment;
import com.belribex.macaronpink.R;

public final class AdjustmentAdapter extends BaseMultiTypeAdapter {
    private AdjustmentFragment fragment;
    /**
     * Index of the highlighted row, or -1 for none. bindView only reads it while binding, so
     * callers must refresh the affected rows after changing it.
     */
    public int selectedPosition;
    public Context context;
    /**
     * Computed once in the constructor. A later purchase shows only if a caller writes this field
     * or a new adapter is built.
     */
    public boolean proUnlocked;

    public AdjustmentAdapter(final AdjustmentFragment fragment, final Context context) {
        super(context);
        this.selectedPosition = -1;
        this.fragment = fragment;
        this.context = context;
        this.proUnlocked = UserPrefs.isProUser(this.context, this.context.getResources().getBoolean(R.bool.h),
                this.context.getResources().getString(R.string.as), this.context.getResources().getString(R.string.au));
    }

    @Override
    public final ItemType[] createItemTypes() {
        // There is a single item type, view type 0, which matches what getItemViewType returns. So
        // bindView's type check always takes its one branch.
        return new ItemType[]{new ItemType(0, R.layout.bx)};
    }

    @Override
    public final int getItemViewType(final int n) {
        return 0;
    }

    @Override
    public final void bindView(final int n, final View view, final int n2, final Object o) {
        final Adjustment adjustment = (Adjustment) o;
        if (n2 == 0) {
            final Context context = view.getContext();
            final View view2 = ViewHolder.findView(view, R.id.a8);
            final View view3 = ViewHolder.findView(view, R.id.it);
            // The state-list background is built only on first bind. A recycled row keeps its
            // drawable, so a null background marks a fresh view. The normal state is a
            // top-to-bottom gradient with a stroke and rounded corners. The pressed state is a
            // solid fill with its own stroke width and color, and the same corner radius.
            if (view2.getBackground() == null) {
                final BackgroundBuilder.StateListBuilder stateListBuilder = BackgroundBuilder.stateList();
                final BackgroundBuilder.ShapeBuilder normalShape = BackgroundBuilder.shape();
                normalShape.strokeWidth = 0;
                final BackgroundBuilder.StateListBuilder background = stateListBuilder.normal(normalShape
                        .gradient(GradientDrawable.Orientation.TOP_BOTTOM,
                                this.context.getResources().getColor(R.color.bd),
                                this.context.getResources().getColor(R.color.b3))
                        .stroke(context, getFloatResource(this.context, R.dimen.bb),
                                this.context.getResources().getColor(R.color.a5))
                        .corners(this.context, (float) this.context.getResources().getInteger(R.integer.d))
                        .build());
                final BackgroundBuilder.ShapeBuilder pressedShape = BackgroundBuilder.shape();
                pressedShape.strokeWidth = 0;
                background.pressed = pressedShape.solid(this.context, R.color.a2)
                        .stroke(context, getFloatResource(this.context, R.dimen.ba),
                                this.context.getResources().getColor(R.color.a3))
                        .corners(this.context, (float) this.context.getResources().getInteger(R.integer.d))
                        .build();
                background.into(view2);
            }
            ((TextView) ViewHolder.findView(view, R.id.a_)).setText(this.context.getResources().getString(adjustment
                    .getResId()));
            final ImageView imageView = (ImageView) ViewHolder.findView(view, R.id.a9);
            final ImageView unlockBadge = (ImageView) view3.findViewWithTag("adjustment_unlock");
            // The badge shows only for a paid item while pro is locked. A row layout without the
            // tagged view simply skips the badge.
            if (!adjustment.isFree() && !this.proUnlocked) {
                if (unlockBadge != null) {
                    unlockBadge.setVisibility(View.VISIBLE);
                }
            } else if (unlockBadge != null) {
                unlockBadge.setVisibility(View.GONE);
            }
            // Both branches set the image and the selected flag, so a recycled row never keeps the
            // previous item's selection.
            if (this.selectedPosition == n) {
                imageView.setImageResource(adjustment.getSelectedDrawableId());
                view2.setSelected(true);
            } else {
                imageView.setImageResource(adjustment.getNormalDrawableId());
                view2.setSelected(false);
            }
        }
    }

    /**
     * Reads a resource stored as a raw float, resolving references, and returns the stored number
     * as is. Any unit conversion is left to the caller.
     */
    private static float getFloatResource(final Context context, final int n) {
        final TypedValue outValue = new TypedValue();
        context.getResources().getValue(n, outValue, true);
        return outValue.getFloat();
    }

}
