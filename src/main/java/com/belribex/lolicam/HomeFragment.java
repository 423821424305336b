/*
 * Shows the album home screen: a three-column photo grid, a panel for picking a photo directory,
 * camera and settings buttons, and an optional server banner. The device media scan fills the
 * directory list and the first directory's photos. Tapping a photo sends the image to
 * CutpasteActivity with either the template or sticker fields that the owner set, or with neither.
 * Choosing the camera removes this fragment from the host, which ends its view and sets
 * albumHidden. Enter and exit animations report to VisibilityListener.
 */
package com.belribex.lolicam;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belribex.commons.entity.Photo;
import com.belribex.commons.entity.PhotoDirectory;
import com.belribex.lolicam.entity.ApiAdInfo;
import com.belribex.lolicam.entity.ApiAdResult;
import com.belribex.lolicam.entity.StatisticsInfo;
import com.belribex.macaronpink.R;

import java.util.List;

public class HomeFragment extends BaseFragment {
    private ImageView cameraHomeView;
    private ImageView cameraBackView;
    /**
     * A template is used only when both templateId and templateUrl are non-null and non-empty, and
     * it takes precedence over the sticker.
     */
    String templateId;
    String templateUrl;
    private RelativeLayout otherLayout;
    /**
     * Read only when no full template is set. A non-empty stickerUrl causes stickerFileType to be
     * passed along unchecked.
     */
    String stickerUrl;
    String stickerFileType;
    private ViewGroup bannerContainer;
    private SimpleDraweeView adView;
    /**
     * Holds the result of the pro-user check in loadBanner; when true, the banner is hidden
     * instead of requested.
     */
    private boolean adLoaded;
    RelativeLayout directoryPanel;
    /**
     * Mirrors the visibility of directoryPanel and must be updated together with it. The panel,
     * the settings row and a directory pick all change both.
     */
    boolean directoryVisible = false;
    TextView directoryName;
    private RecyclerView directoryList;
    PhotoDirectoryAdapter directoryAdapter;
    private RecyclerView photoList;
    PhotoAdapter photoAdapter;
    /**
     * Optional and assigned by the owner; every use is null-checked.
     */
    VisibilityListener listener;
    private RelativeLayout albumLayout;
    private RelativeLayout settingLayout;
    private RelativeLayout cameraLayout;
    SimpleDraweeView giftBoxView;
    /** True while the album is away and the camera is in front (the volume keys then shoot). */
    boolean albumHidden;
    /**
     * Both callbacks receive the enter flag of the running transition, so the receiver can tell
     * entry from exit.
     */
    public interface VisibilityListener {
        void onPanelShow(boolean animationOpen);
        void onPanelHide(boolean animationClose);
    }
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View layoutInflaterSectionBarLayout = layoutInflater.inflate(R.layout.bs, viewGroup, false);
        // Starts from the current hidden state so that a view created while hidden does not report
        // itself in front.
        albumHidden = isHidden();
        this.cameraLayout = (RelativeLayout) layoutInflaterSectionBarLayout.findViewById(R.id.ic);
        // The camera button does not start an activity. It removes this fragment with custom
        // animations, which shows whatever lies beneath in the host.
        this.cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                HostActivity hostActivity1 = getHostActivity();
                // Tracking errors are swallowed so that they can never block the navigation below.
                try {
                    EventTracker.onEvent(hostActivity1, "select_camera");
                } catch (Exception e) {
                }
                // The host is fetched again and null-checked because the fragment may already be
                // detached when the click arrives.
                HostActivity hostActivity = getHostActivity();
                if (hostActivity != null) {
                    hostActivity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.u, R.anim.v).remove(HomeFragment.this).commit();
                    try {
                        // Runs the queued removal right away. An IllegalStateException from the
                        // fragment manager is ignored.
                        hostActivity.getSupportFragmentManager().executePendingTransactions();
                    } catch (IllegalStateException e) {
                    }
                }
            }
        });
        this.directoryName = (TextView) layoutInflaterSectionBarLayout.findViewById(R.id.lh);
        this.giftBoxView = (SimpleDraweeView) layoutInflaterSectionBarLayout.findViewById(R.id.ef);
        this.directoryPanel = (RelativeLayout) layoutInflaterSectionBarLayout.findViewById(R.id.i9);
        this.directoryList = (RecyclerView) layoutInflaterSectionBarLayout.findViewById(R.id.iv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getHostActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.directoryList.setLayoutManager(linearLayoutManager);
        this.photoList = (RecyclerView) layoutInflaterSectionBarLayout.findViewById(R.id.j0);
        // Three photos per row, scrolling vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getHostActivity(), 3);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.photoList.setLayoutManager(gridLayoutManager);
        this.albumLayout = (RelativeLayout) layoutInflaterSectionBarLayout.findViewById(R.id.iq);
        this.settingLayout = (RelativeLayout) layoutInflaterSectionBarLayout.findViewById(R.id.ir);
        // Looked up by tag because some layout variants lack these views. That is why each of them
        // is null-checked before use.
        this.cameraBackView = (ImageView) layoutInflaterSectionBarLayout.findViewWithTag("cameraBack");
        layoutInflaterSectionBarLayout.findViewById(R.id.im).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                HostActivity hostActivity = getHostActivity();
                try {
                    EventTracker.onEvent(hostActivity, "select_setting");
                } catch (Exception e) {
                }
                SettingActivity.launch(getHostActivity());
            }
        });
        if (this.cameraBackView != null) {
            this.cameraBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    getHostActivity().onBackPressed();
                }
            });
        }
        this.cameraHomeView = (ImageView) layoutInflaterSectionBarLayout.findViewWithTag("img_camera_home");
        // Extra top margin is applied only when the view exists and the A/B value for the
        // full-screen flag equals "true". The integer resource is converted from dp to pixels.
        if (!(this.cameraHomeView == null || !AbTestHelper.getString(this.getContext(), AppPrefs.fullScreenFlagKey).equals("true"))) {
            RelativeLayout.LayoutParams layoutParams1 =  (RelativeLayout.LayoutParams) this.cameraHomeView.getLayoutParams();
            layoutParams1.setMargins(0, DensityUtil.dpToPx(getContext(), getContext().getResources().getInteger(R.integer.i)), 0, 0);
            this.cameraHomeView.setLayoutParams(layoutParams1);
        }
        this.otherLayout = (RelativeLayout) layoutInflaterSectionBarLayout.findViewWithTag("layout_other");
        if (!(this.otherLayout == null || !AbTestHelper.getString(this.getContext(), AppPrefs.fullScreenFlagKey).equals("true"))) {
            RelativeLayout.LayoutParams layoutParams12 = (RelativeLayout.LayoutParams) this.otherLayout.getLayoutParams();
            layoutParams12.setMargins(0, DensityUtil.dpToPx(getContext(), getContext().getResources().getInteger(R.integer.j)), 0, 0);
            this.otherLayout.setLayoutParams(layoutParams12);
        }
        this.bannerContainer = (ViewGroup) layoutInflaterSectionBarLayout.findViewById(R.id.an);
        this.adView = (SimpleDraweeView) layoutInflaterSectionBarLayout.findViewById(R.id.a2);
        // A view that is GONE receives no clicks, so in practice tapping the open panel closes it.
        this.directoryPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (HomeFragment.this.directoryVisible) {
                    HomeFragment.this.directoryVisible = false;
                    HomeFragment.this.directoryPanel.setVisibility(View.GONE);
                    return;
                }
                HomeFragment.this.directoryVisible = true;
                HomeFragment.this.directoryPanel.setVisibility(View.VISIBLE);
            }
        });
        // The radius is the raw integer resource, used without dp conversion.
        int integer = getResources().getInteger(R.integer.aq);
        float radius = integer;
        // Rounded top corners, square bottom corners
        BackgroundBuilder.shape().solid(getResources().getColor(R.color.g6)).corners(getHostActivity(), new float[]{radius, radius, radius, radius, 0.0f, 0.0f, 0.0f, 0.0f}).into(this.albumLayout);
        // The empty listener makes the album area clickable, so its taps are consumed and do not
        // fall through to views behind it.
        this.albumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
            }
        });
        // The settings row acts as the directory picker header and toggles the panel exactly as
        // the panel's own click does.
        this.settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (HomeFragment.this.directoryVisible) {
                    HomeFragment.this.directoryVisible = false;
                    HomeFragment.this.directoryPanel.setVisibility(View.GONE);
                    return;
                }
                HomeFragment.this.directoryVisible = true;
                HomeFragment.this.directoryPanel.setVisibility(View.VISIBLE);
            }
        });
        // integer1 is the vertical spacing and integer2 the side padding, both in pixels.
        int integer1 = DensityUtil.dpToPx(getContext(), getContext().getResources().getInteger(R.integer.ar));
        int integer2 = DensityUtil.dpToPx(getContext(), getContext().getResources().getInteger(R.integer.as));
        // The bottom padding is the negative of the top spacing. A spacing of 8 px gives 8 px at
        // the top and -8 px at the bottom, and the item decoration adds 8 px on every side of each
        // cell.
        this.photoList.setPadding(integer2, integer1, integer2, -integer1);
        this.photoList.addItemDecoration(new SpaceItemDecoration(integer1, integer1, integer1, integer1));
        this.directoryAdapter = new PhotoDirectoryAdapter(this.getHostActivity());
        this.directoryList.setAdapter(this.directoryAdapter);
        this.photoAdapter = new PhotoAdapter(this.getHostActivity());
        this.photoList.setAdapter(this.photoAdapter);
        MediaScanUtil.scanDirectories(this.getHostActivity(), new MediaScanUtil.OnScanListener() {
            @Override
            public final void onScanned(List<PhotoDirectory> directories) {
                // The first scanned directory is renamed from a string resource and becomes the
                // default selection, with its name shown followed by a space.
                directories.get(0).setName(getHostActivity().getResources().getString(R.string.dq));
                directoryAdapter.setData(directories, true);
                PhotoDirectory directory = directories.get(0);
                String name = directory.getName();
                directoryName.setText(name + " ");
                // The grid is filled only when the first directory has a photo list and a
                // non-empty path list; otherwise it stays empty.
                if (directory.getPhotos() != null && !directory.getPhotoPaths().isEmpty()) {
                    photoAdapter.setData(directory.getPhotos(), true);
                }
            }
        });
        // Picking a directory replaces the grid contents, updates the label with the same trailing
        // space, and closes the panel.
        this.directoryAdapter.itemClickListener = new BaseMultiTypeAdapter.ItemClickListener() {
            @Override
            public final void onItemClick(int i) {
                PhotoDirectory directory = directoryAdapter.items.get(i);
                photoAdapter.setData(directory.getPhotos(), true);
                directoryName.setText(directory.getName() + " ");
                directoryVisible = false;
                directoryPanel.setVisibility(View.GONE);
            }
        };
        this.photoAdapter.itemClickListener = new BaseMultiTypeAdapter.ItemClickListener() {
            @Override
            public final void onItemClick(int i) {
                if (photoAdapter != null && getHostActivity() != null) {
                    // When the adapter shows a camera tile, position 0 is that tile. It removes
                    // this fragment just like the camera button, and the method returns on every
                    // path.
                    if (photoAdapter.showCameraItem && i == 0) {
                        EventTracker2.onEvent(getHostActivity(), "select_camera", "从相册");
                        HostActivity hostActivity = getHostActivity();
                        if (hostActivity != null) {
                            hostActivity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.u, R.anim.v).remove(HomeFragment.this).commit();
                            try {
                                hostActivity.getSupportFragmentManager().executePendingTransactions();
                                return;
                            } catch (IllegalStateException e) {
                                return;
                            }
                        } else {
                            return;
                        }
                    }
                    HostActivity hostActivity1 = getHostActivity();
                    try {
                        EventTracker.onEvent(hostActivity1, "select_album");
                    } catch (Exception e) {
                    }
                    String path = ((Photo) photoAdapter.getItem(i)).getPath();
                    // Only a path that passes validation is forwarded; otherwise this handler does
                    // nothing more.
                    if (ImageValidator.isValid(getHostActivity(), path, true)) {
                        // Order of choice is template, then sticker, then plain. For example,
                        // templateId "a" with an empty templateUrl skips the template and tests
                        // the sticker next.
                        if (templateId != null && templateUrl != null && !templateId.isEmpty() && !templateUrl.isEmpty()) {
                            CutpasteActivity.launchWithTemplate(getHostActivity(), path, templateId, templateUrl);
                        } else if (stickerUrl == null || stickerUrl.isEmpty()) {
                            CutpasteActivity.launch(getHostActivity(), path);
                        } else {
                            CutpasteActivity.launchWithSticker(getHostActivity(), path, stickerUrl, stickerFileType);
                        }
                    }
                }
            }
        };
        // Called last, after bannerContainer is bound, because loadBanner may hide it.
        loadBanner();
        return layoutInflaterSectionBarLayout;
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Keeps albumHidden in step with show and hide transactions.
        albumHidden = hidden;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A destroyed view counts as hidden, so after the camera removes this fragment the flag
        // reads true.
        albumHidden = true;
    }

    @Override
    public final Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        // A nextAnim of 0 means no custom animation, so the listener gets no callbacks for such
        // transitions.
        if (nextAnim == 0) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
        Animation animation = AnimationUtils.loadAnimation(this.getHostActivity(), nextAnim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {
                // Start and end both pass the enter flag. Entering therefore calls
                // onPanelShow(true) and later onPanelHide(true).
                if (listener != null) {
                    listener.onPanelShow(enter);
                }
            }
            @Override
            public final void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.onPanelHide(enter);
                }
            }
            @Override
            public final void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }

    /**
     * Asks for a banner only when the BANNER_ENABLED constant is "true" and the user is not pro;
     * otherwise the container is hidden. The reply is handled by BannerTask.
     */
    public final void loadBanner() {
        this.adLoaded = UserPrefs.isProUser(this.getHostActivity(),
                this.getResources().getBoolean(R.bool.h),
                this.getResources().getString(R.string.as), this.getResources().getString(R.string.au));

        if (AppPrefs.BANNER_ENABLED.equals("true") && !this.adLoaded) {
            HomeRequest cameraCutpasteRequest = new HomeRequest(getHostActivity());
            cameraCutpasteRequest.callback = new BannerTask();
            ApiConfig.post(ApiConfig.baseUrl + "lolicam/getBanner.php", HomeRequest.buildParams(), cameraCutpasteRequest.callback);
        } else {
            this.bannerContainer.setVisibility(View.GONE);
        }
    }
    /**
     * Only onSuccess acts. A failed request changes nothing, so the container keeps its laid-out
     * state with no image.
     */
    private final class BannerTask extends HttpCallback {
        private BannerTask() {
        }

        @Override
        public final void onStart() {
        }

        @Override
        public final void onFinish() {
        }

        @Override
        public final void onError(Exception e) {
        }

        @Override
        public final void onSuccess(Object str) {
            // Any exception during parsing or view setup is swallowed, which leaves the banner as
            // it was.
            try {
                ApiAdResult adResult = JsonParser.parseAdResult((String) str);
                final String adType = adResult.getData().getType();
                // Only type "1" places an image banner here, and only when the reply carries
                // banner data.
                if (adType.equals("1")) {
                    final ApiAdInfo ad = adResult.getData().getBanner();
                    if (ad != null) {
                        adView.setVisibility(View.VISIBLE);
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adView.getLayoutParams();
                        // The banner spans the screen width with a 64:10 ratio. With a width of
                        // 1080, the height is 10800 / 64 = 168 after integer division.
                        layoutParams.width = screenWidth;
                        layoutParams.height = screenWidth * 10 / 64;
                        adView.setLayoutParams(layoutParams);
                        adView.setImageURI(Uri.parse(ad.getImage()));
                        // The impression is reported once, when the image is set.
                        ResStatReporter.report(2, 1, ad.getId(), ad.getIsStatAd());
                        // Same dispatch as AdClickListener, but reported under event code 2
                        // instead of 7.
                        adView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                String linkType = ad.getLinkType();
                                String linkId = ad.getLinkId();
                                ResStatReporter.report(2, 2, ad.getId(), ad.getIsStatAd());
                                if ("1".equals(linkType)) {
                                    Intent intent = new Intent(getHostActivity(), WebActivity.class);
                                    intent.putExtra("url", linkId);
                                    getHostActivity().startActivity(intent);
                                    getHostActivity().overridePendingTransition(R.anim.a5, R.anim.a6);
                                } else if ("2".equals(linkType)) {
                                    Uri uri = Uri.parse(linkId);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                    }
                                } else if ("3".equals(linkType)) {
                                    ResStatReporter.report(2, 3, ad.getId(), ad.getIsStatAd());
                                    StatisticsInfo info = ResStatReporter.getStatisticsInfo(2, ad.getId());
                                    //if info is not a stat ad change it to null
                                    if (!ad.getIsStatAd().equals("1")) {
                                        info = null;
                                    }
                                    // A toast appears only when the application instance exists
                                    // and refuses the download.
                                    if (!(LoliCamApplication.instance == null || LoliCamApplication.instance.enqueueDownload(linkId, ad.getName(), ad.getMd5(), info))) {
                                        Toast.makeText(getHostActivity(), getHostActivity().getResources().getString(R.string.g9), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    }
                } else if (!adType.equals("2")) {
                } else {
                    if (getHostActivity().getResources().getBoolean(R.bool.s)) {
                        getHostActivity();
                        String adName = getHostActivity().getResources().getString(R.string.a5);
                        String adPackage = getHostActivity().getResources().getString(R.string.a6);
                        ViewGroup viewGroup = bannerContainer;
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
