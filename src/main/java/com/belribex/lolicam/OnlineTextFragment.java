/*
 * Shows downloadable text styles in a horizontal list, loads them with a signed web request, and
 * applies a tapped style once its files are on disk. onCreateView fills the adapter with five null
 * placeholders and replaces them when the response parses. checkDownloaded marks styles whose
 * files already exist and match their md5 values. selectStyle routes each tap: a locked style may
 * open the payment screen, and a style with missing files starts three parallel downloads joined
 * by a CyclicBarrier, one StyleDownloadCallback each. A downloaded style is highlighted and passed
 * to the listener. resetStyleOnUi lets the callbacks clear a failed download's flags on the UI
 * thread.
 */
package com.belribex.lolicam;

import android.support.v7.widget.SimpleItemAnimator;
import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.lolicam.entity.ApiResult;
import com.belribex.lolicam.text.entity.StyleTextBean;
import com.belribex.macaronpink.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CyclicBarrier;

public class OnlineTextFragment extends BaseFragment implements View.OnClickListener,
        BaseMultiTypeAdapter.ItemClickListener {
    StyleTextAdapter adapter;
    OnlineTextListener listener;
    List<StyleTextBean> textStyles;
    private ImageView closeButton;
    private ImageView applyButton;
    private RecyclerView recyclerView;
    /**
     * Last tapped position, written on every tap, including taps that are ignored. A finished
     * download applies its style only if its position still equals this value.
     */
    int selectedIndex;
    /**
     * Cached pro state, read when the view is created and again on each tap.
     */
    private boolean vipUnlocked;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        final View inflate = layoutInflater.inflate(R.layout.bk, viewGroup, false);
        this.refreshProState();
        this.closeButton = (ImageView) inflate.findViewById(R.id.fa);
        this.applyButton = (ImageView) inflate.findViewById(R.id.fe);
        this.recyclerView = (RecyclerView) inflate.findViewById(R.id.ix);
        this.adapter = new StyleTextAdapter(this.getHostActivity());
        this.adapter.itemClickListener = this;
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getHostActivity(), LinearLayoutManager.HORIZONTAL, false));
        ((SimpleItemAnimator) this.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        int dpToPx = DensityUtil.dpToPx(getHostActivity(), getHostActivity().getResources().getInteger(R.integer.b4));
        int dpToPx2 = DensityUtil.dpToPx(getHostActivity(), getHostActivity().getResources().getInteger(R.integer.b3));
        this.recyclerView.addItemDecoration(new SpaceItemDecoration(dpToPx2, 0, dpToPx2, 0, dpToPx, dpToPx));
        this.recyclerView.setAdapter(adapter);
        this.closeButton.setOnClickListener(this);
        this.applyButton.setOnClickListener(this);
        this.textStyles = new ArrayList<>();
        // Placeholder items shown until the list has loaded
        for (int i2 = 0; i2 < 5; i2++) {
            this.textStyles.add(null);
        }
        this.adapter.setData(textStyles, true);
        // The md5 signature covers appId, timestamp and secret, concatenated in that order. The
        // same timestamp is sent as ts.
        final String string = ApiConfig.baseUrl + "lolicam/getStyleText.php";
        final String ts = TimeUtil.currentTimestamp();
        ApiConfig.get(string + "?appId=" + ApiConfig.appId + "&sign=" + SignUtil
                .md5(ApiConfig.appId + ts + ApiConfig.appSecret) + "&ts=" + ts + "&appversion=" + LoliCamApplication
                .getAppVersion() + "&osid=2&count=100", new HttpCallback() {
            // Errors are dropped, so the placeholders stay on screen.
            @Override
            public final void onError(final Exception ex) {
            }

            @Override
            public final void onSuccess(final Object body) {
                final String json = (String) body;
                ApiResult<List<StyleTextBean>> apiResult;
                try {
                    final Type type = new TypeToken<ApiResult<List<StyleTextBean>>>() {
                    }.getType();
                    apiResult = new Gson().fromJson(json, type);
                } catch (Exception ex) {
                    // A parse failure throws from the success callback instead of being passed to
                    // onError.
                    throw new IllegalArgumentException("Illegal JSON: " + json);
                }
                // A response without data keeps the placeholder list.
                if (apiResult != null && apiResult.getData() != null) {
                    OnlineTextFragment.this.textStyles = apiResult.getData();
                    // Download state is checked before the adapter gets the list, so styles
                    // already saved bind as downloaded.
                    for (int i = 0; i < OnlineTextFragment.this.textStyles.size(); ++i) {
                        OnlineTextFragment.checkDownloaded(OnlineTextFragment.this.textStyles.get(i));
                    }
                    OnlineTextFragment.this.adapter.setData(OnlineTextFragment.this.textStyles, true);
                }
            }
        });
        return inflate;
    }

    public void onClick(final View view) {
        // Close only notifies the listener. Apply hides this fragment first and then notifies it.
        switch (view.getId()) {
            case R.id.fa: {
                if (this.listener != null) {
                    this.listener.onCancel();
                    break;
                }
                break;
            }
            case R.id.fe: {
                this.hideFragment(this);
                if (this.listener != null) {
                    this.listener.onConfirm();
                    break;
                }
                break;
            }
        }
    }

    @Override
    public final void onItemClick(final int selectedIndex) {
        // Pro state is read again on each tap, so a purchase made since the view opened unlocks
        // paid styles.
        this.refreshProState();
        this.selectStyle(selectedIndex, true);
    }

    public final void clearSelection() {
        if (this.adapter != null) {
            // -1 matches no position, so no item stays highlighted.
            this.adapter.setSelectedPosition(-1);
        }
    }

    /**
     * Ignores null or downloading items, sends locked items to the paywall, starts a download, or
     * applies the style. fromUser is true for user taps and false when re-entered after a download
     * completes.
     */
    private void selectStyle(final int selectedIndex, final boolean fromUser) {
        // The index is stored before the null and downloading checks. Tapping a placeholder
        // therefore still stops an earlier pending download from applying its style.
        final StyleTextBean styleTextBean = this.textStyles.get(selectedIndex);
        this.selectedIndex = selectedIndex;
        if (styleTextBean == null || styleTextBean.isDownloading()) {
            return;
        }
        // Without pro, only styles whose unlock type is "1" go on. Outside the intro test group,
        // tapping a locked style does nothing. Inside the group, the variant event is logged and
        // the payment screen opens.
        if (!this.vipUnlocked && !"1".equals(styleTextBean.getUnlockType())) {
            if (MembershipUtil.isIntroTestGroup(this.getHostActivity())) {
                if (AbTestHelper.getVariant(this.getHostActivity(), ExperimentKeys.PRO_INTRODUCTION_TEST) == 0) {
                    EventTracker2.onEvent(this.getHostActivity(), "pro_introduction_test_a", "从在线文字");
                } else {
                    EventTracker2.onEvent(this.getHostActivity(), "pro_introduction_test_b", "从在线文字");
                }
                PaymentActivity.startWithAnim(this.getHostActivity(), "从在线文字");
                return;
            }
            return;
        } else {
            if (!styleTextBean.isDownloaded()) {
                // Marking the item as downloading first makes repeat taps return early until the
                // download finishes or is reset.
                styleTextBean.setDownloading(true);
                this.adapter.notifyItemChanged(selectedIndex);
                // Image, json and font urls, followed by the json and font md5 values
                final ArrayList<String> list = new ArrayList<String>();
                list.add(styleTextBean.getImage());
                list.add(styleTextBean.getJsonUrl());
                list.add(styleTextBean.getFontUrl());
                list.add(styleTextBean.getJsonMd5());
                list.add(styleTextBean.getFontMd5());
                // Runs once all three files have been downloaded and verified
                final CyclicBarrier cyclicBarrier = new CyclicBarrier(3, new Runnable() {
                    @Override
                    public final void run() {
                        // The barrier action runs on the thread of the last callback to arrive. So
                        // it posts the state change to the UI thread, and skips it when the
                        // fragment has no activity.
                        final Activity hostActivity = OnlineTextFragment.this.getHostActivity();
                        if (hostActivity != null) {
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    styleTextBean.setDownloading(false);
                                    styleTextBean.setDownloaded(true);
                                    OnlineTextFragment.this.adapter.notifyItemChanged(selectedIndex);
                                    // Applies the style only if it is still the most recently
                                    // tapped item. fromUser is false, so no resize happens.
                                    if (selectedIndex == OnlineTextFragment.this.selectedIndex) {
                                        OnlineTextFragment.this.selectStyle(selectedIndex, false);
                                    }
                                }
                            });
                        }
                    }
                });
                final String textStyleId = this.textStyles.get(selectedIndex).getTextStyleId();
                final String styleDir = StyleFileHelper.getStyleDir(textStyleId);
                // Each of the three downloads gets its own index (0 image, 1 json, 2 font) and the
                // whole list. Its callback uses these to pick the matching md5 at index 3 or 4.
                for (int i = 0; i < 3; ++i) {
                    DownloadClient.getInstance().url(list.get(i)).build().enqueue(new StyleDownloadCallback(this, styleDir,
                            StyleFileHelper.getStyleFile(textStyleId, list.get(i)), cyclicBarrier, i, styleDir,
                            textStyleId, list, styleTextBean, selectedIndex));
                }
                return;
            }
            // Only user taps scroll the row to center the item. A tap applied after a download
            // does not move the list.
            if (fromUser) {
                ItemSizeHelper.scrollToCenter(this.recyclerView, selectedIndex,
                        DensityUtil.dpToPx(this.getHostActivity(), 69.0f));
            }
            // Applying highlights the item, passes it to the listener and reports a use event with
            // its id. Without a listener, only the highlight happens.
            this.adapter.setSelectedPosition(selectedIndex);
            if (this.listener != null) {
                this.listener.onStyleApplied(styleTextBean);
                new ActionReporter(this.getHostActivity()).report("use", "onlinestyletext",
                        styleTextBean.getTextStyleId()).send();
                return;
            }
            return;
        }
    }

    private void refreshProState() {
        final boolean vipUnlocked = UserPrefs.isProUser(this.getHostActivity(),
                this.getHostActivity().getResources().getBoolean(R.bool.h),
                this.getHostActivity().getResources().getString(R.string.as),
                this.getHostActivity().getResources().getString(R.string.au));
        if (this.vipUnlocked != vipUnlocked) {
            this.vipUnlocked = vipUnlocked;
        }
    }

    /**
     * Can be called from download callbacks on any thread, so it switches to the UI thread.
     * Clearing both flags lets a later tap start the download again. Does nothing once the
     * fragment has no activity.
     */
    void resetStyleOnUi(final StyleTextBean styleTextBean, final int n) {
        if (this.getHostActivity() == null) {
            return;
        }
        this.getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                styleTextBean.setDownloading(false);
                styleTextBean.setDownloaded(false);
                OnlineTextFragment.this.adapter.notifyItemChanged(n);
            }
        });
    }

    /**
     * A style counts as downloaded only if its image file exists and both its font and json files
     * match their md5 values. The image itself is not hashed. Null placeholders are skipped.
     */
    static void checkDownloaded(final StyleTextBean styleTextBean) {
        if (styleTextBean != null) {
            final String styleDir = StyleFileHelper.getStyleDir(styleTextBean.getTextStyleId());
            final String styleFile = StyleFileHelper.getStyleFile(styleTextBean.getTextStyleId(),
                    styleTextBean.getFontUrl());
            final String styleFile2 = StyleFileHelper.getStyleFile(styleTextBean.getTextStyleId(),
                    styleTextBean.getJsonUrl());
            if (new File(styleDir, StyleFileHelper.getStyleFile(styleTextBean.getTextStyleId(),
                    styleTextBean.getImage())).exists()) {
                if (FileVerifier.checkFile(styleDir, styleFile, styleTextBean.getFontMd5())) {
                    if (FileVerifier.checkFile(styleDir, styleFile2, styleTextBean.getJsonMd5())) {
                        styleTextBean.setDownloaded(true);
                    }
                }
            }
        }
    }

    public static OnlineTextFragment newInstance() {
        return new OnlineTextFragment();
    }

    public interface OnlineTextListener {
        void onCancel();

        void onConfirm();

        void onStyleApplied(final StyleTextBean p0);
    }
}
