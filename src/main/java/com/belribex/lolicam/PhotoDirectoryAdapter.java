/*
 * Binds photo folders into a list with one row type, each row showing the folder's name and its
 * cover as a 50 dp thumbnail. The cover is loaded by a Fresco image request built from the
 * folder's cover path, with decoding limited to the thumbnail size. The constructor also records
 * the screen size.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.belribex.commons.entity.PhotoDirectory;
import com.belribex.macaronpink.R;

public final class PhotoDirectoryAdapter extends BaseMultiTypeAdapter<PhotoDirectory> {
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
    public final ItemType[] createItemTypes() {
        return new ItemType[]{new ItemType(0, R.layout.bt)};
    }

    @Override
    public final int getItemViewType(final int n) {
        return 0;
    }

    @Override
    public final void bindView(final int n, final View view, final int n2, final Object o) {
        final PhotoDirectory photoDirectory = (PhotoDirectory) o;
        if (n2 == 0) {
            final SimpleDraweeView simpleDraweeView = (SimpleDraweeView) ViewHolder.findView(view, R.id.k1);
            final ViewGroup.LayoutParams layoutParams = simpleDraweeView.getLayoutParams();
            // The view and the decode request use the same 50 dp size. So the pipeline decodes the
            // cover scaled toward the shown size instead of at full resolution.
            layoutParams.width = DensityUtil.dpToPx(this.context, 50.0f);
            layoutParams.height = DensityUtil.dpToPx(this.context, 50.0f);
            simpleDraweeView.setLayoutParams(layoutParams);
            final ImageRequestBuilder requestBuilder = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse("file://" + photoDirectory.getCoverPath()));
            requestBuilder.setResizeOptions(new ResizeOptions(DensityUtil.dpToPx(this.context, 50.0f),
                    DensityUtil.dpToPx(this.context, 50.0f)));
            final ImageRequest build = requestBuilder.build();
            final PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(build).setOldController(simpleDraweeView.getController());
            controllerBuilder.setAutoPlayAnimations(true);
            simpleDraweeView.setController(controllerBuilder.build());
            ((TextView) ViewHolder.findView(view, R.id.mu)).setText("" + photoDirectory.getName());
        }
    }
}
