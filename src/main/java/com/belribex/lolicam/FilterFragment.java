/*
 * Shows a horizontal list of filters with a strength seek bar, and builds that list on background
 * threads. The image path and a camera flag arrive through newInstance arguments; the flag decides
 * whether the path is opened from assets or decoded as a sampled file, and the resulting bitmap
 * feeds a new ImageFilterPipeline on the adapter. Two lists are filled, one with the raw
 * repository entries and one with entries run through FilterLoader, and both are pushed to the
 * adapter on the UI thread; only after both have landed is a starting filter selected. Dragging
 * the seek bar shows a small floating window with the value, which fades out and is removed after
 * release, and lifecycle calls are passed on to the adapter's preview worker.
 */
package com.belribex.lolicam;

import android.support.v7.widget.SimpleItemAnimator;
import android.annotation.SuppressLint;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belribex.lolicam.entity.FilterInfo;
import com.belribex.macaronpink.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FilterFragment extends BaseFragment {

    public RecyclerView recyclerView;

    /**
     * Created in onCreateView before the loader thread starts; that thread writes its bitmap,
     * camera flag and renderer directly.
     */
    FilterAdapter filterAdapter;

    /**
     * Both hold the none entry followed by the repository filters: allFilters gets each entry
     * after FilterLoader.loadFilter, filters gets them as loaded. Both are replaced on a
     * background thread each time onCreateView runs.
     */
    List<FilterInfo> allFilters;
    List<FilterInfo> filters;

    public SeekBar seekBar;
    /**
     * Set by the host; receives every seek bar change, whether it came from the user or from code.
     */
    public FilterListener listener;
    /**
     * Floating progress tip; its window manager and layout params are made once on the first drag,
     * while its text view is rebuilt for each drag after the previous one was removed.
     */
    SeekTipOverlay seekTip;
    private String imagePath;
    /**
     * True when imagePath names an asset to decode whole; false when it is a file path decoded at
     * reduced size.
     */
    boolean isCameraFilter;
    /**
     * Bound to the looper of the thread that constructs the fragment; the loader thread posts the
     * raw list and the 200 ms delay through it.
     */
    Handler handler = new Handler();

    /**
     * onCreateView reads both argument keys with no null check on the bundle, so the fragment must
     * be built here or given the same arguments.
     */
    public static FilterFragment newInstance(
            final String path,
            final boolean isCameraFilter) {
        final FilterFragment fragment = new FilterFragment();
        final Bundle bundle = new Bundle();
        bundle.putString(CutpasteActivity.photoPathKey, path);
        bundle.putBoolean("is_camera_filter", isCameraFilter);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container) {
        final View view = inflater.inflate(R.layout.bm, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.i5);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        final RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        seekBar = (SeekBar) view.findViewById(R.id.jk);
        seekTip = new SeekTipOverlay();
        final Bundle arguments = getArguments();
        imagePath = arguments.getString(CutpasteActivity.photoPathKey);
        isCameraFilter = arguments.getBoolean("is_camera_filter");
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("NewApi")
            @Override
            public final void onProgressChanged(final SeekBar bar, final int progress, final boolean fromUser) {
                if (FilterFragment.this.listener != null) {
                    FilterFragment.this.listener.onProgressChanged(progress, fromUser);
                }

                // The tip is only moved and relabelled while its text view exists, that is, from
                // the start of a drag until the fade-out after release has removed it.
                final SeekTipOverlay tip = seekTip;
                if (tip.textView != null) {
                    tip.updatePosition(bar, progress);
                    tip.windowManager.updateViewLayout(tip.textView, tip.layoutParams);
                    tip.textView.setText(String.valueOf(progress));
                }
            }

            @Override
            public final void onStartTrackingTouch(final SeekBar p1) {
                final SeekTipOverlay tip = seekTip;
                final Context context = p1.getContext();
                final int progress = p1.getProgress();
                // Window params are made once and reused: not focusable so key input stays with
                // the activity, not touch modal so touches outside the tip reach the windows
                // behind, translucent, anchored top-start, and with no window animation.
                if (tip.windowManager == null) {
                    tip.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    tip.layoutParams = new WindowManager.LayoutParams();
                    tip.layoutParams.flags =
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                    tip.layoutParams.gravity = Gravity.START | Gravity.TOP;
                    tip.layoutParams.format = PixelFormat.TRANSLUCENT;
                    tip.layoutParams.windowAnimations = 0;
                }
                // The position is written into the shared params before addView below uses them,
                // and again on every drag.
                tip.updatePosition(p1, progress);
                // A new view starts invisible at half scale, so the fade-in below grows it from
                // there.
                if (tip.textView == null) {
                    tip.textView = new TextView(context);
                    tip.textView.setTextColor(Color.parseColor("#4b4e5e"));
                    tip.textView.setTextSize(13);
                    tip.textView.setGravity(Gravity.CENTER);
                    tip.textView.setScaleX(0.5f);
                    tip.textView.setScaleY(0.5f);
                    tip.textView.setAlpha(0f);

                    BackgroundBuilder.ShapeBuilder background = BackgroundBuilder.shape().solid("#f2ffffff");
                    background.radius = DensityUtil.dpToPx(context, 16);
                    background.strokeWidth = DensityUtil.dpToPx(context, 0.2f);
                    background.strokeColor = Color.parseColor("#f2eaeaea");
                    background.into(tip.textView);

                    tip.windowManager.addView(tip.textView, tip.layoutParams);
                }

                tip.textView.setText(String.valueOf(progress));

                if (tip.textView != null) {
                    // Cancels the fade-out left over from the previous drag before fading back in,
                    // without its end listener removing the view. The fade-in set is not stored, so
                    // it cannot be cancelled this way.
                    if (tip.animator != null) {
                        tip.animator.removeAllListeners();
                        tip.animator.cancel();
                    }
                    // Animates from the current values rather than fixed ones, so a tip caught mid
                    // fade-out grows back from where it stopped; for example alpha 0.4 goes to
                    // 0.95 over 100 ms.
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(tip.textView, "alpha", tip.textView.getAlpha(), 0.95f);
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(tip.textView, "scaleX", tip.textView.getScaleX(), 1);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(tip.textView, "scaleY", tip.textView.getScaleY(), 1);
                    AnimatorSet set = new AnimatorSet();
                    set.setDuration(100);
                    set.play(alpha).with(scaleX).with(scaleY);
                    set.start();
                }
            }

            @Override
            public final void onStopTrackingTouch(final SeekBar p1) {
                final SeekTipOverlay tip = seekTip;
                if (tip.textView != null) {
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(tip.textView, "alpha", tip.textView.getAlpha(), 0);
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(tip.textView, "scaleX", tip.textView.getScaleX(), 0.5f);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(tip.textView, "scaleY", tip.textView.getScaleY(), 0.5f);
                    // Stored so the next drag can cancel it; it waits 400 ms after release, then
                    // shrinks to half scale and fades to 0 over 200 ms.
                    tip.animator = new AnimatorSet();
                    tip.animator.setDuration(200);
                    tip.animator.playTogether(alpha, scaleX, scaleY);
                    tip.animator.setStartDelay(400);
                    tip.animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public final void onAnimationCancel(final Animator p1) {
                        }

                        @Override
                        public final void onAnimationStart(final Animator p1) {
                        }

                        @Override
                        public final void onAnimationEnd(final Animator p1) {
                            // On end the view leaves the window and the field is cleared, which is
                            // what makes the next drag build a fresh view and add it again.
                            final WindowManager wm = tip.windowManager;
                            if (wm != null) {
                                wm.removeView(tip.textView);
                                tip.textView = null;
                            }
                        }

                        @Override
                        public final void onAnimationRepeat(final Animator p1) {
                        }
                    });
                    tip.animator.start();
                }
            }
        });
        // Camera filters get a different progress drawable; the other mode keeps the one from the
        // layout.
        if (isCameraFilter) {
            seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.ab));
        }


        final String p = imagePath;
        // The threads below keep the activity they started with, as getActivity() turns null
        // once the user leaves the screen.
        final Activity activity = getActivity();
        // The adapter is attached before it has data; rows appear only once the loader posts a
        // list.
        filterAdapter = new FilterAdapter(this, getActivity());
        recyclerView.setAdapter(filterAdapter);
        final int paddingItem = DensityUtil.dpToPx(getActivity(), 12.5f);
        final int paddingBig = DensityUtil.dpToPx(getActivity(), 2.5f);
        recyclerView.addItemDecoration(new SpaceItemDecoration(paddingBig, 0,paddingBig, 0, paddingItem, paddingItem));
        // Loader thread: decode the preview bitmap, rebuild the renderer, fill both lists, then
        // wait until the UI thread has taken both before choosing a starting filter.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                final Bitmap bitmap;
                if (isCameraFilter) {
                    bitmap = loadBitmap(activity, p);
                } else {
                    // Only the bounds are read first, so a sample size fitting about 67 dp can be
                    // chosen before the full decode.
                    final BitmapFactory.Options opts = BitmapOptionsHelper.decodeBounds(p);
                    opts.inSampleSize = BitmapOptionsHelper.calculateSampleSize(
                            opts, DensityUtil.dpToPx(activity, 67f), false);
                    opts.inJustDecodeBounds = false;
                    bitmap = BitmapDecoder.decode(p, opts);
                }

                final FilterAdapter adapter = filterAdapter;
                adapter.placeholderBitmap = bitmap;
                adapter.isCameraFilter = isCameraFilter;
                // A renderer left from an earlier view is released before a new one is built on
                // the fresh bitmap.
                if (adapter.previewRenderer != null) {
                    adapter.previewRenderer.release();
                }
                adapter.previewRenderer = new ImageFilterPipeline(LoliCamApplication.instance, adapter.placeholderBitmap);

                filters = new ArrayList<>();
                allFilters = new ArrayList<>();
                // The none entry comes first in both lists, free and with unlock type "0", and its
                // name is read from the captured activity's resources.
                FilterInfo noneFilter = new FilterInfo();
                noneFilter.setName(activity.getResources().getString(R.string.ca));
                noneFilter.setFree(true);
                noneFilter.setUnlockType("0");
                filters.add(noneFilter);
                allFilters.add(noneFilter);
                // add other filters
                final List<FilterInfo> loaded = FilterRepository.getFilters();
                // The zero-length arrays serve only as monitors. Each wait is guarded by its done
                // flag, so a notify that comes before the wait starts is not lost: the while loop
                // already sees 1 and skips waiting.
                final byte[] lock0 = new byte[0];
                final byte[] lock1 = new byte[0];
                final int[] done = {0, 0};
                // Runs FilterLoader on every repository entry on its own thread while the raw list
                // is shown; it signals lock0 only after allFilters has been set on the adapter.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (FilterInfo filterInfo : loaded){
                            allFilters.add(FilterLoader.loadFilter(activity, filterInfo));
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                filterAdapter.setData(allFilters, true);
                                synchronized (lock0) {
                                    lock0.notify();
                                    done[0] = 1;
                                }
                            }
                        });
                    }
                }).start();
                // The raw entries go into filters while the inner thread is still working, so the
                // list posted next does not wait for FilterLoader.
                filters.addAll(loaded);
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        filterAdapter.setData(filters, true);
                        // lock1 is released 200 ms after the raw list has been set on the adapter.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                // Set even once the fragment is detached, so the loader thread
                                // is not left waiting; its last step then selects nothing.
                                 synchronized (lock1) {
                                     lock1.notify();
                                     done[1] = 1;
                                 }
                                 }
                        }, 200);
                    }
                });

                // Both flags must be set before selection, so the step below runs only after each
                // list has been handed to the adapter, in whichever order they arrived.
                synchronized (lock0) {
                    try {
                        while (done[0] != 1) {
                            lock0.wait();
                        }
                    } catch (final InterruptedException e) {
                    }
                }

                synchronized (lock1) {
                    try {
                        while (done[1] != 1) {
                            lock1.wait();
                        }
                    } catch (final InterruptedException e) {
                    }
                }
                // Starting filter: a CutpasteActivity with hasFilter selects its filterId as a
                // string, for example 5 becomes "5"; one without hasFilter leaves the selection
                // alone; any other activity selects id "1".
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        if (getActivity() instanceof CutpasteActivity){
                            if (((CutpasteActivity)(getActivity())).hasFilter) {
                                filterAdapter.selectFilterById(""+((CutpasteActivity)(getActivity())).filterId, true);
                                return;
                            }
                        } else {
                            filterAdapter.selectFilterById("1", true);
                        }
                    }
                });

            }
        }).start();
        return view;
    }

    /**
     * Pauses the adapter's preview worker, when one exists, after the base pause.
     */
    @Override
    public void onPause(){
        super.onPause();
        if (filterAdapter != null) {
            final FilterAdapter adapter = filterAdapter;
            if (adapter.previewWorker != null) {
                adapter.previewWorker.onPause();
            }
        }
    }

    /**
     * The worker is stopped before the base class stops.
     */
    @Override
    public void onStop(){
        if (filterAdapter != null) {
            final FilterAdapter adapter = filterAdapter;
            if (adapter.previewWorker != null) {
                adapter.previewWorker.onStop();
            }
        }
        super.onStop();
    }

    /**
     * The renderer is released and its field cleared, so a later release check finds nothing to
     * release twice.
     */
    @Override
    public void onDestroy(){
        if (filterAdapter != null) {
            final FilterAdapter adapter = filterAdapter;
            if (adapter.previewWorker != null) {
                adapter.previewWorker.onDestroy();
            }
            if (adapter.previewRenderer != null) {
                adapter.previewRenderer.release();
                adapter.previewRenderer = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Opens the path from the app's assets and decodes it whole; returns null when it cannot be
     * opened, and ignores errors on close.
     */
    private static Bitmap loadBitmap(Context context, String path) {
        InputStream is = null;

        try {
            is = context.getAssets().open(path);
            final Bitmap bitmap = BitmapFactory.decodeStream(is);
            return bitmap;

        } catch (final IOException err) {
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            }catch (IOException e){}
        }
    }

    /**
     * GONE rather than INVISIBLE, so the seek bar also gives up its space in the layout.
     */
    public final void hideSeekBar() {
        seekBar.setVisibility(View.GONE);
    }

    /**
     * Re-reads pro status from UserPrefs with a boolean and two strings from resources and rebinds
     * all rows only when it differs from the adapter's flag; a second rebind follows in every
     * case, with any exception passed to ErrorLogger instead of thrown.
     */
    public final void refreshFilters() {
        final FilterAdapter adapter = filterAdapter;
        final boolean unlocked = UserPrefs.isProUser(adapter.context,
                adapter.context.getResources().getBoolean(R.bool.h),
                adapter.context.getResources().getString(R.string.as),
                adapter.context.getResources().getString(R.string.au));
        if (adapter.isPremium != unlocked) {
            adapter.isPremium = unlocked;
            adapter.notifyDataSetChanged();
        }
        try {
            filterAdapter.notifyDataSetChanged();
        } catch (final Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * onProgressChanged is raised from the seek bar listener in this class for every change,
     * including ones made in code.
     */
    public interface FilterListener {
        void onProgressChanged(final int progress, final boolean fromUser);

        void onFilterSelected(final FilterInfo filter);
        void onFilterListRefreshed();
    }

    /**
     * Rebinds every filter row after the base class has switched locale.
     */
    @Override
    public final void applyLocale(final Locale locale) {
        super.applyLocale(locale);
        if (filterAdapter != null) {
            filterAdapter.notifyDataSetChanged();
        }
    }
}
