/*
 * Binds the sticker strip, where each item decides its layout through getItemViewType. A null item
 * gives the header with its title and red dot, and any other item gives a BelribexPhoto thumbnail.
 * Remote thumbnails load through Fresco at a fixed size, with a lock overlay driven by showLock,
 * which the constructor fills once from UserPrefs. Local thumbnails are decoded directly. The view
 * types 0 and 1 must match the layouts registered in createItemTypes.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.belribex.lolicam.entity.BelribexPhoto;
import com.belribex.macaronpink.R;

/**
 * A null item renders the header row (type 0). Every other item renders a photo (type 1).
 */
public final class StickerStripAdapter extends BaseMultiTypeAdapter {
    /**
     * Used for resources, pixel sizes and bitmap loading while binding.
     */
    public Context context;

    /**
     * Read on every bind, so a change takes effect only for rows bound afterwards.
     */
    public boolean showLock = false;

    @Override
    public final void bindView(int position, View v, int viewtype, Object item) {
        switch (viewtype) {
            case 0: {
                TextView titleView = (TextView) ViewHolder.findView(v, R.id.ms);
                titleView.setText(context.getResources().getString(R.string.bn));

                ImageView redDot = (ImageView) ViewHolder.findView(v, R.id.es);

                // The red dot shows only when stickerFlag is exactly 1.
                if (AppPrefs.stickerFlag == 1) {
                    redDot.setVisibility(View.VISIBLE);
                } else {
                    redDot.setVisibility(View.GONE);
                }
                break;
            }
            case 1: {
                // Type 1 is only reported for non-null items, which are expected to be
                // BelribexPhoto here.
                BelribexPhoto photoInfo = (BelribexPhoto) item;
                SimpleDraweeView imageView = (SimpleDraweeView) ViewHolder.findView(v, R.id.k0);

                int imageLayoutWidth = DensityUtil.dpToPx(context, 100.0f);
                String photoPath = photoInfo.getPhotoPath();

                // The lock overlay is optional in the layout, hence the null checks. It is reset
                // to GONE first so a recycled view never keeps an earlier lock.
                View ivLockLayout = v.findViewWithTag("ivLockTag");
                if (null != ivLockLayout) {
                    ivLockLayout.setVisibility(View.GONE);
                }

                // Paths starting with "http" count as remote. The lock shows on them only while
                // showLock is false; local paths never show it.
                if (photoPath.startsWith("http")) {// -- 网络图片
                    if (null != ivLockLayout) {
                        if (showLock) {
                            ivLockLayout.setVisibility(View.GONE);
                        } else {
                            ivLockLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    // The request loads the thumb URL, while the remote test above looks at the
                    // photo path.
                    ImageRequestBuilder photoRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(photoInfo.getThumb()));
                    // The thumbnail request is resized to a 100 dp square.
                    photoRequestBuilder.setResizeOptions(new ResizeOptions(imageLayoutWidth, imageLayoutWidth));
                    ImageRequest request = photoRequestBuilder.build();

                    PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request);
                    // The view's current controller is handed to the builder before the new one is
                    // set.
                    controller = controller
                        .setOldController(imageView.getController());
                    // Animated thumbnails such as GIFs start playing as soon as they load.
                    controller.setAutoPlayAnimations(true);
                    imageView.setController(controller.build());

                } else {// --- load thumb
                    if (null != ivLockLayout) {
                        ivLockLayout.setVisibility(View.GONE);
                    }
                    // Local thumbnails are decoded on the bind call itself.
                    Bitmap bitmap = BitmapLoader.load(context, photoInfo.getThumb());
                    imageView.setImageBitmap(bitmap);
                }

                break;
            }
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // Null entries mark header rows, so one list can mix a header with photos.
        if (null == getItem(position)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public final ItemType[] createItemTypes() {
        // These ids must be the values getItemViewType returns: 0 uses the header layout and 1 the
        // photo layout.
        return new ItemType[]{new ItemType(0, R.layout.a8),
            new ItemType(1, R.layout.a7)
        };
    }

    /**
     * The lock state is read only once here. A later change is seen only by a new adapter or by
     * setting showLock directly.
     */
    public StickerStripAdapter(Context context) {
        super(context);
        this.context = context;

        // showLock holds the result of isUnlocked, so true keeps every lock overlay hidden.
        showLock = UserPrefs.isProUser(this.context,
            this.context.getResources().getBoolean(R.bool.h),
            this.context.getResources().getString(R.string.as),
            this.context.getResources().getString(R.string.au));

    }
}
