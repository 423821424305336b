/*
 * Binds a picker list that mixes a header row, template thumbnails and local photos, choosing a
 * layout per item in getItemViewType and filling it in bindView. Non-header rows share a selection
 * frame whose highlight follows selectedPosition, which callers set directly. Remote templates
 * load through Fresco by URI, local templates as a bitmap from MubanBitmapLoader, and photos
 * through a resized Fresco request with a postprocessor. The lock overlay depends on showLock,
 * which is fixed once in the constructor.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.content.res.Resources;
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
import com.facebook.imagepipeline.common.RotationOptions;
import com.belribex.lolicam.entity.BelribexMuban;
import com.belribex.macaronpink.R;

/**
 * Picker with three view types: a null item is the header (0), a BelribexMuban is type 2, and
 * anything else is a photo path string (1).
 */
public final class ImagePickerAdapter extends BaseMultiTypeAdapter<Object> {

    /**
     * Adapter position of the highlighted row. -1 matches no position, so nothing is highlighted.
     * Changing it does not redraw any rows by itself.
     */
    public int selectedPosition = -1;
    public Context context;

    /**
     * Set from UserPrefs.isProUser in the constructor. When it is true, remote template rows hide
     * their lock overlay.
     */
    public boolean showLock = false;


    @Override
    public final void bindView(int position, View v, int viewtype, Object item) {
        switch (viewtype) {
            case 0: {
                TextView titleView = (TextView) ViewHolder.findView(v, R.id.ms);
                titleView.setText(context.getResources().getString(R.string.bm));

                ImageView redDot = (ImageView) ViewHolder.findView(v, R.id.eu);
                // The red dot shows only when newTemplateFlag is exactly 1.
                if (AppPrefs.newTemplateFlag == 1) {
                    redDot.setVisibility(View.VISIBLE);
                } else {
                    redDot.setVisibility(View.GONE);
                }
                break;
            }
            default:
                ImageView ivSelected = (ImageView) ViewHolder.findView(v, R.id.ee);
                // The state-list background does not depend on the item, so it is built only the
                // first time a recycled view is bound. Pressed and normal states share one corner
                // radius, and only the pressed state adds a 2-unit stroke.
                if (null == ivSelected.getBackground()) {
                    Resources res = LoliCamApplication.instance.getResources();
                    float radius = res.getInteger(R.integer.b8);
                    BackgroundBuilder.StateListBuilder stateBuilder =
                        BackgroundBuilder.stateList()
                            .pressed(BackgroundBuilder.shape()
                                .solid("#00000000")
                                .corners(context, radius)
                                .stroke(context, 2.0f,
                                    context.getResources().getColor(R.color.pressed_stroke))
                                .build());

                    stateBuilder.normal = BackgroundBuilder.shape()
                        .solid("#00000000")
                        .corners(context, radius)
                        .build();

                    stateBuilder.into(ivSelected);
                }

                // Only the row at selectedPosition is marked selected. Every other row is cleared,
                // so a recycled view does not keep an old highlight.
                ivSelected.setSelected(selectedPosition == position);

                SimpleDraweeView imageView = (SimpleDraweeView) ViewHolder.findView(v, R.id.k0);
                switch (viewtype) {
                    case 2:
                        // The lock view is found by tag and may be missing from the layout, hence
                        // the null checks. It is hidden first and shown again only for remote
                        // items.
                        View ivLockLayout = v.findViewWithTag("ivLockTag");
                        if (null != ivLockLayout) {
                            ivLockLayout.setVisibility(View.GONE);
                        }

                        BelribexMuban muban = (BelribexMuban) item;
                        String path = muban.getFilePath();
                        // getFilePath must not be null here. The http test uses the file path, but
                        // the image shown is loaded from getPhotoPath.
                        if (path.startsWith("http")) {// -- 网络图片
                            // A remote template shows the lock when showLock is false and hides it
                            // when showLock is true.
                            if (null != ivLockLayout && !showLock) {
                                ivLockLayout.setVisibility(View.VISIBLE);
                            } else if (null != ivLockLayout && showLock) {
                                ivLockLayout.setVisibility(View.GONE);
                            }

                            imageView.setImageURI(muban.getPhotoPath());
                        } else {// --- load thumb
                            if (null != ivLockLayout) {
                                ivLockLayout.setVisibility(View.GONE);
                            }
                            // Local templates skip Fresco: MubanBitmapLoader produces the bitmap,
                            // which is set on the view directly.
                            Bitmap bitmap = MubanBitmapLoader.load(context, muban.getFilePath());
                            imageView.setImageBitmap(bitmap);
                        }
                        break;
                    case 1:
                        // Any non-null item that is not a BelribexMuban reaches this case, so it
                        // must be a String path or the cast throws ClassCastException.
                        String photoPath = (String) item;
                        int imageLayoutWidth = DensityUtil.dpToPx(context, 70.0f);
                        ImageRequestBuilder photoRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + photoPath));
                        photoRequestBuilder.setRotationOptions(RotationOptions.disableRotation());
                        photoRequestBuilder.setPostprocessor(new PhotoPostprocessor(photoPath));
                        // Decoding is capped at a square of 70 dp in pixels, so Fresco downsamples
                        // large photos instead of decoding them at full size.
                        photoRequestBuilder.setResizeOptions(new ResizeOptions(imageLayoutWidth, imageLayoutWidth));
                        ImageRequest request = photoRequestBuilder.build();
                        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request);
                        // Passing the view's current controller lets Fresco reuse it when a
                        // recycled view is bound again.
                        controller = controller
                            .setOldController(imageView.getController());
                        controller.setAutoPlayAnimations(true);
                        imageView.setController(controller.build());
                        break;
                }
                break;
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // A null item is the header. A BelribexMuban is found by comparing simple class names, and
        // every other item is type 1.
        if (null == getItem(position)) {
            return 0;
        } else if (getItem(position).getClass().getSimpleName().equals(BelribexMuban.class.getSimpleName())) {
            return 2;
        }
        return 1;
    }

    @Override
    public final ItemType[] createItemTypes() {
        // Each type number here must match a value that getItemViewType returns, and it is paired
        // with that type's layout.
        return new ItemType[]{new ItemType(0, R.layout.a_),
            new ItemType(1, R.layout.aa),
            new ItemType(2, R.layout.a9)
        };
    }

    public ImagePickerAdapter(Context context) {
        super(context);
        this.context = context;

        // The pro check runs only here, so showLock keeps this value for the adapter's lifetime.
        showLock = UserPrefs.isProUser(this.context,
            this.context.getResources().getBoolean(R.bool.h),
            this.context.getResources().getString(R.string.as),
            this.context.getResources().getString(R.string.au));
    }
}
