package com.belribex.lolicam;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belribex.lolicam.entity.TemplateInfo;
import com.belribex.macaronpink.R;

import java.util.Arrays;

/**
 * Two-column grid of template previews. Each cell's height follows the template's scale, and the
 * cell gets rounded corners.
 */
public final class TemplateAdapter extends BaseMultiTypeAdapter {
    private int itemWidth;
    private int margin;
    private Context context;

    @Override
    public final void bindView(int position, View v, int viewtype, Object item) {

        TemplateInfo.Template template = (TemplateInfo.Template) item;

        SimpleDraweeView imageView = (SimpleDraweeView) ViewHolder.findView(v, R.id.f4);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Width is half the screen minus three margins, and height is width / scale. For example,
        // 540 - 3*12 = 504 px wide; at scale 0.75 that is 672 px tall.
        params.width = itemWidth - margin - margin - margin;
        params.height = (int)((float) params.width / template.getScale());
        imageView.setLayoutParams(params);


        ade builder = ade.ʻ(Uri.parse(template.getImage()));
        // The image request is resized to the view's computed size.
        builder.ʽ = new yr(params.width, params.height);

        add request = builder.ʻ();

        va hiBuilder = new vb(context.getResources()).ʻ();

        // The radius is truncated to whole pixels. The same value rounds both the image and the
        // cell background, so their corners line up.
        float cornorRaduis = (int) context.getResources().getDimension(R.dimen.eb);
        ve pro = new ve();
        pro.ʻ = ve.a.BITMAP_ONLY;
        pro.ʼ = false;
        // Every entry of the radius array gets the same value, so all corners are rounded equally.
        Arrays.fill(pro.ʻ(), cornorRaduis);
        hiBuilder.ʼ = pro;
        vf.ʻ((uj) hiBuilder.ʽ, hiBuilder.ʼ);
        // apply the rounding to every layer of the hierarchy
        for (int i = 0; i < hiBuilder.ʾ.ʼ.length; i++) {
            uh fadeDrawable = hiBuilder.ʾ;
            ry.ʻ(i >= 0);
            ry.ʻ(i < fadeDrawable.ʽ.length);
            // An empty layer slot is filled before it is read, so the next lines never see null.
            if (fadeDrawable.ʽ[i] == null) {
                fadeDrawable.ʽ[i] = new uh$1(fadeDrawable, i);
            }
            uj parent = fadeDrawable.ʽ[i];
            if (parent.ʻ() instanceof uo) {
                parent = (uo) parent.ʻ();
            }
            if (parent.ʻ() instanceof uu) {
                parent = (uu) parent.ʻ();
            }
            vf.ʻ(parent, hiBuilder.ʼ, hiBuilder.ʻ);
        }

        imageView.setHierarchy(hiBuilder);

        tu controller = (tu) ts.ʻ()
            .ʻ(request);
        controller = (tu) controller
            .ʻ(imageView.getController());
        controller.ʾ = true;

        imageView.setController(((tu) controller).ʼ());

        // The grey background is built only once per recycled view.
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

        // Each column gets half of the display width.
        itemWidth = wm.getDefaultDisplay().getWidth() / 2;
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
