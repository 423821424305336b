/*
 * A fragment that stacks several layers in one canvas layout: the photo view, the template and
 * mask, the sticker container, a child doodle fragment, the crop overlay and an overlay for the
 * unfiltered photo. Decoding and filtered renders run in order on one single-thread executor, and
 * their results come back through PreviewBitmapListener into setPreviewBitmap. The list
 * stickerViews mirrors the children of stickerContainer, while currentSticker, currentTextSticker
 * and the text handles carry the selection. A save either builds an HdCanvas of PNG layers, placed
 * by matrices shifted to compositionRect, or records that rectangle as video in exportGif. The
 * host sets the public listener fields, and each call checks them for null.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belribex.entity.AdjustmentData;
import com.belribex.entity.FilterData;
import com.belribex.entity.HdCanvas;
import com.belribex.lolicam.entity.Adjustment;
import com.belribex.lolicam.entity.FilterInfo;
import com.belribex.lolicam.entity.BelribexMuban;
import com.belribex.lolicam.text.entity.StyleTextBean;
import com.belribex.lolicam.text.entity.TextBean;
import com.belribex.lolicam.widget.cropper.BgImageView;
import com.belribex.lolicam.widget.cropper.CropImageView;
import com.belribex.macaronpink.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The editing canvas: the photo (bgImageView) under the sticker layer, the doodle layer
 * (scrawlFragment) and the crop overlay (cropView), plus the text handles and the sticker edit
 * panel (bottomPanel). The activity drives it through the crop, brush, sticker and text calls.
 */
public class EditorPage extends BaseFragment {
    static final String PHOTO_PATH = "photoPath";
    /** Most text stickers the canvas takes. */
    public static int maxTextStickerCount = 10;

    /** The text panel is opened (true) or closed. */
    public interface OnTextEditListener {
        void onTextEdit(boolean show);
    }

    public interface OnStickerChangeListener {
        void onStickerChanged(String type);
    }

    public interface CropListener {
        void onTransformChanged(float rotateDeg, float ratio, float x1, float y1, float x2, float y2);

        void onFilterChanged(String filterId);

        void onChromeVisibilityChanged(boolean hidden);

        void onStickerEnabledChanged(boolean enabled);

        void onStickerVisibleChanged(boolean visible);

        void onExportDone(String path);
    }

    public interface EditorListener {
        void onEditorClose();

        void onEditorReset();

        void onStickerSelected(View sticker);

        void onTextEditDone();

        void onTextEditCancel();

        void onPanelToggled(boolean hidden);

        void onAdjustmentChanged(AdjustmentData data);
    }

    /** Sticker events of one sticker; created per sticker by the editor. */
    public abstract class StickerListener implements StickerView.Listener {
        /** It leaves the lists and the selection too. */
        @Override
        public void onStickerDeleted(StickerView sticker) {
            // Passing notify=true means the change listener hears "0" after the removal.
            removeSticker(sticker, true);
        }
    }

    /** Listener of picture stickers: a tap selects the sticker. */
    final class PictureStickerListener extends StickerListener {
        @Override
        public void onStickerText(StickerView sticker, String path) {
        }

        @Override
        public void onStickerSelected(Object sticker) {
            // The listener interface hands the sticker over as an Object; only StickerView
            // instances receive this listener.
            selectSticker((StickerView) sticker);
        }

        @Override
        public void onStickerEdit(Object sticker) {
        }
    }

    /** Renders a text sticker's drawable for a new text (after its style's rules) at its size. */
    public class TextStickerCallback implements StickerView.Callback {
        final TextStickerDrawable drawable;

        public TextStickerCallback(TextStickerDrawable drawable) {
            this.drawable = drawable;
        }

        @Override
        public Bitmap render(String text) {
            // The characters rule is applied to the raw text first, and the cases rule is applied
            // to that result; layout() must run before the intrinsic size is read.
            drawable.text = TextFormatter.format(drawable.cases, TextFormatter.format(drawable.characters, text, false), true);
            drawable.layout();
            // Bitmap.createBitmap rejects a zero width or height, so an empty text that lays out
            // to 0×0 still yields a 1×1 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                    Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            drawable.draw(new android.graphics.Canvas(bitmap));
            return bitmap;
        }
    }

    public OnTextEditListener textEditListener;
    public OnStickerChangeListener stickerChangeListener;
    public CropListener cropListener;
    public EditorListener editorListener;
    public String templateId, templateUrl, stickerUrl, stickerFileType;

    public String imagePath, imageName, fontPath, fontName;
    public Bitmap decodedBitmap, previewBitmap;
    public AdjustmentData adjustmentData = new AdjustmentData();
    public boolean isCropping, isRestoring;
    /** Every effect the preview can show. */
    static final String PREVIEW_EFFECTS = "filter brightness contrast saturation sharpen shadow beauty aberration vignette "
            + "temperature dream jam electricity pinky_temperature bling fantasy";
    public FilterPipeline previewRenderer;
    public FilterData filterEffect;
    public FilterInfo currentFilterInfo;
    public float aberrationScale = 1f;
    /**
     * A single thread runs the photo load and every preview render one at a time in submission
     * order, so results arrive in the order they were requested.
     */
    private final ExecutorService renderExecutor = Executors.newSingleThreadExecutor();
    private PreviewBitmapListener previewListener;

    public final List<StickerView> stickerViews = new ArrayList<>();
    public StickerView currentSticker, currentTextSticker;
    public ViewGroup stickerContainer;
    public boolean hasTextSticker;
    public int editState;
    public String originalText;
    public String savedText, stickerId;
    public int stickerX, stickerY;
    public float stickerScale, stickerRotation;
    public SparseArray<StyleTextBean> styleTextBeans = new SparseArray<>();
    public SparseArray<TextBean> textBeans = new SparseArray<>();
    public View textSelectionFrame, textDeleteButton, textEditButton, textRotateButton, textScaleButton,
            textFlipButton, textCopyButton, textLayerButton;

    public int containerWidth, contentHeight, bottomBarHeight;
    public float imageRatio = 1f;
    public boolean isTemplateBackground;
    public ImageView templateImageView;
    public View templateMaskView;

    public BgImageView bgImageView;
    public CropImageView cropView;
    public boolean cropActive;
    public float aspectRatio = 1f;
    public ScrawlFragment scrawlFragment;
    boolean brushing;
    public View bottomPanel;
    public PageHolder pageHolder;
    ViewGroup canvasLayout;
    ImageView originalView;

    /** The canvas layout before the edit panel opened; restored on confirm. */
    static final class PageHolder {
        ViewGroup.LayoutParams layout;
    }

    public static EditorPage newInstance(String photoPath) {
        EditorPage page = new EditorPage();
        Bundle args = new Bundle();
        args.putString(PHOTO_PATH, photoPath);
        page.setArguments(args);
        return page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.editor_page, container, false);
        canvasLayout = (ViewGroup) view.findViewById(R.id.editor_canvas);
        // resultLayout and canvasLayout are the same view; editor_canvas must therefore be a
        // RelativeLayout, or this cast fails.
        resultLayout = (RelativeLayout) canvasLayout;
        bgImageView = (BgImageView) view.findViewById(R.id.editor_bg);
        bgImageView.listener = new BgTapListener(this);
        cropView = (CropImageView) view.findViewById(R.id.editor_crop);
        cropView.listener = new CropListenerImpl(this);
        stickerContainer = (ViewGroup) view.findViewById(R.id.editor_stickers);
        templateImageView = (ImageView) view.findViewById(R.id.editor_template);
        templateMaskView = view.findViewById(R.id.editor_mask);
        originalView = (ImageView) view.findViewById(R.id.editor_original);
        bottomPanel = view.findViewById(R.id.editor_bottom_panel);
        view.findViewById(R.id.editor_cancel).setOnClickListener(new CancelClickListener(this));
        view.findViewById(R.id.editor_confirm).setOnClickListener(new ConfirmClickListener(this));
        view.findViewById(R.id.editor_tool).setOnClickListener(new ToolClickListener(this));
        view.findViewById(R.id.editor_flip).setOnClickListener(new FlipClickListener(this));
        view.findViewById(R.id.editor_resize).setOnClickListener(new ResizeClickListener(this));
        view.findViewById(R.id.editor_delete).setOnClickListener(new DeleteClickListener(this));
        bottomPanel.setOnClickListener(new EmptyClickListener(this));
        textSelectionFrame = view.findViewById(R.id.text_frame);
        textDeleteButton = view.findViewById(R.id.text_delete);
        textEditButton = view.findViewById(R.id.text_edit);
        textRotateButton = view.findViewById(R.id.text_rotate);
        textScaleButton = view.findViewById(R.id.text_scale);
        textFlipButton = view.findViewById(R.id.text_flip);
        textCopyButton = view.findViewById(R.id.text_copy);
        textLayerButton = view.findViewById(R.id.text_layer);
        // The screen width stands in for the canvas width until the sticker container has been
        // laid out.
        containerWidth = getResources().getDisplayMetrics().widthPixels;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a recreation the child fragment manager restores the doodle fragment, so a new one
        // is added only when none is found. commitNow attaches it at once, so the listener
        // assignment and onStart can use it.
        scrawlFragment = (ScrawlFragment) getChildFragmentManager().findFragmentById(R.id.editor_scrawl);
        if (scrawlFragment == null) {
            scrawlFragment = ScrawlFragment.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.editor_scrawl, scrawlFragment).commitNow();
        }
        scrawlFragment.listener = new ScrawlListenerImpl(this);
        String photo = getArguments() == null ? null : getArguments().getString(PHOTO_PATH);
        // The photo is decoded only while decodedBitmap is still null, so recreating the view with
        // the bitmap kept does not load it twice.
        if (photo != null && decodedBitmap == null) {
            renderExecutor.execute(new LoadImageTask(this, photo));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The doodle view exists from here on; it takes touches only while the brush is on.
        scrawlFragment.setScrawlEnabled(brushing);
    }

    public int getContainerHeight() {
        return canvasLayout == null ? 0 : canvasLayout.getHeight();
    }

    /** Shows the photo (or its filtered preview) on the canvas. */
    public void setPreviewBitmap(Bitmap bitmap) {
        // The matrix is copied before setImageBitmap and restored afterwards when the new bitmap
        // has the same size as the one shown. A filtered preview therefore keeps the current zoom
        // and position; a bitmap of another size keeps whatever placement setImageBitmap leaves.
        boolean samePlace = bitmap != null && bitmap.getWidth() == bgImageView.imageWidth && bitmap.getHeight() == bgImageView.imageHeight;
        Matrix place = new Matrix(bgImageView.imageMatrix);
        bgImageView.setImageBitmap(bitmap);
        if (samePlace) {
            bgImageView.imageMatrix.set(place);
            bgImageView.setImageMatrix(place);
        }
        if (bitmap != null) {
            // For example, a 4000×3000 bitmap gives imageRatio 1.333; a null bitmap keeps the
            // previous ratio.
            imageRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        }
    }

    /**
     * Renders the decoded photo with the current filter and adjustments off the UI thread; the
     * result reaches the canvas through PreviewBitmapListener.
     */
    public void refreshPreview() {
        if (decodedBitmap == null) {
            return;
        }
        // The renderer is built lazily from decodedBitmap on the first refresh and reused
        // afterwards; the listeners are wired once along with it.
        if (previewRenderer == null) {
            previewRenderer = new FilterPipeline(getContext(), decodedBitmap, PREVIEW_EFFECTS);
            previewListener = new PreviewBitmapListener(this);
            previewRenderer.setReadyListener(new SurfaceReadyCallback(this));
            previewRenderer.renderer.resultListener = previewListener;
        }
        // The filter and adjustment objects are captured now, so the task renders the state of
        // this call even if the fields are reassigned before it runs.
        final FilterData filter = filterEffect;
        final AdjustmentData adjustment = adjustmentData;
        renderExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap result = previewRenderer.applyFilter(filter, adjustment);
                // This records which filter object the shown result came from; applyIntensity
                // compares against it by identity.
                lastPreviewState = filter;
                // The result is copied into a new immutable ARGB_8888 bitmap before it is handed
                // off; a null result is passed on as null.
                previewListener.onResult(result == null ? null : result.copy(Bitmap.Config.ARGB_8888, false));
            }
        });
    }

    public void applyFilter(FilterData filter) {
        filterEffect = filter;
        refreshPreview();
    }

    public void applyFilter(FilterData filter, AdjustmentData adjustment) {
        filterEffect = filter;
        adjustmentData = adjustment;
        refreshPreview();
    }

    /** Filter strength, 0 to 1. */
    public void applyIntensity(float intensity) {
        // With no filter set, the call falls through to a full refresh.
        if (filterEffect != null) {
            filterEffect.setIntensity(intensity);
            // When the filter is the same object the preview was last rendered with, only the
            // blend strength changes, and the pipeline re-renders without a new full pass. A
            // different or new filter takes the full refreshPreview path.
            if (filterEffect == lastPreviewState) {
                previewRenderer.setBlendIntensity(intensity);
                previewRenderer.requestRender2();
                return;
            }
        }
        refreshPreview();
    }

    static AdjustmentData buildAdjustmentData(EditorPage editor) {
        // This returns the live object that the preview and presets also modify, not a copy.
        return editor.adjustmentData;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown accepts no new tasks; tasks already queued may still run.
        renderExecutor.shutdown();
        if (previewRenderer != null) {
            previewRenderer.release();
        }
    }

    /**
     * The composition for the HD save: the part of the canvas compositionRect keeps (the crop box
     * while a crop is set), the photo placed in it as shown; the shown template image and mask, the
     * doodle and every sticker are written as PNG layers (tempDir/scraw, tempDir/textTmp) placed by
     * their canvas matrix.
     */
    public HdCanvas buildHdCanvas() {
        // The rectangle is in canvas view coordinates; every layer matrix is shifted by its
        // top-left corner. With left 40 and top 100, a point shown at (40,100) lands at (0,0) of
        // the HD canvas.
        RectF photo = compositionRect();
        // Output goes to the root path, then the folder named by the f_ string, then the current
        // time in milliseconds with a .jpg extension.
        String output = StoragePathUtil.getRootPath(getContext()) + "/" + getString(R.string.f_) + "/"
                + System.currentTimeMillis() + ".jpg";
        HdCanvas canvas = new HdCanvas(Math.round(photo.width()), Math.round(photo.height()),
                getArguments().getString(PHOTO_PATH), output);
        Matrix shift = new Matrix();
        shift.setTranslate(-photo.left, -photo.top);
        Matrix place = new Matrix(bgImageView.imageMatrix);
        // preScale by the image size turns the view matrix into one that maps the unit square onto
        // the photo's place on the canvas. This makes it independent of the full-resolution file's
        // pixels: an image 1000 wide shown at scale 0.5 from x=0 maps unit x=1 to 500.
        place.preScale(bgImageView.imageWidth, bgImageView.imageHeight);
        place.postConcat(shift);
        canvas.setPhotoMatrix(place);
        String temp = StoragePathUtil.getTempDir(getContext());
        // templateMaskView is declared as a View, so the layout must supply an ImageView for this
        // cast.
        ImageView[] templates = {templateImageView, (ImageView) templateMaskView};
        for (int i = 0; i < templates.length; i++) {
            if (templates[i].getVisibility() == View.VISIBLE && templates[i].getDrawable() instanceof BitmapDrawable) {
                BitmapDrawable image = (BitmapDrawable) templates[i].getDrawable();
                Matrix matrix = new Matrix(templates[i].getImageMatrix());
                // A drawable's intrinsic size can differ from its bitmap's pixel size through
                // density scaling. Pre-scaling by intrinsic/pixels makes the matrix take bitmap
                // pixels; intrinsic 540 over a 1080-pixel bitmap gives 0.5.
                matrix.preScale((float) image.getIntrinsicWidth() / image.getBitmap().getWidth(),
                        (float) image.getIntrinsicHeight() / image.getBitmap().getHeight());
                matrix.postConcat(shift);
                // The index in the file name keeps the template and mask layers apart in the
                // textTmp folder.
                addLayer(canvas, image.getBitmap(), temp + "/textTmp/template" + i + ".png", matrix);
            }
        }
        // The doodle is written only once its stroke is finished and its cache bitmap exists. Its
        // matrix is the shift alone, so its pixels are taken as canvas coordinates.
        if (scrawlFragment.scrawlFinished && scrawlFragment.scrawlView.cacheBitmap != null) {
            addLayer(canvas, scrawlFragment.scrawlView.cacheBitmap, temp + "/scraw/doodle.png", shift);
        }
        for (int i = 0; i < stickerViews.size(); i++) {
            StickerView sticker = stickerViews.get(i);
            Matrix matrix = sticker.getStickerMatrix();
            matrix.postConcat(shift);
            // Sticker files are named by their index in stickerViews, which follows the order the
            // stickers were added.
            addLayer(canvas, sticker.bitmap, temp + "/textTmp/" + i + ".png", matrix);
        }
        return canvas;
    }

    private static void addLayer(HdCanvas canvas, Bitmap bitmap, String path, Matrix matrix) {
        File file = new File(path);
        // This creates the textTmp or scraw folder on demand; the layer is registered only after
        // compress wrote the file without an IOException, and a failed write leaves that layer
        // out.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            canvas.addLayer(path, matrix);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** While pressed the unfiltered photo covers the canvas. */
    public void showOriginal(boolean show) {
        originalView.setImageBitmap(show ? decodedBitmap : null);
        // The overlay is visible only while show is true and a decoded photo exists; otherwise it
        // is GONE with its bitmap cleared.
        originalView.setVisibility(show && decodedBitmap != null ? View.VISIBLE : View.GONE);
    }

    // ---------------------------------------------------------------- template

    /** Lays the template's mask (mask.png of its folder, asset or file) over the photo. */
    public void applyTemplate(BelribexMuban muban, String source) {
        Bitmap mask = BitmapLoader.decode(getContext(), muban.getFilePath() + "/mask.png", containerWidth);
        ((ImageView) templateMaskView).setImageBitmap(mask);
        // A mask that fails to decode hides the mask view instead of showing an empty one.
        templateMaskView.setVisibility(mask == null ? View.GONE : View.VISIBLE);
        templateId = muban.getId();
        if (stickerChangeListener != null) {
            // The source string is forwarded to the listener unchanged.
            stickerChangeListener.onStickerChanged(source);
        }
    }

    public void clearTemplate() {
        ((ImageView) templateMaskView).setImageBitmap(null);
        templateId = null;
    }

    // ---------------------------------------------------------------- crop

    /** Crop mode on: the overlay is shown and takes touches; stickers and doodle stay out. Off keeps the crop. */
    public void setCutoutMode(boolean on) {
        cropView.setVisibility(on ? View.VISIBLE : View.GONE);
        stickerContainer.setVisibility(on ? View.INVISIBLE : View.VISIBLE);
        // Turning the mode on sets cropActive. Turning it off keeps cropActive as it was, so a
        // crop made earlier stays applied and visible. It clears only through back, resetCropState
        // or a background tap.
        setCropMode(this, on || cropActive);
    }

    public void setCutoutTouchEnabled(boolean enabled) {
        cropView.setEnabled(enabled);
    }

    /** Back closes the sticker edit panel, then the crop box; true when it did one of them. */
    public boolean handleBackPressed() {
        // Back closes the edit panel before the crop box; false lets the caller handle back
        // itself.
        if (bottomPanel.getVisibility() == View.VISIBLE) {
            hidePanel();
            return true;
        }
        if (cropView.getVisibility() == View.VISIBLE && cropActive) {
            setCropMode(this, false);
            return true;
        }
        return false;
    }

    /** Shows (true) or fades out the crop box; a background tap turns it off. */
    static void setCropMode(EditorPage editor, boolean on) {
        editor.cropActive = on;
        // Alpha 0 hides the box without changing its visibility; clearing cropActive also stops
        // compositionRect from cutting to it.
        editor.cropView.setAlpha(on ? 1f : 0f);
    }

    /** Fits the photo so that it covers the crop box of the given ratio. */
    public void applyAspectRatio(float ratio) {
        aspectRatio = ratio;
        // getCropSize is called before cropWidth and cropHeight are read. If the photo or the crop
        // box has zero width, nothing has been laid out yet and the photo is left as it is.
        cropView.getCropSize();
        if (bgImageView.imageWidth == 0 || cropView.cropWidth == 0) {
            return;
        }
        // The larger of the two ratios makes the photo cover the box in both directions. For a
        // 4000×3000 photo and a 1000×1000 box, max(0.25, 0.333) = 0.333 gives about 1333×1000,
        // centred in the view by the translate below.
        float scale = Math.max(cropView.cropWidth / (float) bgImageView.imageWidth, cropView.cropHeight / (float) bgImageView.imageHeight);
        bgImageView.imageMatrix.setScale(scale, scale);
        bgImageView.imageMatrix.postTranslate((bgImageView.viewWidth - bgImageView.imageWidth * scale) / 2,
                (bgImageView.viewHeight - bgImageView.imageHeight * scale) / 2);
        bgImageView.setImageMatrix(bgImageView.imageMatrix);
    }

    /** The composition takes the crop ratio: text stickers are placed against it. */
    public void updateCropRatio(float ratio) {
        imageRatio = ratio;
    }

    /** Back to a free box over the whole canvas (rotation start). */
    public void resetCropState() {
        cropActive = false;
        cropView.setFixedAspectRatio(false);
        cropView.refresh();
    }

    /** A pinch on the crop box zooms the photo about the view centre. */
    public void applyCropScale(float scale) {
        // postScale applies after the current placement, about the view centre; a scale of 1.1
        // enlarges the photo by 10 percent around that point.
        bgImageView.imageMatrix.postScale(scale, scale, bgImageView.viewWidth / 2f, bgImageView.viewHeight / 2f);
        bgImageView.setImageMatrix(bgImageView.imageMatrix);
    }

    // ---------------------------------------------------------------- brush

    /** The brush panel opened: the doodle layer takes touches. */
    public void beginStroke() {
        // The flag is stored so that onStart can restore the doodle's touch state after the
        // fragment restarts.
        brushing = true;
        scrawlFragment.setScrawlEnabled(true);
        setStickerTouchEnabled(false);
    }

    /** The brush panel closed: touches go to the stickers again. */
    public void endStroke() {
        brushing = false;
        scrawlFragment.setScrawlEnabled(false);
        setStickerTouchEnabled(true);
    }

    /** While the brush is active the sticker edit panel stays closed. */
    public void setBrushActive(boolean active) {
        if (active) {
            hidePanel();
        }
        if (cropListener != null) {
            // The listener hears active as the "chrome hidden" state.
            cropListener.onChromeVisibilityChanged(active);
        }
    }

    // ---------------------------------------------------------------- stickers

    public void setStickerTouchEnabled(boolean enabled) {
        for (StickerView sticker : stickerViews) {
            sticker.setEnabled(enabled);
        }
    }

    /** Adds a picture sticker from a file, centred, a third of the canvas wide. */
    public void loadImagePath(String path, boolean fromCache) {
        // The current time in milliseconds becomes the sticker id; a file that fails to decode
        // yields null, and no sticker is added.
        addStickerBitmap(String.valueOf(System.currentTimeMillis()), path, BitmapFactory.decodeFile(path));
    }

    /** Adds the bitmap as a picture sticker (a GIF file plays), centred, a third of the canvas wide. */
    public void addStickerBitmap(String id, String path, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // Only paths ending in ".gif" are decoded as a Movie; a movie whose duration is 0 is
        // treated as a still image.
        Movie movie = path != null && path.endsWith(".gif") ? Movie.decodeFile(path) : null;
        if (movie != null && movie.duration() > 0) {
            // GifPlayer draws every frame into sticker.bitmap, so an animated sticker needs its
            // own mutable copy.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        // Before layout the container reports 0, so the width falls back to containerWidth and the
        // height to that same width.
        int width = stickerContainer.getWidth() > 0 ? stickerContainer.getWidth() : containerWidth;
        int height = stickerContainer.getHeight() > 0 ? stickerContainer.getHeight() : width;
        StickerView sticker = new StickerView(id, path, getContext(), bitmap,
                width / 2, height / 2, width / 3f / bitmap.getWidth());
        stickerContainer.addView(sticker);
        stickerViews.add(sticker);
        if (movie != null && movie.duration() > 0) {
            animatedStickers.add(sticker);
            sticker.post(new GifPlayer(sticker, movie));
        }
        clearSelection();
        selectSticker(sticker);
        if (stickerChangeListener != null) {
            // "1" tells the listener a sticker was added; removeSticker sends "0".
            stickerChangeListener.onStickerChanged("1");
        }
    }

    /** Selects the sticker: frame and handles on, the text handles for text stickers. */
    public void selectSticker(StickerView sticker) {
        if (sticker.listener == null) {
            // The listener is created on first selection. A text sticker gets a
            // TextStickerListener around a StickerItem; any other sticker gets the tap-to-select
            // listener.
            sticker.listener = sticker.isText ? new TextStickerListener(this, new StickerItem(sticker)) : new PictureStickerListener();
        }
        for (StickerView other : stickerViews) {
            if (other != sticker) {
                other.setSelected(false);
            }
        }
        sticker.setSelected(true);
        // bringToFront reorders only the container's children; the order of stickerViews is
        // unchanged.
        sticker.bringToFront();
        currentSticker = sticker;
        if (sticker.isText) {
            // Selecting a picture sticker leaves currentTextSticker as it was.
            currentTextSticker = sticker;
        }
        setTextHandlesVisible(sticker.isText);
    }

    /** Makes the tapped sticker the current, selected one; the flag is not read. */
    public void setStickerSelected(boolean ignored, StickerView sticker) {
        selectSticker(sticker);
    }

    public void clearSelection() {
        for (StickerView sticker : stickerViews) {
            sticker.setSelected(false);
        }
        currentSticker = null;
        currentTextSticker = null;
        setTextHandlesVisible(false);
    }

    void setTextHandlesVisible(boolean visible) {
        int v = visible ? View.VISIBLE : View.GONE;
        for (View handle : new View[]{textSelectionFrame, textDeleteButton, textEditButton, textRotateButton,
                textScaleButton, textFlipButton, textCopyButton, textLayerButton}) {
            handle.setVisibility(v);
        }
    }

    public void removeSticker(StickerView sticker, boolean notify) {
        // The sticker leaves the container and both lists; removing it from stickerViews also
        // stops a GifPlayer at its next tick.
        stickerContainer.removeView(sticker);
        stickerViews.remove(sticker);
        animatedStickers.remove(sticker);
        if (currentSticker == sticker) {
            clearSelection();
        }
        // hasTextSticker is recomputed from the remaining stickers, so it is false once the last
        // text sticker is gone.
        hasTextSticker = false;
        for (StickerView other : stickerViews) {
            hasTextSticker |= other.isText;
        }
        if (notify && stickerChangeListener != null) {
            stickerChangeListener.onStickerChanged("0");
        }
    }

    /** Opens the sticker edit panel (flip, resize, delete) for the current sticker. */
    public void toggleEditor() {
        if (bottomPanel.getVisibility() == View.VISIBLE) {
            hidePanel();
            return;
        }
        // The snapshot holds the canvas's LayoutParams object itself, so later in-place changes to
        // that object also show in it; applyLayout puts it back.
        pageHolder = new PageHolder();
        pageHolder.layout = canvasLayout.getLayoutParams();
        bottomPanel.setVisibility(View.VISIBLE);
    }

    public void hidePanel() {
        bottomPanel.setVisibility(View.GONE);
    }

    static void applyLayout(EditorPage editor, ViewGroup.LayoutParams layout) {
        editor.canvasLayout.setLayoutParams(layout);
    }

    /** Closes the edit panel and the text handles. */
    static void hideAllPanels(EditorPage editor) {
        editor.hidePanel();
        editor.setTextHandlesVisible(false);
    }

    /** Closes any open sticker edit before a tab change or a save. */
    public void finishEditing() {
        hideAllPanels(this);
        clearSelection();
    }

    // ---------------------------------------------------------------- text

    public void cancelTextEdit() {
        clearSelection();
        if (editorListener != null) {
            editorListener.onTextEditCancel();
        }
    }

    /** Commits the current text sticker's edit, or cancels it. */
    public void finishTextEdit(boolean commit, Object arg) {
        // A commit with no current text sticker is treated as a cancel.
        if (commit && currentTextSticker != null) {
            applyTextEdit(this, currentTextSticker);
        } else {
            cancelTextEdit();
        }
    }

    public static boolean isStickerView(Object view) {
        return view instanceof StickerView;
    }

    public static boolean isTextSticker(Object view) {
        return view instanceof StickerView && ((StickerView) view).isText;
    }

    /** The text of a text sticker's path "text://...". */
    public static String textFromPath(String path) {
        return path == null ? "" : path.startsWith("text://") ? path.substring(7) : path;
    }

    /** "#RRGGBB" or "#AARRGGBB"; fallback on null or a bad value. */
    public static int parseColor(String color, int fallback) {
        // Color.parseColor throws on a malformed string and on null; catching RuntimeException
        // covers both and returns the fallback.
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /**
     * Re-renders the text sticker of the style with a new text: the current text sticker when it
     * has that style, else the first one that has it. Null when there is none.
     */
    static Bitmap renderStyleText(EditorPage editor, StyleTextBean style, String text) {
        StickerView target = null;
        for (StickerView sticker : editor.stickerViews) {
            // The first matching sticker is taken, and a later match replaces it only when it is
            // the current text sticker. With matches A, B and C and B current, B is chosen; with
            // none current, A is.
            if (sticker.isText && sticker.callback != null && sticker.getStickerId().equals(style.getTextStyleId())
                    && (target == null || sticker == editor.currentTextSticker)) {
                target = sticker;
            }
        }
        // The new bitmap is only returned; the sticker's own bitmap is not replaced here.
        return target == null ? null : target.callback.render(text);
    }

    /** Drops the selection snapshot of an earlier text edit. */
    static void clearEditing(EditorPage editor) {
        editor.savedText = null;
        editor.stickerId = null;
        editor.editState = 0;
    }

    /** Commits the text edit of the sticker and closes the text panel. */
    static void applyTextEdit(EditorPage editor, Object sticker) {
        // The committed text is read back from the sticker's path, and savedText is set to that
        // same value.
        editor.originalText = textFromPath(((StickerView) sticker).path);
        editor.savedText = editor.originalText;
        editor.editState = 0;
        if (editor.editorListener != null) {
            editor.editorListener.onTextEditDone();
        }
    }

    /**
     * A template's files are ready in the folder path: its mask.png is shown over the photo and
     * the template becomes the current one.
     */
    static void onFileDownloaded(EditorPage editor, String templateId, String path, String templateName) {
        editor.templateId = templateId;
        // A missing or unreadable mask.png leaves the mask view unchanged; templateId is still
        // updated.
        Bitmap mask = BitmapFactory.decodeFile(path + "/mask.png");
        if (mask != null && editor.templateMaskView instanceof ImageView) {
            ((ImageView) editor.templateMaskView).setImageBitmap(mask);
            editor.templateMaskView.setVisibility(View.VISIBLE);
            editor.isTemplateBackground = true;
        }
    }

    /** Hides the host activity's loading dialog. */
    public void hideLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideLoading();
        }
    }

    // ---------------------------------------------------------------- add panel, presets, export

    public interface TemplateClearListener {
        void onCleared();
    }

    public TemplateClearListener templateClearListener;
    /** Camera presets, applied once when the photo is decoded: beauty (mode 11), bling (mode 17), 0-100. */
    public boolean beautyEnabled, blingEnabled;
    public Adjustment beautyAdjustment, blingAdjustment;
    public int beautyProgress, blingProgress;
    /** The filter the shown preview was rendered with; null when dropped. */
    public volatile Object lastPreviewState;
    /** Playing (GIF) stickers: a save with any of them records a video. */
    public final List<StickerView> animatedStickers = new ArrayList<>();
    /** The canvas, the layout a save renders. */
    public RelativeLayout resultLayout;
    /** The canvas layer (a View) the add panel works on; null until one is chosen. */
    public Object selectedStickerGroup;

    /**
     * The decoded photo reaches the canvas: it shows at once (the filtered preview follows), the
     * camera presets apply, and the template or sticker the editor was opened with is fetched.
     */
    static void updateStickerPreview(EditorPage editor, Bitmap bitmap) {
        // The raw photo is shown only while no preview exists, so a filtered result that arrived
        // first is not overwritten.
        if (editor.previewBitmap == null) {
            editor.setPreviewBitmap(bitmap);
        }
        editor.applyPresets();
        Activity activity = editor.getActivity();
        if (editor.templateId != null && editor.templateUrl != null) {
            // The template is fetched only when both its id and its URL are set.
            StickerStore.add(activity, editor.templateUrl, editor.templateId);
        }
        if (editor.stickerUrl != null) {
            // The sticker's id is the hex of its URL's hashCode, so the same URL always maps to
            // the same id.
            StickerStore.saveSticker(activity, Integer.toHexString(editor.stickerUrl.hashCode()), editor.stickerUrl, editor.stickerFileType);
        }
    }

    /** The camera's beauty and bling levels go into the adjustments once; the listener hears of them. */
    void applyPresets() {
        if (!beautyEnabled && !blingEnabled) {
            return;
        }
        if (beautyEnabled) {
            Adjustment.apply(beautyAdjustment, beautyProgress, adjustmentData);
        }
        if (blingEnabled) {
            Adjustment.apply(blingAdjustment, blingProgress, adjustmentData);
        }
        // Clearing both flags makes the presets apply only once, even if the photo is decoded
        // again; refreshPreview then renders them.
        beautyEnabled = blingEnabled = false;
        refreshPreview();
        if (editorListener != null) {
            editorListener.onAdjustmentChanged(adjustmentData);
        }
    }

    /**
     * The add panel opens (true) or closes: while open the stickers take no touches and stay
     * unselected; the panel takes taps and shows only then.
     */
    public void setStickerPanelMode(boolean open) {
        // An open panel disables sticker touches; closing it re-enables them and restores the
        // layer order through refreshLayers.
        setStickerTouchEnabled(!open);
        if (open) {
            clearSelection();
        } else {
            refreshLayers();
        }
        if (cropListener != null) {
            // Both listener calls receive the open state.
            cropListener.onStickerEnabledChanged(open);
            cropListener.onStickerVisibleChanged(open);
        }
    }

    /** The add (brush) panel closed: the doodle stops taking touches, its strokes stay, the chrome returns. */
    public void closeStickerPanel() {
        // endStroke turns off the doodle's touches and turns sticker touches back on;
        // setBrushActive(false) tells the listener the chrome is shown again.
        endStroke();
        setBrushActive(false);
    }

    /** The add panel's first layer is the doodle layer. */
    public void selectFirstStickerGroup() {
        selectStickerGroup(canvasLayout.findViewById(R.id.editor_scrawl), 0, 0);
    }

    /** Makes group (a canvas layer) the add panel's: on top of the other layers, scrolled to x, y. */
    public void selectStickerGroup(Object group, int x, int y) {
        selectedStickerGroup = group;
        View layer = (View) group;
        // The chosen layer is raised first, then the crop box and the original-photo overlay above
        // it, so those two always stay on top.
        layer.bringToFront();
        cropView.bringToFront();
        originalView.bringToFront();
        // scrollTo moves the layer's content, not its position; refreshLayers scrolls the doodle
        // layer back to 0,0.
        layer.scrollTo(x, y);
    }

    /** The canvas layers back in drawing order: photo, template, mask, stickers, doodle, crop box, original. */
    public void refreshLayers() {
        View scrawlLayer = canvasLayout.findViewById(R.id.editor_scrawl);
        // Each bringToFront moves its view to the top in turn, so the final order follows this
        // array. The photo view, which is not listed, ends up at the bottom.
        for (View layer : new View[]{templateImageView, templateMaskView, stickerContainer, scrawlLayer, cropView, originalView}) {
            layer.bringToFront();
        }
        scrawlLayer.scrollTo(0, 0);
        canvasLayout.invalidate();
    }

    /** The part of the canvas a save keeps: the photo as shown, cut to the crop box while a crop is set. */
    RectF compositionRect() {
        // The photo's bounds are mapped into view coordinates. If it is drawn at 0,200–1080,1640
        // under a crop box at 100,300–900,1100, the result is the box.
        RectF rect = new RectF(0, 0, bgImageView.imageWidth, bgImageView.imageHeight);
        bgImageView.imageMatrix.mapRect(rect);
        if (cropActive) {
            // When the crop box and the photo do not overlap, intersect returns false and leaves
            // the rectangle as the photo's bounds.
            rect.intersect(cropView.getCropRect());
        }
        return rect;
    }

    /**
     * Records the kept part of the canvas with its playing stickers to the video dir + ".mp4"; each
     * frame also goes to dir as NNN_W_H.raw for the GIF. cropListener hears of the video when done.
     */
    public void exportGif(final String dir) {
        // The video sits beside the frame folder: a dir of "/x/out" gives "/x/out.mp4".
        final String video = dir + ".mp4";
        RectF area = compositionRect();
        // The crop box is hidden so that it is not captured in the frames; it is not shown again
        // here.
        cropView.setAlpha(0f);
        try {
            new ViewVideoRecorder().start(resultLayout, Math.round(area.left), Math.round(area.top), Math.round(area.right),
                    Math.round(area.bottom), video, new ViewVideoRecorder.FrameListener() {
                        @Override
                        public void onFrame(int frameIndex, Bitmap frame) {
                            // Frame 7 of a 720×1280 capture is written as dir/007_720_1280.raw.
                            ViewVideoRecorder.saveBitmap(String.format(Locale.US, "%s/%03d_%d_%d.raw", dir, frameIndex,
                                    frame.getWidth(), frame.getHeight()), frame);
                        }

                        @Override
                        public void onFinished() {
                            if (cropListener != null) {
                                cropListener.onExportDone(video);
                            }
                        }
                    });
        } catch (IOException e) {
            // When the recorder cannot start, the loading dialog is closed and onExportDone is
            // never called.
            e.printStackTrace();
            hideLoading();
        }
    }

    /** Plays a GIF sticker: about 12 times a second its bitmap shows the movie at that time. */
    final class GifPlayer implements Runnable {
        final StickerView sticker;
        final Movie movie;
        /**
         * The start time is fixed when the player is created; every frame is timed from it.
         */
        final long start = SystemClock.uptimeMillis();

        GifPlayer(StickerView sticker, Movie movie) {
            this.sticker = sticker;
            this.movie = movie;
        }

        @Override
        public void run() {
            // When the sticker has been removed or its bitmap is gone, the player drops it from
            // animatedStickers and does not post itself again, which ends the loop.
            if (!stickerViews.contains(sticker) || sticker.bitmap == null) {
                animatedStickers.remove(sticker);
                return;
            }
            // Taking the elapsed time modulo the duration loops the animation: a 1000 ms GIF at
            // 2350 ms elapsed shows its 350 ms frame.
            movie.setTime((int) ((SystemClock.uptimeMillis() - start) % movie.duration()));
            // The bitmap is cleared first so that transparent parts of a frame do not keep pixels
            // from the previous one.
            sticker.bitmap.eraseColor(Color.TRANSPARENT);
            movie.draw(new Canvas(sticker.bitmap), 0, 0);
            sticker.invalidate();
            // Reposting every 83 ms gives about 12 frames a second.
            sticker.postDelayed(this, 83);
        }
    }
}
