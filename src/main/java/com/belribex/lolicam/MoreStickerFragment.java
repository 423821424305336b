/*
 * Loads the category list once when the view is built, selects a first tab and loads that
 * category; later tab taps load others. Server lists are fetched once per category and kept in
 * memory for the fragment's life, while the history tab is read from shared preferences each time.
 * isPro is recomputed when the view is built, on every show or hide, and right before a sticker is
 * used.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.lolicam.entity.StickerConfig;
import com.belribex.lolicam.entity.StickerInfo;
import com.belribex.macaronpink.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The sticker store: category tabs from the server, a 4-column grid of the category's stickers,
 * and for pro users (R.bool.n) a "resourceHistory" tab of the stickers used before. A tap hands
 * the sticker to the editor; non-pro users get the paywall.
 */
public class MoreStickerFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Category id of the history tab; loadCategory checks for it before touching the cache or the
     * network.
     */
    static final String HISTORY = "resourceHistory";
    /**
     * The history is stored in this preferences file as one JSON array under the key "list".
     */
    static final String HISTORY_PREFS = "sticker_history";
    CategoryTabAdapter categoryAdapter;
    StickerAdapter stickerAdapter;
    RecyclerView stickerRecycler;
    /**
     * Sticker lists by category id, filled only by server answers, so the history tab is never
     * cached.
     */
    final Map<String, List<StickerInfo.Sticker>> cache = new HashMap<>();
    /**
     * The tab chosen last; late server answers for other tabs are cached but not shown.
     */
    String currentLscId;
    boolean isPro;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.bd, container, false);
        refreshPro();
        RecyclerView tabs = (RecyclerView) view.findViewById(R.id.iw);
        tabs.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new CategoryTabAdapter(getContext());
        categoryAdapter.itemClickListener = new BaseMultiTypeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                categoryAdapter.setSelectedIndex(position);
                loadCategory(((StickerConfig.ListBean) categoryAdapter.getItem(position)).getLscId());
            }
        };
        tabs.setAdapter(categoryAdapter);
        stickerRecycler = (RecyclerView) view.findViewById(R.id.iy);
        stickerRecycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
        stickerAdapter = new StickerAdapter(getContext());
        stickerAdapter.itemClickListener = new BaseMultiTypeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                useSticker((StickerInfo.Sticker) stickerAdapter.getItem(position));
            }
        };
        stickerRecycler.setAdapter(stickerAdapter);
        view.findViewById(R.id.b4).setOnClickListener(this);
        loadConfig();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Membership may change while the fragment is hidden, so it is read again on every show or
        // hide.
        refreshPro();
    }

    private void refreshPro() {
        isPro = UserPrefs.isProUser(getActivity(), getResources().getBoolean(R.bool.h),
                getResources().getString(R.string.as), getResources().getString(R.string.au));
    }

    @Override
    public void onClick(View v) {
        // Any click here only hides the fragment; tabs, cache and selection stay until it is shown
        // again.
        hideFragment(this);
    }

    void useSticker(StickerInfo.Sticker sticker) {
        // Checked at tap time, so a user who has paid since the view was built isn't sent to the
        // paywall again.
        refreshPro();
        if (!isPro) {
            EventTracker2.onEvent(getActivity(), "pro_introduction", "从在线贴纸");
            PaymentActivity.startWithAnim(getActivity(), "从在线贴纸");
            return;
        }
        saveHistory(getContext(), sticker);
        // The event value joins category and sticker id: category 12 and sticker 345 give
        // "12_345", and from the history tab the category part is "resourceHistory".
        EventTracker2.onEvent(getActivity(), "edit_click_online_sticker", currentLscId + "_" + sticker.getId());
        StickerStore.saveSticker(getActivity(), sticker.getId(), sticker.getImage(), sticker.getFileType());
        new ActionReporter(getActivity()).report("use", "onlinesticker", sticker.getId()).send();
        hideFragment(this);
    }

    private void loadConfig() {
        ApiConfig.get(ApiConfig.baseUrl + "lolicam/getStickerConfig.php", HomeRequest.buildParams(), new HttpCallback() {
            @Override
            public void onSuccess(Object body) {
                StickerConfig config = JsonParser.parse((String) body, StickerConfig.class);
                // The fragment may be detached by the time the answer arrives; a null activity
                // means the answer is dropped.
                if (getActivity() == null || config == null || config.getData() == null || config.getData().getList() == null) {
                    return;
                }
                List<Object> tabs = new ArrayList<Object>(config.getData().getList());
                // isPro is the value at view creation, and the config loads only then, so the
                // history tab appears for a new pro user only when the view is built again.
                if (getResources().getBoolean(R.bool.n) && isPro) {
                    StickerConfig.ListBean history = new StickerConfig.ListBean();
                    history.setName(getString(R.string.eu));
                    history.setLscId(HISTORY);
                    tabs.add(0, history);
                }
                if (tabs.isEmpty()) {
                    return;
                }
                categoryAdapter.setData(tabs, true);
                // With history first and at least one server tab, the first server tab opens
                // instead: [history, A, B] selects index 1 (A), while history alone selects 0.
                int first = tabs.size() > 1 && HISTORY.equals(((StickerConfig.ListBean) tabs.get(0)).getLscId()) ? 1 : 0;
                categoryAdapter.setSelectedIndex(first);
                loadCategory(((StickerConfig.ListBean) tabs.get(first)).getLscId());
            }
        });
    }

    /** Shows the category's stickers: the history from the device, others from the cache or the server. */
    void loadCategory(final String lscId) {
        currentLscId = lscId;
        if (HISTORY.equals(lscId)) {
            stickerAdapter.setData(history(getContext()), true);
            return;
        }
        // containsKey rather than get, so a cached empty list still counts as loaded.
        if (cache.containsKey(lscId)) {
            stickerAdapter.setData(cache.get(lscId), true);
            return;
        }
        Map<String, String> params = HomeRequest.buildParams();
        params.put("lscId", lscId);
        params.put("index", "1");
        // One page of up to 500 stickers, starting at index 1; stickers beyond that are not
        // fetched.
        params.put("count", "500");
        ApiConfig.get(ApiConfig.baseUrl + "lolicam/getStickerList.php", params, new HttpCallback() {
            @Override
            public void onSuccess(Object body) {
                StickerInfo info = JsonParser.parse((String) body, StickerInfo.class);
                if (getActivity() == null || info == null || info.getData() == null || info.getData().getList() == null) {
                    return;
                }
                // Cached even when the user has moved on, so returning to this tab needs no new
                // request.
                cache.put(lscId, info.getData().getList());
                // Shown only if this category is still selected; otherwise a slow answer would
                // replace the grid of the tab now chosen.
                if (lscId.equals(currentLscId)) {
                    stickerAdapter.setData(info.getData().getList(), true);
                }
            }
        });
    }

    /** Stickers used from the store, newest first. */
    static List<StickerInfo.Sticker> history(Context context) {
        String json = context.getSharedPreferences(HISTORY_PREFS, Context.MODE_PRIVATE).getString("list", null);
        // The whole list is parsed on each call, and a missing key gives a new empty mutable list.
        List<StickerInfo.Sticker> list = json == null ? null
                : new Gson().<List<StickerInfo.Sticker>>fromJson(json, new TypeToken<List<StickerInfo.Sticker>>() {
                }.getType());
        return list == null ? new ArrayList<StickerInfo.Sticker>() : list;
    }

    static void saveHistory(Context context, StickerInfo.Sticker sticker) {
        List<StickerInfo.Sticker> list = history(context);
        for (Iterator<StickerInfo.Sticker> it = list.iterator(); it.hasNext(); ) {
            // Earlier entries with the same id are removed, so using a sticker again moves it to
            // the front: [3, 7, 9] with 7 used becomes [7, 3, 9].
            if (it.next().getId().equals(sticker.getId())) {
                it.remove();
            }
        }
        list.add(0, sticker);
        // apply writes to disk asynchronously, while later reads through the preferences already
        // see the new list.
        context.getSharedPreferences(HISTORY_PREFS, Context.MODE_PRIVATE).edit().putString("list", new Gson().toJson(list)).apply();
    }
}
