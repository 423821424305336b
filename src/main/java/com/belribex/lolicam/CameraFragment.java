/*
 * Runs the camera shooting screen. onCreateView styles and wires every control and sizes the
 * preview. It also creates the single AdjustmentData that the beauty, bling and filter handlers
 * change and push to the CameraPreview together with the current FilterData. onResume and onPause
 * start and stop the preview, and the camera callbacks set isPreviewActive, which gates flash
 * changes and capture. A shutter press runs startCapture, which goes to takePicture directly or
 * through CountdownHandler's one-second ticks; takePicture gives the preview a callback that
 * crops, saves, then either scans the photo or opens CutpasteActivity. The mask offsets from
 * selectSizeRatio feed both the blend-image mask and cropToPreview.
 */
package com.belribex.lolicam;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.os.Message;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.camera.CameraPreview;
import com.belribex.entity.AdjustmentData;
import com.belribex.entity.FilterData;
import com.belribex.lolicam.entity.FilterInfo;
import com.belribex.macaronpink.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 相机拍摄页：预览、拍照，以及美颜、滤镜、拍摄尺寸、闪光灯等设置。
 */
public class CameraFragment extends BaseFragment implements View.OnClickListener, CameraController.CameraStateListener {

    /**
     * onCreateView gives this button a two-entry level-list drawable. selectSizeRatio sets level 0
     * (the default icon) or level 1 (the alternate), depending on the chosen ratio and the
     * full-screen flag.
     */
    private ImageButton backButton;

    /**
     * Five-entry level list. selectSizeRatio sets its level to the selected size index, 0 to 4.
     * The exception is the full-screen flag, where indices 0 to 2 all show level 0.
     */
    private ImageButton settingsButton;

    private ImageButton switchLensButton;

    /**
     * Pressed and normal state drawables. updateShutterLayout resets its width and height each
     * time the filter or adjust panel opens or closes.
     */
    private ImageButton shutterButton;

    private ImageButton adjustButton;

    private ImageButton filterButton;

    /**
     * toggleFilterPanel treats only GONE as hidden, and every path here that hides this panel uses
     * GONE rather than INVISIBLE.
     */
    private View filterLayout;

    /**
     * Same rule as filterLayout: toggleAdjustPanel and setCaptureBarVisible hide it with GONE, and
     * only GONE counts as hidden.
     */
    private View adjustLayout;

    private TextView beautyOffText;

    private TextView beautyLv1Text;

    private TextView beautyLv2Text;

    private TextView beautyLv3Text;

    private TextView beautyLv4Text;

    /**
     * The one beauty-level TextView in the selected state, or null before the first selection.
     * selectBeautyLevel deselects it before selecting the new one, and takePicture maps its id to
     * the "lv" label it tracks.
     */
    private TextView selectedBeautyText;

    /**
     * Fraction taken from the five level buttons: 0, .05, .35, .6 or .8. It is multiplied by 100
     * when put into AdjustmentData, but passed to the editor unscaled.
     */
    private float beautyIntensity;

    private ImageView sizeFullButton;

    private ImageView size34Button;

    private ImageView size11Button;

    private ImageView size43Button;

    private ImageView size169Button;

    /**
     * The size button currently at image level 1. It is reset to level 0 when another ratio is
     * chosen.
     */
    private ImageView selectedSizeButton;

    /**
     * 0 full screen, 1 is 3:4, 2 is 1:1, 3 is 4:3 and 4 is 16:9. It starts at -1 so that the first
     * selectSizeRatio(sizeFullButton, 0) from onCreateView gets past the same-index guard.
     */
    private int selectedSizeIndex = -1;

    private ImageButton flashModeButton;

    /**
     * Holds 0, 3 or 1. toggleFlash cycles 0 to 3 to 1 and back to 0, and setFlashMode passes the
     * raw value to CameraController.
     */
    private int flashMode;

    /**
     * Written only by setCaptureBarVisible. It is false while a countdown has hidden the capture
     * bar and true once the bar is restored.
     */
    public boolean isControlsShown = true;

    private ImageView flashButton;

    private TextView flashText;

    /**
     * Its height is the top offset computed by selectSizeRatio. cropToPreview reads its left and
     * bottom edges as the crop origin.
     */
    private View previewTopMask;

    /**
     * Its height is the bottom offset from selectSizeRatio. cropToPreview reads its top edge to
     * find where the visible band ends.
     */
    private View previewBottomMask;

    private View topBar;

    /**
     * Measured preview size, refreshed on every ratio change. When the view is not laid out yet,
     * the screen size is used instead. The masks and cropToPreview both depend on these two
     * values.
     */
    private int previewWidth;

    private int previewHeight;

    /**
     * Pixels masked at the top and bottom for the current ratio. They are kept so the filter
     * listener can rebuild the blend mask later with the same visible rectangle.
     */
    private int previewTopOffset;

    private int previewBottomOffset;

    /**
     * Set by setCutpasteItem. The capture callback takes the template path only when both
     * templateId and templateUrl are non-null and non-empty.
     */
    private String templateId;

    private String templateUrl;

    private String stickerUrl;

    private String stickerFileType;

    /**
     * Decoded from the current filter's blend image bytes. Only its width and height are read
     * here, to size the preview mask. When a new filter is chosen it is recycled and replaced, or
     * set to null if that filter has no blend image.
     */
    private Bitmap blendBitmap;

    private View autoSaveLayout;
    ImageView autoSaveButton;
    TextView autoSaveText;
    View toastSaving;
    private View toastSaved;

    /**
     * Toggled by the auto-save row and kept only in memory, unlike the countdown switch, which is
     * stored under "isCount". takePicture copies it into the preview.
     */
    boolean isAutoSaveEnabled = false;

    private ImageButton blingButton;
    View blingLayout;
    /**
     * SeekBar progress divided by 100, so 0 to 1 for a 0 to 100 bar. Any non-zero value makes
     * startCapture check the bling lock before shooting.
     */
    float blingIntensity = 0f;
    private SeekBar blingSeekBar;
    /**
     * Holds the latest UserPrefs.isProUser result from refreshBlingLock. When it is false, the
     * lock overlay is shown, and a shot with bling set opens PaymentActivity instead of capturing.
     */
    private boolean isBlingLocked;

    private View autoCountLayout;
    ImageView autoCountButton;
    TextView autoCountText;
    /**
     * Restored from the "isCount" preference in onCreateView and written back on each toggle. When
     * true, startCapture runs the countdown instead of shooting at once.
     */
    public boolean isCountdownEnabled;

    private TextView delayHintText;

    /**
     * Wall-clock milliseconds of the last accepted takePicture call. Calls within 2000 ms of it
     * are dropped.
     */
    private long lastCaptureTime;

    private TextView titleText;

    /**
     * moreLayout, blingLayout and settingsPanel behave as mutually exclusive popups: each handler
     * that opens one sets the others INVISIBLE.
     */
    View moreLayout;

    private ImageButton moreButton;

    private View flashLayout;

    /**
     * The single AdjustmentData shared by the beauty, bling and filter handlers. Each handler
     * changes a value and pushes the whole object back through setAdjustment or applyFilter. It
     * stays null until the end of onCreateView.
     */
    AdjustmentData adjustment;

    private String savedImagePath; // 新拍摄图片的路径

    View settingsPanel;

    /**
     * Null means no filter was chosen. The editor is then launched with filter id 0.
     */
    private FilterInfo selectedFilterInfo;

    private FilterFragment.FilterListener filterListener;

    /**
     * Found in the fragment manager by class name, or created by toggleFilterPanel.
     * initFilterListener assigns its listener field.
     */
    public FilterFragment filterFragment;

    private View rootView;

    /**
     * Filter intensity as a 0 to 100 seek-bar value. It is reset to 0 when the filter list
     * refreshes and passed on to the editor.
     */
    private int filterProgress;

    /**
     * The loaded filter, or null for none. onPause detaches it from the preview, and onResume
     * applies it again.
     */
    private FilterData currentFilter;

    CameraPreview cameraPreview;

    /**
     * Set true by onCameraReady and false by onCameraError. While false, flash changes are ignored
     * and startCapture shows the camera prompt instead of shooting.
     */
    private boolean isPreviewActive;

    private DisplayMetrics displayMetrics;

    /**
     * Four views found by tag. findViewWithTag returns null for a tag the layout lacks, and such
     * nulls are added to the list as they are.
     */
    private List<ImageView> blingImageViews;
    private ImageView blingImage1;
    private ImageView blingImage2;
    private ImageView blingImage3;
    private ImageView blingImage4;
    private ViewStub cameraPromptStub;
    private ImageView cameraLockBling;


    /**
     * Inflates the layout, sizes the preview and its tap area, styles and wires every control,
     * selects full screen, then creates the adjustment with a default beauty of 35. Worked
     * example: on a 1080-pixel-wide screen the tap area becomes 1080 by 1920, the same 720:1280
     * shape that the preview surface is fixed to.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.bc, container, false);

        displayMetrics = getResources().getDisplayMetrics();
        rootView = root;

        // Runs before the lock overlay is looked up further down, because the overlay's visibility
        // reads isBlingLocked.
        refreshBlingLock();

        int width =
                displayMetrics.widthPixels;
        // Keeps the 720:1280 portrait ratio. For example, width 720 gives height 1280, and width
        // 1440 gives height 2560.
        int height =
                displayMetrics.widthPixels * 1280 / 720;

        cameraPreview = (CameraPreview) root.findViewById(R.id.bl);
        // Fixes the surface buffer at 720 by 1280. The view's stored aspect is updated, with a new
        // layout requested, only when it differs.
        cameraPreview.getHolder().setFixedSize(720, 1280);
        CameraEngineView engineView = cameraPreview;
        if (engineView.aspectWidth != 720 || engineView.aspectHeight != 1280) {
            engineView.aspectWidth = 720;
            engineView.aspectHeight = 1280;
            engineView.requestLayout();
        }

        // Full-width tap area whose click (case R.id.bk in onClick) closes the open panels and
        // popups.
        View clickableTopMask = root.findViewById(R.id.bk);
        clickableTopMask.setOnClickListener(this);
        ViewGroup.LayoutParams params = clickableTopMask.getLayoutParams();
        params.width = width;
        params.height = height;
        clickableTopMask.setLayoutParams(params);

        blingImageViews = new ArrayList<>();

        topBar = root.findViewById(R.id.g3);

        // Each full-screen flag check compares the stored string with "true". Any other value
        // leaves the layout's own margins.
        if (AbTestHelper.getString(getContext(), AppPrefs.fullScreenFlagKey).equals("true")){
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) topBar.getLayoutParams();
            layoutParams.setMargins(0,DensityUtil.dpToPx(getContext(),getContext().getResources().getInteger(R.integer.k)),0,0);
            topBar.setLayoutParams(layoutParams);
        }

        backButton = (ImageButton) root.findViewById(R.id.b4);
        BackgroundBuilder.levelList()
                .addDrawable(getContext(), R.drawable.e4)
                .addDrawable(getContext(), R.drawable.e5)
                .into(backButton);
        backButton.setOnClickListener(this);

        settingsButton = (ImageButton) root.findViewById(R.id.bd);
        // One drawable for each size index 0 to 4, so the settings icon can reflect the chosen
        // ratio.
        BackgroundBuilder.levelList()
                .addDrawable(getContext(), R.drawable.i4)
                .addDrawable(getContext(), R.drawable.hw)
                .addDrawable(getContext(), R.drawable.hq)
                .addDrawable(getContext(), R.drawable.hz)
                .addDrawable(getContext(), R.drawable.ht)
                .into(settingsButton);
        settingsButton.setOnClickListener(this);

        flashModeButton = (ImageButton) root.findViewById(R.id.b7);
        // Six levels: 0 to 2 are the default-icon variants and 3 to 5 the alternates. setFlashMode
        // and selectSizeRatio move between the two groups by adding or subtracting 3.
        BackgroundBuilder.levelList()
                .addDrawable(getContext(), R.drawable.eg)
                .addDrawable(getContext(), R.drawable.ea)
                .addDrawable(getContext(), R.drawable.ed)
                .addDrawable(getContext(), R.drawable.eh)
                .addDrawable(getContext(), R.drawable.eb)
                .addDrawable(getContext(), R.drawable.ee)
                .into(flashModeButton);
        flashModeButton.setOnClickListener(this);

        switchLensButton = (ImageButton) root.findViewById(R.id.be);
        BackgroundBuilder.levelList()
                .addDrawable(getContext(), R.drawable.ej)
                .addDrawable(getContext(), R.drawable.ek)
                .into(switchLensButton);
        switchLensButton.setOnClickListener(this);

        adjustButton = (ImageButton) root.findViewById(R.id.b3);
        adjustButton.setOnClickListener(this);
        BackgroundBuilder.levelList()
                .addDrawable(getContext(), R.drawable.e0)
                .addDrawable(getContext(), R.drawable.e1)
                .into(adjustButton);

        shutterButton = (ImageButton) root.findViewById(R.id.b5);
        // The pressed state and its drawable are appended at matching positions in the builder's
        // two lists; normal() then sets the fallback image.
        BackgroundBuilder.StateListBuilder shutterStates = BackgroundBuilder.stateList();
        Drawable pressedDrawable = getContext().getResources().getDrawable(R.drawable.en);
        shutterStates.states.add(new int[]{android.R.attr.state_pressed});
        shutterStates.drawables.add(pressedDrawable);
        shutterButton.setImageDrawable(shutterStates
                .normal(getContext(), R.drawable.dx)
                .build());
        shutterButton.setOnClickListener(this);

        filterButton = (ImageButton) root.findViewById(R.id.b6);
        BackgroundBuilder.levelList()
                .addDrawable(getContext(), R.drawable.e8)
                .addDrawable(getContext(), R.drawable.e9)
                .into(filterButton);
        filterButton.setOnClickListener(this);

        filterLayout = root.findViewById(R.id.dn);
        adjustLayout = root.findViewById(R.id.fq);

        titleText = (TextView) root.findViewById(R.id.lz);

        // 美颜调节按钮
        beautyOffText = (TextView) root.findViewById(R.id.ap);
        // Each of the five beauty buttons gets an oval background and a text color list whose
        // selected color marks the active level.
        styleTextView(beautyOffText);
        beautyOffText.setOnClickListener(this);

        beautyLv1Text = (TextView) root.findViewById(R.id.aq);
        styleTextView(beautyLv1Text);
        beautyLv1Text.setOnClickListener(this);

        beautyLv2Text = (TextView) root.findViewById(R.id.ar);
        styleTextView(beautyLv2Text);
        beautyLv2Text.setOnClickListener(this);

        beautyLv3Text = (TextView) root.findViewById(R.id.as);
        styleTextView(beautyLv3Text);
        beautyLv3Text.setOnClickListener(this);

        beautyLv4Text = (TextView) root.findViewById(R.id.at);
        styleTextView(beautyLv4Text);
        beautyLv4Text.setOnClickListener(this);

        settingsPanel = root.findViewById(R.id.g2);

        if (AbTestHelper.getString(getContext(), AppPrefs.fullScreenFlagKey).equals("true")){
            ConstraintLayout.LayoutParams params1 = (ConstraintLayout.LayoutParams) settingsPanel.getLayoutParams();
            params1.setMargins(DensityUtil.dpToPx(getContext(),12),
                    DensityUtil.dpToPx(getContext(),getContext().getResources().getInteger(R.integer.b5)),
                    DensityUtil.dpToPx(getContext(),12), 0);
            settingsPanel.setLayoutParams(params1);
        }


        previewTopMask = root.findViewById(R.id.lp);
        previewBottomMask = root.findViewById(R.id.ay);

        // The views looked up by tag may be missing from the layout, so every later use of them is
        // null-checked.
        moreLayout = root.findViewWithTag("layout_more");
        moreButton = (ImageButton) root.findViewWithTag("btn_more");
        if (moreButton != null) {

            if (AbTestHelper.getString(getContext(), AppPrefs.fullScreenFlagKey).equals("true")){
                ConstraintLayout.LayoutParams moreparams = (ConstraintLayout.LayoutParams) moreLayout.getLayoutParams();
                moreparams.setMargins(DensityUtil.dpToPx(getContext(),12),
                        DensityUtil.dpToPx(getContext(),getContext().getResources().getInteger(R.integer.b5)),
                        DensityUtil.dpToPx(getContext(),12), 0);
                moreLayout.setLayoutParams(moreparams);
            }

            BackgroundBuilder.levelList()
                    .addDrawable(getContext(), R.drawable.el)
                    .addDrawable(getContext(), R.drawable.em)
                    .into(moreButton);
            // Opening or closing the more popup always hides the settings panel and the bling
            // popup.
            moreButton.setOnClickListener(view -> {
                if (moreLayout != null) {
                    settingsPanel.setVisibility(View.INVISIBLE);
                    moreLayout.setVisibility(moreLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                    if (blingLayout != null) {
                        blingLayout.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

        // Bling 特效及滑动条
        blingButton = (ImageButton) root.findViewWithTag("btn_bling");
        blingLayout = root.findViewWithTag("layout_bling");
        blingSeekBar = (SeekBar) root.findViewWithTag("seekbar_bling");
        cameraLockBling = (ImageView) root.findViewWithTag("camera_lock_bling")  ;

        // GONE when isBlingLocked is true, otherwise visible.
        if (cameraLockBling != null){
                cameraLockBling.setVisibility(isBlingLocked?View.GONE:View.VISIBLE);
        }

        if (blingButton != null) {
            BackgroundBuilder.levelList()
                    .addDrawable(getContext(), R.drawable.e2)
                    .addDrawable(getContext(), R.drawable.e3)
                    .into(blingButton);
            blingButton.setOnClickListener(view -> {
                settingsPanel.setVisibility(View.INVISIBLE);
                if (moreLayout != null) {
                    moreLayout.setVisibility(View.INVISIBLE);
                }
                if (blingLayout != null) {
                    blingLayout.setVisibility(blingLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                }
            });
        }

        if (blingSeekBar != null) {
            blingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Worked example: progress 40 gives blingIntensity 0.4 and puts 40 into the
                    // adjustment, which is then pushed to the preview.
                    blingIntensity = progress / 100f;
                    adjustment.setBlingIntensity(blingIntensity*100);
                    cameraPreview.setAdjustment(adjustment);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }

        blingImage1 = (ImageView) root.findViewWithTag("img_bling_1");
        blingImageViews.add(blingImage1);
        blingImage2 = (ImageView) root.findViewWithTag("img_bling_2");
        blingImageViews.add(blingImage2);
        blingImage3 = (ImageView) root.findViewWithTag("img_bling_3");
        blingImageViews.add(blingImage3);
        blingImage4 = (ImageView) root.findViewWithTag("img_bling_4");
        blingImageViews.add(blingImage4);

        //自动保存照片
        autoSaveButton = (ImageView) root.findViewWithTag("btn_auto_save");
        autoSaveLayout = root.findViewWithTag("auto_save_layout");
        autoSaveText = (TextView) root.findViewWithTag("camera_auto_save_txt");
        toastSaving = root.findViewWithTag("toast_save");
        toastSaved = root.findViewWithTag("toast_save_done");

        // Styled and wired only when these four views all exist. toastSaved is not part of this
        // check.
        if (autoSaveLayout != null && autoSaveButton != null && autoSaveText != null && toastSaving != null) {
            BackgroundBuilder.stateList()
                    .selected(getContext(), R.drawable.dz)
                    .normal(getContext(), R.drawable.dy)
                    .into(autoSaveButton);

            BackgroundBuilder.shape().corners(getContext(), 4)
                    .solid(getContext().getResources().getColor(R.color.h7))
                    .into(toastSaving);

            BackgroundBuilder.shape().corners(getContext(), 4)
                    .solid(getContext().getResources().getColor(R.color.h4))
                    .into(toastSaved);


            // Turning auto-save on also shows the saving toast for two seconds. Turning it off
            // dims the label to half opacity.
            autoSaveLayout.setOnClickListener(view -> {
                if (autoSaveButton.isSelected()) {
                    autoSaveButton.setSelected(false);
                    autoSaveText.setAlpha(0.5f);
                    isAutoSaveEnabled = false;
                } else {
                    autoSaveButton.setSelected(true);
                    autoSaveText.setAlpha(1f);
                    showTemporarily(toastSaving);
                    isAutoSaveEnabled = true;
                }
            });
        }


        //延迟拍摄开关
        autoCountButton = (ImageView) root.findViewWithTag("btn_auto_count");
        autoCountLayout = root.findViewWithTag("auto_count_layout");
        autoCountText = (TextView) root.findViewWithTag("camera_count_txt");
        delayHintText = (TextView) root.findViewWithTag("tv_delay_capture_hint");

        if (autoCountLayout != null && autoCountButton != null && autoCountText != null) {
            BackgroundBuilder.stateList()
                    .selected(getContext(), R.drawable.e7)
                    .normal(getContext(), R.drawable.e6)
                    .into(autoCountButton);

            // The stored "isCount" string restores the switch. A value that is neither "true" nor
            // "false" leaves the button unselected and isCountdownEnabled false.
            if(AbTestHelper.getString(getContext(),"isCount").equals("true")){
                autoCountButton.setSelected(true);
                autoCountText.setAlpha(1f);
                isCountdownEnabled = true;
            }else if(AbTestHelper.getString(getContext(),"isCount").equals("false")){
                autoCountButton.setSelected(false);
                autoCountText.setAlpha(0.5f);
                isCountdownEnabled = false;
            }

            // Each toggle writes the new state back under "isCount", so the next onCreateView
            // restores it.
            autoCountLayout.setOnClickListener(view -> {
                if (autoCountButton.isSelected()) {
                    autoCountButton.setSelected(false);
                    autoCountText.setAlpha(0.5f);
                    isCountdownEnabled = false;
                    AbTestHelper.putString(getContext(),"isCount","false");
                } else {
                    autoCountButton.setSelected(true);
                    autoCountText.setAlpha(1f);
                    isCountdownEnabled = true;
                    AbTestHelper.putString(getContext(),"isCount","true");
                }
            });
        }

        //闪光灯设置
        flashButton = (ImageView) root.findViewWithTag("btn_flash_camera");
        flashLayout = root.findViewWithTag("flash_layout");
        flashText = (TextView) root.findViewWithTag("camera_flash_txt");

        if (flashLayout != null && flashButton != null && flashText != null) {
            // Three levels for the settings-row flash icon. setFlashMode with a source argument
            // picks 0 for off, 2 for mode 3 and 1 for any other mode.
            BackgroundBuilder.levelList()
                    .addDrawable(getContext(), R.drawable.ef)
                    .addDrawable(getContext(), R.drawable.ec)
                    .addDrawable(getContext(), R.drawable.ei)
                    .into(flashButton);
        }

        // 拍摄尺寸
        sizeFullButton = (ImageView) root.findViewById(R.id.hv);
        // Level 1 marks the selected ratio. selectSizeRatio sets it on the new button and puts the
        // previous one back to 0.
        BackgroundBuilder.levelList()
                .addDrawable(getContext(), R.drawable.i3)
                .addDrawable(getContext(), R.drawable.i5)
                .into(sizeFullButton);
        sizeFullButton.setOnClickListener(this);

        size34Button = (ImageView) root.findViewById(R.id.hw);
        BackgroundBuilder.levelList()
                .addDrawable(getContext(), R.drawable.hv)
                .addDrawable(getContext(), R.drawable.hx)
                .into(size34Button);
        size34Button.setOnClickListener(this);

        size11Button = (ImageView) root.findViewById(R.id.hx);
        BackgroundBuilder.levelList()
                .addDrawable(getContext(), R.drawable.hp)
                .addDrawable(getContext(), R.drawable.hr)
                .into(size11Button);
        size11Button.setOnClickListener(this);

        size43Button = (ImageView) root.findViewById(R.id.hy);
        BackgroundBuilder.levelList()
                .addDrawable(getContext(), R.drawable.hy)
                .addDrawable(getContext(), R.drawable.i0)
                .into(size43Button);
        size43Button.setOnClickListener(this);

        size169Button = (ImageView) root.findViewById(R.id.hz);
        BackgroundBuilder.levelList()
                .addDrawable(getContext(), R.drawable.hs)
                .addDrawable(getContext(), R.drawable.hu)
                .into(size169Button);
        size169Button.setOnClickListener(this);

        // 默认以全屏尺寸初始化
        selectSizeRatio(sizeFullButton, 0);


        // Check whether there exists home fragment.
        FragmentManager fm = getHostActivity().getSupportFragmentManager();
        // Controls start hidden when a HomeFragment is found that is visible and not hidden.
        Fragment homeFragment = fm.findFragmentByTag(HomeFragment.class.getName());
        boolean isHomeResumed = (homeFragment != null &&
                homeFragment.isVisible() && !homeFragment.isHidden());

        // Control the visibility of controls.
        setControlsVisible(!isHomeResumed);


        // Attaches the listener when the fragment manager already holds a FilterFragment.
        // Otherwise toggleFilterPanel creates one and attaches it later.
        filterFragment = (FilterFragment) findFragment(FilterFragment.class.getName());
        if (filterFragment != null) {
            initFilterListener();
        }


        cameraPromptStub = (ViewStub) root.findViewById(R.id.fz);

        // Created after every handler above is registered. Those handlers call methods on it, so
        // they rely on it existing by the time they fire.
        adjustment = new AdjustmentData();

        // 默认美颜强度
        adjustment.setBeatifyIntensity(35);
        // Applies the current filter, null unless one was chosen earlier, together with the
        // default beauty of 35.
        cameraPreview.applyFilter(currentFilter, adjustment);
        // Lv2 maps to .35. Because beautyIntensity starts at 0, the same-value guard does not skip
        // this click, so the Lv2 button is marked selected and 35 is pushed again through
        // setAdjustment.
        beautyLv2Text.performClick();


        return root;
    }

    /**
     * Keeps the screen on, then reapplies the filter and adjustment that onPause removed. It
     * restarts the preview with the last camera id, or 1 when the id is -1, and passes this
     * fragment as the listener so onCameraReady and onCameraError come back here.
     */
    @Override
    public void onResume() {
        super.onResume();

        setKeepScreenOn(true);

        if (cameraPreview != null) {
            cameraPreview.onResume();

            cameraPreview.applyFilter(currentFilter, adjustment);
            CameraEngineView engineView = cameraPreview;
            cameraPreview.startPreview(
                    engineView.cameraId != -1
                            ? engineView.cameraId : 1, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        setKeepScreenOn(false);
        if (cameraPreview != null) {
            cameraPreview.onPause();

            // Detaches the filter and adjustment while paused. onResume applies them again from
            // the fields.
            cameraPreview.applyFilter(null, null);

            // Clear-on-pause is requested only while this fragment has not saved a photo. Once
            // savedImagePath is set, later pauses pass false.
            cameraPreview.setClearOnPause(savedImagePath == null);
        }
    }

    /**
     * Releases the preview when the view goes away. A new view creates its own preview in
     * onCreateView.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        if (cameraPreview != null) {
            cameraPreview.release();
        }
    }


    /**
     * Calls UserPrefs.isProUser with three resource values read from the host activity and stores
     * the result in isBlingLocked. It runs at creation, on every setControlsVisible call and
     * before each capture, so a status change is picked up without recreating the view.
     */
    private void refreshBlingLock() {
        boolean isPro = UserPrefs.isProUser(
                getHostActivity(),
                getHostActivity().getResources().getBoolean(R.bool.h),
                getHostActivity().getResources().getString(R.string.as),
                getHostActivity().getResources().getString(R.string.au));

        if (isBlingLocked != isPro) {
            isBlingLocked = isPro;
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id. Each shutter, size, beauty and panel control registered in
        // onCreateView with this listener has a case below.
        int id = view.getId();

        switch (id) {
            // 滤镜
            case R.id.b6:
                toggleFilterPanel();

                break;

            // 美颜调节
            case R.id.b3:
                toggleAdjustPanel();

                break;

            // 美颜强度调节按钮
            case R.id.ap:
                // The five levels map to 0, .05, .35, .6 and .8. A click on the level already
                // chosen is ignored by selectBeautyLevel.
                selectBeautyLevel(beautyOffText, 0f);

                break;

            case R.id.aq:
                selectBeautyLevel(beautyLv1Text, .05f);

                break;

            case R.id.ar:
                selectBeautyLevel(beautyLv2Text, .35f);

                break;

            case R.id.as:
                selectBeautyLevel(beautyLv3Text, .6f);

                break;

            case R.id.at:
                selectBeautyLevel(beautyLv4Text, .8f);

                break;

            // 返回按钮
            case R.id.b4:
                // 打点：camera_exit
                try {
                    // A tracker failure is swallowed, so it never stops the back action below.
                    EventTracker.onEvent(getHostActivity(), "camera_exit");
                } catch (Exception e) {
                }
                // onBackPressed runs only when bool k is true and the launch intent's tag equals
                // cameraKey. A missing extra never equals it, so it takes the toggleHomeFragment
                // path.
                MainActivity activity = ((MainActivity) getHostActivity());
                if (activity != null && !activity.isFinishing() && !getResources().getBoolean(R.bool.k)) {
                    activity.toggleHomeFragment();
                } else if (activity != null && !activity.isFinishing()
                        && getResources().getBoolean(R.bool.k)
                        && !MainActivity.cameraKey.equals(getHostActivity()
                        .getIntent().getStringExtra(MainActivity.navigationTagKey))) {
                    activity.toggleHomeFragment();
                } else if (activity != null && !activity.isFinishing() && getResources().getBoolean(R.bool.k)
                        && MainActivity.cameraKey.equals(getHostActivity().getIntent()
                        .getStringExtra(MainActivity.navigationTagKey))) {
                    activity.onBackPressed();
                }


                break;

            // 拍照按钮
            case R.id.b5:
                startCapture();
                break;

            // 拍摄尺寸切换
            case R.id.hv:
                selectSizeRatio(sizeFullButton, 0);

                break;

            case R.id.hw:
                selectSizeRatio(size34Button, 1);

                break;

            case R.id.hx:
                selectSizeRatio(size11Button, 2);

                break;

            case R.id.hy:
                selectSizeRatio(size43Button, 3);

                break;

            case R.id.hz:
                selectSizeRatio(size169Button, 4);

                break;

            // 闪光灯设置
            case R.id.b7:
                toggleFlash();

                break;

            // 前后相切换
            case R.id.be: {
                // 打点：camera_change_lens
                try {
                    EventTracker.onEvent(getHostActivity(), "camera_change_lens");
                } catch (Exception e) {
                }
                // Switching is refused while the countdown shows 1 or has just reached 0, so the
                // lens cannot change in the last second before takePicture. At 3 or 2, and at -1
                // when idle, switching goes ahead.
                if (countdownHandler != null && countdownHandler.remainingSeconds <= 1 && countdownHandler.remainingSeconds >= 0) {
                    break;
                }
                if (moreLayout != null) {
                    moreLayout.setVisibility(View.INVISIBLE);
                }
                if (blingLayout != null) {
                    blingLayout.setVisibility(View.INVISIBLE);
                }
                settingsPanel.setVisibility(View.INVISIBLE);

                CameraEngineView engineView = cameraPreview;
                // engineListener is set by startPreview in onResume. Without it, the switch is
                // logged and skipped.
                if (engineView.engineListener == null) {
                    Log.e("CameraEngine",
                            "Plz call startPreview(int, CameraEngineListener) before switching camera.");
                    break;
                }
                // A switch needs at least two cameras. With zero or one, an error is logged and
                // the current lens stays.
                if (CameraController.getCameraCount() <= 0) {
                    Log.e("CameraEngine",
                            "Fail to switch preview because there is no camera.");
                    break;
                }
                if (CameraController.getCameraCount() == 1) {
                    Log.e("CameraEngine",
                            "Fail to switch preview because there is only one camera.");
                    break;
                }
                // 在相机线程中切换前后摄像头
                engineView.cameraHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the preview's camera handler rather than the UI thread.
                        engineView.switchCameraOnHandler();
                    }
                });

                break;
            }

            // 设置按钮
            case R.id.bd:
                // Toggles the size panel and closes the other popups and the saving toast.
                settingsPanel.setVisibility(settingsPanel.getVisibility() == View.VISIBLE
                        ? View.INVISIBLE : View.VISIBLE);
                if (moreLayout != null) {
                    moreLayout.setVisibility(View.INVISIBLE);
                }
                if (blingLayout != null) {
                    blingLayout.setVisibility(View.INVISIBLE);
                }
                if (toastSaving != null) {
                    toastSaving.setVisibility(View.INVISIBLE);
                }

                break;

            // 点击取消调节界面/滤镜界面
            case R.id.bk:
                // A tap on the preview area toggles at most one panel: the filter panel if it is
                // visible, otherwise the adjust panel.
                if (filterLayout.getVisibility() == View.VISIBLE) {
                    toggleFilterPanel();
                } else if (adjustLayout.getVisibility() == View.VISIBLE) {
                    toggleAdjustPanel();
                }
                settingsPanel.setVisibility(View.INVISIBLE);
                if (moreLayout != null) {
                    moreLayout.setVisibility(View.INVISIBLE);
                }
                if (blingLayout != null) {
                    blingLayout.setVisibility(View.INVISIBLE);
                }
                if (toastSaving != null) {
                    toastSaving.setVisibility(View.INVISIBLE);
                }
                // Installs a no-op auto-focus callback on each tap of the preview area.
                CameraController.setAutoFocusCallback((success, camera) -> {
                });
                break;
        }
    }

    // To select camera beauty level.
    private void selectBeautyLevel(TextView newLv, float value) {
        // To avoid wrong click.
        if (beautyIntensity == value) {
            // Values arrive as the same literals that onClick passes, so a repeat click on the
            // current level matches exactly and does nothing.
            return;
        }

        if (selectedBeautyText != null) {
            selectedBeautyText.setSelected(false);
        }
        newLv.setSelected(true);
        beautyIntensity = value;
        selectedBeautyText = newLv;

        // Stored as a percentage. For example, Lv3 (.6) becomes 60 before the adjustment is pushed
        // to the preview.
        adjustment.setBeatifyIntensity(beautyIntensity * 100);
        cameraPreview.setAdjustment(adjustment);
    }


    /**
     * Marks the new ratio button and works out the top and bottom mask heights for it. It resizes
     * the masks, re-masks the blend image and swaps the icon set. Worked example for 1080 by 1920
     * at density 3: full screen gives offsets 0 and 0; 3:4 gives 126 and 354; 1:1 gives 126 and
     * 714; 4:3 gives 555 and 555; 16:9 gives 656 and 657.
     */
    private void selectSizeRatio(ImageView newRatioButton, int index) {
        // To avoid wrong click.
        if (selectedSizeIndex == index) {
            return;
        }

        if (selectedSizeButton != null) {
            selectedSizeButton.setImageLevel(0);
        }
        newRatioButton.setImageLevel(1);
        selectedSizeButton = newRatioButton;
        selectedSizeIndex = index;

        // get preview size
        previewHeight = cameraPreview.getHeight();
        // getHeight returns 0 before the first layout pass, which is the case for the call from
        // onCreateView, so the screen height stands in.
        if (previewHeight == 0) {
            previewHeight = getScreenHeight();
        }

        // get preview size
        previewWidth = cameraPreview.getWidth();
        if (previewWidth == 0) {
            previewWidth = screenWidth;
        }

        // hide size selector panel
        settingsPanel.setVisibility(View.INVISIBLE);

        // Index 0 (full screen) matches no case, so both offsets stay 0 and the masks collapse to
        // zero height.
        int topOffset = 0, bottomOffset = 0;
        switch (selectedSizeIndex) {
            // 3:4
            case 1:
                // The 3:4 band sits 42 dp from the top. At 1080 wide and density 3 it is 1440
                // tall, so the bottom mask gets 1920 - 126 - 1440 = 354.
                int height = previewWidth * 4 / 3;
                topOffset = DensityUtil.dpToPx(getHostActivity(), 42);
                bottomOffset = previewHeight - topOffset - height;
                break;

            // 1:1
            case 2:
                // The square band reuses the 42 dp top. A 1080 square on a 1920-high preview
                // leaves 714 at the bottom.
                height = previewWidth;
                topOffset = DensityUtil.dpToPx(getHostActivity(), 42);
                bottomOffset = previewHeight - topOffset - height;
                break;

            // 4:3
            case 3:
                height = previewWidth * 3 / 4;
                // The landscape bands are centered. For 4:3, a height of 810 on 1920 gives (1920 -
                // 810) / 2 = 555 on each side.
                topOffset = (previewHeight - height) / 2;
                bottomOffset = previewHeight - topOffset - height;
                break;

            // 16:9
            case 4:
                height = previewWidth * 9 / 16;
                // For 16:9, integer division gives 607 (from 607.5) for the band and 656 on top,
                // and the bottom mask takes the remaining 657.
                topOffset = (previewHeight - height) / 2;
                bottomOffset = previewHeight - topOffset - height;
                break;
        }

        // Stored so the filter listener can build the blend mask for a filter chosen later.
        previewTopOffset = topOffset;
        previewBottomOffset = bottomOffset;

        // Set the preview mask layout based on the preview size.
        ViewGroup.LayoutParams params = previewTopMask.getLayoutParams();
        params.height = topOffset;
        previewTopMask.setLayoutParams(params);

        params = previewBottomMask.getLayoutParams();
        params.height = bottomOffset;
        previewBottomMask.setLayoutParams(params);

        // Re-mask the blend bitmap of current filter.
        if (currentFilter != null && currentFilter.getBlendImage() != null) {
            // Decoded only when no bitmap is held, so later ratio changes reuse the one decoded
            // for the current filter.
            if (blendBitmap == null) {
                blendBitmap = BitmapFactory.decodeByteArray(currentFilter.getBlendImage(), 0,
                        currentFilter.getBlendImage().length);
            }
            // Passes the preview size, the blend image size and the visible rectangle as left,
            // top, right, bottom. For the 3:4 example above the rectangle is {0, 126, 1080, 1566}.
            cameraPreview.setPreviewMask(new int[]{previewWidth, previewHeight},
                    new int[]{blendBitmap.getWidth(), blendBitmap.getHeight()},
                    new int[]{0, topOffset, previewWidth, previewHeight - bottomOffset});
        }


        // 是否使用默认（level 0）的按钮图标
        boolean useDefaultIcons;
        // With the full-screen flag, indices 0 to 2 keep the default icons, and the settings icon
        // shows level 0 for them and level 3 or 4 otherwise. Without the flag, only index 0 keeps
        // the defaults, and the settings icon always shows the index.
        if (AbTestHelper.getString(getContext(), AppPrefs.fullScreenFlagKey).equals("true")) {

            useDefaultIcons = (selectedSizeIndex == 0 || selectedSizeIndex == 2 || selectedSizeIndex == 1);


            if (useDefaultIcons) {
                settingsButton.setImageLevel(0);
            } else {
                settingsButton.setImageLevel(selectedSizeIndex);
            }

        } else {

            useDefaultIcons = (selectedSizeIndex == 0);
            settingsButton.setImageLevel(selectedSizeIndex);
        }


        backButton.setImageLevel(useDefaultIcons ? 0 : 1);

        switchLensButton.setImageLevel(useDefaultIcons ? 0 : 1);

        adjustButton.setImageLevel(useDefaultIcons ? 0 : 1);

        filterButton.setImageLevel(useDefaultIcons ? 0 : 1);

        if (moreButton != null) {
            moreButton.setImageLevel(useDefaultIcons ? 0 : 1);
        }
        if (blingButton != null) {
            blingButton.setImageLevel(useDefaultIcons ? 0 : 1);
        }

        // The flash icon keeps its mode and only moves between the two icon groups. For example,
        // level 1 becomes 4 when 4:3 is chosen and returns to 1 on full screen.
        int level = flashModeButton.getDrawable().getLevel();
        if (level >= 3) {
            if (useDefaultIcons) {
                flashModeButton.setImageLevel(level - 3);
            }
        } else {
            if (!useDefaultIcons) {
                flashModeButton.setImageLevel(level + 3);
            }
        }
    }

    /**
     * The last value given to setControlsVisible. onCameraReady reads it to decide whether to show
     * the flash button.
     */
    private boolean controlsVisible;

    /**
     * Shows or hides the top-bar controls and the preview masks. It always closes the popups and
     * the saving toast, and it refreshes the bling lock before placing its overlay.
     */
    public final void setControlsVisible(boolean visible) {
        controlsVisible = visible;

        int controlsVisibility = visible ? View.VISIBLE : View.INVISIBLE;
        backButton.setVisibility(controlsVisibility);
        switchLensButton.setVisibility(controlsVisibility);
        settingsButton.setVisibility(controlsVisibility);

        if (moreButton != null) {
            moreButton.setVisibility(controlsVisibility);
        }
        if (blingButton != null) {
            blingButton.setVisibility(controlsVisibility);
        }
        if (cameraLockBling != null){
            refreshBlingLock();
            // The overlay is always GONE when isBlingLocked is true; otherwise it follows the
            // other controls.
            cameraLockBling.setVisibility(isBlingLocked?View.GONE:controlsVisibility);
        }


        // Once onCameraReady has found no flash unit, the flash button stays GONE whatever is
        // passed here.
        if (!isFlashHidden) {
            flashModeButton.setVisibility(controlsVisibility);
        }

        settingsPanel.setVisibility(View.INVISIBLE);
        if (moreLayout != null) {
            moreLayout.setVisibility(View.INVISIBLE);
        }
        if (blingLayout != null) {
            blingLayout.setVisibility(View.INVISIBLE);
        }
        if (toastSaving != null) {
            toastSaving.setVisibility(View.INVISIBLE);
        }

        previewTopMask.setVisibility(controlsVisibility);
        previewBottomMask.setVisibility(controlsVisibility);
    }

    /**
     * Moves flashMode to the next value in the 0, 3, 1 cycle and applies it. With no source, the
     * top-bar icon is updated; with a source, the settings-row icon and label are.
     */
    private void toggleFlash(String... source) {
        // Ignored until onCameraReady has set isPreviewActive.
        if (!isPreviewActive) {
            return;
        }

        // 循环切换闪光灯状态
        if (flashMode == 0) {
            flashMode = 3;

        } else if (flashMode == 3) {
            flashMode = 1;

        } else {
            flashMode = 0;
        }

        // The flash row in the settings panel passes "count". Any source routes setFlashMode to
        // the settings-row icon instead of the top-bar button.
        if (source.length == 0) {
            setFlashMode(flashMode);
        } else {
            setFlashMode(flashMode, source[0]);
        }
    }

    // 设置闪光灯模式并更新对应按钮
    private void setFlashMode(int mode, String... source) {
        // Same gate as toggleFlash. onCameraReady sets isPreviewActive before it calls this
        // method, so those calls go through.
        if (!isPreviewActive) {
            return;
        }

        flashMode = mode;
        CameraController.setFlashMode(flashMode);

        // The default-icon variant, as the other icons take it: with the full-screen layout flag,
        // 3:4 and 1:1 keep it too.
        boolean useDefaultIcons = (selectedSizeIndex == 0) || (selectedSizeIndex <= 2
                && AbTestHelper.getString(getContext(), AppPrefs.fullScreenFlagKey).equals("true"));

        if (source.length == 0) {

            // 如果当前是关闭状态
            if (flashMode == 0) {
                // Levels per mode: 0 → 2/5, 3 → 0/3, anything else → 1/4. The first value is the
                // default-icon variant, the second the other.
                flashModeButton.setImageLevel(useDefaultIcons ? 2 : 5);

            } else if (flashMode == 3) {
                flashModeButton.setImageLevel(useDefaultIcons ? 0 : 3);

            } else {
                flashModeButton.setImageLevel(useDefaultIcons ? 1 : 4);
            }

        } else {

            // 如果当前是关闭状态
            if (flashMode == 0) {
                // Off dims the settings-row label to half opacity. Modes 3 and 1 show it fully and
                // use icon levels 2 and 1.
                flashButton.setImageLevel(0);
                flashText.setAlpha(0.5f);

            } else if (flashMode == 3) {
                flashButton.setImageLevel(2);
                flashText.setAlpha(1f);


            } else {
                flashButton.setImageLevel(1);
                flashText.setAlpha(1f);
            }
        }
    }

    /**
     * Builds the beauty-level button look. The pressed state gets an oval with a top-left to
     * bottom-right gradient, the normal state a solid oval, and the text a normal color plus a
     * selected color for the level that selectBeautyLevel marks.
     */
    private void styleTextView(TextView view) {
        Resources resources = getResources();

        BackgroundBuilder.StateListBuilder stateListBuilder = BackgroundBuilder.stateList();
        BackgroundBuilder.ShapeBuilder selectedShape = BackgroundBuilder.shape();
        // The oval shape is set through the builder's field before build() is called.
        selectedShape.shapeType = GradientDrawable.OVAL;
        BackgroundBuilder.StateListBuilder backgroundBuilder = stateListBuilder.pressed(selectedShape
                .gradient(GradientDrawable.Orientation.TL_BR,
                        getHostActivity().getResources().getColor(R.color.b2),
                        getHostActivity().getResources().getColor(R.color.b1)).build());
        BackgroundBuilder.ShapeBuilder normalShape = BackgroundBuilder.shape();
        normalShape.shapeType = GradientDrawable.OVAL;
        // The normal drawable is assigned through the builder's field rather than a chained call,
        // then the whole list is applied to the view.
        backgroundBuilder.normal = normalShape.solid(resources.getColor(R.color.aq)).build();
        backgroundBuilder.into(view);


        BackgroundBuilder.TextColorBuilder colorBuilder = BackgroundBuilder.textColor()
                .normal(resources.getColor(R.color.at));
        colorBuilder.selectedColor = resources.getColor(R.color.as);
        view.setTextColor(colorBuilder.build());
    }

    /** The template (id, URL) or sticker (URL, file type) under CutpasteActivity's keys that the next shot opens the editor with. */
    final void setCutpasteItem(Intent intent) {
        // Each call overwrites all four values. getStringExtra returns null for a missing extra,
        // so an intent without an item clears any earlier one.
        templateId = intent.getStringExtra(CutpasteActivity.templateIdKey);
        templateUrl = intent.getStringExtra(CutpasteActivity.templateUrlKey);
        stickerUrl = intent.getStringExtra(CutpasteActivity.stickerUrlKey);
        stickerFileType = intent.getStringExtra(CutpasteActivity.stickerFileTypeKey);
    }

    // 拍照
    private void takePicture() {
        // To avoid wrong click.
        if (System.currentTimeMillis() - lastCaptureTime < 2000) {
            // Calls within 2000 ms of the last accepted one are dropped. For example, a second tap
            // 1.5 s after a shot does nothing, while one at 2.5 s goes through.
            return;
        }

        lastCaptureTime = System.currentTimeMillis();

        // 打点：camera_take_pic
        try {
            // The tracker call is wrapped, so a failure there never blocks the shot.
            EventTracker.onEvent(getHostActivity(), "camera_take_pic");
        } catch (Exception e) {
        }
        if (currentFilter != null) {
            // 打点：camera_take_pic_filter_used
            EventTracker2.onEvent(getHostActivity(), "camera_take_pic_filter_used", currentFilter.getName());
        }

        if (beautyIntensity != 0 && selectedBeautyText != null) {
            // The tracked label comes from the selected button's id. Any id other than the four
            // levels falls back to "lv0"; this event is only sent when the beauty level is
            // non-zero.
            String lv = (selectedBeautyText.getId() == R.id.aq) ? "lv1" :
                    (selectedBeautyText.getId() == R.id.ar) ? "lv2" :
                            (selectedBeautyText.getId() == R.id.as) ? "lv3" :
                                    (selectedBeautyText.getId() == R.id.at) ? "lv4" : "lv0";
            // 打点：camera_take_pic_beauty_used
            EventTracker2.onEvent(getHostActivity(), "camera_take_pic_beauty_used", lv);
        }

        if (blingIntensity != 0) {
            // 打点：camera_take_pic_bling_used
            EventTracker2.onEvent(getHostActivity(), "camera_take_pic_bling_used", "" + blingIntensity);
        }

        // Index 0, and the initial -1, are both reported as full screen.
        String pic_size = (selectedSizeIndex == 4) ? "16:9" :
                (selectedSizeIndex == 1) ? "3:4" :
                        (selectedSizeIndex == 2) ? "1:1" :
                                (selectedSizeIndex == 3) ? "4:3" : "全屏";
        // 打点：camera_take_pic_size
        EventTracker2.onEvent(getHostActivity(), "camera_take_pic_size", pic_size);

        // No capture is started here. The callback and the auto-save flag are stored on the
        // preview, which calls onCapture with the bitmap.
        CameraPreview preview = cameraPreview;
        CameraPreview.CaptureCallback callback = new CameraPreview.CaptureCallback() {

            @Override
            public void onCapture(Bitmap bitmap) {
                // The result can come back after the activity has started finishing, in which case
                // nothing is saved.
                HostActivity activity = getHostActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // Get the storage directory and use it to save the photo.
                String dir = StoragePathUtil.getStorageDir(getHostActivity()).getAbsolutePath() + "/capture";
                // A failure from createDir is ignored, and mkdirs is tried as well before saving.
                try {
                    FileUtils.createDir(dir);
                } catch (IOException e) {
                }
                new File(dir).mkdirs();

                // Full-screen shots are saved as delivered. Any other ratio goes through
                // cropToPreview, which recycles the original bitmap.
                Bitmap newBitmap = bitmap;

                // If it isn't full screen size, crop it to preview size.
                if (selectedSizeIndex != 0) {
                    // Crop the taken photo to the preview layout.
                    newBitmap = cropToPreview(bitmap);
                }

                // Save bitmap to local storage.
                savedImagePath = CameraPreview.saveBitmap(dir, newBitmap);

                File imageFile = new File(savedImagePath);

                // A missing or empty file ends the callback here, with no toast and no editor.
                if (!imageFile.exists() || imageFile.length() == 0) {
                    return;
                }

                // 如果自动保存照片开关是打开的
                if (isAutoSaveEnabled) {
                    // 保存图片并显示保存toast
                    getHostActivity().runOnUiThread(new Runnable() {
                        // The media scan and the saved toast are posted to the UI thread because
                        // the toast is a view.
                        @Override
                        public void run() {
                            MediaScanUtil.scanFile(getHostActivity(), savedImagePath);

                            showTemporarily(toastSaved);
                        }
                    });


                } else {
                    // Check whether there exist any cutpaste items.
                    if (templateId != null && templateUrl != null
                            && !templateId.isEmpty() && !templateUrl.isEmpty()) {
                        // Precedence: a template needs both id and URL, a sticker needs only its
                        // URL, and otherwise the editor opens with the current filter, beauty and
                        // bling values.
                        CutpasteActivity.launchFromCameraTemplate(getHostActivity(), savedImagePath,
                                templateId, templateUrl);

                    } else if (stickerUrl != null && !stickerUrl.isEmpty()) {
                        CutpasteActivity.launchFromCameraSticker(getHostActivity(),
                                savedImagePath, stickerUrl, stickerFileType);

                    } else {
                        // With no filter chosen the id is 0, and the intensities are passed as
                        // they stand: filterProgress 0 to 100, beauty and bling as fractions.
                        CutpasteActivity.launchWithCameraFilter(getHostActivity(), savedImagePath,
                                selectedFilterInfo == null ? 0 : selectedFilterInfo.getId(),
                                filterProgress, beautyIntensity, blingIntensity);
                    }
                }
            }
        };
        // The preview receives the auto-save state as it is at this call.
        boolean autoSave = isAutoSaveEnabled;
        preview.captureCallback = callback;
        preview.autoSaveEnabled = autoSave;
    }

    // 倒计时拍摄时隐藏或恢复拍摄栏控件
    private void setCaptureBarVisible(boolean visible) {
        // Used only by the countdown. Hiding closes both panels with GONE and hides the
        // capture-bar buttons; showing brings them back, and isControlsShown tracks which of the
        // two happened last. The flash and lens buttons are not touched.
        if (visible) {
            if (filterLayout.getVisibility() != View.VISIBLE || adjustLayout.getVisibility() != View.VISIBLE) {
                adjustButton.setVisibility(View.VISIBLE);
                filterButton.setVisibility(View.VISIBLE);
            }
            backButton.setVisibility(View.VISIBLE);
            if (toastSaving != null) {
                toastSaving.setVisibility(View.INVISIBLE);
            }
            if (moreButton != null) {
                moreButton.setVisibility(View.VISIBLE);
            }
            if (blingButton != null) {
                blingButton.setVisibility(View.VISIBLE);
            }
            settingsButton.setVisibility(View.VISIBLE);
            shutterButton.setVisibility(View.VISIBLE);

            isControlsShown = true;

        } else {
            if (adjustLayout.getVisibility() == View.VISIBLE) {
                adjustLayout.setVisibility(View.GONE);
            }
            if (filterLayout.getVisibility() == View.VISIBLE) {
                filterLayout.setVisibility(View.GONE);
            }
            adjustButton.setVisibility(View.INVISIBLE);
            filterButton.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.INVISIBLE);
            if (toastSaving != null) {
                toastSaving.setVisibility(View.INVISIBLE);
            }
            if (moreButton != null) {
                moreButton.setVisibility(View.INVISIBLE);
            }
            if (blingButton != null) {
                blingButton.setVisibility(View.INVISIBLE);
            }
            settingsButton.setVisibility(View.INVISIBLE);
            shutterButton.setVisibility(View.INVISIBLE);

            isControlsShown = false;
        }
    }

    // 设置快门按钮UI
    private void updateShutterLayout(boolean panelShown) {
        // 隐藏美颜和滤镜按钮
        adjustButton.setVisibility(panelShown ? View.INVISIBLE : View.VISIBLE);
        // While a panel is open, the adjust and filter buttons are hidden. The shutter becomes a
        // square whose side is R.integer.h in dp when a panel shows and R.integer.g otherwise.
        filterButton.setVisibility(panelShown ? View.INVISIBLE : View.VISIBLE);

        int pixelSize = DensityUtil.dpToPx(getHostActivity(),
                panelShown ? getHostActivity().getResources().getInteger(R.integer.h) : getHostActivity().getResources().getInteger(R.integer.g));

        ViewGroup.LayoutParams shutterParams = shutterButton.getLayoutParams();
        shutterParams.width = pixelSize;
        shutterParams.height = pixelSize;
        shutterButton.setLayoutParams(shutterParams);
    }

    // 调节界面
    private void toggleAdjustPanel() {
        // GONE means hidden, so the panel opens; any other state closes it to GONE. The shutter
        // layout follows the new state.
        int visibility = adjustLayout.getVisibility();
        boolean isPanelHidden = (visibility == View.GONE);

        // 显示或隐藏美颜面板
        adjustLayout.setVisibility(isPanelHidden ? View.VISIBLE : View.GONE);

        // 更新快门布局
        updateShutterLayout(isPanelHidden);
    }

    /**
     * Shows the camera prompt when the preview is not active. Non-zero bling without the lock flag
     * opens the payment screen and takes no shot. Otherwise the popups are closed and the picture
     * is taken, either at once or after the countdown.
     */
    public final void startCapture() {
        if (!isPreviewActive) {
            showCameraPrompt();
            return;
        }

        refreshBlingLock();
        // Zero bling always passes this check. Non-zero bling passes only when the refreshed
        // isBlingLocked is true.
        boolean isBlingFail = (blingIntensity != 0 && !isBlingLocked);

        if (isBlingFail) {
            EventTracker2.onEvent(getHostActivity(), "pro_new_introduction", "从拍照Bling");
            PaymentActivity.startWithAnim(getHostActivity(), "从拍照Bling");
            return;
        }

        if (moreLayout != null) {
            moreLayout.setVisibility(View.INVISIBLE);
        }
        if (blingLayout != null) {
            blingLayout.setVisibility(View.INVISIBLE);
        }
        settingsPanel.setVisibility(View.INVISIBLE);


        // The countdown path returns here. CountdownHandler later calls takePicture and restores
        // the capture bar.
        if (isCountdownEnabled) { // 如果是开启了延迟拍摄模式
            setCaptureBarVisible(false);
            // Created once and reused. Its remainingSeconds is back at -1 between countdowns.
            if (countdownHandler == null) {
                countdownHandler = new CountdownHandler(this);
            }
            countdownHandler.sendEmptyMessage(CountdownHandler.MSG_BEGIN_COUNTDOWN);
            return;
        } else {
            takePicture();
        }
    }

    // 当隐藏或显示滤镜界面时调用该方法
    private void toggleFilterPanel() {
        // 打点：camera_call_filter
        try {
            EventTracker.onEvent(getHostActivity(), "camera_call_filter");
        } catch (Exception e) {
        }
        // Only GONE counts as hidden, so the click opens the panel from GONE and closes it from
        // any other state.
        int visibility = filterLayout.getVisibility();
        boolean isPanelHidden = (visibility == View.GONE);

        filterLayout.setVisibility(isPanelHidden ? View.VISIBLE : View.GONE);

        // Initialize filter fragment if necessary.
        if (filterFragment == null) {
            String fragmentName = FilterFragment.class.getName();
            // A fragment the manager already holds is reused before a new one is created with
            // "original.png".
            filterFragment = (FilterFragment) findFragment(fragmentName);
            if (filterFragment == null) {
                // Create a new fragment (original)
                filterFragment = FilterFragment.newInstance("original.png", true);

                // Add the new fragment.
                FragmentManager fm = getHostActivity().getSupportFragmentManager();
                fm.beginTransaction()
                        .setCustomAnimations(0, 0)
                        .add(R.id.dn, filterFragment, fragmentName)
                        .commit();
                // Runs the add immediately. If the manager refuses with IllegalStateException, the
                // commit stays queued and the error is swallowed.
                try {
                    fm.executePendingTransactions();
                } catch (IllegalStateException e) {
                }
            }
            initFilterListener();

        } else if (isPanelHidden) {
            // When an existing fragment's panel is reopened, its seek bar is hidden.
            filterFragment.hideSeekBar();
        }
        updateShutterLayout(isPanelHidden);
    }

    private void initFilterListener() {
        // Each filter event writes the shared filter fields and the adjustment, then pushes the
        // result to the preview.
        filterListener = new FilterFragment.FilterListener() {
            @Override
            public void onFilterListRefreshed() {
                // 解绑所有滤镜效果
                filterProgress = 0;
                // A refreshed list clears the filter, its progress and blend bitmap, and the three
                // shader effects, then reapplies the adjustment with no filter.
                selectedFilterInfo = null;
                currentFilter = null;
                blendBitmap = null;

                adjustment.setDreamIntensity(0f);
                adjustment.setAberrationIntensity(0f);
                adjustment.setVignetteIntensity(0f);

                cameraPreview.applyFilter(null, adjustment);
            }

            @Override
            public void onFilterSelected(FilterInfo filterInfo) {
                // Update selected filter info.
                selectedFilterInfo = filterInfo;

                // Load the selected filter.
                currentFilter = FilterLoader.load(getHostActivity(), filterInfo.getFilterPath());

                // Load filter intensity.
                if ((currentFilter.getLutImage() != null || currentFilter.getBlendImage() != null)
                        && currentFilter.getIntensity() == 0) {
                    // A filter that has a LUT or blend image but zero intensity takes the list
                    // entry's intensity. For example, 0.8 from the list makes the progress below
                    // 80.
                    currentFilter.setIntensity(filterInfo.getIntensity());
                }

                // 更新滤镜强度进度条
                filterProgress = (currentFilter.getLutImage() == null
                        && currentFilter.getBlendImage() == null) ? 0
                        : (int) (currentFilter.getIntensity() * 100);
                // A filter with neither a LUT nor a blend image shows 0. The fragment's seek bar
                // is set directly to the same value.
                filterFragment.seekBar.setProgress(filterProgress);

                // Load other shader parameters.
                adjustment.setDreamIntensity((int) (filterInfo.getBlurIntensity() * 100));
                // Each shader value is scaled by 100 and truncated. For example, 0.25 becomes 25
                // and 0.333 becomes 33.
                adjustment.setAberrationIntensity((int) (filterInfo.getAberration() * 100));
                adjustment.setVignetteIntensity((int) (filterInfo.getVignette() * 100));

                cameraPreview.applyFilter(currentFilter, adjustment);

                if (currentFilter != null && currentFilter.getBlendImage() != null) {
                    // Release old blend image
                    if (blendBitmap != null) {
                        // The previous blend bitmap is recycled before it is replaced.
                        blendBitmap.recycle();
                    }

                    // Create the blend bitmap.
                    blendBitmap = BitmapFactory.decodeByteArray(currentFilter.getBlendImage(),
                            0, currentFilter.getBlendImage().length);

                    // Uses the stored offsets, so the mask matches the ratio most recently chosen
                    // in selectSizeRatio.
                    cameraPreview.setPreviewMask(new int[]{previewWidth, previewHeight},
                            new int[]{blendBitmap.getWidth(), blendBitmap.getHeight()},
                            new int[]{0, previewTopOffset, previewWidth,
                                    previewHeight - previewBottomOffset});

                } else {
                    // Null here stops selectSizeRatio from masking a filter that has no blend
                    // image.
                    blendBitmap = null;
                }
            }

            @Override
            public void onProgressChanged(int progress, boolean fromUser) {
                filterProgress = progress;

                // Worked example: progress 60 gives an intensity of 0.6. A filter with neither a
                // LUT nor a blend image keeps its own intensity, which is still pushed to the
                // preview.
                float realProgress = progress / 100f;
                if (currentFilter != null) {
                    if (currentFilter.getLutImage() != null || currentFilter.getBlendImage() != null)
                        currentFilter.setIntensity(realProgress);

                    cameraPreview.setFilterIntensity(currentFilter.getIntensity());
                }
            }
        };
        filterFragment.listener = filterListener;
    }


    /**
     * Making the stub visible inflates it on the first call, after which the button inside can be
     * found. The button opens the system Settings screen. This runs on each failed capture and
     * each camera error, and each call restyles the button and sets its listener again.
     */
    private void showCameraPrompt() {
        cameraPromptStub.setVisibility(View.VISIBLE);
        Button proButton = (Button) rootView.findViewById(R.id.ba);
        BackgroundBuilder.shape()
                .gradient(GradientDrawable.Orientation.LEFT_RIGHT,
                        getContext().getResources().getColor(R.color.d_),
                        getContext().getResources().getColor(R.color.d9))
                .corners(getContext(), getContext().getResources().getInteger(R.integer.a0))
                .into(proButton);

        proButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });
    }

    @Override
    public final void onCameraReady(boolean isFlashHidden) {
        // Set before the early return, so flash changes and capture are enabled even when the view
        // is already gone.
        isPreviewActive = true;
        this.isFlashHidden = isFlashHidden;

        if (getHostActivity() == null || getView() == null) {
            return;
        }

        cameraPromptStub.setVisibility(View.GONE);

        CameraController.open(getHostActivity());

        CameraController.close();

        // 记录默认闪光灯设置
        CameraController.setFlashMode(CameraController.getDefaultFlashMode());
        // Stores the default flash mode and auto focus with the controller. The final flash mode
        // is set below, before the parameters are applied.
        CameraController.setFocusMode("auto");

        // Hide flash control if camera has no flash unit.
        if (isFlashHidden) {
            // Without a flash unit, the top-bar button is hidden, the settings-row flash is shown
            // as off with mode 0, and the row no longer reacts to taps.
            flashModeButton.setVisibility(View.GONE);

            if (flashButton != null && flashText != null) {
                flashButton.setImageLevel(0);
                flashText.setAlpha(0.5f);
                setFlashMode(0);
            }

            if (flashLayout != null) {
                flashLayout.setOnClickListener(null);
            }
        } else {
            // The flash button is shown only while the other controls are visible.
            if (controlsVisible) {
                flashModeButton.setVisibility(View.VISIBLE);
            }

            if (flashLayout != null) {
                flashLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passing "count" routes the update to the settings-row icon and label.
                        toggleFlash("count");
                    }
                });
            }
        }

        // Redraws the top-bar icon for the current mode, with no source argument.
        setFlashMode(flashMode);

        // The controller's flash mode is finally taken from the preview's flashModeSetting, and
        // then the parameters are applied.
        CameraController.setFlashMode(cameraPreview.flashModeSetting);
        CameraController.applyParameters();

    }

    @Override
    public final void onCameraError() {
        // Blocks further captures and flash changes until onCameraReady runs again.
        isPreviewActive = false;
        showCameraPrompt();
    }

    /**
     * Public so that onClick can read remainingSeconds and block lens switching during the last
     * second.
     */
    public CountdownHandler countdownHandler;

    private boolean isFlashHidden;

    /**
     * Shows positive counts in the hint view and hides it for 0 or -1. Nothing happens when the
     * layout has no hint view.
     */
    private void updateDelayHint(int countdown) {
        if (delayHintText != null) {
            if (countdown > 0) {
                delayHintText.setVisibility(View.VISIBLE);
                delayHintText.setText(String.valueOf(countdown));
            } else {
                delayHintText.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Sets or clears the window's keep-screen-on flag. onResume passes true and onPause false.
     */
    private void setKeepScreenOn(boolean keep) {
        if (keep) {
            getHostActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        } else {
            getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }


    /**
     * Drives the delayed shot by re-sending its own begin message once a second. handleMessage
     * receives the fragment as target and null-checks it before touching the view.
     */
    static final class CountdownHandler extends WeakHandler {

        static final int MSG_BEGIN_COUNTDOWN = 100;

        static final int MSG_END_COUNTDOWN = 200;

        /**
         * -1 when idle, then 3, 2 and 1 while counting. It is reset to -1 when the shot fires or
         * the countdown ends.
         */
        int remainingSeconds = -1;

        public CountdownHandler(CameraFragment obj) {
            super(obj);
        }

        @Override
        public final void handleMessage(Object target, Message msg) {
            CameraFragment obj = (CameraFragment) target;
            switch (msg.what) {
                case MSG_BEGIN_COUNTDOWN:
                    // Worked example: the first message turns -1 into 4 and the decrement makes it
                    // 3, so the hint shows 3, then 2, then 1. The fourth message, about three
                    // seconds in, reaches 0 and takes the picture.
                    if (remainingSeconds < 0) {
                        remainingSeconds = 4;
                    }

                    // A count already at 0 stops here without queuing another tick.
                    if (remainingSeconds <= 0) {
                        return;
                    }

                    remainingSeconds--;

                    // Resetting to -1 before takePicture hides the hint and lets the next
                    // countdown start again from 4.
                    if (remainingSeconds == 0) {
                        // 倒计时结束，执行拍照
                        remainingSeconds = -1;

                        if (obj != null) {
                            obj.updateDelayHint(remainingSeconds);
                            obj.takePicture();
                            obj.setCaptureBarVisible(true);
                        }



                    } else {
                        // 更新时钟，同时继续倒计时
                        if (obj != null) {
                            obj.updateDelayHint(remainingSeconds);
                        }

                        // The next tick is queued after 1000 ms through a posted Runnable that
                        // sends the begin message.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendEmptyMessage(MSG_BEGIN_COUNTDOWN);
                            }
                        }, 1000);
                    }
                    break;

                case MSG_END_COUNTDOWN:
                    // Resets the count and removes queued begin messages.
                    remainingSeconds = -1;
                    removeMessages(MSG_BEGIN_COUNTDOWN);
                    break;
            }
        }
    }

    /**
     * Shows the view, then sets it GONE after 2000 ms. The timer's tick is unused. A null view is
     * ignored, and each call starts its own timer.
     */
    private void showTemporarily(View targetView) {
        if (targetView == null) return;

        targetView.setVisibility(View.VISIBLE);

        new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                targetView.setVisibility(View.GONE);
            }
        }.start();
    }


    private Bitmap cropToPreview(Bitmap bitmap) {
        // The crop box is the band between the two masks, in view pixels: it starts at the top
        // mask's left and bottom edges and runs to the bottom mask's top.
        int cropX = previewTopMask.getLeft();
        int cropY = previewTopMask.getBottom();

        int cropWidth = previewWidth;
        int cropHeight = previewBottomMask.getTop() - previewTopMask.getBottom();

        // A null bitmap returns null before any scaling or cropping.
        if (bitmap == null) return null;

        // Adjust the bitmap size and crop size to bitmap ratio.
        if (bitmap.getWidth() != previewWidth) {
            // Scales the box to the bitmap. For example, a 720-wide bitmap against a 1080-wide
            // preview gives a ratio of about 0.667, so a 126 top and 1440 height become 84 and
            // 960. The compound assignments truncate back to int.
            float ratio = (float) bitmap.getWidth() / (float) previewWidth;
            cropX *= ratio;
            cropY *= ratio;
            cropWidth *= ratio;
            cropHeight *= ratio;
        }

        // Make sure the crop size won't over.
        if (cropX + cropWidth > bitmap.getWidth()) {
            // Clamps the box inside the bitmap: it is shifted left to fit, or narrowed to the full
            // width when it is wider than the bitmap. The height gets the same treatment below.
            if (bitmap.getWidth() > cropWidth) {
                cropX = bitmap.getWidth() - cropWidth;

            } else {
                cropX = 0;
                cropWidth = bitmap.getWidth();
            }
        }
        if (cropY + cropHeight > bitmap.getHeight()) {
            if (bitmap.getHeight() > cropHeight) {
                cropY = bitmap.getHeight() - cropHeight;

            } else {
                cropY = 0;
                cropHeight = bitmap.getHeight();
            }
        }

        // Crop current taken bitmap.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, cropX, cropY,
                cropWidth, cropHeight, null, false);

        // Recycle the origin bitmap.
        bitmap.recycle();

        // The new bitmap is returned after the source has been recycled, so callers must not use
        // the original afterwards.
        return newBitmap;
    }


    @Override
    public final void applyLocale(Locale locale) {
        // Reloads the labels of the flash, countdown and auto-save rows and the title from
        // resources. Each is null-checked because the tagged views may be missing from the layout.
        super.applyLocale(locale);

        if (flashText != null) {
            flashText.setText(getContext().getResources().getString(R.string.b6));
        }

        if (autoCountText != null) {
            autoCountText.setText(getContext().getResources().getString(R.string.b4));
        }

        if (autoSaveText != null) {
            autoSaveText.setText(getContext().getResources().getString(R.string.b2));
        }

        if (titleText != null) {
            titleText.setText(getContext().getResources().getString(R.string.b3));
        }
    }


}
