/*
 * Binds a four-column grid of sticker thumbnails. The constructor derives the cell size from the
 * screen width, and each bind makes the cell square, flags GIF stickers and loads the thumb
 * through Fresco.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.WindowManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.belribex.lolicam.entity.StickerInfo;
import com.belribex.macaronpink.R;

public final class StickerAdapter extends BaseMultiTypeAdapter {
    private int padding;
    private int itemSize;

    @Override
    public final void bindView(int position, View v, int viewtype, Object item) {

        StickerInfo.Sticker sticker = (StickerInfo.Sticker) item;


        // -- update sticker width & height, match spacing param
        GridLayoutManager.LayoutParams holderParams = (GridLayoutManager.LayoutParams) v.getLayoutParams();
        holderParams.width = itemSize - padding * 2;
        holderParams.height = holderParams.width;
        v.setLayoutParams(holderParams);


        SimpleDraweeView draweeView = (SimpleDraweeView) ViewHolder.findView(v, R.id.f3);

        View gifMarkView = v.findViewWithTag("ivGifMarkTag");

        String fileType = sticker.getFileType();

        if (null != gifMarkView) {
            // INVISIBLE, not GONE, keeps the mark's space in the layout for stickers that are not
            // GIFs.
            if (StickerStore.isGif(fileType)) {
                gifMarkView.setVisibility(View.VISIBLE);
            } else {
                gifMarkView.setVisibility(View.INVISIBLE);
            }
        }


        // A new controller is built on each bind, and the view's old controller is not passed in.
        PipelineDraweeControllerBuilder controllerBuilder
            = Fresco.newDraweeControllerBuilder()
            .setUri(sticker.getThumb());
        controllerBuilder.setAutoPlayAnimations(true);

        draweeView.setController(controllerBuilder.build());

        if (null == draweeView.getBackground()) {
            BackgroundBuilder.ShapeBuilder builder = BackgroundBuilder.shape();
            builder.shapeType = 0;
            builder.solid(v.getContext().getResources().getColor(R.color.gt))
                .corners(draweeView.getContext(), (float) draweeView.getContext().getResources().getInteger(R.integer.ay))
                .into(v);
        }
    }

    public StickerAdapter(Context context) {
        super(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        padding = DensityUtil.dpToPx(context, 6.0f);

        // Integer division drops any remainder when the width is split into four columns.
        itemSize = (wm.getDefaultDisplay().getWidth() - padding * 2) / 4; // -- column 4
    }

    @Override
    public final ItemType[] createItemTypes() {
        return new ItemType[]{new ItemType(0, R.layout.c2)};
    }

    @Override
    public final int getItemViewType(int position) {
        return 0;
    }
}
