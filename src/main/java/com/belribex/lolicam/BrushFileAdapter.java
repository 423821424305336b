/*
 * Shows the brush thumbnails as one list, each row built by bindView. A row's thumbnail comes from
 * an app asset through a Fresco controller, and those controllers are kept per position. Each row
 * also gets a rounded frame for its selection state, and a pro badge when the brush is locked and
 * the user is not premium. A tap on a locked brush opens the payment screen. A tap on any other
 * brush hands it to the BrushPanel listener and moves the selection. isPremium and
 * selectedPosition are shared between binding and the click handler, and the click handler updates
 * both.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.lolicam.brush.entity.ScrawlFile;
import com.belribex.macaronpink.R;

public final class BrushFileAdapter extends BaseMultiTypeAdapter {
    /**
     * Controllers are cached by position and never removed here, so rebinding a row to the view
     * that holds its controller reuses it instead of reloading. This assumes each position keeps
     * the same brush.
     */
    private SparseArray<DraweeController> controllerCache;
    BrushPanel brushPanel;
    public Context context;
    public boolean isPremium;
    /**
     * -1 means no brush is selected yet, so no row's frame starts selected.
     */
    int selectedPosition = -1;

    public BrushFileAdapter(BrushPanel brushPanel, Context context) {
        super(context);
        this.context = context;
        this.brushPanel = brushPanel;
        // Pro status is read only here and later re-read in the click handler. Rows bound before a
        // change therefore keep their old lock state until a tap refreshes them.
        this.isPremium = UserPrefs.isProUser(this.context, this.context.getResources().getBoolean(R.bool.h), this.context.getResources().getString(R.string.as), this.context.getResources().getString(R.string.au));
        this.controllerCache = new SparseArray<>();
    }

    @Override
    public ItemType[] createItemTypes() {
        return new ItemType[]{new ItemType(0, R.layout.a6)};
    }

    @Override
    public int getItemViewType(int position) {
        // Every row is type 0, so the itemType == 0 branch in bindView always runs.
        return 0;
    }

    @Override
    public void bindView(final int position, View view, int itemType, Object item) {
        final ScrawlFile data = (ScrawlFile) item;
        if (itemType == 0) {
            // The same corner radius is used for the thumbnail background and for both frame
            // styles, so their corners line up.
            float radius = (float) LoliCamApplication.instance.getResources().getInteger(R.integer.ah);
            final SimpleDraweeView imageView = (SimpleDraweeView) ViewHolder.findView(view, R.id.jz);
            BackgroundBuilder.shape().solid(this.context.getResources().getColor(R.color.fs)).corners(this.context, radius).into(imageView);
            final ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // Resizes the thumbnail to a fixed height, keeping the image's aspect ratio
            BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo ii, Animatable animatable) {
                    if (ii != null) {
                        int imageHeight = ii.getHeight();
                        int imageWidth = ii.getWidth();
                        // The target height is dpToPx of the ag integer, and the width is scaled
                        // by the image's aspect ratio. For example, a 60 px height with a 200x100
                        // image gives a width of 60*200/100 = 120 px. The float cast keeps the
                        // fraction until the final truncation.
                        layoutParams.width = (int) ((float) (DensityUtil.dpToPx(context, context.getResources().getInteger(R.integer.ag)) * imageWidth) / imageHeight);
                        layoutParams.height = DensityUtil.dpToPx(context, context.getResources().getInteger(R.integer.ag));
                        imageView.setLayoutParams(layoutParams);
                    }
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                }

                @Override
                public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                }
            };
            // A new listener is built on every bind, but only the one from the bind that creates
            // the cached controller is attached. That listener resizes the view and layout params
            // from that bind, so a row bound to a view that does not hold its controller gets a
            // new one.
            if (this.controllerCache.get(position) == null || imageView.getController() != this.controllerCache.get(position)) {
                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
                builder.setControllerListener(controllerListener);
                // The thumbnail is loaded from the app's assets under "b/", using the brush's
                // thumb name as the file name.
                DraweeController controller = builder.setUri(Uri.parse("asset://assets/b/" + data.getThumb())).build();
                this.controllerCache.put(position, controller);
            }

            // The controller is replaced only when the view holds a different one, so a row
            // rebound to the same view does not restart its load.
            if (imageView.getController() != this.controllerCache.get(position)) {
                imageView.setController(this.controllerCache.get(position));
            }
            ImageView selectedImage = (ImageView) ViewHolder.findView(view, R.id.ee);
            // The frame shares the thumbnail's LayoutParams object, so the width and height the
            // listener writes also size the frame.
            selectedImage.setLayoutParams(layoutParams);
            BackgroundBuilder.StateListBuilder builder1;
            // For a locked brush seen by a non-premium user, only a translucent dark pressed state
            // is set. Other brushes get both a normal and a pressed rounded frame with a stroke.
            if (data.isLock() && !isPremium) {
                builder1 = BackgroundBuilder.stateList();
                BackgroundBuilder.ShapeBuilder build = BackgroundBuilder.shape().solid("#33000000").corners(context, radius);
                builder1.pressed = build.build();
                builder1.into((View) selectedImage);
            } else {
                builder1 = BackgroundBuilder.stateList().normal(BackgroundBuilder.shape().solid(this.context.getResources().getColor(R.color.fo)).corners(this.context, radius).stroke(context, (float) context.getResources().getInteger(R.integer.af), this.context.getResources().getColor(R.color.fp)).build());
                builder1.pressed = BackgroundBuilder.shape().solid(context.getResources().getColor(R.color.fq)).corners(this.context, radius).stroke(context, (float) context.getResources().getInteger(R.integer.af), context.getResources().getColor(R.color.fr)).build();
                builder1.into((View) selectedImage);
            }

            // Only the row at selectedPosition has its frame marked as selected.
            selectedImage.setSelected(this.selectedPosition == position);
            View proImage = ViewHolder.findView(view, R.id.fc);
            if (data.isLock() && !isPremium) {
                proImage.setVisibility(View.VISIBLE);
            } else {
                proImage.setVisibility(View.INVISIBLE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View callback) {
                    // Pro status is re-checked on every tap. If it changed, the whole list rebinds
                    // so that badges and frames match the new status before the lock check below.
                    boolean isNew = UserPrefs.isProUser(context, context.getResources().getBoolean(R.bool.h), context.getResources().getString(R.string.as), context.getResources().getString(R.string.au));
                    if (isPremium != isNew) {
                        isPremium = isNew;
                        notifyDataSetChanged();
                    }

                    if (data != null && data.isLock() && !isPremium) {
                        // Both branches open the same payment screen. Only the tracked event name
                        // and the source label differ, depending on the user's membership group.
                        if (MembershipUtil.isNewIntroGroup(context)) {
                            EventTracker2.onEvent(context, "pro_new_introduction", "从本地画笔");
                            PaymentActivity.startWithAnim((Activity) context, "从本地画笔");
                        } else {
                            EventTracker2.onEvent(context, "pro_introduction", "从画笔");
                            PaymentActivity.startWithAnim((Activity) context, "从画笔");
                        }

                    } else {
                        // Tapping the brush that is already selected does nothing.
                        if (selectedPosition != position) {
                            BrushPanel brushPanel = BrushFileAdapter.this.brushPanel;
                            // The brush is loaded and usage is reported only when the panel has
                            // both a brushAdapter and a listener. The selection below moves either
                            // way.
                            if (brushPanel.brushAdapter != null && brushPanel.listener != null) {
                                brushPanel.listener.onBrushLoaded(data);
                                (new ActionReporter(brushPanel.getContext())).report("use", "localbrush", data.getBrushId()).send();
                            }

                            // The old row is refreshed before selectedPosition changes and the new
                            // row after, so both frames are redrawn with the right state.
                            notifyItemChanged(selectedPosition);
                            selectedPosition = position;
                            notifyItemChanged(selectedPosition);
                        }

                    }
                }
            });
        }
    }
}
