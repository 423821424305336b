/*
 * Shows a horizontal row of template categories above a two-column staggered grid of templates
 * fetched from a server, and opens the template the user taps. Creating the view requests the
 * category config; its callback fills the tab row, selects a first tab and requests that tab's
 * list, and each list is cached by category id in templateCache. When the R.bool.p flag is on and
 * the user is VIP when the config arrives, a history tab backed by TemplateDbHelper is prepended.
 * Tapping a template sends non-VIP users to PaymentActivity; VIP users either get a history item
 * rechecked online or a download dialog whose dismissal reports, adds and stores the template,
 * then hides the fragment. vipEnabled is refreshed on create, resume and visibility change.
 */
package com.belribex.lolicam;

import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.lolicam.entity.ResStat;
import com.belribex.lolicam.entity.ResourceInfo;
import com.belribex.lolicam.entity.TemplateConfig;
import com.belribex.lolicam.entity.TemplateInfo;
import com.belribex.macaronpink.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements OnClickListener only for the rounded top bar, which hides the fragment.
 */
public class TemplateFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView typeRecycler;
    RecyclerView templateRecycler;
    CategoryTabAdapter resourceAdapter;
    TemplateAdapter templateAdapter;
    /**
     * Maps a category id to its parsed TemplateInfo. It is created in onCreateView before the
     * first request, and entries are never removed here.
     */
    Map<String, TemplateInfo> templateCache;

    /**
     * Stays -1 until loadTemplateConfig or a tab click picks a tab. The list callback and both
     * click handlers read it to decide what the grid shows.
     */
    int selectedTab = -1;
    /**
     * Cached result of refreshVipStatus, read by the config callback and by both click handlers.
     */
    boolean vipEnabled;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.bd, container, false);

        typeRecycler = (RecyclerView) view.findViewById(R.id.iw);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        typeRecycler.setLayoutManager(layoutManager);
        typeRecycler.setHasFixedSize(true);
        // With no item animator, the list swaps done by setData(..., true) appear without
        // animation.
        typeRecycler.setItemAnimator(null);
        resourceAdapter = new CategoryTabAdapter(getContext());
        resourceAdapter.itemClickListener = new BaseMultiTypeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // Stored first, because a list request started below compares its category with
                // this index when its answer arrives.
                selectedTab = index;
                resourceAdapter.setSelectedIndex(index);
                // The first tab shows the locally stored template history
                if (getContext().getResources().getBoolean(R.bool.p) &&
                        vipEnabled && isHistoryTab(index)) {
                    try {
                        // The helper is initialised before each query; if the database cannot be
                        // opened, the grid keeps its previous items.
                        TemplateDbHelper.init(getContext());
                        templateAdapter.setData(TemplateDbHelper.getTemplates(), true);
                    } catch (SQLiteCantOpenDatabaseException ignored) {

                    }
                    // Makes the spacing decoration be measured again for the new items.
                    templateRecycler.invalidateItemDecorations();
                    return;
                }
                TemplateConfig.ListBean category = (TemplateConfig.ListBean) resourceAdapter.getItem(index);
                // A cached list is shown at once; on a miss the list is requested and shown only
                // if this tab is still selected when it arrives.
                TemplateInfo templateInfo = templateCache.get(category.getLszcId());
                if (templateInfo == null) {
                    loadTemplateList(category.getLszcId());
                } else {
                    templateAdapter.setData(templateInfo.getData().getList(), true);
                    templateRecycler.invalidateItemDecorations();
                }
            }
        };
        typeRecycler.setAdapter(resourceAdapter);


        templateRecycler = (RecyclerView) view.findViewById(R.id.iy);
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        templateRecycler.setLayoutManager(gridLayoutManager);
        templateRecycler.setHasFixedSize(true);
        templateRecycler.setItemAnimator(null);
        // The integer resource is a dp amount turned into pixels, and the same value is passed as
        // the first four decoration arguments while the last two get 0.
        int space = DensityUtil.dpToPx(getContext(), getContext().getResources().getInteger(R.integer.b1));
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(space, space, space, space, 0, 0);
        templateRecycler.addItemDecoration(spaceItemDecoration);
        templateAdapter = new TemplateAdapter(getContext());
        templateAdapter.itemClickListener = new BaseMultiTypeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Non-VIP users get the payment screen instead of the template. The tracked event
                // depends on the first matching group, checked as long intro, then new intro,
                // then intro test group with its A/B variant.
                if (!vipEnabled) {
                    if (MembershipUtil.isLongIntroNewGroup(getActivity())) {
                        EventTracker2.onEvent(getActivity(), "pro_long_introduction_new", "从在线模板");
                        PaymentActivity.startWithAnim(getActivity(), "从在线模板");
                    } else if (MembershipUtil.isNewIntroGroup(getActivity())) {
                        EventTracker2.onEvent(getActivity(), "pro_new_introduction", "从在线模板");
                        PaymentActivity.startWithAnim(getActivity(), "从在线模板");
                    } else if (MembershipUtil.isIntroTestGroup(getActivity())) {
                        // Variant 0 is tracked as test a, and any other variant as test b.
                        if (AbTestHelper.getVariant(getActivity(), ExperimentKeys.PRO_INTRODUCTION_TEST) == 0) {
                            EventTracker2.onEvent(getActivity(), "pro_introduction_test_a", "从在线模板");
                        } else {
                            EventTracker2.onEvent(getActivity(), "pro_introduction_test_b", "从在线模板");
                        }
                        PaymentActivity.startWithAnim(getActivity(), "从在线模板");
                    } else {
                        // The fallback group uses a different label for both the event and the
                        // payment screen.
                        EventTracker2.onEvent(getActivity(), "pro_introduction", "从模板");
                        PaymentActivity.startWithAnim(getActivity(), "从模板");
                    }
                    // Non-VIP taps never reach the template itself.
                    return;
                }
                // Read only after the VIP check, so it is fetched just for users who may open it.
                final TemplateInfo.Template template = (TemplateInfo.Template) templateAdapter.getItem(pos);
                if (getContext().getResources().getBoolean(R.bool.p) &&
                        isHistoryTab(selectedTab)) {
                    // With the image cache off the user gets a toast and no request is made.
                    if (!LoliCamApplication.isImageCacheEnabled()) {
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.db), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Captured before the request so the callback can add the same zip URL.
                    final String zipUrl = template.getZipurl();
                    // Check that a template from the history is still available online
                    String url = ApiConfig.baseUrl + "lolicam/checkResourceStatus.php";
                    String ts = TimeUtil.currentTimestamp();
                    Map<String, String> params = new HashMap<>();
                    params.put("appId", ApiConfig.appId);
                    // The signature covers appId, ts and appSecret, so the same ts value must be
                    // sent with it.
                    params.put("sign", SignUtil.md5(ApiConfig.appId + ts + ApiConfig.appSecret));
                    params.put("ts", ts);

                    // osid and type are fixed values sent along with the template id.
                    params.put("appversion", LoliCamApplication.getAppVersion());
                    params.put("osid", "2");
                    params.put("id", template.getId());
                    params.put("type", "1");
                    // Common parameters are added after the request's own ones.
                    ApiConfig.addCommonParams(params);
                    ApiConfig.get(url, params, new HttpCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            // The HTTP callback delivers the response body as a String.
                            String json = (String) o;
                            ResourceInfo info;
                            try {
                                info = JsonParser.parse(json, ResourceInfo.class);
                            } catch (Exception e) {
                                // A body that cannot be parsed raises an exception that holds the
                                // raw text.
                                throw new IllegalArgumentException("Illegal JSON: " + json);
                            }
                            // The template counts as unavailable when nothing was parsed, there is
                            // no data, or enabled is anything but "1". It is then removed from
                            // history and the user gets a toast.
                            if (info == null || info.getData() == null || !"1".equals(info.getData().getEnabled())) {
                                try {
                                    TemplateDbHelper.init(getContext());
                                    TemplateDbHelper.delete(template.getId());
                                    // The grid is reloaded from the database only while index 0 is
                                    // selected.
                                    if (selectedTab == 0) {
                                        TemplateDbHelper.init(getContext());
                                        templateAdapter.setData(TemplateDbHelper.getTemplates(), true);
                                    }
                                } catch (SQLiteCantOpenDatabaseException ignored) {

                                }
                                Toast.makeText(getContext(), getContext().getResources().getString(R.string.ev), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Resource usage stats are reported only for the new-intro group; the event and
                            // action reports below are always sent.
                            if (MembershipUtil.isNewIntroGroup(getContext())) {
                                List<ResStat> resStatList = new ArrayList<>();
                                ResStat resStat = new ResStat();
                                resStat.setType("use");
                                resStat.setTid(template.getId());
                                resStatList.add(resStat);
                                ResStatReporter.report(resStatList);
                            }
                            EventTracker2.onEvent(getContext(), "edit_click_online_template", "从历史记录_" + template.getId());
                            // Hands the zip URL and id to StickerStore, which is the step that
                            // makes the template usable.
                            StickerStore.add(getActivity(), zipUrl, template.getId());
                            ActionReporter reporter = new ActionReporter(getActivity());
                            reporter.report("use", "onlinetemplate", template.getId()).send();
                            // The fragment is hidden before the history write, so a database
                            // failure below cannot keep it open.
                            hideFragment(TemplateFragment.this);
                            try {
                                TemplateDbHelper.init(getContext());
                                // The template is saved again after use, and the history grid is
                                // reloaded if index 0 is selected.
                                TemplateDbHelper.save(template);
                                if (selectedTab == 0) {
                                    TemplateDbHelper.init(getContext());
                                    templateAdapter.setData(TemplateDbHelper.getTemplates(), true);
                                }
                            } catch (SQLiteCantOpenDatabaseException ignored) {

                            }
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
                    return;
                }
                // Outside the history tab a download dialog is shown. It cannot be cancelled by
                // the user, so the template is used only through its dismiss listener.
                TemplateDownloadDialog dialog = new TemplateDownloadDialog(getActivity(), template);
                dialog.setCancelable(false);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        String zipUrl = template.getZipurl();

                        // History is written whenever the flag is on, without checking VIP state
                        // or the selected tab.
                        if (getContext().getResources().getBoolean(R.bool.p)) {
                            try {
                                TemplateDbHelper.init(getContext());
                                TemplateDbHelper.save(template);
                            } catch (SQLiteCantOpenDatabaseException ignored) {

                            }
                        }
                        if (MembershipUtil.isNewIntroGroup(getContext())) {
                            List<ResStat> resStatList = new ArrayList<>();
                            ResStat resStat = new ResStat();
                            resStat.setType("use");
                            resStat.setTid(template.getId());
                            resStatList.add(resStat);
                            ResStatReporter.report(resStatList);
                        }
                        // The label joins the selected category id and the template id with an
                        // underscore, for example category 12 and template 345 give "12_345".
                        EventTracker2.onEvent(getContext(), "edit_click_online_template",
                                ((TemplateConfig.ListBean) resourceAdapter.getItem(selectedTab)).getLszcId() + "_" + template.getId());
                        StickerStore.add(getActivity(), zipUrl, template.getId());
                        ActionReporter reporter = new ActionReporter(getActivity());
                        reporter.report("use", "onlinetemplate", template.getId()).send();
                        hideFragment(TemplateFragment.this);
                        // Reloads the grid when the history tab is the one showing, so the
                        // just-saved template appears there.
                        if (getContext().getResources().getBoolean(R.bool.p) &&
                                isHistoryTab(selectedTab)) {
                            try {
                                TemplateDbHelper.init(getContext());
                                templateAdapter.setData(TemplateDbHelper.getTemplates(), true);
                            } catch (SQLiteCantOpenDatabaseException ignored) {

                            }

                        }
                    }
                });
                dialog.show();
            }

        };
        templateRecycler.setAdapter(templateAdapter);

        View topBar = view.findViewById(R.id.b4);
        // The top bar gets a solid background whose corner radius comes from a dimension resource.
        // Tapping it is handled by onClick.
        int radius = (int) getActivity().getResources().getDimension(R.dimen.ea);
        BackgroundBuilder.ShapeBuilder builder = BackgroundBuilder.shape()
                .solid(getResources().getColor(R.color.dp));
        builder.radius = radius;
        builder.into(topBar);
        topBar.setOnClickListener(this);

        // The cache must exist before loadTemplateConfig, whose callbacks end by calling
        // loadTemplateList, which writes to it.
        templateCache = new HashMap<>();
        loadTemplateConfig();
        // The config callback reads vipEnabled when the answer arrives, not when the request is
        // sent.
        refreshVipStatus();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // VIP state is read again on each resume, so coming back from another screen picks up a
        // changed state.
        refreshVipStatus();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Visibility changes also refresh VIP state, since the fragment is hidden and shown rather
        // than recreated.
        refreshVipStatus();
    }

    /**
     * True when the tab at index is the history tab. Whether it was added depends on the VIP state
     * when the config arrived, so a later change of that state does not make tab 0 the history.
     */
    private boolean isHistoryTab(int index) {
        // Matches the id given to the tab that loadTemplateConfig prepends.
        return "resourceHistory".equals(((TemplateConfig.ListBean) resourceAdapter.getItem(index)).getLszcId());
    }

    private void refreshVipStatus() {
        // Pro status comes from UserPrefs, which is given one boolean and two strings from
        // resources.
        vipEnabled = UserPrefs.isProUser(getActivity(),
                getResources().getBoolean(R.bool.h),
                getResources().getString(R.string.as),
                getResources().getString(R.string.au));
    }

    @Override
    public void onClick(View v) {
        // Only the top bar is registered with this listener, so no other id is handled.
        if (v.getId() == R.id.b4) {
            hideFragment(this);
        }
    }

    private void loadTemplateConfig() {
        String url = ApiConfig.baseUrl + "lolicam/getStickerTemplateConfig.php";
        String ts = TimeUtil.currentTimestamp();
        Map<String, String> params = new HashMap<>();
        params.put("appId", ApiConfig.appId);
        // Signed the same way as the other requests: md5 of appId, ts and appSecret, with the same
        // ts sent.
        params.put("sign", SignUtil.md5(ApiConfig.appId + ts + ApiConfig.appSecret));
        params.put("ts", ts);
        ApiConfig.addCommonParams(params);

        ApiConfig.get(url, params, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                String json = (String) o;
                TemplateConfig config;
                try {
                    config = JsonParser.parse(json, TemplateConfig.class);
                } catch (Exception e) {
                    throw new IllegalArgumentException("Illegal JSON: " + json);
                }
                if (config != null) {
                    // The adapter takes a list of Object, so the server categories are copied into
                    // a new list.
                    List<Object> templateConfig = new ArrayList<>();
                    templateConfig.addAll(config.getData().getList());
                    // Prepend a tab for the template history
                    if (getContext().getResources().getBoolean(R.bool.p)
                            && vipEnabled) {
                        TemplateConfig.ListBean tab = new TemplateConfig.ListBean();
                        tab.setName(getContext().getResources().getString(R.string.eu));
                        tab.setLszcId("resourceHistory");
                        templateConfig.add(0, tab);
                        // The history tab is inserted into both lists, so an index in the adapter
                        // also selects the same category in config.
                        config.getData().getList().add(0, tab);
                    }
                    // An empty list leaves the tab row and grid untouched.
                    if (templateConfig.size() == 0) {
                        return;
                    }
                    if (resourceAdapter != null) {
                        resourceAdapter.setData(templateConfig, true);
                        // With the history tab first and at least one server category, index 1 is
                        // the first server category: for [history, A, B], A is selected and its
                        // list loaded. Otherwise index 0 is chosen.
                        if (getContext().getResources().getBoolean(R.bool.p)
                                && vipEnabled
                                && config.getData().getList().size() > 1) {
                            selectedTab = 1;
                            resourceAdapter.setSelectedIndex(1);
                            loadTemplateList(config.getData().getList().get(1).getLszcId());
                        } else if (config.getData().getList().size() > 0) {
                            selectedTab = 0;
                            resourceAdapter.setSelectedIndex(0);
                            loadTemplateList(config.getData().getList().get(0).getLszcId());
                        }
                    }
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * Requests one category's templates, caches them, and shows them only if that category is
     * still the selected tab.
     */
    final void loadTemplateList(final String lszcId) {
        String url = ApiConfig.baseUrl + "lolicam/getTemplateList.php";
        String ts = TimeUtil.currentTimestamp();
        Map<String, String> params = new HashMap<>();
        params.put("lszcId", lszcId);
        params.put("appId", ApiConfig.appId);
        params.put("sign", SignUtil.md5(ApiConfig.appId + ts + ApiConfig.appSecret));
        params.put("ts", ts);
        // All templates are asked for at once, starting at index 1 with a count of 500.
        params.put("index", "1");
        params.put("count", "500");
        ApiConfig.addCommonParams(params);

        ApiConfig.get(url, params, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                // The answer is parsed with no catch here, unlike the other two callbacks.
                TemplateInfo templateInfo = JsonParser.parse((String) o, TemplateInfo.class);
                // The parsed list is cached under its category id, so later clicks on that tab
                // reuse it without a request. The grid shows it only while its tab is still selected.
                templateCache.put(lszcId, templateInfo);
                // A slower answer for a tab the user has since left is cached but not shown.
                if (lszcId.equals(((TemplateConfig.ListBean) resourceAdapter.getItem(selectedTab)).getLszcId())) {
                    templateAdapter.setData(templateInfo.getData().getList(), true);
                    templateRecycler.invalidateItemDecorations();
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    @Override
    public final void applyLocale(Locale locale) {
        super.applyLocale(locale);
        // After a locale change the config is fetched again, which replaces the tabs and selects a
        // first tab anew.
        loadTemplateConfig();
    }
}
