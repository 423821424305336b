/*
 * Shows a saved result, the file at filePath, with a share grid, exit and finish buttons, and an
 * ad slot that AdCallback fills. GifCreateListener and VideoPlayListener work on this fragment
 * through its package-private fields: the GIF build uses gifReady, progressDialog and uiHandler,
 * and playback uses videoPlayer, videoFrame, playButton and overlayView. A share click sends
 * filePath to one of five platforms, as a linked video when the path ends in .mp4 and as an image
 * file otherwise. The static instance points at the fragment from onCreateView until onDestroy.
 * Playback is paused whenever the fragment pauses, is hidden or is closed.
 */
package com.belribex.lolicam;

import android.content.ActivityNotFoundException;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.belribex.lolicam.entity.ApiAdInfo;
import com.belribex.lolicam.entity.ApiAdResult;
import com.belribex.lolicam.entity.StatisticsInfo;
import com.belribex.macaronpink.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GifPreviewFragment extends BaseFragment {
    /**
     * Set to the fragment in onCreateView and back to null in onDestroy.
     */
    public static GifPreviewFragment instance = null;
    /**
     * True once the build thread has finished a GIF for the current result. While it is set,
     * GifCreateListener refuses to build again and UiHandler shows the success toast; close()
     * clears it.
     */
    boolean gifReady = false;
    /**
     * Path of the result being shown. An ".mp4" suffix, in any letter case, makes the share grid
     * send a video link instead of the file, and VideoPlayListener plays this path.
     */
    String filePath;
    /**
     * GifCreateListener creates and shows this dialog, and UiHandler dismisses it on message 100.
     */
    Dialog progressDialog;
    UiHandler uiHandler;
    /**
     * VideoPlayListener creates the player on the first play click. It is paused on pause, hide
     * and close, and released in onDestroy.
     */
    VideoPlayer videoPlayer = null;
    SimpleDraweeView imageView;
    TextView titleText;
    TextView subtitleText;
    ImageView doneIcon;
    /**
     * Hidden while the video plays and shown again when it stops or completes.
     */
    View overlayView;
    ViewVideoRecorder converter;
    boolean isLoaded;
    View videoButton;
    TextureView videoFrame;
    View playButton;
    /** Holds the title; its top margin follows the kind of result. */
    View tipLayout;
    /** Set by close() until the editor shows the next result. */
    boolean closing;
    /** Read by the editor when it shows a result: ads are asked for only when false. */
    boolean isPro;
    private List<Integer> shareIcons;
    private List<String> shareNames;
    private GridView shareGrid;
    private ShareAdapter shareAdapter;
    SimpleDraweeView adImage;
    private FrameLayout adContainer;
    /**
     * Each callback returns at once when the fragment has no host activity. Otherwise it shows a
     * toast of the platform name followed by a result string and logs the outcome under
     * "saved_share_result".
     */
    private UMShareListener shareListener =
            new UMShareListener() {
                @Override
                public final void onStart(SHARE_MEDIA platform) {}

                @Override
                public final void onResult(SHARE_MEDIA platform) {
                    if (getHostActivity() == null) {
                        return;
                    }
                    Toast.makeText(getHostActivity(), platform + getHostActivity().getResources().getString(R.string.g1), Toast.LENGTH_SHORT)
                            .show();
                    EventTracker2.onEvent(getHostActivity(), "saved_share_result", "成功");
                }

                @Override
                public final void onError(SHARE_MEDIA platform, Throwable throwable) {
                    if (getHostActivity() == null) {
                        return;
                    }
                    Toast.makeText(getHostActivity(), platform + getHostActivity().getResources().getString(R.string.g0), Toast.LENGTH_SHORT)
                            .show();
                    EventTracker2.onEvent(getHostActivity(), "saved_share_result", "失败");
                }

                @Override
                public final void onCancel(SHARE_MEDIA platform) {
                    if (getHostActivity() == null) {
                        return;
                    }
                    Toast.makeText(getHostActivity(), platform + getHostActivity().getResources().getString(R.string.fz), Toast.LENGTH_SHORT)
                            .show();
                    EventTracker2.onEvent(getHostActivity(), "saved_share_result", "取消");
                }
            };

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        instance = this;
        View rootView = inflater.inflate(R.layout.bv, container, false);
        this.overlayView = rootView.findViewById(R.id.de);
        this.imageView = ((SimpleDraweeView) rootView.findViewById(R.id.jy));
        this.titleText = ((TextView) rootView.findViewById(R.id.jt));
        this.tipLayout = rootView.findViewById(R.id.preview_tip);
        this.subtitleText = ((TextView) rootView.findViewById(R.id.jp));
        this.doneIcon = ((ImageView) rootView.findViewById(R.id.js));
        this.shareGrid = ((GridView) rootView.findViewById(R.id.jo));
        // Exit button: logs an event, ignoring any failure, deletes the frame cache, then removes
        // this fragment with custom animations.
        rootView.findViewById(R.id.jn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                HostActivity hostActivity = getHostActivity();
                try {
                    EventTracker.onEvent(hostActivity, "saved_exit");
                } catch (Exception e) {
                }
                clearGifCache();
                HostActivity localActivity = getHostActivity();
                if (localActivity != null) {
                    localActivity.getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.u, R.anim.v)
                            .remove(GifPreviewFragment.this)
                            .commit();
                    try {
                        // Runs the removal now rather than later. An IllegalStateException from
                        // this call is ignored, and either way the click ends here.
                        localActivity.getSupportFragmentManager().executePendingTransactions();
                        return;
                    } catch (IllegalStateException e) {
                        return;
                    }
                }
            }
        });
        // Finish button: deletes the frame cache and finishes the host activity. When the R.bool.k
        // flag is true and MainActivity.instance is set, that activity is finished as well.
        rootView.findViewById(R.id.jq).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (getHostActivity() != null) {
                    if (getHostActivity().getResources().getBoolean(R.bool.k) && (MainActivity.instance != null)) {
                        clearGifCache();
                        getHostActivity().finish();
                        MainActivity.instance.finish();
                        return;
                    }
                    clearGifCache();
                    getHostActivity().finish();
                }
            }
        });
        // These three views are found by tag rather than by id, and findViewWithTag returns null
        // when no view carries the tag.
        this.videoButton = rootView.findViewWithTag("saveGifLayoutTag");
        this.videoFrame = ((TextureView) rootView.findViewWithTag("sharePhotoTextureView"));
        this.playButton = rootView.findViewWithTag("sharePhotoPlayIcon");
        this.adImage = ((SimpleDraweeView) rootView.findViewById(R.id.a2));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.adImage.getLayoutParams();
        // The ad image spans the screen width at a 16:9 ratio using integer division. For a width
        // of 1080 the height is 1080 * 9 / 16 = 607.
        layoutParams.width = screenWidth;
        layoutParams.height = screenWidth * 9 / 16;
        this.adImage.setLayoutParams(layoutParams);
        this.adContainer = ((FrameLayout) rootView.findViewById(R.id.dk));
        // This must come after shareGrid is found, because it sets the adapter on it.
        initShareTargets();
        return rootView;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Only pauses; the player is kept for the next play click.
        if (this.videoPlayer != null) {
            this.videoPlayer.pause();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again does not resume playback.
        if ((hidden) && (this.videoPlayer != null)) {
            this.videoPlayer.pause();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        instance = null;
        if (this.videoPlayer != null) {
            // Playback is stopped before the player is released.
            this.videoPlayer.pause();
            this.videoPlayer.release();
        }
    }

    /**
     * Leaves the current result: playback pauses, and the next result gets its own GIF.
     */
    public final void close() {
        closing = true;
        // Clearing gifReady lets the create button build a new GIF for the next result.
        gifReady = false;
        if (this.videoPlayer != null) {
            this.videoPlayer.pause();
        }
    }

    /**
     * Deletes the same gifImg frame folder the build thread reads from; any exception is ignored.
     */
    public final void clearGifCache() {
        String gifDir = StoragePathUtil.getCacheDir(getHostActivity()).getAbsolutePath() + "/gifImg";
        try {
            FileUtils.deleteDir(gifDir);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the icon and name lists in the same order. The adapter takes its item count from
     * shareIcons, and a click at position 0..4 selects the matching case in the adapter's switch.
     * Reordering the adds here changes which platform each cell shares to. This runs again on a
     * locale change so the labels are reloaded.
     */
    private void initShareTargets() {
        this.shareIcons = new ArrayList<>();
        this.shareNames = new ArrayList<>();
        this.shareNames.add(getHostActivity().getResources().getString(R.string.g3));
        this.shareIcons.add(R.drawable.hd);
        this.shareNames.add(getHostActivity().getResources().getString(R.string.g7));
        this.shareIcons.add(R.drawable.ho);
        this.shareNames.add(getHostActivity().getResources().getString(R.string.g4));
        this.shareIcons.add(R.drawable.hm);
        this.shareNames.add(getHostActivity().getResources().getString(R.string.g6));
        this.shareIcons.add(R.drawable.hn);
        this.shareNames.add(getHostActivity().getResources().getString(R.string.g2));
        this.shareIcons.add(R.drawable.hc);
        this.shareAdapter = new ShareAdapter(getHostActivity());
        this.shareGrid.setAdapter(this.shareAdapter);
    }

    /**
     * The shared video is the fixed URL AppPaths.shareVideoUrl, not the local file at filePath.
     * Only the title and description differ per platform.
     */
    private UMVideo createShareMedia(String title, String description) {
        UMVideo shareVideo = new UMVideo(AppPaths.shareVideoUrl);
        shareVideo.setTitle(title);
        shareVideo.setDescription(description);
        shareVideo.setThumb(new UMImage(getHostActivity()));
        return shareVideo;
    }

    @Override
    public final void applyLocale(Locale locale) {
        super.applyLocale(locale);
        this.titleText.setText(getResString(R.string.g5));
        this.subtitleText.setText(getResString(R.string.fy));
        initShareTargets();
    }

    /**
     * Needs an attached host activity.
     */
    private String getResString(int resId) {
        return getHostActivity().getResources().getString(resId);
    }

    /**
     * Handles the ad response. Type "1" shows an image interstitial in adImage. Type "2" is only
     * entered when R.bool.s is true and WelcomeActivity.permissionsGranted is set. onStart,
     * onError and onFinish do nothing, so a failed request leaves the ad views as they were.
     */
    final class AdCallback extends HttpCallback {
        AdCallback() {}

        @Override
        public final void onStart() {}

        @Override
        public final void onError(Exception e) {}

        @Override
        public final void onSuccess(Object theAdResult) {
            try {
                ApiAdResult result = JsonParser.parseAdResult((String) theAdResult);
                String type = result.getData().getType();
                if (type.equals("1")) {
                    final ApiAdInfo adInfo = result.getData().getInterstitial();
                    // Without an interstitial the ad views are left unchanged.
                    if (adInfo != null) {
                        adImage.setVisibility(View.VISIBLE);
                        PipelineDraweeControllerBuilder builder =
                                Fresco.newDraweeControllerBuilder().setUri(Uri.parse(adInfo.getImage()));
                        builder.setAutoPlayAnimations(true);
                        AbstractDraweeController controller = builder.build();
                        adImage.setController(controller);
                        // Reports the ad with second argument 1 when it is shown. A click reports
                        // 2, and a download click also reports 3.
                        ResStatReporter.report(3, 1, adInfo.getId(), adInfo.getIsStatAd());
                        adImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                HostActivity hostActivity = getHostActivity();
                                // linkType picks the action: "1" opens linkId in WebActivity, "2"
                                // sends a VIEW intent for it, and "3" queues it as a download. Any
                                // other value only reports the click.
                                String linkType = adInfo.getLinkType();
                                String linkId = adInfo.getLinkId();
                                ResStatReporter.report(3, 2, adInfo.getId(), adInfo.getIsStatAd());
                                Intent intent;
                                if ("1".equals(linkType)) {
                                    intent = new Intent(hostActivity, WebActivity.class);
                                    intent.putExtra("url", linkId);
                                    hostActivity.startActivity(intent);
                                    hostActivity.overridePendingTransition(R.anim.a5, R.anim.a6);
                                    return;
                                }
                                if ("2".equals(linkType)) {
                                    intent = new Intent("android.intent.action.VIEW", Uri.parse(linkId));
                                    try {
                                        // On a device with no app for the link, the click has no
                                        // further effect.
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                    }
                                    return;
                                }
                                if ("3".equals(linkType)) {
                                    ResStatReporter.report(3, 3, adInfo.getId(), adInfo.getIsStatAd());
                                    StatisticsInfo info = ResStatReporter.getStatisticsInfo(3, adInfo.getId());
                                    StatisticsInfo statisticsInfo = null;
                                    // The statistics info goes with the download only when the
                                    // ad's isStatAd is "1".
                                    if (adInfo.getIsStatAd().equals("1")) {
                                        statisticsInfo = info;
                                    }
                                    // A toast appears only when the application instance exists
                                    // and enqueueDownload returns false. With no application
                                    // instance, nothing is queued and no message appears.
                                    if ((LoliCamApplication.instance != null) &&
                                            (!LoliCamApplication.instance.enqueueDownload(linkId,
                                                                                          adInfo.getName(),
                                                                                          adInfo.getMd5(),
                                                                                          statisticsInfo))) {
                                        Toast.makeText(hostActivity,
                                                       hostActivity.getResources().getString(R.string.g9),
                                                       Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    }
                    return;
                }
                if ((type.equals("2")) &&
                        (getHostActivity().getResources().getBoolean(R.bool.s)) &&
                        (WelcomeActivity.permissionsGranted)) {
                    adContainer.setVisibility(View.VISIBLE);
                    getHostActivity();
                    getHostActivity().getResources().getString(R.string.a5);
                    getHostActivity().getResources().getString(R.string.a9);
                    adContainer.setVisibility(View.GONE);
                }
                return;
            } catch (Exception e) {
                return;
            }
        }

        @Override
        public final void onFinish() {}
    }

    /**
     * Handles messages on the looper of the thread that created it; GifCreateListener creates it
     * from a click on the main thread. The fragment is reached through a weak reference.
     */
    final class UiHandler
            extends Handler {
        private WeakReference<GifPreviewFragment> fragmentRef;

        public UiHandler(GifPreviewFragment previewFragment) {
            this.fragmentRef = new WeakReference<>(previewFragment);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 100 is handled; the build thread sends it once the GIF is finished, or
            // when it finds no frames. Any other what value is ignored.
            switch (msg.what) {
                case 100:
                    // When the reference has been cleared, the message is dropped.
                    GifPreviewFragment fragment = this.fragmentRef.get();
                    if (fragment != null) {
                        if (fragment.progressDialog != null) {
                            fragment.progressDialog.dismiss();
                        }
                        // gifReady is still false after an empty frame folder, so that path only
                        // dismisses the dialog.
                        if (gifReady) {
                            Toast.makeText(fragment.getHostActivity(),
                                    R.string.cb,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
            }
        }
    }

    /**
     * Grid of share targets. The item count and icons come from shareIcons.
     */
    public final class ShareAdapter
            extends BaseAdapter {
        private LayoutInflater inflater;

        public ShareAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public final int getCount() {
            return GifPreviewFragment.this.shareIcons.size();
        }

        @Override
        public final Object getItem(int position) {
            // The item is the icon's drawable resource id, and the item id is simply the position.
            return shareIcons.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            // A new cell inflates the layout and stores a fresh holder in the view's tag. A reused
            // cell brings its holder back through that tag.
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.ah, null);
                holder.container = ((RelativeLayout) convertView.findViewById(R.id.ad));
                holder.icon = ((ImageView) convertView.findViewById(R.id.jr));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The listener is set on every bind because a recycled cell can show a different
            // position.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Positions 0..4 map to QQ, QZONE, SINA, WEIXIN and WEIXIN_CIRCLE, in the same
                    // order as the adds in initShareTargets. Other positions do nothing. Each case logs
                    // the target first.
                    switch (position) {
                        default:
                            return;
                        case 0: {
                            EventTracker2.onEvent(getHostActivity(), "saved_share", "QQ");
                            String path = filePath;
                            // Lowercasing makes the check ignore letter case, so "clip.MP4" is
                            // also shared as a video.
                            if (path.toLowerCase().endsWith(".mp4")) {
                                new ShareAction(getHostActivity()).setPlatform(SHARE_MEDIA.QQ).withMedia(createShareMedia(getContext().getString(R.string.fp), getContext().getString(R.string.fj))).setCallback(shareListener).share();
                                return;
                            }
                            // Otherwise the file itself is shared as an image, compressed by
                            // quality.
                            UMImage image = new UMImage(getHostActivity(), new File(path));
                            image.compressStyle = UMImage.CompressStyle.QUALITY;
                            new ShareAction(getHostActivity()).setPlatform(SHARE_MEDIA.QQ).withMedia(image).setCallback(shareListener).share();
                            return;
                        }
                        case 1: {
                            EventTracker2.onEvent(getHostActivity(), "saved_share", "QQ空间");
                            String path = filePath;
                            if (path.toLowerCase().endsWith(".mp4")) {
                                new ShareAction(getHostActivity()).setPlatform(SHARE_MEDIA.QZONE).withMedia(createShareMedia(getContext().getString(R.string.fq), getContext().getString(R.string.fk))).setCallback(shareListener).share();
                                return;
                            }
                            UMImage image = new UMImage(getHostActivity(), new File(path));
                            image.compressStyle = UMImage.CompressStyle.QUALITY;
                            new ShareAction(getHostActivity()).setPlatform(SHARE_MEDIA.QZONE).withMedia(image).setCallback(shareListener).share();
                            return;
                        }
                        case 2: {
                            EventTracker2.onEvent(getHostActivity(), "saved_share", "微博");
                            String path = filePath;
                            if (path.toLowerCase().endsWith(".mp4")) {
                                // Weibo is the only target that attaches extra text, for both the
                                // video share and the image share.
                                new ShareAction(getHostActivity()).setPlatform(SHARE_MEDIA.SINA).withMedia(createShareMedia(getContext().getString(R.string.fr), getContext().getString(R.string.fl))).withText(getContext().getString(R.string.fn)).setCallback(shareListener).share();
                                return;
                            }
                            UMImage image = new UMImage(getHostActivity(), new File(path));
                            image.compressStyle = UMImage.CompressStyle.QUALITY;
                            new ShareAction(getHostActivity()).setPlatform(SHARE_MEDIA.SINA).withMedia(image).withText(getHostActivity().getResources().getString(R.string.dp)).setCallback(shareListener).share();
                            return;
                        }
                        case 3: {
                            EventTracker2.onEvent(getHostActivity(), "saved_share", "微信");
                            String path = filePath;
                            if (path.toLowerCase().endsWith(".mp4")) {
                                new ShareAction(getHostActivity()).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(createShareMedia(getContext().getString(R.string.fs), getContext().getString(R.string.fm))).setCallback(shareListener).share();
                                return;
                            }
                            UMImage image = new UMImage(getHostActivity(), new File(path));
                            image.compressStyle = UMImage.CompressStyle.QUALITY;
                            new ShareAction(getHostActivity()).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(image).setCallback(shareListener).share();
                            return;
                        }
                        case 4: {
                            EventTracker2.onEvent(getHostActivity(), "saved_share", "朋友圈");
                            String path = filePath;
                            if (path.toLowerCase().endsWith(".mp4")) {
                                new ShareAction(getHostActivity()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(createShareMedia(getContext().getString(R.string.fo), getContext().getString(R.string.fi))).setCallback(shareListener).share();
                                return;
                            }
                            UMImage image = new UMImage(getHostActivity(), new File(path));
                            image.compressStyle = UMImage.CompressStyle.QUALITY;
                            new ShareAction(getHostActivity()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(image).setCallback(shareListener).share();
                            return;
                        }
                    }
                }
            });
            // Icons follow shareIcons, which is in the same order as the names.
            holder.icon.setBackgroundResource(GifPreviewFragment.this.shareIcons.get(position));
            return convertView;
        }

        public final class ViewHolder {
            RelativeLayout container;
            ImageView icon;

            public ViewHolder() {}
        }
    }
}
