package com.belribex.lolicam;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belribex.commons.entity.PhotoDirectory;
import com.belribex.macaronpink.R;

/**
 * List of photo folders, each showing a cover thumbnail and the folder name.
 */
public final class PhotoDirectoryAdapter extends BaseMultiTypeAdapter {
    private Context context;
    private int screenHeight;
    private int screenWidth;

    public PhotoDirectoryAdapter(final Context context) {
        super(context);
        this.context = context;
        final WindowManager windowManager = (WindowManager) this.context.getSystemService("window");
        this.screenWidth = windowManager.getDefaultDisplay().getWidth();
        this.screenHeight = windowManager.getDefaultDisplay().getHeight();
    }

    @Override
    public final ItemType[] getViewTypes() {
        return new ItemType[]{new ItemType(0, R.layout.bt)};
    }

    @Override
    public final int getItemViewType(final int n) {
        return 0;
    }

    @Override
    public final void bindItem(final int n, final View view, final int n2, final Object o) {
        final PhotoDirectory photoDirectory = (PhotoDirectory) o;
        if (n2 == 0) {
            final SimpleDraweeView simpleDraweeView = (SimpleDraweeView) ViewHolder.findViewOfType(view, R.id.k1);
            final ViewGroup.LayoutParams layoutParams = simpleDraweeView.getLayoutParams();
            // The cover is a fixed 50 dp square whatever the layout says.
            layoutParams.width = DensityUtil.dpToPx(this.context, 50.0f);
            layoutParams.height = DensityUtil.dpToPx(this.context, 50.0f);
            simpleDraweeView.setLayoutParams(layoutParams);
            final ImageRequestBuilder requestBuilder = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse("file://" + photoDirectory.getCoverPath()));
            // Decodes at thumbnail size rather than the photo's full resolution.
            requestBuilder.mResizeOptions = new ResizeOptions(DensityUtil.dpToPx(this.context, 50.0f),
                    DensityUtil.dpToPx(this.context, 50.0f));
            final ImageRequest build = requestBuilder.build();
            final AbstractDraweeControllerBuilder controllerBuilder = (PipelineDraweeControllerBuilder)
                    ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setImageRequest(build))
                            .setOldController(simpleDraweeView.getController());
            controllerBuilder.mAutoPlayAnimations = true;
            simpleDraweeView.setController(((PipelineDraweeControllerBuilder) controllerBuilder).build());
            ((TextView) ViewHolder.findViewOfType(view, R.id.mu)).setText("" + photoDirectory.getName());
        }
    }
}
