/*
 * Binds text-style previews, each loaded through Fresco, with a lock icon, a download-in-progress
 * overlay, a download-needed marker and a selection border. The selection is private and changes
 * only through setSelectedPosition, which refreshes the affected rows. The lock depends on
 * showLock, fixed in the constructor, and on each style's unlock type.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.belribex.lolicam.text.entity.StyleTextBean;
import com.belribex.macaronpink.R;

public final class StyleTextAdapter extends BaseMultiTypeAdapter {

    private int selectedPosition = -1;


    public boolean showLock = false;

    public Context context;


    @Override
    public final void bindView(int position, View v, int viewtype, Object item) {
        StyleTextBean style = (StyleTextBean) item;


        // A null item leaves the recycled view exactly as it was last bound.
        if (null != style) {
            SimpleDraweeView ivTheme = (SimpleDraweeView) ViewHolder.findView(v, R.id.f0);

            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(style.getPreview())).build();
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request);
            controllerBuilder = controllerBuilder
                .setOldController(ivTheme.getController());
            controllerBuilder.setAutoPlayAnimations(true);
            ivTheme.setController(controllerBuilder.build());


            View border = ViewHolder.findView(v, R.id.nd);
            // The border drawable is rebuilt on every bind, with stroke width 2, stroke color
            // value -1, corner radius 6 and a transparent fill.
            BackgroundBuilder.ShapeBuilder border_draw
                    = BackgroundBuilder.shape().stroke(context, 2.0f, -1).corners(context, 6.0f).solid(Color.TRANSPARENT);
            border_draw.into(border);

            View fl_downloading = ViewHolder.findView(v, R.id.nf);
            View fl_download_final = ViewHolder.findView(v, R.id.nc);

            ImageView ivLock = (ImageView) ViewHolder.findView(v, R.id.fd);
            // The lock hides for pro users or for styles whose unlock type is exactly the string
            // "1". Any other value, including null, shows it.
            if (showLock
                    || "1".equals(style.getUnlockType())) {
                ivLock.setVisibility(View.GONE);
            } else {
                ivLock.setVisibility(View.VISIBLE);
            }

            // While a style is downloading, only the progress overlay is updated. The border and
            // download marker keep the visibility that the view last had.
            if (style.isDownloading()) {
                fl_downloading.setVisibility(View.VISIBLE);
            } else {
                fl_downloading.setVisibility(View.GONE);
                if (selectedPosition == position) {
                    border.setVisibility(View.VISIBLE);
                } else {
                    border.setVisibility(View.GONE);
                }

                if (style.isDownloaded()) {
                    fl_download_final.setVisibility(View.GONE);
                } else {
                    fl_download_final.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public StyleTextAdapter(Context context) {
        super(context);
        this.context = context;

        // The pro check runs once here, so later changes in pro status are not reflected by this
        // adapter.
        showLock = UserPrefs.isProUser(this.context,
                this.context.getResources().getBoolean(R.bool.h),
                this.context.getResources().getString(R.string.as),
                this.context.getResources().getString(R.string.au));
    }

    @Override
    public final int getItemViewType(int i) {
        return 0;
    }

    public final void setSelectedPosition(int position) {
        // Selecting the same position again does nothing. Otherwise the old row is redrawn to drop
        // its border and the new row to show it. For example, moving from 2 to 5 refreshes rows 2
        // and 5.
        if (selectedPosition == position)
            return;

        int oldPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(oldPosition);
        notifyItemChanged(selectedPosition);
    }

    @Override
    public final ItemType[] createItemTypes() {
        return new ItemType[]{
            new ItemType(0, R.layout.bw)};
    }
}
