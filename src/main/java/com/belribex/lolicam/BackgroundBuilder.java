/*
 * Fluent builders that set options on plain fields and make the Android drawable only in build.
 * ShapeBuilder, StateListBuilder, LayerBuilder and LevelListBuilder share DrawableSpec, so any of
 * them can be built and applied with into. Dp values pass through DensityUtil.dpToPx when they are
 * set, not when the drawable is built. TextColorBuilder stands apart and returns a ColorStateList.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fluent builders for shape, state list, layer and level list drawables and for text colour state
 * lists. Sizes passed with a Context are in dp; the public size fields are in px.
 * into(View) sets the drawable as background, into(ImageView) as the image.
 */
public final class BackgroundBuilder {
    private BackgroundBuilder() {
    }

    public static ShapeBuilder shape() {
        return new ShapeBuilder();
    }

    public static StateListBuilder stateList() {
        return new StateListBuilder();
    }

    public static LayerBuilder layerList() {
        return new LayerBuilder();
    }

    public static LevelListBuilder levelList() {
        return new LevelListBuilder();
    }

    public static TextColorBuilder textColor() {
        return new TextColorBuilder();
    }

    /**
     * into calls build again on every use, so each target gets whatever build returns at that
     * moment.
     */
    public abstract static class DrawableSpec {
        public abstract Drawable build();

        /**
         * Sets the view background.
         */
        public void into(View view) {
            view.setBackground(build());
        }

        /**
         * Sets the image content rather than the background.
         */
        public void into(ImageView view) {
            view.setImageDrawable(build());
        }
    }

    /** GradientDrawable: solid or gradient fill, corners, stroke. */
    public static final class ShapeBuilder extends DrawableSpec {
        /**
         * GradientDrawable shape constant. Corner radii apply to RECTANGLE.
         */
        public int shapeType = GradientDrawable.RECTANGLE;
        public float radius;
        public int strokeWidth;
        public int strokeColor;
        /**
         * Used only when colors is set, that is, after gradient().
         */
        public GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        /**
         * A non-null value means a gradient. solid() nulls it, so the last of solid() and
         * gradient() decides the fill.
         */
        public int[] colors;
        /**
         * Ignored by build while colors is not null.
         */
        private int color;
        private float[] radii;

        /**
         * Clears any earlier gradient so this colour is the one drawn.
         */
        public ShapeBuilder solid(int color) {
            this.color = color;
            this.colors = null;
            return this;
        }

        /** Colour as "#rrggbb" or "#aarrggbb". */
        public ShapeBuilder solid(String color) {
            return solid(Color.parseColor(color));
        }

        public ShapeBuilder solid(Context context, int colorRes) {
            return solid(context.getResources().getColor(colorRes));
        }

        /**
         * Only start and end colours. The orientation and colours replace any earlier solid fill.
         */
        public ShapeBuilder gradient(GradientDrawable.Orientation orientation, int startColor, int endColor) {
            this.orientation = orientation;
            this.colors = new int[]{startColor, endColor};
            return this;
        }

        /**
         * Clears per-corner radii so this single radius takes effect.
         */
        public ShapeBuilder corners(Context context, float radiusDp) {
            this.radius = DensityUtil.dpToPx(context, radiusDp);
            this.radii = null;
            return this;
        }

        /** Eight radii in dp, two per corner from top-left clockwise. */
        public ShapeBuilder corners(Context context, float[] radiiDp) {
            // Every dp entry is turned into px. build passes the array to setCornerRadii, which
            // takes eight values.
            radii = new float[radiiDp.length];
            for (int i = 0; i < radiiDp.length; i++) {
                radii[i] = DensityUtil.dpToPx(context, radiiDp[i]);
            }
            return this;
        }

        /**
         * dpToPx gives whole px here. A result of 0 leaves the shape without a stroke.
         */
        public ShapeBuilder stroke(Context context, float widthDp, int color) {
            this.strokeWidth = DensityUtil.dpToPx(context, widthDp);
            this.strokeColor = color;
            return this;
        }

        @Override
        public Drawable build() {
            // The gradient constructor takes the colours at once. Otherwise an empty drawable gets
            // a solid colour below.
            GradientDrawable drawable = colors != null ? new GradientDrawable(orientation, colors) : new GradientDrawable();
            drawable.setShape(shapeType);
            // Skipped for gradients, where a setColor call would replace the gradient with a
            // single colour.
            if (colors == null) {
                drawable.setColor(color);
            }
            // Per-corner radii take priority over the single radius whenever they are set.
            if (radii != null) {
                drawable.setCornerRadii(radii);
            } else {
                drawable.setCornerRadius(radius);
            }
            // The stroke colour is applied only together with a positive width.
            if (strokeWidth > 0) {
                drawable.setStroke(strokeWidth, strokeColor);
            }
            return drawable;
        }
    }

    /**
     * StateListDrawable. The raw states/drawables pairs come first; the pressed drawable is used
     * for the pressed and the selected state (unless a selected drawable is given); normal is the
     * default.
     */
    public static final class StateListBuilder extends DrawableSpec {
        /**
         * Raw state sets, paired by index with drawables. Both lists must be the same length, or
         * build reads past the shorter one.
         */
        public final List<int[]> states = new ArrayList<>();
        public final List<Drawable> drawables = new ArrayList<>();
        public Drawable normal;
        public Drawable pressed;
        public Drawable selected;

        public StateListBuilder normal(Drawable drawable) {
            normal = drawable;
            return this;
        }

        public StateListBuilder normal(Context context, int drawableRes) {
            return normal(context.getResources().getDrawable(drawableRes));
        }

        public StateListBuilder pressed(Drawable drawable) {
            pressed = drawable;
            return this;
        }

        public StateListBuilder selected(Context context, int drawableRes) {
            selected = context.getResources().getDrawable(drawableRes);
            return this;
        }

        @Override
        public Drawable build() {
            StateListDrawable drawable = new StateListDrawable();
            // StateListDrawable uses the first state set that matches, so these raw pairs, added
            // first, win over the entries below.
            for (int i = 0; i < states.size(); i++) {
                drawable.addState(states.get(i), drawables.get(i));
            }
            // Added before pressed's selected entry, so an explicit selected drawable is the one
            // shown when selected.
            if (selected != null) {
                drawable.addState(new int[]{android.R.attr.state_selected}, selected);
            }
            // The pressed drawable is added for both the pressed and the selected state.
            if (pressed != null) {
                drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
                drawable.addState(new int[]{android.R.attr.state_selected}, pressed);
            }
            // The empty state set matches every state, so it must come last or it would hide all
            // the other entries.
            if (normal != null) {
                drawable.addState(new int[0], normal);
            }
            return drawable;
        }
    }

    /** LayerDrawable; each layer is inset on all sides by its dp value. */
    public static final class LayerBuilder extends DrawableSpec {
        /**
         * Insets in px, one per layer in the same order; insets.get(i) belongs to layer i.
         */
        private final List<Drawable> layers = new ArrayList<>();
        private final List<Integer> insets = new ArrayList<>();

        public LayerBuilder layer(Drawable drawable, Context context, float insetDp) {
            layers.add(drawable);
            insets.add(DensityUtil.dpToPx(context, insetDp));
            return this;
        }

        @Override
        public Drawable build() {
            // Layers are stacked in the order they were added, the first at the bottom.
            LayerDrawable drawable = new LayerDrawable(layers.toArray(new Drawable[0]));
            // Each inset is the same on all four sides. Example: a 2 dp inset at density 3 leaves
            // 6 px on each edge.
            for (int i = 0; i < insets.size(); i++) {
                int inset = insets.get(i);
                drawable.setLayerInset(i, inset, inset, inset, inset);
            }
            return drawable;
        }
    }

    /** LevelListDrawable; the n-th added drawable shows at level n. */
    public static final class LevelListBuilder extends DrawableSpec {
        /**
         * Filled as drawables are added. build returns this same instance every time, so several
         * views set from one builder share the drawable and its level.
         */
        private final LevelListDrawable drawable = new LevelListDrawable();
        private int count;

        public LevelListBuilder addDrawable(Context context, int drawableRes) {
            // Each drawable covers the single level min = max = count, so the third one added
            // shows at level 2.
            drawable.addLevel(count, count, context.getResources().getDrawable(drawableRes));
            count++;
            return this;
        }

        @Override
        public Drawable build() {
            // Any addDrawable made after this call still changes the returned drawable.
            return drawable;
        }
    }

    /** Text colour: selectedColor when selected or pressed, the normal colour otherwise. */
    public static final class TextColorBuilder {
        /**
         * Defaults to 0, a fully transparent colour, when it is left unset.
         */
        public int selectedColor;
        private int normalColor;

        public TextColorBuilder normal(int color) {
            normalColor = color;
            return this;
        }

        public ColorStateList build() {
            // The first matching entry wins: selected, then pressed, then the empty catch-all with
            // the normal colour.
            return new ColorStateList(
                    new int[][]{{android.R.attr.state_selected}, {android.R.attr.state_pressed}, {}},
                    new int[]{selectedColor, selectedColor, normalColor});
        }
    }
}
