/*
 * Binds template previews in two columns. The constructor takes half the screen width as the
 * column width and reads a margin. Each bind sizes the image from the template's scale, loads it
 * through Fresco with rounded corners, and gives the cell a rounded background once.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.belribex.lolicam.entity.TemplateInfo;
import com.belribex.macaronpink.R;

import java.util.Arrays;

public final class TemplateAdapter extends BaseMultiTypeAdapter {
    private int itemWidth;
    private int margin;
    private Context context;

    @Override
    public final void bindView(int position, View v, int viewtype, Object item) {

        TemplateInfo.Template template = (TemplateInfo.Template) item;

        SimpleDraweeView imageView = (SimpleDraweeView) ViewHolder.findView(v, R.id.f4);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Three margins are taken off the column width. A positive scale is used as width over
        // height, e.g. width 300 and scale 0.75 give height 400. A scale of zero or less gives a
        // square.
        params.width = itemWidth - margin - margin - margin;
        params.height = template.getScale() > 0 ? (int)((float) params.width / template.getScale()) : params.width;
        imageView.setLayoutParams(params);


        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(template.getImage()));
        // The request is downsampled to the computed view size.
        builder.setResizeOptions(new ResizeOptions(params.width, params.height));

        ImageRequest request = builder.build();

        // A new hierarchy is built on every bind. It replaces whatever hierarchy the recycled view
        // had.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources()).build();

        // The dimension is cut to whole pixels before it is used as the corner radius.
        float cornorRaduis = (int) context.getResources().getDimension(R.dimen.eb);
        RoundingParams rounding = new RoundingParams();
        // BITMAP_ONLY rounds the decoded bitmap itself instead of drawing an overlay on top of it.
        rounding.setRoundingMethod(RoundingParams.RoundingMethod.BITMAP_ONLY);
        rounding.setRoundAsCircle(false);
        rounding.setCornersRadius(cornorRaduis);
        hierarchy.setRoundingParams(rounding);
        imageView.setHierarchy(hierarchy);

        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
            .setImageRequest(request);
        controllerBuilder = controllerBuilder
            .setOldController(imageView.getController());
        controllerBuilder.setAutoPlayAnimations(true);

        imageView.setController(controllerBuilder.build());

        // The cell background is built only when none is set, so recycled cells keep their first
        // one. It uses the same corner radius as the image.
        if (null == v.getBackground()) {
            BackgroundBuilder.ShapeBuilder builder2 = BackgroundBuilder.shape();
            builder2.shapeType = 0;
            builder2.radius = cornorRaduis;
            builder2.solid("#d9dadc").into(v);
        }
    }

    public TemplateAdapter(Context context) {
        super(context);


        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        itemWidth = wm.getDefaultDisplay().getWidth() / 2;
        // The margin comes from an integer resource, which is read as dp and converted to pixels.
        margin = DensityUtil.dpToPx(context, context.getResources().getInteger(R.integer.b2));
        this.context = context;
    }

    @Override
    public final ItemType[] createItemTypes() {
        return new ItemType[]{new ItemType(0, R.layout.c3)};
    }

    @Override
    public final int getItemViewType(int position) {
        return 0;
    }
}
