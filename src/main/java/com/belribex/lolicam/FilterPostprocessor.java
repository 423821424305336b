package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.belribex.entity.FilterData;
import com.belribex.lolicam.entity.FilterInfo;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * Makes a filter's thumbnail: the strip's preview image run through the filter by the shared
 * ImageFilterPipeline, drawn into the row's bitmap. Cached per filter and preview image.
 */
public final class FilterPostprocessor extends BasePostprocessor {
    private final Context context;
    private final FilterInfo filterInfo;
    private final ImageFilterPipeline pipeline;
    private final int previewHash;

    public FilterPostprocessor(Context context, FilterInfo filterInfo, ImageFilterPipeline pipeline, int previewHash) {
        this.context = context;
        this.filterInfo = filterInfo;
        this.pipeline = pipeline;
        this.previewHash = previewHash;
    }

    @Override
    public void process(Bitmap destBitmap, Bitmap sourceBitmap) {
        FilterData data = FilterLoader.load(context, filterInfo.getFilterPath());
        float intensity = data.getIntensity() == 0 ? filterInfo.getIntensity() : data.getIntensity();
        Bitmap filtered = pipeline.apply(decode(data.getLutImage()), decode(data.getBlendImage()),
                data.getBlendMode(), data.getBlendScaleType(), intensity);
        new Canvas(destBitmap).drawBitmap(filtered != null ? filtered : sourceBitmap, null,
                new Rect(0, 0, destBitmap.getWidth(), destBitmap.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
    }

    private static Bitmap decode(byte[] image) {
        return image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    @Override
    public String getName() {
        return "FilterPostprocessor";
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        return new SimpleCacheKey("filter:" + filterInfo.getId() + ":" + previewHash);
    }
}
