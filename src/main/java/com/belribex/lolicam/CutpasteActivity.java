/*
 * Runs the photo editing screen: an EditorPage fragment holds the photo, and bottom panels for
 * cutout, adjustment, filter, template, sticker, brush and text sit around it, switched by tab
 * buttons. selectTab marks the chosen button and showTab hides the panels, shows the chosen one
 * and sets the editor's touch mode. Saving waits 500 ms, may open the payment screen for non-pro
 * users, then startExport either writes animated stickers as gif frames or binds HdService and
 * sends it the canvas, filter and adjustments. The service replies through the Messenger to
 * ScanResultHandler, which scans the file, clears temp folders and shows it in GifPreviewFragment.
 * Back presses close open panels one at a time before showing an exit popup, and onProStateChanged
 * pushes the pro state into each panel's adapter.
 */
package com.belribex.lolicam;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.UMShareAPI;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.entity.AdjustmentData;
import com.belribex.entity.FilterData;
import com.belribex.entity.HdCanvas;
import com.belribex.hd.HdService;
import com.belribex.lolicam.entity.Adjustment;
import com.belribex.lolicam.entity.ApiAdInfo;
import com.belribex.lolicam.entity.ApiAdResult;
import com.belribex.lolicam.entity.FilterInfo;
import com.belribex.lolicam.entity.StatisticsInfo;
import com.belribex.lolicam.entity.StickerConfig;
import com.belribex.lolicam.entity.TemplateConfig;
import com.belribex.lolicam.entity.BelribexMuban;
import com.belribex.lolicam.text.entity.StyleTextBean;
import com.belribex.lolicam.text.entity.TextBean;
import com.belribex.macaronpink.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public class CutpasteActivity extends BaseActivity implements UserPrefs.ProStateListener {
    /**
     * Preferences key for an int counting how many saves have opened the payment screen; the save
     * handler compares it with AppPrefs.maxSaveProPromptCount before prompting again.
     */
    public static String saveShowProCountKey = "saveShowProCount";
    /**
     * Points at the live activity; set in onCreate only after the photo check passes, so it stays
     * null when onCreate finishes early, and cleared again in onDestroy.
     */
    public static CutpasteActivity instance;
    /**
     * Passed as the first argument to AdPopupFragment.newInstance when the ad exit popup is built.
     */
    public static String compileKey = "compile";
    /**
     * Intent extra keys shared by the launch helpers below and by initClickListeners, which copies
     * the template and sticker extras onto the editor fragment.
     */
    public static String stickerFileTypeKey = "stickerFileType";
    public static String photoPathKey = "photoPath";
    public static String cameraTabKey = "cameraTab";
    public static String templateIdKey = "templateId";
    public static String templateUrlKey = "templateURL";
    public static String stickerUrlKey = "stickerURL";
    private ImageView tabButton2;
    ImageView tabButton3;
    private ImageView tabButton4;
    private ImageView tabButton5;
    private ImageView brushButton;
    private ImageView addTextButton;
    private View templateTab;
    private View stickerTab;
    private View brushTab;
    private View cutoutTab;
    private View adjustmentTab;
    private View filterTab;
    private View textTab;
    private ImageView tabIcon1;
    private ImageView tabIcon2;
    private ImageView tabIcon3;
    private ImageView tabIcon4;
    private ImageView tabIcon5;
    private ImageView tabIcon6;
    private ImageView tabIcon7;
    private View touchOverlay;
    private ImageView shareIconView;
    private ImageView saveIconView;
    View backButton;
    View saveButton;
    public FilterFragment filterPanel;
    private TextView tipTextView;
    private View topContainer;
    private View bottomContainer1;
    private View bottomContainer2;
    private View bottomContainer3;
    private View bottomContainer4;
    private View bottomContainer5;
    private View bottomContainer6;
    private View bottomContainer7;
    private Animation fadeInAnimation;
    /**
     * Cached pro flag; updateProStatus refreshes it right before each decision that reads it (ad
     * request in onCreate, exit popup, save prompt).
     */
    private boolean isProUser;
    EditorPage editorView;
    private FilterFragment.FilterListener filterPanelListener;
    Adjustment pendingAdjustment;
    private CutphotoPanelFragment cutoutPanel;
    private CutphotoPanelFragment.PanelListener cutoutPanelListener;
    Dialog loadingDialog;
    private StickerPickerFragment stickerPanel;
    private TemplateSelectFragment templatePanel;
    private TemplateSelectFragment.OnTemplateSelectListener templatePanelListener;
    OnlineTextFragment textPanel;
    public AdjustmentFragment effectPanel;
    public GifPreviewFragment previewPanel;
    BrushPanel brushPanel;
    /**
     * Beauty level from the camera, a fraction that onCreate multiplies by 100 into the editor's
     * beauty progress; 0 means no beauty adjustment is applied.
     */
    private float beautyLevel;
    int filterProgress;
    /**
     * Bling level from the camera, scaled like beautyLevel and also written raw to the adjustment
     * panel's manualIntensity.
     */
    private float blingLevel;
    /**
     * Filled by AdConfigCallback once the exit-ad request answers; while it is still null, back
     * presses go straight to the plain exit dialog.
     */
    private String adType;
    private ApiAdInfo adInfo;
    /**
     * Filter state read by startExport; a filter is sent to the HD job only when both filterData
     * and filterInfo are non-null.
     */
    FilterData filterData;
    int filterId;
    private Intent intent;
    /**
     * True when the camera passed a non-zero filter id.
     */
    boolean hasFilter;
    public AdjustmentFragment.AdjustmentListener effectPanelListener;
    ExitPopupFragment exitDialog;
    private String stickerFileType;
    AdPopupFragment adDialog;
    ImageView previewImage;
    private String photoPath;
    AdPopupFragment.AdPopupListener adDialogListener;
    FilterInfo filterInfo;
    ExitPopupFragment.ExitPopupListener exitDialogListener;
    private String templateId;
    private String templateUrl;
    private String stickerUrl;
    private ImageView tabButton1;
    /**
     * Set at the end of onCreate when the activity is rebuilt from saved state; onStart reads it
     * once to reattach listeners to restored panels, then clears it.
     */
    private boolean isRestoring = false;
    /**
     * Currently shown tab: 1 cutout, 2 adjustment, 3 filter, 4 template, 5 sticker, as mapped in
     * showTab; -1 until the first selection, and stored under "mSelectTab" across recreation.
     */
    int selectedTab = -1;
    /**
     * Set by the save handler before it may open the payment screen; onResume calls startExport
     * while it is true, and startExport clears it first, so one flagged save exports once.
     */
    private boolean needsResumeRefresh = false;
    /**
     * Handed to HdService.startHd so the service can send the saved file path back; the handler is
     * created while the activity is constructed, so replies arrive on the main thread.
     */
    private final Messenger messenger = new Messenger(new ScanResultHandler(this));
    /**
     * Intensities of every adjustment; startExport logs the non-zero ones and sends this object,
     * or a scaled copy, to the HD job.
     */
    AdjustmentData adjustmentData = new AdjustmentData();
    /**
     * Bound in startExport and unbound in onDestroy; a connect only logs, while a disconnect
     * closes the loading dialog and re-enables saving so the user can try again.
     */
    private ServiceConnection hdServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            Log.e("HdService", "HdService onServiceConnected");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Log.e("HdService", "HdService onServiceDisconnected");
            // The dialog and button are touched on the UI thread through runOnUiThread.
            CutpasteActivity.this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    dismissLoading();
                    saveButton.setEnabled(true);
                }
            });
        }
    };
    boolean isFirstLoad = true;
    boolean dreamIntensityFromUser = false;
    boolean aberrationIntensityFromUser = false;
    boolean vignetteIntensityFromUser = false;

    /**
     * Starts the editor with only a photo; every launcher uses the same enter and exit animation
     * pair.
     */
    public static void launch(Activity from, String photoPath) {
        Intent intent = new Intent(from, CutpasteActivity.class);
        intent.putExtra(photoPathKey, photoPath);
        from.startActivity(intent);
        from.overridePendingTransition(R.anim.s, R.anim.t);
    }

    /**
     * Starts the editor with a template preselected; the id and URL reach the editor in
     * initClickListeners.
     */
    public static void launchWithTemplate(Activity from, String photoPath, String templateId, String templateUrl) {
        Intent intent = new Intent(from, CutpasteActivity.class);
        intent.putExtra(photoPathKey, photoPath);
        intent.putExtra(templateIdKey, templateId);
        intent.putExtra(templateUrlKey, templateUrl);
        from.startActivity(intent);
        from.overridePendingTransition(R.anim.s, R.anim.t);
    }

    /**
     * Starts the editor with a sticker preselected; the URL and file type reach the editor in
     * initClickListeners.
     */
    public static void launchWithSticker(Activity from, String photoPath, String stickerUrl, String stickerFileType) {
        Intent intent = new Intent(from, CutpasteActivity.class);
        intent.putExtra(photoPathKey, photoPath);
        intent.putExtra(stickerUrlKey, stickerUrl);
        intent.putExtra(stickerFileTypeKey, stickerFileType);
        from.startActivity(intent);
        from.overridePendingTransition(R.anim.s, R.anim.t);
    }

    /**
     * Starts the editor from the camera with its filter and beauty state; onCreate reads these
     * extras with defaults of 0, and a filterId of 0 leaves hasFilter false.
     */
    public static void launchWithCameraFilter(Activity from, String photoPath, int filterId, int filterProgress, float beautyLevel, float blingLevel) {

        Intent intent = new Intent(from, CutpasteActivity.class);
        intent.putExtra(photoPathKey, photoPath);
        intent.putExtra(cameraTabKey, "cameraTab");
        intent.putExtra("cameraFilterId", filterId);
        intent.putExtra("cameraFilterProgress", filterProgress);

        intent.putExtra("cameraAdjustBeauty", beautyLevel);
        intent.putExtra("cameraAdjustBling", blingLevel);

        from.startActivity(intent);
        from.overridePendingTransition(R.anim.s, R.anim.t);
    }

    /**
     * From camera template tab
     */
    public static void launchFromCameraTemplate(Activity from, String photoPath, String templateId, String templateUrl) {
        // Same extras as launchWithTemplate plus the camera tab marker.
        Intent intent = new Intent(from, CutpasteActivity.class);
        intent.putExtra(photoPathKey, photoPath);
        intent.putExtra(cameraTabKey, "cameraTab");
        intent.putExtra(templateIdKey, templateId);
        intent.putExtra(templateUrlKey, templateUrl);
        from.startActivity(intent);
        from.overridePendingTransition(R.anim.s, R.anim.t);
    }

    /**
     * From camera sticker tab
     */
    public static void launchFromCameraSticker(Activity from, String photoPath, String stickerUrl, String stickerFileType) {
        // Same extras as launchWithSticker plus the camera tab marker.
        Intent intent = new Intent(from, CutpasteActivity.class);
        intent.putExtra(photoPathKey, photoPath);
        intent.putExtra(cameraTabKey, "cameraTab");
        intent.putExtra(stickerUrlKey, stickerUrl);
        intent.putExtra(stickerFileTypeKey, stickerFileType);
        from.startActivity(intent);
        from.overridePendingTransition(R.anim.s, R.anim.t);
    }

    /**
     * Checks the photo, builds views and panels, applies camera beauty and bling state, requests
     * the exit ad for non-pro users and selects the first tab.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The photo is only checked again when the activity is restored
        boolean hasImage;
        // A first launch trusts its caller; on restore the path extra must be non-empty and pass
        // ImageValidator.isValid, otherwise the activity finishes before any layout or fragment is
        // touched.
        if (savedInstanceState == null) {
            hasImage = true;
        } else {
            String photoPath = getIntent().getStringExtra(photoPathKey);
            hasImage = TextUtils.isEmpty(photoPath) ? false : ImageValidator.isValid(this, photoPath, false);
        }
        if (!hasImage) {
            finish();
            return;
        }

        // Published only after the photo check, so a finished-early activity never becomes the
        // static instance.
        instance = this;

        setContentView(R.layout.a1);

        // initViews must come first: initClickListeners attaches listeners to the tab buttons and
        // overlay that initViews looks up.
        initViews();

        // Missing extras read as 0, so a launch without camera data applies no filter, beauty or
        // bling.
        filterId = getIntent().getIntExtra("cameraFilterId", 0);
        filterProgress = getIntent().getIntExtra("cameraFilterProgress", 0);

        beautyLevel = getIntent().getFloatExtra("cameraAdjustBeauty", 0);
        blingLevel = getIntent().getFloatExtra("cameraAdjustBling", 0);
        hasFilter = filterId != 0;

        // This creates editorView and the adjustment panel; the beauty and bling blocks below
        // depend on both existing.
        initClickListeners();
        //美肤需要应用美肤效果
        if (beautyLevel != 0 && editorView != null) {
            // Only the first BEAUTY adjustment is used. The fraction becomes an int progress by
            // truncation: a beautyLevel of 0.355 gives 35.
            Adjustment adjustment = AdjustmentFactory.createAdjustments(this, Adjustment.BEAUTY).get(0);

            EditorPage editor = editorView;
            int currentxProgress = (int) (beautyLevel * 100);
            editor.beautyEnabled = true;
            editor.beautyAdjustment = adjustment;
            editor.beautyProgress = currentxProgress;
        }
        //bling需要应用bling效果
        if (blingLevel != 0 && editorView != null) {
            // Same as beauty, but the adjustment panel also keeps the raw fraction, e.g. 0.4, as
            // its manual intensity.
            Adjustment adjustment = AdjustmentFactory.createAdjustments(this, Adjustment.BLING).get(0);

            EditorPage editor = editorView;
            int currentxProgress = (int) (blingLevel * 100);
            editor.blingEnabled = true;
            editor.blingAdjustment = adjustment;
            editor.blingProgress = currentxProgress;
            effectPanel.manualIntensity = blingLevel;
        }

        updateProStatus();

        // Non-pro users fetch the exit ad config in the background; AdConfigCallback fills adType
        // and adInfo when it answers.
        if (!isProUser) {
            HomeRequest homeRequest = new HomeRequest(this);
            homeRequest.callback = new AdConfigCallback();

            ApiConfig.post(ApiConfig.baseUrl + "lolicam/getQuitPicEditAd.php", HomeRequest.buildParams(), homeRequest.callback);

        }
        // On restore only the saved tab's button state is reapplied and onStart later reattaches
        // listeners; a fresh launch marks tab 3, whose filter panel setupFilterPanel has already
        // added visible.
        if (savedInstanceState != null) {
            selectTab(savedInstanceState.getInt("mSelectTab"));
            isRestoring = true;
            return;
        }
        selectTab(3);

    }

    /**
     * Reattaches listeners to panels restored by the fragment manager and resets the editor to
     * sticker touch mode.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Runs only right after a restore; restored fragments come back without the listeners this
        // activity sets, so template and text panels are wired again here.
        if (isRestoring && editorView != null) {
            templatePanel = (TemplateSelectFragment) findFragment(TemplateSelectFragment.class.getName());
            if (templatePanel != null) {
                setupTemplateListener();
                editorView.setStickerTouchEnabled(true);
                editorView.setCutoutTouchEnabled(false);
                editorView.clearSelection();
                editorView.setStickerPanelMode(false);
            }
            stickerPanel = (StickerPickerFragment) findFragment(StickerPickerFragment.class.getName());
            if (stickerPanel != null) {
                editorView.setStickerTouchEnabled(true);
                editorView.setCutoutTouchEnabled(false);
                editorView.clearSelection();
                editorView.finishEditing();
                editorView.setStickerPanelMode(false);
            }
            textPanel = (OnlineTextFragment) findFragment(OnlineTextFragment.class.getName());
            if (textPanel != null) {
                setupTextListener();
                showTextPanel(false);
            }
        }
        // Cleared so later onStart calls, such as returning from the payment screen, skip the
        // rebind.
        isRestoring = false;
    }

    /**
     * Resumes a save that was flagged but not yet exported.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (needsResumeRefresh) {
            startExport();
        }
    }

    /**
     * Keeps the current tab so onCreate can reselect it after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("mSelectTab", selectedTab);
        super.onSaveInstanceState(outState);
    }

    /**
     * Releases the share SDK's hold on this activity and drops the static instance before
     * unbinding.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        UMShareAPI.get(this).release();
        instance = null;

        // Binding happens only on save, and unbindService throws IllegalArgumentException for a
        // connection that was never bound, which this catch absorbs.
        try {
            unbindService(hdServiceConnection);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the plain exit confirmation, reusing a dialog the fragment manager restored under the
     * same tag.
     */
    private void showExitDialog() {
        EventTracker2.onEvent(this, "edit_exit_pop_up", "无广告弹窗");

        String tag = ExitPopupFragment.class.getName();
        exitDialog = (ExitPopupFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (exitDialog == null) {
            exitDialog = ExitPopupFragment.newInstance(
                    getString(R.string.ef),
                    getString(R.string.eg),
                    getString(R.string.eh));
        }
        // The listener is set every time because a restored dialog comes back without it.
        exitDialog.listener = createExitDialogListener();

        // Guards against showing the same dialog twice when back is pressed quickly.
        if (!exitDialog.isShowing()) {
            exitDialog.show(getSupportFragmentManager(), tag);
        }
    }

    /**
     * Builds the ad popup's listener, keeps it in adDialogListener and returns it for assignment
     * to the dialog.
     */
    private AdPopupFragment.AdPopupListener createAdDialogListener() {
        adDialogListener = new AdPopupFragment.AdPopupListener() {
            @Override
            public final void onConfirmExit() {
                CutpasteActivity activity = CutpasteActivity.this;
                try {
                    EventTracker.onEvent(activity, "edit_exit");
                } catch (Exception e) {
                }

                // Calls the base class's onBackPressed directly, skipping this class's panel and
                // popup chain, so confirming really leaves the screen; tracking errors before it
                // are ignored.
                CutpasteActivity.super.onBackPressed();

            }

            @Override
            public final void onCancel() {
                adDialog.dismiss();
            }

            // Acts on the ad by link type: "1" opens WebActivity with the link, "2" opens the link
            // with ACTION_VIEW, "3" queues a download; the click is reported with code (5, 2)
            // first.
            @Override
            public final void onAdClick() {
                String type = adInfo.getLinkType();
                String value = adInfo.getLinkId();
                ResStatReporter.report(5, 2, adInfo.getId(), adInfo.getIsStatAd());
                if ("1".equals(type)) {
                    Intent webIntent = new Intent(CutpasteActivity.this, WebActivity.class);
                    webIntent.putExtra("url", value);
                    CutpasteActivity.this.startActivity(webIntent);
                    CutpasteActivity.this.overridePendingTransition(R.anim.a5, R.anim.a6);
                } else if ("2".equals(type)) {
                    Uri packageURI = Uri.parse(value);
                    Intent intent = new Intent(Intent.ACTION_VIEW, packageURI);
                    CutpasteActivity.this.startActivity(intent);
                } else if ("3".equals(type)) {

                    // 上报统计
                    ResStatReporter.report(5, 3, adInfo.getId(), adInfo.getIsStatAd());
                    StatisticsInfo statisticsInfo = ResStatReporter.getStatisticsInfo(5, adInfo.getId());
                    // Statistics info is passed to the download only when the ad's isStatAd flag
                    // is "1".
                    if (!adInfo.getIsStatAd().equals("1")) {
                        statisticsInfo = null;
                    }
                    // A missing application instance counts as started, so the failure toast
                    // appears only when enqueueDownload returns false.
                    boolean downloadStarted = LoliCamApplication.instance == null || LoliCamApplication.instance.enqueueDownload(value, adInfo.getName(), adInfo.getMd5(), statisticsInfo);
                    if (!downloadStarted) {
                        Toast.makeText(CutpasteActivity.this, getResources().getString(R.string.g9), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        return adDialogListener;
    }

    /**
     * Builds the plain exit dialog's listener: confirm tracks the exit and closes the screen,
     * cancel only dismisses the dialog.
     */
    private ExitPopupFragment.ExitPopupListener createExitDialogListener() {
        exitDialogListener = new ExitPopupFragment.ExitPopupListener() {
            @Override
            public final void onConfirmExit() {

                CutpasteActivity activity = CutpasteActivity.this;
                try {
                    EventTracker.onEvent(activity, "edit_exit");
                } catch (Exception e) {
                }

                CutpasteActivity.super.onBackPressed();
            }

            @Override
            public final void onCancel() {
                exitDialog.dismiss();
            }
        };
        return exitDialogListener;
    }

    /**
     * Handles back in priority order: more-sticker panel, template panel, brush panel, the editor
     * itself, text panel, preview panel, and only then an exit popup; each earlier step consumes
     * the press.
     */
    @Override
    public void onBackPressed() {
        Fragment additionalPanel;

        additionalPanel = findFragment(MoreStickerFragment.class.getName());
        if (additionalPanel != null && isFragmentVisible(additionalPanel)) {
            hideFragment(additionalPanel);
            return;
        }
        additionalPanel = findFragment(TemplateFragment.class.getName());
        if (additionalPanel != null && isFragmentVisible(additionalPanel)) {
            hideFragment(additionalPanel);
            return;
        }
        // Closing the brush panel also leaves the editor's sticker panel mode and calls showTab,
        // which restores the back and save buttons hidden when the brush opened.
        additionalPanel = findFragment(BrushPanel.class.getName());
        if (additionalPanel != null && isFragmentVisible(additionalPanel)) {
            hideFragment(additionalPanel);
            if (editorView != null) {
                editorView.closeStickerPanel();
                editorView.setStickerPanelMode(false);
            }
            showTab(selectedTab);
            return;
        }
        if (editorView != null) {
            // The editor gets a chance to consume the press, for example to leave its own editing
            // state, before any text, preview or exit handling.
            if (editorView.handleBackPressed()) {
                return;
            }
        }

        //在在线文字编辑下了返回键
        additionalPanel = findFragment(OnlineTextFragment.class.getName());
        // While the text panel is visible, back only cancels the current text edit and goes no
        // further.
        if (additionalPanel != null && isFragmentVisible(additionalPanel)) {
            if (editorView != null) {
                editorView.cancelTextEdit();
            }
            return;
        }

        // loadPreviewImage with a null path toggles the already-shown preview panel without
        // loading anything; close then finishes closing it.
        if (isFragmentVisible(previewPanel)) {
            loadPreviewImage((String) null);
            previewPanel.close();
            return;
        }

        // Read before updateProStatus; adType may still be null if the ad request has not
        // answered.
        String type = adType;

        updateProStatus();
        // The ad path is considered only when the remote switch is "true", the user is not pro and
        // the image cache is enabled; otherwise the plain exit dialog is shown.
        if (AppPrefs.exitAdSwitch.equals("true") && !isProUser && LoliCamApplication.isImageCacheEnabled()) {
            if (type != null) {
                int index;
                // Maps the ad type to an index: "1" to 0, "2" to 1, anything else to -1; index -1
                // returns at the default case without showing any dialog.
                switch (type) {
                    case "1":
                        index = 0;
                        break;
                    case "2":
                        index = 1;
                        break;
                    default:
                        index = -1;
                        break;
                }
                switch (index) {
                    case 0:
                        // Type "1" needs adInfo; without it the case breaks and the plain exit
                        // dialog is shown instead.
                        if (adInfo != null) {
                            EventTracker2.onEvent(this, "edit_exit_pop_up", "自主广告弹窗");
                            String tag = AdPopupFragment.class.getName();
                            adDialog = (AdPopupFragment) getSupportFragmentManager().findFragmentByTag(tag);
                            if (adDialog == null) {
                                adDialog = AdPopupFragment.newInstance(compileKey, adInfo.getImage());
                            }
                            adDialog.listener = createAdDialogListener();

                            if (!adDialog.isShowing()) {
                                adDialog.show(getSupportFragmentManager(), tag);
                            }

                            // The popup impression is reported with code (5, 1) before the press
                            // is consumed.
                            ResStatReporter.report(5, 1, adInfo.getId(), adInfo.getIsStatAd());
                            return;
                        }
                        break;
                    // Type "2" leaves the switch and reaches the plain exit dialog below.
                    case 1:
                        if (WelcomeActivity.permissionsGranted && getResources().getBoolean(R.bool.s)) {
                            getResources().getString(R.string.a5);
                            getResources().getString(R.string.a8);
                            getResources().getString(R.string.ek);
                            getResources().getString(R.string.ee);
                            new Runnable() {
                                @Override
                                public void run() {
                                    showExitDialog();
                                }
                            };
                        }
                        break;
                    default:
                        return;
                }
            }
        }
        // Reached when no branch above returned, including a null ad type.
        showExitDialog();
    }

    /**
     * Shows each badge only when its flag in AppPrefs equals 1; any other value hides it.
     */
    public final void refreshBadgeVisibility() {

        if (AppPrefs.saveBadgeFlag == 1L) {
            saveIconView.setVisibility(View.VISIBLE);
        } else {
            saveIconView.setVisibility(View.GONE);
        }

        if (AppPrefs.shareBadgeFlag == 1L) {
            shareIconView.setVisibility(View.VISIBLE);
        } else {
            shareIconView.setVisibility(View.GONE);
        }

    }

    /**
     * 初始化视图
     */
    @Override
    public final void initViews() {


        initTitleBar(true, 1);

        // Holding a finger on the overlay shows the unedited photo and lifting or cancelling shows
        // the edit again; consuming ACTION_DOWN is what makes the view receive the matching up or
        // cancel.
        touchOverlay = findViewById(R.id.bb);
        touchOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (editorView != null) {
                            editorView.showOriginal(true);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (editorView != null) {
                            editorView.showOriginal(false);
                        }
                        break;
                }

                return true;
            }
        });

        // With the full-screen flag, the top container and all seven bottom containers are pushed
        // down by the R.integer.b5 value in pixels; the first four keep a 44 dp bottom margin and
        // the last three get 0.
        if (AbTestHelper.getString(this, AppPrefs.fullScreenFlagKey).equals("true")) {
            //设置全面屏上部间距
            topContainer = findViewById(R.id.ft);
            RelativeLayout.LayoutParams params_topContainer = (RelativeLayout.LayoutParams) topContainer.getLayoutParams();
            params_topContainer.setMargins(0, getResources().getInteger(R.integer.b5), 0, 0);
            topContainer.setLayoutParams(params_topContainer);

            //设置全面屏屏下部间距
            bottomContainer1 = findViewById(R.id.dm);
            RelativeLayout.LayoutParams params_bottomContainer1 = (RelativeLayout.LayoutParams) bottomContainer1.getLayoutParams();
            params_bottomContainer1.setMargins(0, getResources().getInteger(R.integer.b5), 0,
                    DensityUtil.dpToPx(this, 44.0F));
            bottomContainer1.setLayoutParams(params_bottomContainer1);

            bottomContainer2 = findViewById(R.id.dn);
            RelativeLayout.LayoutParams params_bottomContainer2 = (RelativeLayout.LayoutParams) bottomContainer2.getLayoutParams();
            params_bottomContainer2.setMargins(0, getResources().getInteger(R.integer.b5), 0,
                    DensityUtil.dpToPx(this, 44.0F));
            bottomContainer2.setLayoutParams(params_bottomContainer2);

            bottomContainer3 = findViewById(R.id.du);
            RelativeLayout.LayoutParams params_bottomContainer3 = (RelativeLayout.LayoutParams) bottomContainer3.getLayoutParams();
            params_bottomContainer3.setMargins(0, getResources().getInteger(R.integer.b5), 0,
                    DensityUtil.dpToPx(this, 44.0F));
            bottomContainer3.setLayoutParams(params_bottomContainer3);

            bottomContainer4 = findViewById(R.id.dv);
            RelativeLayout.LayoutParams params_bottomContainer4 = (RelativeLayout.LayoutParams) bottomContainer4.getLayoutParams();
            params_bottomContainer4.setMargins(0, getResources().getInteger(R.integer.b5), 0,
                    DensityUtil.dpToPx(this, 44.0F));
            bottomContainer4.setLayoutParams(params_bottomContainer4);

            bottomContainer5 = findViewById(R.id.dq);
            RelativeLayout.LayoutParams params_bottomContainer5 = (RelativeLayout.LayoutParams) bottomContainer5.getLayoutParams();
            params_bottomContainer5.setMargins(0, getResources().getInteger(R.integer.b5), 0,
                    DensityUtil.dpToPx(this, 0.0F));
            bottomContainer5.setLayoutParams(params_bottomContainer5);

            bottomContainer6 = findViewById(R.id.dr);
            RelativeLayout.LayoutParams params_bottomContainer6 = (RelativeLayout.LayoutParams) bottomContainer6.getLayoutParams();
            params_bottomContainer6.setMargins(0, getResources().getInteger(R.integer.b5), 0,
                    DensityUtil.dpToPx(this, 0.0F));
            bottomContainer6.setLayoutParams(params_bottomContainer6);

            bottomContainer7 = findViewById(R.id.dp);
            RelativeLayout.LayoutParams params_bottomContainer7 = (RelativeLayout.LayoutParams) bottomContainer7.getLayoutParams();
            params_bottomContainer7.setMargins(0, getResources().getInteger(R.integer.b5), 0,
                    DensityUtil.dpToPx(this, 0.0F));
            bottomContainer7.setLayoutParams(params_bottomContainer7);
        }

        // Tab buttons and their indicator icons; switchPanel pairs each button with one indicator.
        tabButton1 = (ImageView) findViewById(R.id.ks);
        tabButton2 = (ImageView) findViewById(R.id.kp);
        tabButton3 = (ImageView) findViewById(R.id.kv);
        tabButton4 = (ImageView) findViewById(R.id.l4);
        tabButton5 = (ImageView) findViewById(R.id.l1);

        brushButton = (ImageView) findViewById(R.id.ky);
        addTextButton = (ImageView) findViewById(R.id.l7);

        tabIcon1 = (ImageView) findViewById(R.id.kt);
        tabIcon2 = (ImageView) findViewById(R.id.kq);
        tabIcon3 = (ImageView) findViewById(R.id.kw);
        tabIcon4 = (ImageView) findViewById(R.id.l5);
        tabIcon5 = (ImageView) findViewById(R.id.l2);
        tabIcon6 = (ImageView) findViewById(R.id.kz);
        tabIcon7 = (ImageView) findViewById(R.id.l8);
        // The filter indicator starts visible to match tab 3, the tab onCreate selects on a fresh
        // launch.
        tabIcon3.setVisibility(View.VISIBLE);
        cutoutTab = findViewById(R.id.kr);
        adjustmentTab = findViewById(R.id.ko);
        filterTab = findViewById(R.id.ku);
        templateTab = findViewById(R.id.l3);
        stickerTab = findViewById(R.id.l0);
        brushTab = findViewById(R.id.kx);
        textTab = findViewById(R.id.l6);

        // Each button gets a two-state drawable, so calling setSelected in selectTab switches its
        // image.
        applyImageStyle(tabButton1, R.drawable.i_, R.drawable.ia);
        applyImageStyle(tabButton3, R.drawable.ib, R.drawable.ic);
        applyImageStyle(tabButton2, R.drawable.i8, R.drawable.i9);
        applyImageStyle(tabButton4, R.drawable.ih, R.drawable.ii);
        applyImageStyle(tabButton5, R.drawable.if_, R.drawable.ig);
        applyImageStyle(brushButton, R.drawable.id, R.drawable.ie);
        applyImageStyle(addTextButton, R.drawable.fn, R.drawable.fo);

        // Each button gets the layered normal background and a flat pressed background from
        // applyShadowBackground.
        applyShadowBackground(tabButton1);
        applyShadowBackground(tabButton2);
        applyShadowBackground(tabButton3);
        applyShadowBackground(tabButton4);
        applyShadowBackground(tabButton5);
        applyShadowBackground(brushButton);
        applyShadowBackground(addTextButton);

        // Rounded backgrounds for the badge icons
        shareIconView = (ImageView) findViewById(R.id.ev);
        // Rounded solid backgrounds for the share and save badges, whose visibility
        // refreshBadgeVisibility sets.
        BackgroundBuilder.shape()
                .solid(getResources().getColor(R.color.ei))
                .corners(this, 60.0F)
                .into(shareIconView);


        saveIconView = (ImageView) findViewById(R.id.et);
        BackgroundBuilder.shape()
                .solid(getResources().getColor(R.color.ei))
                .corners(this, 60.0F)
                .into(saveIconView);

        refreshBadgeVisibility();

        tipTextView = (TextView) findViewById(R.id.ng);
        // The tip view gets a translucent dark rounded background; it is animated in by
        // onStyleApplied.
        BackgroundBuilder.shape()
                .solid(0xBF1C1A1F)
                .corners(this, 4.0F)
                .into(tipTextView);
        // Loaded once and reused each time the text tip is shown.
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.af);

        // Re-attach the listeners of restored dialogs
        FragmentManager fragmentManager = getSupportFragmentManager();
        adDialog = (AdPopupFragment) fragmentManager.findFragmentByTag(AdPopupFragment.class.getName());
        exitDialog = (ExitPopupFragment) fragmentManager.findFragmentByTag(ExitPopupFragment.class.getName());
        if (adDialog != null) {
            adDialog.listener = createAdDialogListener();
        }
        if (exitDialog != null) {
            exitDialog.listener = createExitDialogListener();
        }
    }

    /**
     * 为 ImageView 创建图像样式
     *
     * @param normalStyleDrawable 普通样式
     * @param selectedStyledrable 选中状态下的样式
     */
    private void applyImageStyle(ImageView imageView, int normalStyleDrawable, int selectedStyledrable) {
        // The selected drawable is used while the view is selected and the normal drawable
        // otherwise.
        imageView.setImageDrawable(BackgroundBuilder.stateList()
                .selected(this, selectedStyledrable)
                .normal(this, normalStyleDrawable)
                .build());
    }

    /**
     * 为 View 创建阴影背景
     */
    private void applyShadowBackground(View view) {

        // The normal state stacks two solid shapes, the second passed 2.0F, while the pressed
        // state is a single flat shape in a third color.
        Context context = view.getContext();
        BackgroundBuilder.StateListBuilder builder = BackgroundBuilder.stateList()
                .normal(BackgroundBuilder.layerList()
                        .layer(BackgroundBuilder.shape().solid(getResources().getColor(R.color.bp)).build(), context, 0.0F)
                        .layer(BackgroundBuilder.shape().solid(getResources().getColor(R.color.br)).build(), context, 2.0F)
                        .build());
        builder.pressed = BackgroundBuilder.shape()
                .solid(getResources().getColor(R.color.bn))
                .build();
        builder.into(view);
    }

    /**
     * Hides all seven indicators and shows the one paired with the tapped view; brushButton maps
     * to tabIcon6 and addTextButton to tabIcon7, and an unknown id leaves all hidden.
     */
    private void switchPanel(View view) {
        tabIcon1.setVisibility(View.GONE);
        tabIcon2.setVisibility(View.GONE);
        tabIcon3.setVisibility(View.GONE);
        tabIcon4.setVisibility(View.GONE);
        tabIcon5.setVisibility(View.GONE);
        tabIcon6.setVisibility(View.GONE);
        tabIcon7.setVisibility(View.GONE);
        switch (view.getId()) {
            case R.id.kp:
                tabIcon2.setVisibility(View.VISIBLE);
                break;
            case R.id.ks:
                tabIcon1.setVisibility(View.VISIBLE);
                break;
            case R.id.kv:
                tabIcon3.setVisibility(View.VISIBLE);
                break;
            case R.id.ky:
                tabIcon6.setVisibility(View.VISIBLE);
                break;
            case R.id.l1:
                tabIcon5.setVisibility(View.VISIBLE);
                break;
            case R.id.l4:
                tabIcon4.setVisibility(View.VISIBLE);
                break;
            case R.id.l7:
                tabIcon7.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public final void initClickListeners() {
        // No listener is passed here, so nothing is registered.
        UserPrefs.registerProListener(this, null,
                getResources().getBoolean(R.bool.h),
                getResources().getString(R.string.as),
                getResources().getString(R.string.au));

        // In full-screen mode the back button moves down by the same R.integer.b5 pixels as the
        // containers, with a 9 dp left inset.
        backButton = findViewById(R.id.ea);
        if (AbTestHelper.getString(this, AppPrefs.fullScreenFlagKey).equals("true")) {
            RelativeLayout.LayoutParams params_backButton = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
            params_backButton.setMargins(DensityUtil.dpToPx(this, 9.0F), getResources().getInteger(R.integer.b5), 0, 0);
            backButton.setLayoutParams(params_backButton);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through onBackPressed so the on-screen button closes panels in the same
                // order as the system key.
                onBackPressed();
            }
        });


        // In full-screen mode the save button gets the same top offset with a 9 dp right inset.
        saveButton = findViewById(R.id.eb);
        if (AbTestHelper.getString(this, AppPrefs.fullScreenFlagKey).equals("true")) {
            RelativeLayout.LayoutParams params_saveButton = (RelativeLayout.LayoutParams) saveButton.getLayoutParams();
            params_saveButton.setMargins(0, getResources().getInteger(R.integer.b5), DensityUtil.dpToPx(this, 9.0F), 0);
            saveButton.setLayoutParams(params_saveButton);
        }
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The loading dialog is created once and reused; it cannot be cancelled, and
                // dismissLoading closes it when the service replies or disconnects.
                if (CutpasteActivity.this.loadingDialog == null) {
                    CutpasteActivity.this.loadingDialog = new LoadingDialog(CutpasteActivity.this, CutpasteActivity.this.getString(R.string.ey));
                }
                CutpasteActivity.this.loadingDialog.setCancelable(false);
                CutpasteActivity.this.loadingDialog.show();

                // The save work runs 500 ms later on this thread's looper, after the dialog has
                // been asked to show.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        final CutpasteActivity activity = CutpasteActivity.this;
                        if (activity == null) {
                            return;
                        }
                        // Flagged before the payment screen may open; startExport at the end of
                        // this runnable clears it again.
                        needsResumeRefresh = true;

                        try {
                            EventTracker.onEvent(activity, "edit_save_pic");
                        } catch (Exception e) {
                        }

                        updateProStatus();
                        // Four groups, one behaviour: a non-pro user below the prompt cap has the
                        // counter raised and the payment screen opened; only the tracked event
                        // name differs. With a cap of 3 and a count of 2 the prompt opens and the
                        // count becomes 3; the next save skips it.
                        if (MembershipUtil.isLongIntroNewGroup(CutpasteActivity.this)) {
                            if (!isProUser) {
                                if (AbTestHelper.getInt(CutpasteActivity.this, saveShowProCountKey) < AppPrefs.maxSaveProPromptCount) {
                                    AbTestHelper.putInt(CutpasteActivity.this, saveShowProCountKey, AbTestHelper.getInt(CutpasteActivity.this, saveShowProCountKey) + 1);
                                    EventTracker2.onEvent(CutpasteActivity.this, "pro_long_introduction_new", "从点击保存操作");
                                    PaymentActivity.startWithoutAnim(CutpasteActivity.this, "从点击保存操作");
                                }
                            }
                        } else if (MembershipUtil.isNewIntroGroup(CutpasteActivity.this)) {
                            if (!isProUser) {
                                if (AbTestHelper.getInt(CutpasteActivity.this, saveShowProCountKey) < AppPrefs.maxSaveProPromptCount) {
                                    AbTestHelper.putInt(CutpasteActivity.this, saveShowProCountKey, AbTestHelper.getInt(CutpasteActivity.this, saveShowProCountKey) + 1);
                                    EventTracker2.onEvent(CutpasteActivity.this, "pro_new_introduction", "从点击保存操作");
                                    PaymentActivity.startWithoutAnim(CutpasteActivity.this, "从点击保存操作");
                                }
                            }
                        } else if (MembershipUtil.isIntroTestGroup(CutpasteActivity.this)) {
                            if (!isProUser) {
                                if (AbTestHelper.getInt(CutpasteActivity.this, saveShowProCountKey) < AppPrefs.maxSaveProPromptCount) {
                                    AbTestHelper.putInt(CutpasteActivity.this, saveShowProCountKey, AbTestHelper.getInt(CutpasteActivity.this, saveShowProCountKey) + 1);
                                    // Variant 0 of the intro experiment logs the "a" event, any
                                    // other variant the "b" event.
                                    if (AbTestHelper.getVariant(CutpasteActivity.this, ExperimentKeys.PRO_INTRODUCTION_TEST) == 0) {
                                        EventTracker2.onEvent(CutpasteActivity.this, "pro_introduction_test_a", "从点击保存操作");
                                    } else {
                                        EventTracker2.onEvent(CutpasteActivity.this, "pro_introduction_test_b", "从点击保存操作");
                                    }
                                    PaymentActivity.startWithoutAnim(CutpasteActivity.this, "从点击保存操作");
                                }
                            }
                        } else {
                            if (!isProUser) {
                                if (AbTestHelper.getInt(CutpasteActivity.this, saveShowProCountKey) < AppPrefs.maxSaveProPromptCount) {
                                    AbTestHelper.putInt(CutpasteActivity.this, saveShowProCountKey, AbTestHelper.getInt(CutpasteActivity.this, saveShowProCountKey) + 1);
                                    EventTracker2.onEvent(CutpasteActivity.this, "pro_introduction", "从点击保存操作");
                                    PaymentActivity.startWithoutAnim(CutpasteActivity.this, "从点击保存操作");
                                }
                            }
                        }
                        // Export starts whether or not the payment screen opened; that screen is
                        // started without animation on top of this one.
                        startExport();
                    }
                }, 500);

            }
        });

        // Extras are read here because the editor and panels created next need photoPath.
        intent = getIntent();
        photoPath = intent.getStringExtra(photoPathKey);
        templateId = intent.getStringExtra(templateIdKey);
        templateUrl = intent.getStringExtra(templateUrlKey);

        stickerUrl = intent.getStringExtra(stickerUrlKey);
        stickerFileType = intent.getStringExtra(stickerFileTypeKey);


        String tag = EditorPage.class.getName();
        // A restored editor is found by tag and reused; otherwise a new one is added visible into
        // R.id.ft.
        editorView = (EditorPage) findFragment(tag);
        if (editorView == null) {
            editorView = EditorPage.newInstance(photoPath);
            addFragment(editorView, R.id.ft, 0, 0, tag, true);

        }

        // Only a request to show opens the text panel; a hide request is ignored here.
        editorView.textEditListener = new EditorPage.OnTextEditListener() {
            @Override
            public void onTextEdit(boolean show) {

                if (show) {
                    showTextPanel(true);
                }
            }
        };
        // Any sticker change clears the text panel's selection, if that panel exists yet.
        editorView.stickerChangeListener = new EditorPage.OnStickerChangeListener() {
            @Override
            public void onStickerChanged(String type) {
                if (textPanel == null) {
                    return;
                }
                textPanel.clearSelection();
            }
        };
        editorView.cropListener = new CutpasteCropListener(this);
        editorView.editorListener = new CutpasteEditorListener(this);


        // Filter is added visible while the adjustment and cutout panels are added hidden,
        // matching the default tab 3.
        setupFilterPanel();
        setupEffectPanel();

        setupCutoutPanel();

        String tag1 = GifPreviewFragment.class.getName();
        previewPanel = (GifPreviewFragment) getSupportFragmentManager().findFragmentByTag(tag1);
        // A preview panel restored in a visible state is hidden without animation.
        if (previewPanel != null && isFragmentVisible(previewPanel)) {
            animateFragment(previewPanel, 0, 0, false);
        }


        // The preview image spans the screen width at a 720:1036 width to height ratio; a 1080 px
        // screen gives 1080 * 1036 / 720 = 1554 px tall, multiplying first so the division loses
        // less.
        previewImage = (ImageView) findViewById(R.id.ed);
        RelativeLayout.LayoutParams params_previewImage = (RelativeLayout.LayoutParams) previewImage.getLayoutParams();
        params_previewImage.width = screenWidth;
        params_previewImage.height = screenWidth * 1036 / 720;

        if (AbTestHelper.getString(this, AppPrefs.fullScreenFlagKey).equals("true")) {
            params_previewImage.setMargins(0, getResources().getInteger(R.integer.b5), 0, 0);
        }

        previewImage.setLayoutParams(params_previewImage);

        // Each tab button moves the indicator, marks the button and shows its panel; selectTab
        // alone would not change panels.
        tabButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPanel(tabButton1);
                selectTab(1);
                showTab(1);
            }
        });
        tabButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPanel(tabButton2);
                selectTab(2);
                showTab(2);
            }
        });
        tabButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPanel(tabButton3);
                selectTab(3);
                showTab(3);
            }
        });
        tabButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPanel(tabButton4);
                selectTab(4);
                showTab(4);
            }
        });

        // Resource flags q, o, m and r hide the template, sticker, brush and text tabs; their
        // click listeners are still set.
        if (!LoliCamApplication.instance.getResources().getBoolean(R.bool.q)) {
            templateTab.setVisibility(View.GONE);
        }
        tabButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPanel(tabButton5);
                selectTab(5);
                showTab(5);
            }
        });
        if (!LoliCamApplication.instance.getResources().getBoolean(R.bool.o)) {
            stickerTab.setVisibility(View.GONE);
        }

        // Opens the brush panel: the editor goes to sticker touch mode, reselects its current
        // sticker group or the first one when none is chosen, and enters sticker panel mode; the
        // back and save buttons are hidden while the panel is open.
        brushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                touchOverlay.setVisibility(View.VISIBLE);
                if (editorView != null) {
                    editorView.setStickerTouchEnabled(true);
                    editorView.setCutoutTouchEnabled(false);
                    editorView.finishEditing();
                    EditorPage editor = editorView;
                    if (editor.selectedStickerGroup == null) {
                        editor.selectFirstStickerGroup();
                    } else {
                        editor.selectStickerGroup(editor.selectedStickerGroup, 0, 0);
                    }
                    editorView.setStickerPanelMode(true);
                }

                // Three cases: no panel anywhere creates and adds one, a panel restored by the
                // fragment manager is rewired and shown, and a known panel is just shown again.
                if (brushPanel == null) {
                    String tag2 = BrushPanel.class.getName();
                    brushPanel = (BrushPanel) findFragment(tag2);
                    if (brushPanel == null) {
                        brushPanel = BrushPanel.newInstance();
                        brushPanel.listener = new CutpasteBrushListener(CutpasteActivity.this);
                        addFragment(brushPanel, R.id.dr, R.anim.s, R.anim.t, tag2, true);
                        setBottomButtonsVisible(false);
                    } else {
                        // A panel restored after the activity was recreated gets this activity's
                        // listener and is shown as a re-shown one is.
                        brushPanel.listener = new CutpasteBrushListener(CutpasteActivity.this);
                        animateFragment(brushPanel, R.anim.s, R.anim.t, true);
                        setBottomButtonsVisible(false);
                    }
                } else {
                    animateFragment(brushPanel, R.anim.s, R.anim.t, true);
                    setBottomButtonsVisible(false);
                }
            }
        });

        if (!LoliCamApplication.instance.getResources().getBoolean(R.bool.m)) {
            brushTab.setVisibility(View.GONE);
        }

        // Counts text stickers on the editor and refuses the tap at EditorPage.maxTextStickerCount
        // or more; with a limit of 10 and ten text stickers, the toast appears and nothing opens.
        addTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editorView != null) {

                    boolean canClick = true;
                    int textNum = 0;
                    if (editorView.stickerViews != null && !editorView.stickerViews.isEmpty()) {
                        for (int i = 0; i < editorView.stickerViews.size(); i++) {
                            if (EditorPage.isTextSticker((Object) (View) editorView.stickerViews.get(i))) {
                                textNum++;
                            }
                        }
                    }

                    if (textNum >= EditorPage.maxTextStickerCount) {
                        Toast.makeText(editorView.getContext(), "T^T文字贴纸过多！请删减后重试", Toast.LENGTH_SHORT).show();
                        canClick = false;
                    }
                    if (!canClick) {
                        return;
                    }
                }

                // Any sticker or text edit in progress is finished without applying before the
                // text panel opens.
                touchOverlay.setVisibility(View.VISIBLE);
                if (editorView != null) {
                    editorView.setStickerTouchEnabled(true);
                    editorView.setCutoutTouchEnabled(false);
                    editorView.finishEditing();
                    editorView.finishTextEdit(false, null);
                }
                showTextPanel(true);
            }
        });
        if (!LoliCamApplication.instance.getResources().getBoolean(R.bool.r)) {
            textTab.setVisibility(View.GONE);
        }
        // Clear leftover gif frames
        String gifImgPath = StoragePathUtil.getCacheDir(this).getAbsolutePath() + "/gifImg";
        try {
            FileUtils.deleteDir(gifImgPath);
        } catch (IOException ioe) {

        }

        // These must follow the editor's creation above; the values are the raw extras and may be
        // null.
        editorView.templateId = templateId;
        editorView.templateUrl = templateUrl;
        editorView.stickerUrl = stickerUrl;
        editorView.stickerFileType = stickerFileType;
    }

    /**
     * Receives the HD service's result; the weak reference lets a destroyed activity be collected,
     * and a reply to a gone or finishing activity is dropped.
     */
    static final class ScanResultHandler extends Handler {

        private final WeakReference<CutpasteActivity> activityRef;

        ScanResultHandler(CutpasteActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message message) {
            CutpasteActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {

                // The saved file's path arrives under the "path" key; it is added to the media
                // store before the preview shows it.
                String path = message.getData().getString("path");
                MediaScanUtil.scanFile(LoliCamApplication.instance, path);

                activity.dismissLoading();
                if (activity.editorView != null) {

                    try {
                        // Temp folders for drawing and text images are removed after each save;
                        // failures are ignored.
                        FileUtils.deleteDir(StoragePathUtil.getTempDir(activity.editorView.getContext()) + "/scraw");
                    } catch (Exception ex) {
                    }

                    try {
                        FileUtils.deleteDir(StoragePathUtil.getTempDir(activity.editorView.getContext()) + "/textTmp");
                    } catch (Exception ex) {
                    }
                }

                try {
                    // Shows the saved file in the preview panel and allows saving again.
                    activity.loadPreviewImage(path);

                    activity.saveButton.setEnabled(true);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Shows or hides the back and save buttons together; brush and text panels hide them while
     * open.
     */
    final void setBottomButtonsVisible(boolean visible) {
        if (visible) {
            backButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the button for a tab without touching panels; reselecting the current tab returns at
     * once.
     */
    private void selectTab(int tab) {
        if (selectedTab == tab) {
            return;
        }

        selectedTab = tab;
        tabButton1.setSelected(false);
        tabButton2.setSelected(false);
        tabButton3.setSelected(false);
        tabButton4.setSelected(false);
        tabButton5.setSelected(false);
        addTextButton.setSelected(false);
        // The press-to-compare overlay is visible on every tab except 1, the cutout tab, where it
        // is hidden.
        touchOverlay.setVisibility(View.VISIBLE);
        switch (tab) {
            case 1:
                touchOverlay.setVisibility(View.GONE);
                tabButton1.setSelected(true);
                break;
            case 2:
                tabButton2.setSelected(true);
                break;
            case 3:
                tabButton3.setSelected(true);
                break;
            case 4:
                tabButton4.setSelected(true);
                break;
            case 5:
                tabButton5.setSelected(true);
                break;
        }
    }

    /**
     * True while the style last tapped in the text panel is still downloading; sticker taps and
     * panel toggles wait until it is done.
     */
    static boolean isTextPanelBusy(OnlineTextFragment panel) {
        // Index bounds are checked first, so -1 or an index past the list gives false; with three
        // styles, selectedIndex 2 and that style downloading, the result is true.
        List<StyleTextBean> styles = panel.textStyles;
        int index = panel.selectedIndex;
        return styles != null && index >= 0 && index < styles.size()
                && styles.get(index) != null && styles.get(index).isDownloading();
    }

    /**
     * Hides every bottom panel, restores the back and save buttons and resets the editor to
     * sticker touch with nothing selected, then shows the panel for the tab; an unknown tab leaves
     * all panels hidden.
     */
    void showTab(int tab) {
        // Only the field changes here; button states are set by selectTab, which callers call
        // alongside.
        selectedTab = tab;
        showFilterPanel(false);
        showEffectPanel(false);
        showCutoutPanel(false);
        showStickerPanel(false);
        showTemplatePanel(false);

        // The text panel is not hidden here, only its selection cleared.
        OnlineTextFragment textFragment = (OnlineTextFragment) findFragment(OnlineTextFragment.class.getName());
        if (textFragment != null) {
            textFragment.clearSelection();
        }

        setBottomButtonsVisible(true);
        if (editorView != null) {
            editorView.setStickerTouchEnabled(true);
            editorView.setCutoutTouchEnabled(false);
            editorView.clearSelection();
        }

        switch (selectedTab) {
            case 1:
                // Tab 1 swaps the editor from sticker touches to cutout touches.
                showCutoutPanel(true);
                if (editorView != null) {
                    editorView.setStickerTouchEnabled(false);
                    editorView.setCutoutTouchEnabled(true);
                }
                break;

            case 2:
                if (editorView != null) {
                    // The other tabs close any sticker edit before showing their panel.
                    editorView.finishEditing();
                }
                showEffectPanel(true);
                break;

            case 3:
                if (editorView != null) {
                    editorView.finishEditing();
                }
                showFilterPanel(true);
                break;
            case 4:
                if (editorView != null) {
                    editorView.finishEditing();
                }
                showTemplatePanel(true);
                break;
            case 5:
                if (editorView != null) {
                    editorView.finishEditing();
                }
                showStickerPanel(true);
                break;
        }
    }

    /**
     * Exports the edit: commits open edits, then either writes animated stickers as gif frames or
     * sends the static image to the HD service; saving stays disabled until a reply or disconnect.
     */
    private void startExport() {

        needsResumeRefresh = false;
        saveButton.setEnabled(false);

        if (editorView != null) {

            editorView.finishEditing();

        }
        // Animated stickers are exported as gif frames
        boolean shouldExportPieces = false;
        // Any animated sticker sends the export down the gif path, which returns without binding
        // the HD service.
        if (editorView != null) {
            shouldExportPieces = editorView.animatedStickers != null && !editorView.animatedStickers.isEmpty();
        }
        if (shouldExportPieces) {
            String gifImgPath = StoragePathUtil.getCacheDir(this).getAbsolutePath() + "/gifImg";
            if (previewPanel != null) {
                previewPanel.close();
            }
            // The frame folder in the cache is created before the editor writes into it.
            new File(gifImgPath).mkdirs();

            editorView.exportGif(gifImgPath);
            return;
        }
        //开启处理图片
        HdService.bindHd(this, hdServiceConnection);

        HdCanvas hdCanvas = editorView.buildHdCanvas();
        RelativeLayout resultParentLayout = editorView.resultLayout;

        // The filter is sent as a copy; if copying fails the job runs without a filter.
        FilterData data = null;
        // 应用滤镜
        if (filterInfo != null && filterData != null) {
            try {
                data = filterData.copy();
            } catch (CloneNotSupportedException e) {
            }
            String filterPath = filterInfo.getFilterPath();
            // When filterInfo has a file path, the copy carries that path instead of the in-memory
            // LUT and blend images, while filterData keeps its images.
            if (!TextUtils.isEmpty(filterPath) && filterData.getLutImage() != null && data != null) {
                data.setLutImage(null);
                data.setLutImagePath(filterPath);
            }
            filterPath = filterInfo.getFilterPath();
            if (!TextUtils.isEmpty(filterPath) && filterData.getBlendImage() != null && data != null) {
                data.setBlendImage(null);
                data.setBlendImagePath(filterPath);
            }
        }
        //Log统计
        if (adjustmentData.getDreamIntensity() != 0f) {

            EventTracker2.onEvent(this, "edit_save_blur_used", adjustmentData.getDreamIntensity() + "%");
            EventTracker2.onEvent(this, "edit_save_adjust_used", "梦幻");
        }
        if (adjustmentData.getFantasyIntensity() != 0f) {
            EventTracker2.onEvent(this, "edit_save_adjust_used", "梦幻");
        }
        if (adjustmentData.getBrightnessIntensity() != 0f) {
            EventTracker2.onEvent(this, "edit_save_adjust_used", "亮度");
        }
        if (adjustmentData.getContrastIntensity() != 0f) {
            EventTracker2.onEvent(this, "edit_save_adjust_used", "对比度");
        }
        if (adjustmentData.getSaturationIntensity() != 0f) {
            EventTracker2.onEvent(this, "edit_save_adjust_used", "饱和度");
        }
        if (adjustmentData.getSharpenIntensity() != 0f) {
            EventTracker2.onEvent(this, "edit_save_adjust_used", "锐度");
        }
        if (adjustmentData.getShadowIntensity() != 0f) {
            EventTracker2.onEvent(this, "edit_save_adjust_used", "暗度");
        }
        if (adjustmentData.getVignetteIntensity() != 0f) {
            EventTracker2.onEvent(this, "edit_save_adjust_used", "晕影");
        }
        if (adjustmentData.getPinkyTemperatureIntensity() != 0f) {
            EventTracker2.onEvent(this, "edit_save_adjust_used", "冷暖");
        }
        if (adjustmentData.getJamIntensity() != 0f) {
            EventTracker2.onEvent(this, "edit_save_adjust_used", "干扰");
        }
        if (adjustmentData.getElectricityIntensity() != 0f) {
            EventTracker2.onEvent(this, "edit_save_adjust_used", "电流");
        }
        if (adjustmentData.getAberrationIntensity() != 0f) {
            EventTracker2.onEvent(this, "edit_save_adjust_used", "胶片感");
        }
        if (adjustmentData.getBlingIntensity() != 0f) {
            EventTracker2.onEvent(this, "edit_save_adjust_used", "Bling");
        }
        //hd decode 提供的 title
        String decodeTitle = getString(R.string.cd);

        // A dream intensity above 30 sets the canvas's max dimension to its larger side; a 3000 x
        // 4000 canvas gets 4000.
        if (adjustmentData.getDreamIntensity() > 30) {
            int width = hdCanvas.getWidth();
            int height = hdCanvas.getHeight();
            int max = width > height ? width : height;
            hdCanvas.setMaxDimension(max);
        }
        // An aberrationScale of 0 leaves the intensity unscaled. Any other value multiplies the
        // intensity in a copy sent to the HD job, so adjustmentData keeps the value the user set.
        AdjustmentData hdAdjustment = adjustmentData;
        if (editorView.aberrationScale != 0.0f) {
            // The parcel write and read yields a separate AdjustmentData, and the parcel is
            // recycled after reading. With an intensity of 40 and a scale of 0.5 the copy gets 20
            // while adjustmentData keeps 40.
            Parcel parcel = Parcel.obtain();
            adjustmentData.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            hdAdjustment = AdjustmentData.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            hdAdjustment.setAberrationIntensity(adjustmentData.getAberrationIntensity() * editorView.aberrationScale);
        }

        // The messenger routes the service's reply to ScanResultHandler.
        HdService.startHd(this, messenger, hdCanvas, data, hdAdjustment, decodeTitle);

    }

    /**
     * Safe to call before any save, when the dialog has not been created.
     */
    protected final void dismissLoading() {
        if (loadingDialog == null) {
            return;
        }
        loadingDialog.dismiss();
    }

    /**
     * Re-reads pro status with the same resource parameters used by every pro check in this class.
     */
    public final void updateProStatus() {
        isProUser = UserPrefs.isProUser(this,
                getResources().getBoolean(R.bool.h),
                getResources().getString(R.string.as),
                getResources().getString(R.string.au));
    }

    /**
     * Forwards results to the share SDK, then handles request 9981: success records the login and
     * refreshes the pro state, any other result registers this activity as a pro listener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        if (requestCode == 9981) {
            if (resultCode == RESULT_OK) {

                UserPrefs.onLoginSuccess(this);
                // 刷新界面
                onProStateChanged();
                return;
            }
            try {
                // Unlike initClickListeners, this passes the activity itself as the listener.
                UserPrefs.registerProListener(this, this,
                        getResources().getBoolean(R.bool.h),
                        getResources().getString(R.string.as),
                        getResources().getString(R.string.au));
            } catch (Exception e) {

            }
        }
    }

    /**
     * Pushes the current pro state into every panel that exists; the whole body shares one try, so
     * an exception in one panel skips the panels after it.
     */
    @Override
    public final void onProStateChanged() {
        try {
            if (filterPanel != null) {
                filterPanel.refreshFilters();
            }

            // The brush adapter is refreshed when its flag changes and then once more
            // unconditionally.
            if (brushPanel != null) {
                BrushFileAdapter brushAdapter = brushPanel.brushAdapter;
                boolean isPro = UserPrefs.isProUser(brushAdapter.context, brushAdapter.context.getResources().getBoolean(R.bool.h),
                        brushAdapter.context.getResources().getString(R.string.as), brushAdapter.context.getResources().getString(R.string.au));
                if (brushAdapter.isPremium != isPro) {
                    brushAdapter.isPremium = isPro;
                    brushAdapter.notifyDataSetChanged();
                }

                try {
                    brushPanel.brushAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
            if (stickerPanel != null) {
                StickerPickerFragment stickerFragment = stickerPanel;
                if (stickerFragment.adapter != null) {
                    StickerStripAdapter stickerFragmentAdapter = stickerFragment.adapter;
                    boolean isPro = UserPrefs.isProUser(stickerFragmentAdapter.context, stickerFragmentAdapter.context.getResources().getBoolean(R.bool.h),
                            stickerFragmentAdapter.context.getResources().getString(R.string.as),
                            stickerFragmentAdapter.context.getResources().getString(R.string.au));
                    // Adapters are notified only when their stored flag differs from the fresh
                    // check; sticker, template and adjustment adapters redraw just their last
                    // item.
                    if (stickerFragmentAdapter.showLock != isPro) {
                        stickerFragmentAdapter.showLock = isPro;
                        // Update buy pro overlay visibility
                        stickerFragmentAdapter.notifyItemChanged(stickerFragmentAdapter.items.size() - 1);
                    }
                }
            }

            if (templatePanel != null) {
                TemplateSelectFragment templateFragment = templatePanel;
                if (templateFragment.adapter != null) {
                    try {
                        ImagePickerAdapter templateFragmentAdapter = templateFragment.adapter;
                        boolean isPro = UserPrefs.isProUser(templateFragmentAdapter.context, templateFragmentAdapter.context.getResources().getBoolean(R.bool.h),
                                templateFragmentAdapter.context.getResources().getString(R.string.as),
                                templateFragmentAdapter.context.getResources().getString(R.string.au));
                        if (templateFragmentAdapter.showLock != isPro) {
                            templateFragmentAdapter.showLock = isPro;
                            // Update buy pro overlay visibility
                            templateFragmentAdapter.notifyItemChanged(templateFragmentAdapter.items.size() - 1);
                        }
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            }

            if (textPanel != null) {
                OnlineTextFragment textFragment = textPanel;
                if (textFragment.adapter != null) {
                    StyleTextAdapter textFragmentAdapter = textFragment.adapter;
                    boolean isPro = UserPrefs.isProUser(textFragmentAdapter.context, textFragmentAdapter.context.getResources().getBoolean(R.bool.h),
                            textFragmentAdapter.context.getResources().getString(R.string.as),
                            textFragmentAdapter.context.getResources().getString(R.string.au));
                    // The text adapter redraws all items when its flag changes.
                    if (textFragmentAdapter.showLock != isPro) {
                        textFragmentAdapter.showLock = isPro;
                        // Update buy pro overlay visibility
                        textFragmentAdapter.notifyDataSetChanged();
                    }
                }
            }

            if (effectPanel != null) {
                AdjustmentFragment effectFragment = effectPanel;
                if (effectFragment.adapter != null) {
                    AdjustmentAdapter effectFragmentAdapter = effectFragment.adapter;
                    boolean isPro = UserPrefs.isProUser(effectFragmentAdapter.context, effectFragmentAdapter.context.getResources().getBoolean(R.bool.h),
                            effectFragmentAdapter.context.getResources().getString(R.string.as),
                            effectFragmentAdapter.context.getResources().getString(R.string.au));
                    if (effectFragmentAdapter.proUnlocked != isPro) {
                        effectFragmentAdapter.proUnlocked = isPro;
                        // Update buy pro overlay visibility
                        effectFragmentAdapter.notifyItemChanged(effectFragmentAdapter.items.size() - 1);
                    }
                }
            }


            MoreStickerFragment moreStickerFragment = (MoreStickerFragment) findFragment(MoreStickerFragment.class.getName());
            if (moreStickerFragment != null) {
                moreStickerFragment.isPro = UserPrefs.isProUser(moreStickerFragment.getContext(),
                        moreStickerFragment.getResources().getBoolean(R.bool.h),
                        moreStickerFragment.getResources().getString(R.string.as),
                        moreStickerFragment.getResources().getString(R.string.au));

                // With flag n set and a pro user, a history category with id "resourceHistory" is
                // put first and the category that was first, now at index 1, is selected and
                // loaded; four categories become five.
                if (moreStickerFragment.getActivity().getResources().getBoolean(R.bool.n) && moreStickerFragment.isPro) {
                    StickerConfig.ListBean listBean = new StickerConfig.ListBean();
                    listBean.setName(moreStickerFragment.getActivity().getResources().getString(R.string.eu));
                    listBean.setLscId("resourceHistory");

                    List<Object> stickerConfigs = new ArrayList<>();
                    stickerConfigs.addAll(moreStickerFragment.categoryAdapter.items);
                    stickerConfigs.add(0, listBean);

                    moreStickerFragment.categoryAdapter.setData(stickerConfigs, true);
                    if (stickerConfigs.size() > 1) {
                        moreStickerFragment.categoryAdapter.setSelectedIndex(1);
                        moreStickerFragment.loadCategory(((StickerConfig.ListBean) stickerConfigs.get(1)).getLscId());
                    }
                }
            }

            TemplateFragment templateFragment = (TemplateFragment) findFragment(TemplateFragment.class.getName());
            if (templateFragment != null) {
                templateFragment.vipEnabled = UserPrefs.isProUser(templateFragment.getContext(),
                        templateFragment.getResources().getBoolean(R.bool.h),
                        templateFragment.getResources().getString(R.string.as),
                        templateFragment.getResources().getString(R.string.au));

                // Same history insertion for the template panel, gated by flag p, also moving its
                // selected tab to 1.
                if (templateFragment.getActivity().getResources().getBoolean(R.bool.p) && templateFragment.vipEnabled) {
                    TemplateConfig.ListBean listBean = new TemplateConfig.ListBean();
                    listBean.setName(templateFragment.getActivity().getResources().getString(R.string.eu));
                    listBean.setLszcId("resourceHistory");

                    List<Object> templateConfigs = new ArrayList<>();
                    templateConfigs.addAll(templateFragment.resourceAdapter.items);
                    templateConfigs.add(0, listBean);

                    templateFragment.resourceAdapter.setData(templateConfigs, true);
                    if (templateConfigs.size() > 1) {
                        templateFragment.selectedTab = 1;
                        templateFragment.resourceAdapter.setSelectedIndex(1);
                        templateFragment.loadTemplateList(((TemplateConfig.ListBean) templateConfigs.get(1)).getLszcId());
                    }
                }
            }

            // A signed-in account is signed out, then the binding is asked from the backend again.
            if (AccountUtils.isLoggedIn(this)) {
                AccountUtils.logout();
            }

            // The account is refreshed in every case, signed in or not.
            AccountUtils.refreshAccount(this);
        } catch (Exception e) {

        }
    }

    /**
     * Reuses a restored filter panel or adds a new visible one into R.id.dn; the listener is
     * reassigned each time since restored panels lose it.
     */
    private void setupFilterPanel() {
        String tag = FilterFragment.class.getName();
        filterPanel = (FilterFragment) findFragment(tag);
        if (filterPanel == null) {
            filterPanel = FilterFragment.newInstance(photoPath, false);
            addFragment(filterPanel, R.id.dn, 0, 0, tag, true);

        }

        filterPanelListener = new CutpasteFilterListener(this);
        filterPanel.listener = filterPanelListener;

    }

    /**
     * With no panel yet, setup adds it visible whatever show is; an existing panel is shown or
     * hidden without animation.
     */
    private void showFilterPanel(boolean show) {
        if (filterPanel == null) {
            setupFilterPanel();
        } else {
            animateFragment(filterPanel, 0, 0, show);

        }
    }

    @SneakyThrows
    void loadPreviewImage(String finalPath) {
        if (previewPanel == null) {

            String tag = GifPreviewFragment.class.getName();
            previewPanel = (GifPreviewFragment) findFragment(tag);
            if (previewPanel == null) {
                previewPanel = new GifPreviewFragment();
                // The new panel is added visible and the pending transaction is run at once so its
                // views exist before they are filled below.
                addFragment(previewPanel, R.id.dt, R.anim.s, R.anim.t, tag, true);
                // Its views are filled in below, so it is created now.
                getSupportFragmentManager().executePendingTransactions();
            }
        } else {
            // An existing panel is hidden when shown (a null path, on back) and shown when hidden.
            toggleFragment(previewPanel);
        }


        // Content is filled only with an editor and a non-null path; a null path only resets
        // closing.
        if (editorView != null) {
            final GifPreviewFragment finalPreviewPanel = previewPanel;
            finalPreviewPanel.closing = false;
            if (finalPath != null) {
                finalPreviewPanel.closing = false;
                finalPreviewPanel.filePath = finalPath;
                // For an mp4, the first frame is shown and the video frame is fitted into a square
                // of PHONE_MAX_WH. With 480 px and VIDEO_MAX_WH 160 px, a 1920 x 1080 frame gives
                // width 480, height 270, left 105 less... left 0, top 105 + 160 = 265; a 1080 x
                // 1920 frame gives width 270, height 480, left 105, top 160.
                if (finalPreviewPanel.filePath.toLowerCase().endsWith(".mp4")) {

                    String videoPath = finalPreviewPanel.filePath;
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    try {
                        media.setDataSource(videoPath);// 设置数据源
                        Bitmap bitmap = media.getFrameAtTime();
                        if (bitmap != null) {
                            finalPreviewPanel.imageView.setImageBitmap(bitmap);

                            if (finalPreviewPanel.videoFrame != null) {
                                final int PHONE_MAX_WH = DensityUtil.dpToPx(finalPreviewPanel.getContext(), 163.0F);//手机端允许最大的宽或者高

                                final int VIDEO_MAX_WH = DensityUtil.dpToPx(finalPreviewPanel.getContext(), 52.5F);//视频允许最大的宽或者高
                                int widthToWrap_;
                                int heightToWrap_;
                                int leftMargin_;
                                int topMargin_;

                                float mBitmapRatio = bitmap.getWidth() * 1.0F / bitmap.getHeight();

                                if (mBitmapRatio >= 1) {//水平视频
                                    widthToWrap_ = PHONE_MAX_WH;
                                    heightToWrap_ = (int) (widthToWrap_ / mBitmapRatio);
                                } else {//垂直视频
                                    heightToWrap_ = PHONE_MAX_WH;
                                    widthToWrap_ = (int) (heightToWrap_ * mBitmapRatio);
                                }

                                leftMargin_ = (PHONE_MAX_WH - widthToWrap_) / 2;
                                topMargin_ = (PHONE_MAX_WH - heightToWrap_) / 2 + VIDEO_MAX_WH;

                                RelativeLayout.LayoutParams layoutParams_ = (RelativeLayout.LayoutParams) finalPreviewPanel.videoFrame.getLayoutParams();
                                layoutParams_.width = widthToWrap_;
                                layoutParams_.height = heightToWrap_;
                                layoutParams_.leftMargin = leftMargin_;
                                layoutParams_.topMargin = topMargin_;

                                finalPreviewPanel.videoFrame.setLayoutParams(layoutParams_);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // The retriever is released even when reading the frame fails.
                        media.release();
                    }

                } else {
                    // Other files load through Fresco, downscaled to a 163 dp square, reusing the
                    // old controller, and autoplaying so animated gifs move.
                    ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + finalPreviewPanel.filePath));
                    requestBuilder.setResizeOptions(new ResizeOptions(DensityUtil.dpToPx(finalPreviewPanel.getContext(), 163.0F), DensityUtil.dpToPx(finalPreviewPanel.getContext(), 163.0F)));
                    ImageRequest request = requestBuilder.build();
                    PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(finalPreviewPanel.imageView.getController());
                    controllerBuilder.setAutoPlayAnimations(true);
                    AbstractDraweeController controller = controllerBuilder.build();
                    finalPreviewPanel.imageView.setController(controller);
                }
                // The first time the done icon has no image, the animator is given drawable b0.
                if (finalPreviewPanel.doneIcon.getDrawable() == null) {
                    ImageViewAnimator.start(finalPreviewPanel.doneIcon, R.drawable.b0);
                } else {
                    ImageViewAnimator.start(finalPreviewPanel.doneIcon);
                }
                finalPreviewPanel.isPro = UserPrefs.isProUser(finalPreviewPanel.getContext(), finalPreviewPanel.getResources().getBoolean(R.bool.h),
                        finalPreviewPanel.getResources().getString(R.string.as),
                        finalPreviewPanel.getResources().getString(R.string.au));
                finalPreviewPanel.adImage.setVisibility(View.GONE);
                // An interstitial ad is requested only for non-pro users while the remote switch
                // is "true"; the ad image stays hidden until then.
                if (AppPrefs.interstitialSwitch.equals("true") && !finalPreviewPanel.isPro) {
                    //插屏广告
                    HomeRequest homeRequest = new HomeRequest(finalPreviewPanel.getContext());
                    homeRequest.callback = finalPreviewPanel.new AdCallback();
                    ApiConfig.post(ApiConfig.baseUrl + "lolicam/getInterstitial.php", HomeRequest.buildParams(), homeRequest.callback);
                }

                final ViewGroup.MarginLayoutParams lp;
                lp = (ViewGroup.MarginLayoutParams) finalPreviewPanel.tipLayout.getLayoutParams();
                // Videos get a 90 dp tip margin, the video and play buttons and their own title;
                // other files get 20 dp, another title and hidden video controls.
                boolean isVideo = finalPreviewPanel.filePath.toLowerCase().endsWith(".mp4");
                if (isVideo) {
                    lp.topMargin = DensityUtil.dpToPx(finalPreviewPanel.getContext(), 90.0F);
                    finalPreviewPanel.titleText.setText(R.string.fx);
                } else {
                    lp.topMargin = DensityUtil.dpToPx(finalPreviewPanel.getContext(), 20.0F);
                    finalPreviewPanel.titleText.setText(R.string.g5);
                }
                if (finalPreviewPanel.videoButton != null) {
                    if (isVideo) {
                        finalPreviewPanel.videoButton.setVisibility(View.VISIBLE);

                        BackgroundBuilder.shape()
                                .corners(finalPreviewPanel.getContext(), 20.0F)
                                .solid("#ff617fff")
                                .into(finalPreviewPanel.videoButton);

                        finalPreviewPanel.videoButton.setOnClickListener(new GifCreateListener(finalPreviewPanel));
                    } else {
                        finalPreviewPanel.videoButton.setVisibility(View.INVISIBLE);
                    }
                }
                if (finalPreviewPanel.videoFrame != null && finalPreviewPanel.playButton != null) {


                    if (isVideo) {
                        finalPreviewPanel.videoFrame.setVisibility(View.VISIBLE);
                        finalPreviewPanel.playButton.setVisibility(View.VISIBLE);
                        finalPreviewPanel.playButton.setOnClickListener(new VideoPlayListener(finalPreviewPanel));
                    } else {
                        finalPreviewPanel.videoFrame.setVisibility(View.INVISIBLE);
                        finalPreviewPanel.playButton.setVisibility(View.INVISIBLE);
                    }


                }
            }
        }
    }

    /**
     * Reuses a restored adjustment panel or adds a new hidden one into R.id.dn, then sets its
     * listener.
     */
    private void setupEffectPanel() {
        String tag = AdjustmentFragment.class.getName();
        effectPanel = (AdjustmentFragment) findFragment(tag);
        if (effectPanel == null) {
            effectPanel = AdjustmentFragment.newInstance();
            addFragment(effectPanel, R.id.dn, 0, 0, tag, false);
        }

        effectPanelListener = new CutpasteAdjustmentListener(this);
        effectPanel.listener = effectPanelListener;

    }

    private void showEffectPanel(boolean show) {
        if (effectPanel == null) {
            setupEffectPanel();
        } else {
            animateFragment(effectPanel, 0, 0, show);

        }

    }


    /**
     * Reuses a restored cutout panel or adds a new hidden one into R.id.dm, then sets its
     * listener.
     */
    private void setupCutoutPanel() {
        String tag = CutphotoPanelFragment.class.getName();
        cutoutPanel = (CutphotoPanelFragment) findFragment(tag);
        if (cutoutPanel == null) {
            cutoutPanel = new CutphotoPanelFragment();
            addFragment(cutoutPanel, R.id.dm, 0, 0, tag, false);
        }

        cutoutPanelListener = new CutpasteCutphotoPanelListener(this);
        cutoutPanel.listener = cutoutPanelListener;


    }

    private void showCutoutPanel(boolean show) {
        if (cutoutPanel == null) {
            setupCutoutPanel();
        } else {
            animateFragment(cutoutPanel, 0, 0, show);
        }
        // The editor's cutout mode follows the panel: on when shown, off when hidden.
        if (editorView != null) {
            if (show) {
                editorView.setCutoutMode(true);
            } else {
                editorView.setCutoutMode(false);
            }
        }
    }

    /**
     * The first call finds a restored panel or adds a new one with the requested visibility; later
     * calls only show or hide it.
     */
    private void showStickerPanel(boolean show) {
        if (stickerPanel == null) {
            String tag = StickerPickerFragment.class.getName();
            stickerPanel = (StickerPickerFragment) findFragment(tag);
            if (stickerPanel == null) {
                stickerPanel = new StickerPickerFragment();
                addFragment(stickerPanel, R.id.du, 0, 0, tag, show);
            } else {
                animateFragment(stickerPanel, 0, 0, show);
            }
            return;
        }

        animateFragment(stickerPanel, 0, 0, show);
    }

    /**
     * Like showStickerPanel, and the template listener is attached on the first call only, because
     * later calls reuse the same panel object.
     */
    private void showTemplatePanel(boolean show) {
        if (templatePanel == null) {
            String tag = TemplateSelectFragment.class.getName();
            templatePanel = (TemplateSelectFragment) findFragment(tag);
            if (templatePanel == null) {
                templatePanel = TemplateSelectFragment.newInstance(photoPath);
                addFragment(templatePanel, R.id.dv, 0, 0, tag, show);
            } else {
                animateFragment(templatePanel, 0, 0, show);
            }
            setupTemplateListener();
            return;
        }
        animateFragment(templatePanel, 0, 0, show);
    }

    /**
     * Clearing a template resets the editor, hides the template image and mask unless the template
     * is the background, redraws layers and notifies the editor's listeners with sticker type "0".
     */
    private void setupTemplateListener() {
        templatePanelListener = new TemplateSelectFragment.OnTemplateSelectListener() {
            @Override
            public final void onSelectionCleared() {
                if (editorView != null) {
                    EditorPage editor = editorView;
                    editor.clearTemplate();

                    if (!editor.isTemplateBackground) {
                        editor.templateImageView.setVisibility(View.GONE);
                        editor.templateMaskView.setVisibility(View.GONE);
                    }

                    editor.refreshLayers();
                    if (editor.templateClearListener != null) {
                        editor.templateClearListener.onCleared();
                    }
                    if (editor.stickerChangeListener != null) {
                        editor.stickerChangeListener.onStickerChanged("0");
                    }
                }
            }

            @Override
            public final void onTemplateChosen(BelribexMuban itemModel) {
                if (editorView != null) {
                    // A chosen template is applied with source "localtemplate".
                    editorView.applyTemplate(itemModel, "localtemplate");
                }
            }
        };
        templatePanel.listener = templatePanelListener;
    }

    /**
     * Shows or hides the text panel; the first call creates and wires it if the fragment manager
     * has none, and showing hides the back and save buttons.
     */
    public final void showTextPanel(boolean show) {
        if (textPanel == null) {
            String tag = OnlineTextFragment.class.getName();
            textPanel = (OnlineTextFragment) findFragment(tag);
            if (textPanel == null) {
                textPanel = OnlineTextFragment.newInstance();
                setupTextListener();
                addFragment(textPanel, R.id.dw, R.anim.s, R.anim.t, tag, show);
            }
        } else {
            if (show) {
                animateFragment(textPanel, R.anim.s, R.anim.t, true);
            } else {
                // Hiding uses a different animation pair than showing.
                animateFragment(textPanel, R.anim.u, R.anim.v, false);
            }
        }
        if (show) {
            setBottomButtonsVisible(false);
        }
    }

    private void setupTextListener() {
        // Cancel discards the text edit; confirm applies it and returns to the current tab.
        textPanel.listener = new OnlineTextFragment.OnlineTextListener() {
            @Override
            public final void onCancel() {
                if (editorView != null) {
                    editorView.cancelTextEdit();
                }
            }

            @Override
            public final void onConfirm() {
                CutpasteActivity activity = CutpasteActivity.this;
                if (activity.editorView != null) {
                    activity.editorView.finishTextEdit(true, null);
                }
                if (activity.textPanel != null) {
                    activity.textPanel.clearSelection();
                }
                // After confirming from the cutout tab, the screen goes to the filter tab instead
                // of back into cutout mode.
                if (activity.selectedTab == 1) {
                    activity.switchPanel(activity.tabButton3);
                    activity.selectTab(3);
                }
                activity.showTab(activity.selectedTab);
            }

            @Override
            public final void onStyleApplied(StyleTextBean styleTextBean) {
                if (editorView != null) {

                    // The tip fades in once; after it runs the textTipKey preference is set to
                    // false so later styles skip it.
                    UserSettings.init(CutpasteActivity.this);
                    if (UserSettings.isTextTipPending()) {
                        tipTextView.startAnimation(fadeInAnimation);
                        UserSettings.init(CutpasteActivity.this);
                        UserSettings.put(PrefKeys.textTipKey, Boolean.valueOf(false));
                    }
                    addStyledText(editorView, styleTextBean);
                }
            }
        };
    }

    // Builds a text sticker from a downloaded text style and places it on the editor
    private static void addStyledText(EditorPage editor, StyleTextBean bean) {
        // Builds a text sticker from a downloaded style folder, sizes and places it over the
        // photo, and selects it; if a text sticker is selected it is replaced.
        if (bean == null) {
            return;
        }
        if (editor.styleTextBeans == null) {
            editor.styleTextBeans = new SparseArray<>();
        }
        // Style beans are stored by their numeric id; the text bean for the same id is added after
        // the json is parsed.
        editor.styleTextBeans.put(Integer.parseInt(bean.getTextStyleId()), bean);
        if (editor.textBeans == null) {
            editor.textBeans = new SparseArray<>();
        }
        // Image, json and font files come from the style's folder; the image is decoded at the
        // screen's density.
        String styleDir = StyleFileHelper.getStyleDir(bean.getTextStyleId());
        String imageName = StyleFileHelper.getStyleFile(bean.getTextStyleId(), bean.getImage());
        String jsonName = StyleFileHelper.getStyleFile(bean.getTextStyleId(), bean.getJsonUrl());
        String fontName = StyleFileHelper.getStyleFile(bean.getTextStyleId(), bean.getFontUrl());
        Bitmap bitmap = BitmapFactory.decodeFile(styleDir.concat("/").concat(imageName));
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        drawable.setTargetDensity(editor.getContext().getResources().getDisplayMetrics().densityDpi);
        String json = TextFileReader.read(editor.getContext(), styleDir.concat("/").concat(jsonName));
        // Without json nothing is placed, though the style bean is already recorded.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            TextBean textBean = JsonParser.parse(json, TextBean.class);
            editor.textBeans.put(Integer.parseInt(bean.getTextStyleId()), textBean);
            TextStyle style = new TextStyle(editor.getContext());
            style.typeface = Typeface.createFromFile(styleDir.concat("/").concat(fontName));
            String shadowOffsetX = textBean.getWord().getShadowOffsetX();
            if (!TextUtils.isEmpty(shadowOffsetX)) {
                style.shadowDx = Float.parseFloat(shadowOffsetX);
            }
            String shadowOffsetY = textBean.getWord().getShadowOffsetY();
            if (!TextUtils.isEmpty(shadowOffsetY)) {
                style.shadowDy = Float.parseFloat(shadowOffsetY);
            }
            style.setShadowRadius(textBean.getWord().getShadowRadius());
            style.setShadowColor(EditorPage.parseColor(textBean.getWord().getShadowColor(), 0));
            String shadowOpacity = textBean.getWord().getShadowOpacity();
            if (!TextUtils.isEmpty(shadowOpacity)) {
                // Opacity strings are fractions scaled to 0 to 100; "0.6" gives an alpha of 60.
                style.setShadowAlpha((int) (Float.parseFloat(shadowOpacity) * 100.0F));
            }
            // The shadow list is assigned only when the json has one; null entries are skipped.
            List<TextBean.ShadowsBean> shadows = textBean.getWord().getShadows();
            List<TextStyle.Shadow> shadowList = new ArrayList<>();
            if (shadows != null) {
                for (int i = 0; i < shadows.size(); i++) {
                    TextBean.ShadowsBean shadowBean = shadows.get(i);
                    if (shadowBean != null) {
                        TextStyle.Shadow shadow = new TextStyle.Shadow();
                        shadow.color = EditorPage.parseColor(shadowBean.getShadowColor(), 0);
                        String shadowDx = shadowBean.getShadowOffsetX();
                        if (!TextUtils.isEmpty(shadowDx)) {
                            shadow.dx = Float.parseFloat(shadowDx);
                        }
                        String shadowDy = shadowBean.getShadowOffsetY();
                        if (!TextUtils.isEmpty(shadowDy)) {
                            shadow.dy = Float.parseFloat(shadowDy);
                        }
                        String shadowAlpha = shadowBean.getShadowOpacity();
                        if (!TextUtils.isEmpty(shadowAlpha)) {
                            shadow.alpha = (int) (Float.parseFloat(shadowAlpha) * 100.0F);
                        }
                        String shadowRadius = shadowBean.getShadowRadius();
                        if (!TextUtils.isEmpty(shadowRadius)) {
                            shadow.setRadius(Float.parseFloat(shadowRadius));
                        }
                        shadowList.add(shadow);
                    }
                }
                style.shadows = shadowList;
            }
            String strokeWidth = textBean.getWord().getStrokeWidth();
            if (!TextUtils.isEmpty(strokeWidth)) {
                style.strokeWidth = Float.parseFloat(strokeWidth);
            }
            // "0", "1" and "2" select normal, center and opposite alignment; any other value keeps
            // the style's default.
            switch (textBean.getWord().getTextAlignment()) {
                case "0":
                    style.alignment = Layout.Alignment.ALIGN_NORMAL;
                    break;
                case "1":
                    style.alignment = Layout.Alignment.ALIGN_CENTER;
                    break;
                case "2":
                    style.alignment = Layout.Alignment.ALIGN_OPPOSITE;
                    break;
                default:
                    break;
            }
            style.strokeColor = EditorPage.parseColor(textBean.getWord().getStrokeColor(), -16777216);
            style.textColor = EditorPage.parseColor(textBean.getWord().getTextColor(), -1);
            style.setWordSpacing(textBean.getWord().getWordSpace());
            style.lineSpacing = textBean.getWord().getLineSpace();
            style.lineMaxTextCount = textBean.getWord().getLineMaxTextCount();
            style.fontSize = textBean.getWord().getFontSize();
            style.maxFontSize = textBean.getWord().getMaxFontSize();
            style.minFontSize = textBean.getWord().getMinFontSize();
            // Gradient colors are used only when there are at least two.
            int[] gradientColors = new int[textBean.getWord().getGradientColors().size()];
            for (int i = 0; i < textBean.getWord().getGradientColors().size(); i++) {
                gradientColors[i] = EditorPage.parseColor((String) textBean.getWord().getGradientColors().get(i), -1);
            }
            if (gradientColors.length >= 2) {
                style.gradientColors = gradientColors;
            }
            style.gradientValue = textBean.getWord().getGradientValue();
            String textAngle = textBean.getWord().getAngle();
            if (!TextUtils.isEmpty(textAngle)) {
                style.textAngle = Float.parseFloat(textAngle);
            }
            String angle = textBean.getAngle();
            if (!TextUtils.isEmpty(angle)) {
                style.angle = Float.parseFloat(angle);
            }
            // Text area offsets are relative to the image rect, whose right and bottom serve as
            // width and height: text rect (30, 20, 100, 40) in an image rect starting at (10, 5)
            // gives (20, 15, 120, 55).
            int textLeft = (int) ((textBean.getTextRect().left - textBean.getImgRect().left) * 1.0F);
            int textRight = (int) (textLeft + textBean.getTextRect().right * 1.0F);
            int textTop = (int) ((textBean.getTextRect().top - textBean.getImgRect().top) * 1.0F);
            int textBottom = (int) (textTop + textBean.getTextRect().bottom * 1.0F);
            TextStickerDrawable textDrawable = new TextStickerDrawable(editor.getContext(), drawable)
                    .setImageWidth((int) textBean.getImgRect().right)
                    .setImageHeight((int) textBean.getImgRect().bottom)
                    .setTextArea(drawable, new Rect(textLeft, textTop, textRight, textBottom));
            textDrawable.characters = textBean.getWord().getCharacters();
            textDrawable.cases = textBean.getWord().getCases();
            int imageWidth = (int) textBean.getImgRect().right;
            int imageHeight = (int) textBean.getImgRect().bottom;
            int containerWidth = editor.containerWidth;
            float imageRatio = (float) imageWidth / imageHeight;
            int stickerWidth;
            int stickerHeight;
            // The sticker's longer side is half the container width: with 1080 px, a 600 x 300
            // image gives 540 x 270 and a 300 x 600 image 270 x 540; drawableScale is then 540 /
            // 600 = 0.9.
            if (imageWidth >= imageHeight) {
                stickerWidth = containerWidth / 2;
                stickerHeight = (int) (stickerWidth / imageRatio);
            } else {
                stickerHeight = containerWidth / 2;
                stickerWidth = (int) (stickerHeight * imageRatio);
            }
            float drawableScale = (float) stickerWidth / textDrawable.getImageWidth();
            textDrawable.setTextStyle(style);
            textDrawable.scale = drawableScale;
            String text;
            // A text sticker counts as selected only when its frame and all seven handle buttons
            // are visible.
            boolean textSelected = editor.textSelectionFrame.getVisibility() == View.VISIBLE
                    && editor.textDeleteButton.getVisibility() == View.VISIBLE
                    && editor.textEditButton.getVisibility() == View.VISIBLE
                    && editor.textRotateButton.getVisibility() == View.VISIBLE
                    && editor.textScaleButton.getVisibility() == View.VISIBLE
                    && editor.textFlipButton.getVisibility() == View.VISIBLE
                    && editor.textCopyButton.getVisibility() == View.VISIBLE
                    && editor.textLayerButton.getVisibility() == View.VISIBLE;
            // Replacing keeps text the user typed; if the old sticker still shows its style's
            // default text, the new style's default is used, and the old sticker is removed.
            if (textSelected) {
                // Replace the selected text sticker, keeping text the user typed
                TextBean currentBean = editor.textBeans.get(Integer.parseInt(editor.currentTextSticker.getStickerId()));
                text = EditorPage.textFromPath(editor.currentTextSticker.path);
                if (text.equals(currentBean.getWord().getText())) {
                    text = textBean.getWord().getText();
                }
                editor.removeSticker(editor.currentTextSticker, false);
            } else {
                text = textBean.getWord().getText();
            }
            // Character and case rules from the style are applied to the text before layout.
            textDrawable.text = TextFormatter.format(textBean.getWord().getCases(),
                    TextFormatter.format(textBean.getWord().getCharacters(), text, false), true);
            textDrawable.layout();
            Bitmap stickerBitmap = Bitmap.createBitmap(stickerWidth, stickerHeight, Bitmap.Config.ARGB_8888);
            textDrawable.draw(new Canvas(stickerBitmap));
            // The photo is fitted into the container minus the bottom bar: a 1080 x 1500 area and
            // image ratio 0.75 give a 1080 x 1440 photo at left 0, top 30.
            editor.contentHeight = editor.getContainerHeight() - editor.bottomBarHeight;
            int areaWidth = editor.containerWidth;
            int areaHeight = editor.contentHeight;
            float areaWidthF = areaWidth;
            float areaHeightF = areaHeight;
            int photoHeight;
            int photoWidth;
            if (editor.imageRatio >= areaWidthF / areaHeightF) {
                photoHeight = (int) (areaWidthF / editor.imageRatio);
                photoWidth = areaWidth;
            } else {
                photoWidth = (int) (areaHeightF * editor.imageRatio);
                photoHeight = areaHeight;
            }
            int photoLeft = (int) ((areaWidth - photoWidth) / 2.0F);
            int photoTop = (int) ((areaHeight - photoHeight) / 2.0F);
            String backgroundImageSize = textBean.getBackgroundImageSize();
            String[] sizeParts;
            int backgroundWidth;
            int backgroundHeight;
            // A size such as "{750,1334}" is split into 750 and 1334; missing or short values give
            // 0 by 0.
            if (!TextUtils.isEmpty(backgroundImageSize) && (sizeParts = backgroundImageSize.replace("{",
                    "").replace("}", "").split(",")).length >= 2) {
                backgroundWidth = Integer.parseInt(sizeParts[0]);
                backgroundHeight = Integer.parseInt(sizeParts[1]);
            } else {
                backgroundHeight = 0;
                backgroundWidth = 0;
            }
            float backgroundWidthF = backgroundWidth;
            float backgroundHeightF = backgroundHeight;
            float backgroundRatio = backgroundWidthF / backgroundHeightF;
            int locationXType = textBean.getWord().getLocationXType();
            int locationYType = textBean.getWord().getLocationYType();
            int shiftX;
            int shiftY;
            // When the photo is wider than the background ratio, the background spans photoHeight
            // * ratio; location type 1 centres it, 2 pushes it right, others leave it left. A 1080
            // x 1440 photo with ratio 0.5 spans 720, giving shiftX 180 or 360.
            if (editor.imageRatio >= backgroundRatio) {
                switch (locationXType) {
                    case 1:
                        shiftX = (int) ((photoWidth - photoHeight * backgroundRatio) / 2.0F);
                        break;
                    case 2:
                        shiftX = (int) (photoWidth - photoHeight * backgroundRatio);
                        break;
                    default:
                        shiftX = 0;
                        break;
                }
                shiftY = 0;
            } else {
                switch (locationYType) {
                    case 1:
                        shiftY = (int) ((photoHeight - photoWidth / backgroundRatio) / 2.0F);
                        break;
                    case 2:
                        shiftY = (int) (photoHeight - photoWidth / backgroundRatio);
                        break;
                    default:
                        shiftY = 0;
                        break;
                }
                shiftX = 0;
            }
            float left = textBean.getImgRect().left;
            float top = textBean.getImgRect().top;
            float right = textBean.getImgRect().right;
            float bottom = textBean.getImgRect().bottom;
            int centerX;
            int centerY;
            // Image-rect values are scaled from background units to photo pixels by the photo side
            // that matches the background ratio, then offset by the photo's position and shift.
            if (editor.imageRatio >= backgroundRatio) {
                float photoHeightF = photoHeight;
                centerX = (int) (photoLeft + shiftX + (left + right / 2.0F) * photoHeightF * backgroundRatio / backgroundWidthF);
                centerY = (int) (photoTop + shiftY + (top + bottom / 2.0F) * photoHeightF / backgroundHeightF);
            } else {
                float photoWidthF = photoWidth;
                centerX = (int) (photoLeft + shiftX + (left + right / 2.0F) * photoWidthF / backgroundWidthF);
                centerY = (int) (photoTop + shiftY + (top + bottom / 2.0F) * photoWidthF / backgroundRatio / backgroundHeightF);
            }
            // Scale uses height on landscape photos and width otherwise: photoHeight 800, rect
            // bottom 200, background height 1600 and bitmap height 270 give 800 * 200 / 1600 /
            // 270, about 0.37.
            float stickerScale = photoWidth >= photoHeight ? photoHeight * bottom / backgroundHeightF / stickerBitmap.getHeight()
                    : photoWidth * right / backgroundWidthF / stickerBitmap.getWidth();
            String textStyleId = bean.getTextStyleId();
            String stickerPath = "text://" + text;
            StickerView stickerView = new StickerView(textStyleId, stickerPath, editor.getContext(), stickerBitmap, centerX, centerY, stickerScale);
            stickerView.setCallBack(editor.new TextStickerCallback(textDrawable));
            editor.stickerContainer.addView(stickerView);
            editor.stickerViews.add(stickerView);
            stickerView.isText = true;
            // In edit state 0 the new sticker's text is kept as the editor's original text.
            if (editor.editState == 0) {
                editor.originalText = EditorPage.textFromPath(stickerView.path);
            }
            editor.clearSelection();
            editor.selectSticker(stickerView);
            editor.hasTextSticker = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the exit-ad config: type "1" stores the interstitial ad, type "2" stores only the
     * type, anything else changes nothing.
     */
    final class AdConfigCallback extends HttpCallback {

        @Override
        public final void onSuccess(Object data) {
            String json = (String) data;
            // Parse failures are ignored, leaving adType null so back presses use the plain exit
            // dialog.
            try {
                ApiAdResult result = JsonParser.parseAdResult(json);
                String type = result.getData().getType();
                if (type.equals("1")) {
                    CutpasteActivity.this.adType = "1";
                    CutpasteActivity.this.adInfo = result.getData().getInterstitial();
                    return;
                }
                if (type.equals("2")) {
                    CutpasteActivity.this.adType = "2";
                }
            } catch (Exception e) {

            }
        }

        @Override
        public final void onStart() {
        }

        @Override
        public final void onError(Exception e) {
        }

        @Override
        public final void onFinish() {
        }
    }

}
