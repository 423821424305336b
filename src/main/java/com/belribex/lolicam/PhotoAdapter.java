/*
 * Shows photos in a three-column grid. When the bool k resource is set, an empty Photo is placed
 * at the front as a camera tile. Both item types use the same layout and are sized from the screen
 * width in the constructor. Type 0, the camera tile, loads drawable g1. Type 1 loads the photo
 * file through PhotoPostprocessor. Both are decoded at a 100 dp square.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.belribex.commons.entity.Photo;
import com.belribex.macaronpink.R;

import java.util.List;

public final class PhotoAdapter extends BaseMultiTypeAdapter {
    private Context context;
    private int screenWidth;
    private int screenHeight;
    private int padding;
    private int itemSize;
    public boolean showCameraItem;

    public PhotoAdapter(Context context) {
        super(context);
        this.context = context;
        WindowManager manager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        this.screenWidth = manager.getDefaultDisplay().getWidth();
        this.screenHeight = manager.getDefaultDisplay().getHeight();
        this.padding = DensityUtil.dpToPx(this.context, this.context.getResources().getInteger(R.integer.ar));
        // Each cell is a third of the screen width after removing padding on both sides. For
        // example, a 1080 px width with 12 px padding gives (1080 - 24) / 3 = 352 px.
        this.itemSize = (manager.getDefaultDisplay().getWidth() - padding * 2) / 3;
        this.showCameraItem = this.context.getResources().getBoolean(R.bool.k);
    }

    @Override
    public ItemType[] createItemTypes() {
        // The two types share a layout and differ only in how bindView loads the image.
        return new ItemType[]{new ItemType(0, R.layout.bu), new ItemType(1, R.layout.bu)};
    }

    @Override
    public void setData(List data, boolean isRefreshing) {
        super.setData(data, isRefreshing);
        if (showCameraItem) {
            // The placeholder is inserted after the base class stores the data, so index 0 is
            // always the camera tile when showCameraItem is true. getItemViewType relies on this.
            items.add(0, new Photo());
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int i) {
        // Index 0 is type 0 only when the camera tile is shown. Every other index, and every index
        // when it is not shown, is a photo of type 1.
        return showCameraItem ? ((i == 0) ? 0 : 1) : 1;
    }

    @Override
    public void bindView(int index, View view, int itemType, Object item) {
        final Photo data = (Photo) item;
        switch (itemType) {
            case 0:
            case 1:
                SimpleDraweeView draweeView = (SimpleDraweeView) ViewHolder.findView(view, R.id.k1);
                ViewGroup.LayoutParams params = draweeView.getLayoutParams();
                // The image is inset by padding on each side of its cell. For example, 352 - 2*12
                // = 328 px square.
                params.width = this.itemSize - this.padding * 2;
                params.height = this.itemSize - this.padding * 2;
                draweeView.setLayoutParams(params);
                // Images are decoded at most about 100 dp square, whatever the cell size, which
                // keeps grid memory use small.
                int width = DensityUtil.dpToPx(context, 100.0F);
                ImageRequest request;
                ImageRequestBuilder builder;
                if (itemType == 1) {
                    // Loads the file at the photo's path with automatic rotation turned off. The
                    // path is also given to PhotoPostprocessor for its processing step.
                    builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + data.getPath()));
                    builder.setRotationOptions(RotationOptions.disableRotation());
                    builder.setPostprocessor(new PhotoPostprocessor(data.getPath()));
                    builder.setResizeOptions(new ResizeOptions(width, width));
                    request = builder.build();
                } else {
                    builder = ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.g1));
                    builder.setRotationOptions(RotationOptions.disableRotation());
                    builder.setResizeOptions(new ResizeOptions(width, width));
                    request = builder.build();
                }
                PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request).setOldController(draweeView.getController());
                // Animated images start playing as soon as they load.
                controllerBuilder.setAutoPlayAnimations(true);
                draweeView.setController(controllerBuilder.build());
                break;
            default:
        }
    }
}
