/*
 * Shows the filter strip, with position 0 as the "none" entry. Each row has a title, a lock badge,
 * a highlight when selected, and a thumbnail. The thumbnail is rendered by FilterPostprocessor
 * from a drawable, using previewRenderer. All selection changes go through selectFilter, which is
 * reached from row taps and from selectFilterById. It opens the payment screen for paid filters
 * when the user is not premium. It toggles the fragment's seek bar when the current filter is
 * tapped again. Otherwise it tells the fragment listener and moves selectedPosition. lastFromUser
 * records where the last selection came from, so a programmatic reset does not override a user's
 * choice.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.lolicam.entity.FilterInfo;
import com.belribex.macaronpink.R;

import java.util.List;

public final class FilterAdapter extends BaseMultiTypeAdapter {
    /**
     * True when the most recent selection change came from a user tap. selectFilter uses it to
     * ignore non-user resets to position 0.
     */
    private boolean lastFromUser;

    private FilterFragment fragment;

    public Context context;

    /**
     * When true, every title uses one color, whether or not its row is selected.
     */
    public boolean isPurchased;

    public boolean isPremium;

    private Drawable selectedBackground;//选中效果

    public FilterPipeline callback;

    /**
     * Passed to each row's FilterPostprocessor to render the filter preview.
     */
    public ImageFilterPipeline previewRenderer;

    public boolean isCameraFilter;

    /** Forwarded the strip fragment's pause, stop and destroy while set. */
    public PreviewWorker previewWorker;

    /**
     * Shown as the thumbnail at position 0. Its hashCode is also passed to each
     * FilterPostprocessor, so it must be set before any row with an unlock type is bound.
     */
    public Bitmap placeholderBitmap;

    //当前选择的滤镜 默认是None滤镜
    private int selectedPosition = 0;

    public FilterAdapter(FilterFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
        this.context = context;
        int selectedRadius = context.getResources().getInteger(R.integer.y);//选择弧角
        // Built once and shared as the highlight drawable of whichever row is selected.
        selectedBackground = BackgroundBuilder.shape().solid(context, R.color.cx)
                .stroke(context, context.getResources().getInteger(R.integer.n), context.getResources().getColor(R.color.bk))
                .corners(context, selectedRadius)
                .build();
        // Pro status is read only here, so a change after construction is not seen by selectFilter
        // or bindView.
        isPremium = UserPrefs.isProUser(this.context,context.getResources().getBoolean(R.bool.h),context.getResources().getString(R.string.as),context.getResources().getString(R.string.au));
    }

    @Override
    public ItemType[] createItemTypes() {
        return new ItemType[]{new ItemType(0, R.layout.a5)};
    }



    /**
     * Matches id against each item's numeric id as a string, skipping items whose id is 0. For
     * example, "12" selects the first item with getId() == 12 at its position. An empty id, "0",
     * or no match all select position 0 with null data.
     */
    public void selectFilterById(String id, boolean fromUser) {
        if (!TextUtils.isEmpty(id) && !"0".equals(id)) {
            List<FilterInfo> filters = items;
            for (int i = 0; i < filters.size(); i++) {
                FilterInfo filterItem = filters.get(i);
                if (filterItem.getId() == 0 || !id.equals(filterItem.getId() + "")) continue;
                selectFilter(i, filterItem, fromUser);
                return;
            }
            selectFilter(0, null, fromUser);
        } else {
            selectFilter(0, null, fromUser);
        }
    }

    @Override
    public void setData(List data, boolean isRefreshing) {
        super.setData(data, isRefreshing);
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    /**
     * 更改选择的滤镜效果
     */
    void selectFilter(int position, FilterInfo data, boolean fromUser) {
        // Data is null for the position-0 reset, so that path never reaches the paywall.
        if (data != null && !data.isFree() && !isPremium) {
            // The groups are checked in order and the first match wins. Every branch opens the
            // same payment screen; only the event name and the source label differ.
            if(MembershipUtil.isLongIntroNewGroup(context)) {
                EventTracker2.onEvent(context, "pro_long_introduction_new", "从本地滤镜");
                PaymentActivity.startWithAnim((Activity) context, "从本地滤镜");
            }else if (MembershipUtil.isNewIntroGroup(context)) {
                EventTracker2.onEvent(context, "pro_new_introduction", "从本地滤镜");
                PaymentActivity.startWithAnim((Activity) context, "从本地滤镜");
            }else if (MembershipUtil.isIntroTestGroup(context)) {
                int introductionVersion = AbTestHelper.getVariant(context, ExperimentKeys.PRO_INTRODUCTION_TEST);
                // Variant 0 is logged as test_a, and any other variant as test_b.
                if (introductionVersion == 0) {
                    EventTracker2.onEvent(context, "pro_introduction_test_a", "从本地滤镜");
                } else {
                    EventTracker2.onEvent(context, "pro_introduction_test_b", "从本地滤镜");
                }
                PaymentActivity.startWithAnim((Activity) context, "从本地滤镜");
            } else {
                EventTracker2.onEvent(context,"pro_introduction","从滤镜");
                PaymentActivity.startWithAnim((Activity) context, "从滤镜");
            }
        } else if (selectedPosition == position) {
            if (position != 0) {
                if (fragment.seekBar.getVisibility() == View.GONE) {
                    fragment.seekBar.setVisibility(View.VISIBLE);
                    return;
                }

                fragment.seekBar.setVisibility(View.GONE);
            }

        } else {
            if (position == 0) {
                // A non-user reset to "none" is dropped while the current choice came from the
                // user. For example, after a user picks filter 5, selectFilterById("", false)
                // returns here and filter 5 stays selected.
                if (!fromUser && this.lastFromUser) {
                    return;
                }

                if (fragment.listener != null) {
                    fragment.listener.onFilterListRefreshed();
                }
            } else {
                // Centers the tapped row, using 74 dp as the item width.
                ItemSizeHelper.scrollToCenter(fragment.recyclerView, position, DensityUtil.dpToPx(fragment.getContext(), 74.0F));
                // Without a listener, no filter is applied and nothing is reported, but the
                // selection below still moves.
                if (fragment.listener != null) {
                    fragment.listener.onFilterSelected(data);
                    //统计选择本地滤镜
                    (new ActionReporter(fragment.getContext())).report("use", "localfilter", String.valueOf(data.getId())).send();
                }
            }

            // The seek bar is hidden for the new filter. The old row is refreshed before
            // selectedPosition changes and the new row after, so both highlights update.
            this.fragment.hideSeekBar();
            this.notifyItemChanged(this.selectedPosition);
            this.selectedPosition = position;
            this.lastFromUser = fromUser;
            this.notifyItemChanged(position);
        }
    }

    /**
     * 绑定数据
     */
    @Override
    public void bindView(int position, View view, int itemType, Object item) {
        final FilterInfo data = (FilterInfo) item;
        if (itemType == 0) {
            Context context = LoliCamApplication.instance;
            View lockBadge = ViewHolder.findView(view, R.id.fc);
            // A row is locked only for a paid filter seen by a non-premium user.
            boolean locked = !data.isFree() && !isPremium;

            // The badge appears only for locked rows that also have an unlock type.
            if (!TextUtils.isEmpty(data.getUnlockType()) && locked) {
                lockBadge.setVisibility(View.VISIBLE);
            } else {
                lockBadge.setVisibility(View.INVISIBLE);
            }
            //滤镜描述
            TextView title = (TextView) ViewHolder.findView(view, R.id.gi);

            if(data.getId() == 0) {
                //没有滤镜
                title.setText(this.context.getResources().getString(R.string.ca));
            }else {
                // When the bool h resource is true, the title comes from a string array indexed by
                // the filter's getIndex(). Otherwise it is the filter's own name.
                final boolean isGp = context.getResources().getBoolean(R.bool.h);
                if (isGp) {
                    title.setText(context.getResources().getStringArray(R.array.a)[data.getIndex()]);
                } else {
                    title.setText(data.getName());
                }
            }

            ImageView highLightImage = (ImageView) ViewHolder.findView(view, R.id.em);
            ImageView imgPoint = (ImageView) ViewHolder.findView(view, R.id.el);

            // Only the selected row shows the highlight. Its dot is also shown unless the row is
            // the "none" entry.
            if (selectedPosition == position) {
                highLightImage.setVisibility(View.VISIBLE);
                if (position != 0) {
                    imgPoint.setVisibility(View.VISIBLE);
                } else {
                    imgPoint.setVisibility(View.INVISIBLE);
                }
                highLightImage.setBackground(selectedBackground);
            } else {
                highLightImage.setVisibility(View.INVISIBLE);
                imgPoint.setVisibility(View.INVISIBLE);
            }

            if (isPurchased) {
                title.setTextColor(this.context.getResources().getColor(R.color.bj));
            } else {
                int colorRes;

                // Titles use color cx when selected and cy otherwise, unless isPurchased is set.
                if (selectedPosition == position) {
                    colorRes = R.color.cx;
                } else {
                    colorRes = R.color.cy;
                }

                int color = this.context.getResources().getColor(colorRes);
                title.setTextColor(color);
            }
            //滤镜缩略图
            SimpleDraweeView filterThumb = (SimpleDraweeView) ViewHolder.findView(view, R.id.ec);
            // Position 0 shows placeholderBitmap. Rows with an unlock type render drawable h0
            // through the filter postprocessor, reusing the old controller. Rows with an empty
            // unlock type keep whatever thumbnail the view already had.
            if (position == 0) {
                filterThumb.setImageBitmap(placeholderBitmap);
            } else if (!TextUtils.isEmpty(data.getUnlockType())) {
                FilterPostprocessor postprocessor = new FilterPostprocessor(this.context, data, previewRenderer, placeholderBitmap.hashCode());
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.h0))
                        .setPostprocessor(postprocessor)
                        .build();
                filterThumb.setController(Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setOldController(filterThumb.getController())
                        .build());
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rows with an empty unlock type ignore taps.
                    if (TextUtils.isEmpty(data.getUnlockType())) return;
                    selectFilter(position, data, true);
                }
            });
        }
    }

    /**
     * Lifecycle hooks for a preview worker. This adapter declares them but does not call them
     * itself.
     */
    public interface PreviewWorker {
        void onPause();

        void onStop();

        void onDestroy();
    }
}
