/*
 * Shows one row of category tabs whose items are sticker or template list beans. Each tab gets an
 * equal share of the screen width. setData computes that width before passing the list to the base
 * adapter. bindView applies the width together with the tab name, a selectable text color and an
 * indicator image. setSelectedIndex moves the highlight and refreshes only the old and new tabs.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.lolicam.entity.StickerConfig;
import com.belribex.lolicam.entity.TemplateConfig;
import com.belribex.macaronpink.R;

import java.util.List;

public final class CategoryTabAdapter extends BaseMultiTypeAdapter<Object> {
    /**
     * Set in setData and zero until the first call.
     */
    private int itemWidth;
    /**
     * Starts at 0, so the first tab is highlighted before any selection is made.
     */
    private int selectedIndex = 0;
    private int screenWidth;

    public CategoryTabAdapter(final Context context) {
        super(context);
        screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    @Override
    public final ItemType[] createItemTypes() {
        return new ItemType[]{new ItemType(0, R.layout.by)};
    }

    @Override
    public final int getItemViewType(final int n) {
        return 0;
    }

    // Tabs share the screen width evenly
    @Override
    public final void setData(final List<Object> list, final boolean isRefreshing) {
        // Integer division leaves the remainder unused: 1080 px over 7 tabs gives 154 px each,
        // with 2 px spare. The list must not be empty, or the division throws.
        this.itemWidth = this.screenWidth / list.size();
        super.setData(list, isRefreshing);
    }

    @Override
    public final void bindView(final int n, final View view, final int n2, final Object o) {
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = this.itemWidth;
        view.setLayoutParams(layoutParams);
        final TextView textView = (TextView) ViewHolder.findView(view, R.id.m2);
        // Any item that is neither bean type gets an empty label.
        String name = "";
        if (o instanceof StickerConfig.ListBean) {
            name = ((StickerConfig.ListBean) o).getName();
        } else if (o instanceof TemplateConfig.ListBean) {
            name = ((TemplateConfig.ListBean) o).getName();
        }
        textView.setText((CharSequence) name);
        // The tag marks that the color state list is already set, so recycled views skip
        // rebuilding it.
        if (textView.getTag() == null) {
            final BackgroundBuilder.TextColorBuilder colorBuilder = BackgroundBuilder.textColor()
                    .normal(textView.getContext().getResources().getColor(R.color.dv));
            colorBuilder.selectedColor = textView.getContext().getResources().getColor(R.color.du);
            textView.setTextColor(colorBuilder.build());
            textView.setTag((Object) new Object());
        }
        textView.setSelected(this.selectedIndex == n);
        final ImageView imageView = (ImageView) ViewHolder.findView(view, R.id.m3);
        // Built once per view. The normal state is two stacked rounded shapes in different colors,
        // added with offsets 0.0f and 3.0f. The pressed state is a plain solid shape.
        if (imageView.getDrawable() == null) {
            final Context context = imageView.getContext();
            final BackgroundBuilder.StateListBuilder background = BackgroundBuilder.stateList().normal(BackgroundBuilder.layerList()
                    .layer(BackgroundBuilder.shape().solid(imageView.getContext().getResources().getColor(R.color.dt))
                            .corners(imageView.getContext(), (float) imageView.getContext().getResources().getInteger(R.integer.a1)).build(),
                            context, 0.0f)
                    .layer(BackgroundBuilder.shape().solid(imageView.getContext().getResources().getColor(R.color.ds))
                            .corners(imageView.getContext(), (float) imageView.getContext().getResources().getInteger(R.integer.a1)).build(),
                            context, 3.0f)
                    .build());
            background.pressed = BackgroundBuilder.shape()
                    .solid(imageView.getContext().getResources().getColor(R.color.ds)).build();
            background.into(imageView);
        }
        imageView.setSelected(this.selectedIndex == n);
    }

    public final void setSelectedIndex(final int selectedIndex) {
        final int oldIndex = this.selectedIndex;
        this.selectedIndex = selectedIndex;
        // Nothing is refreshed when the index is unchanged. An old index of -1 means no tab was
        // highlighted, so only the new tab is redrawn.
        if (oldIndex != selectedIndex) {
            if (oldIndex != -1) {
                this.notifyItemChanged(oldIndex);
            }
            this.notifyItemChanged(selectedIndex);
        }
    }
}
