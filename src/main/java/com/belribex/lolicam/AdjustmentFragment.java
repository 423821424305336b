/*
 * Shows a horizontal strip of adjustments and, for the one the user picks, one of three intensity
 * bars, passing each choice and bar move to an AdjustmentListener. onCreateView builds the list
 * from a set of mode codes that depends on the package name. It wires a click handler that either
 * selects an item or, for a non-free item without pro status, logs a tracking event and opens the
 * payment screen, and it hooks up all three bars. The selected Adjustment is shared state: every
 * bar writes its intensity into it, and a percent bubble follows the plain and start-point bars.
 * applyIntensities pushes outside values back in and needs the list and bars that onCreateView
 * creates.
 */
package com.belribex.lolicam;

import android.support.v7.widget.SimpleItemAnimator;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.lolicam.entity.Adjustment;
import com.belribex.lolicam.widget.BlingSeekBar;
import com.belribex.lolicam.widget.StartPointSeekBar;
import com.belribex.macaronpink.R;

import java.util.List;
import java.util.Locale;

public class AdjustmentFragment extends BaseFragment {

    RecyclerView recyclerView;

    AdjustmentAdapter adapter;

    /**
     * Null until the first allowed tap; the bar listeners write into it, so it must be set before
     * any bar's progress is changed for a new item.
     */
    Adjustment selectedAdjustment;

    /**
     * May stay null; every listener call below checks it first.
     */
    AdjustmentListener listener;

    SeekBar intensitySeekBar;

    StartPointSeekBar startPointSeekBar;

    BlingSeekBar blingSeekBar;

    // Stored intensity as a fraction; 0.0f means none is stored
    float manualIntensity;

    RelativeLayout percentBubble;
    private RelativeLayout bottomLayout;
    TextView percentText;

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * the fragment; message 1 is the only one it acts on.
     */
    Handler hideBubbleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                percentBubble.setVisibility(View.GONE);
            }
        }
    };

    List<Adjustment> adjustments;

    // true when pro adjustments may be used
    boolean isProLocked;

    public static AdjustmentFragment newInstance() {
        AdjustmentFragment fragment = new AdjustmentFragment();
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.bb, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.i1);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Turning off change animations means the two notifyItemChanged calls on selection rebind
        // rows in place, with no cross-fade.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // Each recognised package gets its own ordered list of mode codes, and any other package
        // gets the factory's default list.
        if (requireContext().getPackageName().equals("com.belribex.vapor")) {
            adjustments = AdjustmentFactory.createAdjustments(getContext(),
                    15, 19, 20, 2, 3, 4, 8, 9, 7);
        } else if (requireContext().getPackageName().equals("com.belribex.lolicam")) {
            adjustments = AdjustmentFactory.createAdjustments(getContext(),
                    17, 21, 16, 2, 3, 6, 4, 8, 9, 7);
        } else {
            adjustments = AdjustmentFactory.createAdjustments(getContext());
        }
        adapter = new AdjustmentAdapter(this, requireContext());
        adapter.itemClickListener = new BaseMultiTypeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // 查询一次iap状态
                final boolean proFeatureActive = UserPrefs.isProUser(requireContext(),
                        requireContext().getResources().getBoolean(R.bool.h),
                        requireContext().getResources().getString(R.string.as),
                        requireContext().getResources().getString(R.string.au));
                // Pro status is read again on every tap, so a purchase made after the view was
                // built unlocks items without rebuilding it.
                if (isProLocked != proFeatureActive) {
                    isProLocked = proFeatureActive;
                }

                Adjustment adjustment = (Adjustment) adapter.getItem(position);
                if (adjustment.isFree() || isProLocked) {
                    // This is set before any setProgress below, because setProgress on the plain
                    // bar fires onProgressChanged, which writes the value into selectedAdjustment.
                    selectedAdjustment = adjustment;

                    // scroll to the selected item
                    ItemSizeHelper.scrollToCenter(
                            recyclerView,
                            position,
                            DensityUtil.dpToPx(requireContext(), 58.5f)
                    );

                    // Only the old and new rows are rebound; -1 means nothing was selected, so
                    // there is no old row to refresh.
                    int oldPosition = adapter.selectedPosition;
                    int newPosition = position;
                    adapter.selectedPosition = newPosition;
                    if (oldPosition != newPosition) {
                        if (oldPosition != -1) {
                            adapter.notifyItemChanged(oldPosition);
                        }
                        adapter.notifyItemChanged(newPosition);
                    }

                    // isDoubleEndIntensity 2 picks the bling bar and 1 the start-point bar;
                    // otherwise the plain bar is used, and mode 17 prefers a stored manual value,
                    // e.g. 0.35f becomes progress 35.
                    if (selectedAdjustment.isDoubleEndIntensity == 2) {
                        intensitySeekBar.setVisibility(View.INVISIBLE);
                        blingSeekBar.setVisibility(View.VISIBLE);
                        if (manualIntensity != 0.0f) {
                            blingSeekBar.setProgress(manualIntensity * 100.0f);
                        } else {
                            blingSeekBar.setProgress(selectedAdjustment.getIntensity());
                        }
                        startPointSeekBar.setVisibility(View.INVISIBLE);
                    } else if (selectedAdjustment.isDoubleEndIntensity == 1) {
                        intensitySeekBar.setVisibility(View.INVISIBLE);
                        startPointSeekBar.setProgress(selectedAdjustment.getIntensity());
                        startPointSeekBar.setVisibility(View.VISIBLE);
                        blingSeekBar.setVisibility(View.INVISIBLE);
                    } else if (selectedAdjustment.getMode() == 17) {
                        if (manualIntensity != 0.0f) {
                            intensitySeekBar.setProgress((int) (manualIntensity * 100.0f));
                        } else {
                            intensitySeekBar.setProgress((int) selectedAdjustment.getIntensity());
                        }
                        startPointSeekBar.setVisibility(View.INVISIBLE);
                        intensitySeekBar.setVisibility(View.VISIBLE);
                        blingSeekBar.setVisibility(View.INVISIBLE);
                    } else {
                        startPointSeekBar.setVisibility(View.INVISIBLE);
                        intensitySeekBar.setProgress((int) (selectedAdjustment.getIntensity()));
                        intensitySeekBar.setVisibility(View.VISIBLE);
                        blingSeekBar.setVisibility(View.INVISIBLE);
                    }

                    if (listener != null) {
                        listener.onAdjustmentSelected(selectedAdjustment);
                    }

                } else {

                    // Modes other than 19, 15 and 17 leave the tracking string empty, and it is
                    // still passed to both events and the payment screen.
                    String trackString = "";

                    switch (adjustment.getMode()) {
                        case 19:
                            trackString = "从调节-干扰";
                            break;
                        case 15:
                            trackString = "从调节-胶片";
                            break;
                        case 17:
                            trackString = "从编辑Bling";
                            break;
                    }

                    // 记录埋点
                    if(AbTestHelper.getVariant(getContext(), ExperimentKeys.PRO_INTRODUCTION_TEST) == 0){
                        EventTracker2.onEvent(requireContext(), "pro_introduction_test_a", trackString);
                    }else{
                        EventTracker2.onEvent(requireContext(), "pro_introduction_test_b", trackString);
                    }
                    EventTracker2.onEvent(requireContext(), "pro_new_introduction", "从编辑Bling");

                    PaymentActivity.startWithAnim(requireActivity(), trackString);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setData(adjustments, true);

        // 添加ItemDecoration
        int itemSpacing = DensityUtil.dpToPx(requireContext(), 6.0f);
        int bounderSpacing = DensityUtil.dpToPx(requireContext(), 9.0f);
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(bounderSpacing, 0, bounderSpacing, 0, itemSpacing, itemSpacing);
        recyclerView.addItemDecoration(spaceItemDecoration);

        // 进度调整入口
        intensitySeekBar =  (SeekBar) view.findViewById(R.id.jk);

        percentBubble = (RelativeLayout) view.findViewById(R.id.il);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.ik);
        BackgroundBuilder.shape().solid("#000000").corners(requireContext(), 6f).into(bottomLayout);
        percentText = (TextView) view.findViewById(R.id.mx);

        startPointSeekBar = (StartPointSeekBar) view.findViewById(R.id.ki);
        blingSeekBar = (BlingSeekBar) view.findViewById(R.id.jj);

        // 查询一次iap状态
        isProLocked = UserPrefs.isProUser(requireContext(),
                requireContext().getResources().getBoolean(R.bool.h),
                requireContext().getResources().getString(R.string.as),
                requireContext().getResources().getString(R.string.au));

        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also runs for setProgress calls made in code, with fromUser false: the intensity
                // is still stored and the bubble still shown, but the listener is not told.
                if (selectedAdjustment != null) {
                    selectedAdjustment.setIntensity(progress);
                    selectedAdjustment.setFromUser(fromUser);
                    // For mode 17, any move of the plain bar drops the stored manual value, so the
                    // next selection reads the adjustment's own intensity.
                    if (selectedAdjustment.getMode() == 17) {
                        manualIntensity = 0.0f;
                    }
                }

                if (listener != null && selectedAdjustment != null && fromUser) {
                    listener.onAdjustmentIntensity(selectedAdjustment, progress);
                }

                showPercentBubble(progress, false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        startPointSeekBar.setOnSeekBarChangeListener(new StartPointSeekBar.OnStartPointChangeListener() {
            @Override
            public void onStartPointChanged(float progress) {
                if (selectedAdjustment != null) {
                    selectedAdjustment.setIntensity(progress);
                    selectedAdjustment.setFromUser(true);
                }

                if (listener != null) {
                    listener.onAdjustmentIntensity(selectedAdjustment, (int) progress);
                }

                showPercentBubble((int) progress, true);
            }
        });

        blingSeekBar.setOnSeekBtnClick(new BlingSeekBar.OnBlingChangeListener() {
            @Override
            public void onBlingChanged(int progress) {
                manualIntensity = 0.0f;

                if (selectedAdjustment != null) {
                    selectedAdjustment.setIntensity(progress);
                    selectedAdjustment.setFromUser(true);
                }

                if (listener != null) {
                    listener.onAdjustmentIntensity(selectedAdjustment, progress);
                }
            }
        });

        return view;
    }

    /**
     * Mode 12 takes dreamIntensity, 15 takes aberrationIntensity and 9 takes vignetteIntensity, each
     * with its fromUser flag. A bar is moved only when its mode is the selected one.
     */
    public final void applyIntensities(float dreamIntensity, float aberrationIntensity, float vignetteIntensity,
                                 boolean dreamFromUser, boolean aberrationFromUser,
                                 boolean vignetteFromUser) {
        // Every list entry with a matching mode is updated, so duplicates all get the same value,
        // whether selected or not.
        for (Adjustment adjustment : adjustments) {
            if (adjustment.getMode() == Adjustment.DREAM) {
                adjustment.setIntensity(dreamIntensity);
                adjustment.setFromUser(dreamFromUser);
            }
            if (adjustment.getMode() == Adjustment.ABERRATION) {
                adjustment.setIntensity(aberrationIntensity);
                adjustment.setFromUser(aberrationFromUser);
            }
            if (adjustment.getMode() == Adjustment.VIGNETTE) {
                adjustment.setIntensity(vignetteIntensity);
                adjustment.setFromUser(vignetteFromUser);
            }
        }

        // Setting the plain bar fires its change listener with fromUser false, which stores the
        // truncated value, shows the bubble and skips the listener; e.g. 37.9f is stored as 37.
        if (selectedAdjustment != null && selectedAdjustment.getMode() == Adjustment.DREAM) {
            intensitySeekBar.setProgress((int) dreamIntensity);
        }
        if (selectedAdjustment != null && selectedAdjustment.getMode() == Adjustment.ABERRATION) {
            // The aberration drives the start-point bar, not the plain bar.
            startPointSeekBar.setProgress((int) aberrationIntensity);
        }
        if (selectedAdjustment != null && selectedAdjustment.getMode() == Adjustment.VIGNETTE) {
            intensitySeekBar.setProgress((int) vignetteIntensity);
        }
    }

    @Override
    public final void applyLocale(Locale locale) {
        super.applyLocale(locale);
        // Called by the base class possibly before onCreateView, so the adapter may still be null;
        // otherwise every row rebinds after the base class applies the locale.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // Shows the percentage bubble above the bar and hides it again after 1.5 s
    private void showPercentBubble(int progress, boolean doubleEnded) {
        percentBubble.setVisibility(View.VISIBLE);
        // The track is taken as the screen width less 36 dp, and the bubble as 48 dp wide.
        int trackWidth = screenWidth - DensityUtil.dpToPx(requireContext(), 36);
        int bubbleWidth = DensityUtil.dpToPx(requireContext(), 48);
        int realProgress = progress;
        // The label shows the raw value, before any remapping below.
        String text = realProgress + "%";
        percentText.setText(text);
        if (doubleEnded) {
            // a double-ended bar has its zero point in the middle
            realProgress = (100 + realProgress) / 2;
        }
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) percentBubble.getLayoutParams();
        float percent = realProgress / 100.0f;
        // Clamping to 8..92% keeps the bubble on screen; e.g. with a 1000 px track and a 144 px
        // bubble, 50% gives a left margin of 500 - 72 = 428, and 3% is raised to 8%, giving 80 -
        // 72 = 8.
        if (percent < 0.08f) {
            percent = 0.08f;
        }
        if (percent > 0.92f) {
            percent = 0.92f;
        }
        layoutParams.leftMargin = (int) (trackWidth * percent - bubbleWidth / 2);
        percentBubble.setLayoutParams(layoutParams);

        // Removing the pending hide first means each move restarts the 1.5 s timer, so the bubble
        // stays up while the bar keeps moving.
        hideBubbleHandler.removeMessages(1);
        hideBubbleHandler.sendEmptyMessageDelayed(1, 1500);
    }

    /**
     * onAdjustmentSelected follows an allowed tap once the bars are set up; onAdjustmentIntensity
     * follows bar moves and carries the value as an int.
     */
    public interface AdjustmentListener {
        void onAdjustmentSelected(Adjustment adjustment);

        void onAdjustmentIntensity(Adjustment adjustment, int intensity);
    }
}
