/*
 * Shows a horizontal strip of stickers in the editor and acts on a tap on one of them.
 * onCreateView builds the list and its adapter, then starts StickerLoadTask in the background.
 * That task's result is merged with a leading entry and with stickers held by the application
 * object, and it may start server requests whose callbacks insert more stickers into the adapter's
 * list. A tap on the leading entry opens a second fragment, a tap on a local sticker saves it, and
 * a tap on a remote sticker either saves it for pro users or opens the payment screen. The adapter
 * field is shared by the view setup, the tap handler, the load task and every network callback.
 */
package com.belribex.lolicam;

import android.support.v7.widget.SimpleItemAnimator;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.lolicam.entity.LocalStickerInfo;
import com.belribex.lolicam.entity.ResStat;
import com.belribex.lolicam.entity.StickerInfo;
import com.belribex.lolicam.entity.BelribexPhoto;
import com.belribex.lolicam.entity.BelribexSticker;
import com.belribex.macaronpink.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StickerPickerFragment extends BaseFragment {
    /**
     * Cached pro status, computed in onCreateView and refreshed on each sticker tap before it is
     * used.
     */
    boolean isPro;
    /**
     * Lazily found or created on the first tap of the leading entry, then reused so later taps
     * only show it again.
     */
    MoreStickerFragment moreStickerFragment;
    /**
     * Null unless the resource flag checked in onCreateView is true; every later use depends on
     * that.
     */
    StickerStripAdapter adapter;
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Inflates the layout and sets up the list to scroll horizontally. When the flag below is
        // true it also attaches the adapter, spacing and tap handler, and starts the sticker load.
        View view = inflater.inflate(R.layout.bi, container, false);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.i3);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator itemAnimator = this.recyclerView.getItemAnimator();
        // Change animations are switched off only when the animator is a SimpleItemAnimator; any
        // other animator is left as it is.
        if ((itemAnimator instanceof SimpleItemAnimator)) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // Pro status is derived from three resource values passed to UserPrefs; the tap handler
        // recomputes it the same way, so both results follow the same rule.
        this.isPro = UserPrefs.isProUser(this.getActivity(), this.getActivity().getResources().getBoolean(R.bool.h), this.getActivity().getResources().getString(R.string.as), this.getActivity().getResources().getString(R.string.au));
        // When this flag is false no adapter is created, so adapter stays null and applyLocale
        // must guard against that.
        if (LoliCamApplication.instance.getResources().getBoolean(R.bool.o)) {
            this.adapter = new StickerStripAdapter(this.getActivity());
            this.recyclerView.setAdapter(this.adapter);
            // Both spacings are resource integers converted from dp to pixels; the tap handler
            // below centres items using a fixed 58 dp instead.
            int dp58 = DensityUtil.dpToPx(this.getActivity(), this.getActivity().getResources().getInteger(R.integer.ax));
            int dp23 = DensityUtil.dpToPx(this.getActivity(), this.getActivity().getResources().getInteger(R.integer.aw));
            this.recyclerView.addItemDecoration(new SpaceItemDecoration(dp23, 0, dp23, 0, dp58, dp58));
            // The task's onPostExecute runs on the main thread, so it cannot fill the adapter
            // before this method has returned and the click listener below has been set.
            new StickerLoadTask().execute();
            this.adapter.itemClickListener = new BaseMultiTypeAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The tapped item is scrolled to the centre before any branch runs, so this
                    // also happens for the more-sticker entry and for taps that end in a toast.
                    ItemSizeHelper.scrollToCenter(recyclerView, position, DensityUtil.dpToPx(getActivity(), 58.0F));
                    Activity activity = getActivity();
                    if (activity != null) {
                        // A null item is the leading entry that onPostExecute inserts at index 0;
                        // every other item is a BelribexPhoto.
                        if (adapter.getItem(position) == null) {
                            // Without the image cache the second fragment is never opened; the tap
                            // is logged with a different label and a short toast is shown instead.
                            if(LoliCamApplication.isImageCacheEnabled()){
                                EventTracker2.onEvent(getActivity(), "edit_more_sticker_click", "有网络");
                                // When the sticker flag equals 1 it is stored as 0 and item 0 is
                                // redrawn, so this reset happens only once until something sets
                                // the flag again.
                                if (AppPrefs.stickerFlag == 1l) {
                                    AppPrefs.putLong(getActivity(), AppPrefs.stickerFlagKey, 0l);
                                    adapter.notifyItemChanged(0);
                                }
                                ((CutpasteActivity) getActivity()).refreshBadgeVisibility();
                                // The fragment is looked up by its class-name tag before a new one
                                // is created. This reuses and shows an instance the fragment
                                // manager already holds, so no second copy is added to R.id.dp.
                                if (moreStickerFragment == null) {
                                    String text = MoreStickerFragment.class.getName();
                                    moreStickerFragment = (MoreStickerFragment) findFragment(text);
                                    if (moreStickerFragment == null) {
                                        moreStickerFragment = new MoreStickerFragment();
                                        addFragment(moreStickerFragment, R.id.dp, text);
                                    } else {
                                        showFragment(moreStickerFragment, 0, 0);
                                    }
                                } else {
                                    showFragment(moreStickerFragment, 0, 0);
                                }
                            }else{
                                EventTracker2.onEvent(getActivity(), "edit_more_sticker_click", "无网络");
                                Toast.makeText(getActivity(), R.string.db, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            adapter.notifyItemChanged(position);
                            if (adapter != null) {
                                // The cast is sound because null items were handled in the branch
                                // above.
                                BelribexPhoto photo = (BelribexPhoto) adapter.getItem(position);
                                String photoPath = photo.getPhotoPath();
                                // This test ignores case, while the remote test below matches only
                                // a lowercase "http" prefix. On API levels below 18 a path
                                // containing http in any case shows a long toast and nothing is
                                // saved.
                                if (photoPath.toLowerCase().contains("http") && Build.VERSION.SDK_INT < 18) {
                                    Toast.makeText(getActivity(), getString(R.string.b7), Toast.LENGTH_LONG).show();
                                } else {
                                    // The status is recomputed here so that a purchase made after
                                    // the view was built takes effect without recreating the
                                    // fragment.
                                    boolean isPro = UserPrefs.isProUser(getActivity(), getActivity().getResources().getBoolean(R.bool.h), getActivity().getResources().getString(R.string.as), getActivity().getResources().getString(R.string.au));
                                    if (StickerPickerFragment.this.isPro != isPro) {
                                        StickerPickerFragment.this.isPro = isPro;
                                    }
                                    // Paths starting with http are remote stickers and require pro
                                    // status; anything else is a local sticker and is saved at
                                    // once.
                                    if (photoPath.startsWith("http")) {
                                        if (!isPro) {
                                            // Non-pro users are routed by group: the new-intro
                                            // group and the intro test group always open the
                                            // payment screen, with the test group logging variant
                                            // 0 as a and any other variant as b. Any other user
                                            // gets an event logged, and the payment screen opens
                                            // only for the long-intro-new group; otherwise the tap
                                            // ends there.
                                            if (MembershipUtil.isNewIntroGroup(getContext())) {
                                                EventTracker2.onEvent(getContext(), "edit_click_local_realtime_sitkcer", "to_pro_" + photo.getPhotoId());
                                                EventTracker2.onEvent(getContext(), "pro_new_introduction", "从本地实时贴纸");
                                                PaymentActivity.startWithAnim(getActivity(), "从本地实时贴纸");
                                            }else if(MembershipUtil.isIntroTestGroup(getContext())){
                                                if(AbTestHelper.getVariant(getContext(), ExperimentKeys.PRO_INTRODUCTION_TEST) == 0){
                                                    EventTracker2.onEvent(getContext(), "pro_introduction_test_a", "从本地实时贴纸");
                                                }else{
                                                    EventTracker2.onEvent(getContext(), "pro_introduction_test_b", "从本地实时贴纸");
                                                }
                                                PaymentActivity.startWithAnim(getActivity(), "从本地实时贴纸");
                                            } else {
                                                EventTracker2.onEvent(getContext(), "edit_click_local_realtime_sticker", "2_to_pro" + photo.getPhotoId());
                                                if (MembershipUtil.isLongIntroNewGroup(getContext())) {
                                                    EventTracker2.onEvent(getContext(), "pro_long_introduction_new", "从本地实时贴纸");
                                                    PaymentActivity.startWithAnim(getActivity(), "从本地实时贴纸");
                                                }
                                            }
                                        } else {
                                            // Only BelribexSticker carries a file type, so any other
                                            // photo is saved with a null type.
                                            String type = null;
                                            if (photo instanceof BelribexSticker) {
                                                type = ((BelribexSticker) photo).getFileType();
                                            }

                                            // The use statistic is sent only for the new-intro group,
                                            // as a single-element list.
                                            if(MembershipUtil.isNewIntroGroup(getContext())) {
                                                List<ResStat> stats = new ArrayList<>();
                                                ResStat stat = new ResStat();
                                                stat.setType("use");
                                                stat.setSid(photo.getPhotoId());
                                                stats.add(stat);
                                                ResStatReporter.report(stats);
                                            }

                                            if(MembershipUtil.isNewIntroGroup(getContext())) {
                                                EventTracker2.onEvent(getContext(), "edit_click_local_realtime_sitkcer", "to_use_" + photo.getPhotoId());
                                            }else{
                                                EventTracker2.onEvent(getContext(), "edit_click_local_realtime_sticker", "2_to_use_" + photo.getPhotoId());
                                            }
                                            // The remote overload takes id, path and type in that
                                            // order; the local call below uses a different
                                            // overload with path before id, so argument order
                                            // matters when editing either.
                                            StickerStore.saveSticker(getActivity(), photo.getPhotoId(), photo.getPhotoPath(), type);
                                            // A use action tagged for real-time stickers is sent
                                            // after saving, whichever group the user is in.
                                            new ActionReporter(getActivity()).report("use", "rtimesticker", photo.getPhotoId()).send();
                                        }
                                    } else {
                                        // The event label carries the list position, not the
                                        // sticker id, so it changes when items are inserted ahead
                                        // of it.
                                        EventTracker2.onEvent(getActivity(), "edit_click_local_sticker", "L-" + position);
                                        StickerStore.saveSticker(getActivity(), photo.getPhotoPath(), photo.getPhotoId());
                                        new ActionReporter(getActivity())
                                                .report("use", "localsticker", photo.getPhotoId())
                                                .send();
                                    }
                                }
                            }
                        }
                    }
                }
            };
        }
        return view;
    }

    @Override
    public void applyLocale(Locale locale) {
        super.applyLocale(locale);
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the sticker list off the main thread and builds the adapter's data. Depending on
     * package name and group, it also requests more stickers from the server.
     */
    private class StickerLoadTask extends AsyncTask<Void, Void, List<BelribexPhoto>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<BelribexPhoto> doInBackground(Void[] args) {
            // A detached fragment has no activity to load with, so null is returned and
            // onPostExecute treats it as nothing to show.
            if (getActivity() == null) {
                return null;
            }
            return StickerDataLoader.load(getActivity());
        }

        @Override
        protected void onPostExecute(List<BelribexPhoto> photos) {
            // The fragment may have been detached while loading; in that case the adapter is not
            // touched and no request is sent.
            if (getActivity() == null) {
                return;
            }

            List<BelribexPhoto> result = photos;
            // A null load leaves the list unset, including the leading entry and app-level
            // stickers. The server requests below are skipped as well.
            if (result == null) {
                return;
            }
            // The list is built in a fixed order: an optional null leading entry, then app-level
            // stickers, then the loaded list. For example, with the flag true, app stickers S1 and
            // S2, and loaded L1, the data is [null, S1, S2, L1].
            List<BelribexPhoto> data = new ArrayList<>();
            boolean showNetSticker = LoliCamApplication.instance.getResources().getBoolean(R.bool.i);
            if (showNetSticker) {
                data.add(null);
            }
            List<StickerInfo.Sticker> stickers = LoliCamApplication.instance.stickers;
            if (stickers != null && stickers.size() > 0) {
                List<BelribexPhoto> localResList = new ArrayList<BelribexPhoto>();
                for (StickerInfo.Sticker sticker : stickers) {
                    // Each app-level sticker is copied into a BelribexSticker with its thumb,
                    // image path, file type and id, the same mapping the callbacks below use.
                    BelribexSticker Localphoto = new BelribexSticker();
                    Localphoto.setThumb(sticker.getThumb());
                    Localphoto.setPhotoPath(sticker.getImage());
                    Localphoto.setFileType(sticker.getFileType());
                    Localphoto.setPhotoId(sticker.getId());
                    localResList.add(Localphoto);
                }
                data.addAll(localResList);
            }

            data.addAll(result);
            // Replaces the adapter's data with the assembled list; the callbacks below later
            // insert into adapter.items directly.
            adapter.setData(data, true);

            // Only for this one package name, and only when the application holds no stickers, is
            // the dynamic list requested; in that case none were added above, so they arrive only
            // through this callback.
            if (LoliCamApplication.instance.getPackageName().equals("com.belribex.vapor")) {
                List<StickerInfo.Sticker> stickerInfos = LoliCamApplication.instance.stickers;
                if (null == stickerInfos || 0 >= stickerInfos.size()) {
                    //获取动态表情图
                    String url = ApiConfig.baseUrl + "lolicam/getDynamicStickerList.php";
                    String t = TimeUtil.currentTimestamp();
                    // The signature is an MD5 of app id, timestamp and secret concatenated, and
                    // the same timestamp is sent as ts so the server can rebuild it.
                    String sign = SignUtil.md5(ApiConfig.appId + t + ApiConfig.appSecret);
                    url += "?appId=" + ApiConfig.appId
                            + "&sign=" + sign
                            + "&ts=" + t
                            + "&appversion=" + LoliCamApplication.getAppVersion()
                            + "&osid=2"
                            + "&index=1&count=500";
                    ApiConfig.get(url, new HttpCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            String str = (String) o;
                            StickerInfo.StickerList data = null;
                            try {
                                data = JsonParser.parse(str,
                                        StickerInfo.class).getData();
                            } catch (Exception e) {
                                // A parse failure is rethrown with the raw response body in the
                                // message rather than being ignored.
                                throw new IllegalArgumentException("Illegal JSON: " + str);
                            }
                            if (null != data) {
                                List<StickerInfo.Sticker> stickers = data.getList();
                                if (null != stickers && 0 < stickers.size()) {
                                    LoliCamApplication.instance.stickers = stickers;
                                    if (null != adapter) {
                                        int offset = 0;
                                        // New stickers are inserted into the adapter's own list in
                                        // place. For example, with items [null, A] and server
                                        // stickers X and Y, the result is [null, X, Y, A].
                                        List<BelribexPhoto> oldDatas = adapter.items;
                                        // With any item, new entries go after index 0, which
                                        // keeps the leading entry first, even when it is the only
                                        // one. With none, they go to the front.
                                        if (0 < oldDatas.size()) {
                                            offset = 1;
                                        }
                                        for (StickerInfo.Sticker sticker : stickers) {
                                            BelribexSticker Localphoto = new BelribexSticker();
                                            Localphoto.setThumb(sticker.getThumb());
                                            Localphoto.setPhotoPath(sticker.getImage());
                                            Localphoto.setFileType(sticker.getFileType());
                                            Localphoto.setPhotoId(sticker.getId());
                                            oldDatas.add(offset, Localphoto);
                                            // Advancing the offset keeps server order, as in the
                                            // branches below.
                                            offset++;
                                        }
                                        // A full refresh is used because several items were
                                        // inserted at shifting positions.
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
                }
            }

            // The sphoto package always fetches local stickers. Other packages fetch them only for
            // the new-intro group.
            if (LoliCamApplication.instance.getPackageName().equals("com.cameras.sphoto")) {
                // Same signed request format as above, without paging parameters.
                String url = ApiConfig.baseUrl + "sphoto/getLocalSticker.php";
                String t = TimeUtil.currentTimestamp();
                String sign = SignUtil.md5(ApiConfig.appId + t + ApiConfig.appSecret);
                url += "?appId=" + ApiConfig.appId
                        + "&sign=" + sign
                        + "&ts=" + t
                        + "&appversion=" + LoliCamApplication.getAppVersion()
                        + "&osid=2";
                ApiConfig.get(url, new HttpCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        String str = (String) o;
                        LocalStickerInfo result;
                        try {
                            // Unlike the dynamic list, the whole response is parsed and its data
                            // is read directly as the sticker list.
                            result = JsonParser.parse(str, LocalStickerInfo.class);
                        } catch (Exception e) {
                            throw new IllegalArgumentException("Illegal JSON: " + str);
                        }

                        if(result != null && result.getData() != null) {
                            List<LocalStickerInfo.StickerSphotoBean> localStickerInfos = result.getData();
                            // The adapter check is done here before adapter.items is read; an
                            // empty or missing list leaves the strip unchanged.
                            if (null != localStickerInfos && 0 < localStickerInfos.size() && null != adapter) {
                                int offset = 0;
                                List<BelribexPhoto> photos = adapter.items;
                                // The same offset rule as the dynamic callback keeps index 0 in
                                // place and preserves server order after it.
                                if (0 < photos.size()) {
                                    offset = 1;
                                }
                                for (LocalStickerInfo.StickerSphotoBean sticker : localStickerInfos) {
                                    BelribexSticker localphoto = new BelribexSticker();
                                    localphoto.setThumb(sticker.getThumb());
                                    localphoto.setPhotoPath(sticker.getImage());
                                    localphoto.setFileType(sticker.getFileType());
                                    localphoto.setPhotoId(sticker.getId());
                                    photos.add(offset, localphoto);
                                    offset++;
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });

            } else if(MembershipUtil.isNewIntroGroup(getContext())){
                // The new-intro group requests a different endpoint with the same signed
                // parameters. The response is handled exactly like the branch above.
                String url = ApiConfig.baseUrl + "lolicam/getLocalStickerList.php";
                String t = TimeUtil.currentTimestamp();
                String sign = SignUtil.md5(ApiConfig.appId + t + ApiConfig.appSecret);
                url += "?appId=" + ApiConfig.appId
                        + "&sign=" + sign
                        + "&ts=" + t
                        + "&appversion=" + LoliCamApplication.getAppVersion()
                        + "&osid=2";
                // This callback and the one above run independently, so if both this request and
                // the dynamic-list request return, each inserts its stickers right after index 0.
                // The later response ends up first.
                ApiConfig.get(url, new HttpCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        String str = (String) o;
                        LocalStickerInfo result;
                        try {
                            result = JsonParser.parse(str, LocalStickerInfo.class);
                        } catch (Exception e) {
                            throw new IllegalArgumentException("Illegal JSON: " + str);
                        }

                        if(result != null && result.getData() != null) {
                            List<LocalStickerInfo.StickerSphotoBean> localStickerInfos = result.getData();
                            if (null != localStickerInfos && 0 < localStickerInfos.size() && null != adapter) {
                                int offset = 0;
                                List<BelribexPhoto> photos = adapter.items;
                                // An empty list makes the offset 0, so stickers go to the front
                                // when no leading entry exists.
                                if (0 < photos.size()) {
                                    offset = 1;
                                }
                                for (LocalStickerInfo.StickerSphotoBean sticker : localStickerInfos) {
                                    BelribexSticker localphoto = new BelribexSticker();
                                    localphoto.setThumb(sticker.getThumb());
                                    localphoto.setPhotoPath(sticker.getImage());
                                    localphoto.setFileType(sticker.getFileType());
                                    localphoto.setPhotoId(sticker.getId());
                                    photos.add(offset, localphoto);
                                    offset++;
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            }
        }
    }
}
