/*
 * Shows a horizontal strip of nine cut-photo tools and turns taps on them into calls on a
 * PanelListener supplied by the host. onCreateView builds the fixed item list, installs the
 * adapter and spacing, selects the item whose index comes from an integer resource, and only then
 * installs the click handler. Each tap maps the item's position to one listener call, and the
 * second item also opens a SliderFragment whose slide events go to the same listener. The listener
 * is read at call time and may be null, so every call on it is guarded.
 */
package com.belribex.lolicam;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belribex.lolicam.entity.Cutphotoment;
import com.belribex.macaronpink.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Horizontal panel listing the cut-photo tools.
 */
public class CutphotoPanelFragment extends BaseFragment {


    /**
     * Created in onCreateView; the click handler reads it later to centre the tapped item.
     */
    RecyclerView recyclerView;

    /**
     * Holds the nine items and the selected position; tap handling and applyLocale both go through
     * it, and it is null until onCreateView runs.
     */
    CutPhotoAdapter adapter;

    /**
     * Set by the host, not in this class; any tap or slide that happens while it is still null
     * reaches no one.
     */
    PanelListener listener;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container) {
        // Passing false inflates without attaching to the container; the view is returned for the
        // caller to place.
        final View view = inflater.inflate(R.layout.bl, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.i2);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        final RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Change animations are turned off only when the animator is a SimpleItemAnimator, so
        // reselecting an item redraws it in place; any other animator is left as is.
        if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // Nine items in display order; the list index is the position the click switch below
        // branches on, so reordering items changes which listener call each one makes.
        final List<Cutphotoment> cutphotoments = new ArrayList<>();

        // Each item carries a label string id plus the drawables for its selected and normal
        // states.
        Cutphotoment cutphotoment = new Cutphotoment();
        cutphotoment.setResId(R.string.bi);
        cutphotoment.setSelectedDrawableId(R.drawable.f5);
        cutphotoment.setNormalDrawableId(R.drawable.f4);
        cutphotoments.add(cutphotoment);

        // This item uses the same drawable for both states, so selecting it does not change its
        // icon.
        Cutphotoment cutphotoment1 = new Cutphotoment();
        cutphotoment1.setResId(R.string.bj);
        cutphotoment1.setSelectedDrawableId(R.drawable.f6);
        cutphotoment1.setNormalDrawableId(R.drawable.f6);
        cutphotoments.add(cutphotoment1);
        Cutphotoment cutphotoment2 = new Cutphotoment();
        cutphotoment2.setResId(R.string.bc);
        cutphotoment2.setSelectedDrawableId(R.drawable.ex);
        cutphotoment2.setNormalDrawableId(R.drawable.ew);
        cutphotoments.add(cutphotoment2);

        Cutphotoment cutphotoment3 = new Cutphotoment();
        cutphotoment3.setResId(R.string.bf);
        cutphotoment3.setSelectedDrawableId(R.drawable.f1);
        cutphotoment3.setNormalDrawableId(R.drawable.f0);
        cutphotoments.add(cutphotoment3);

        Cutphotoment cutphotoment4 = new Cutphotoment();
        cutphotoment4.setResId(R.string.bh);
        cutphotoment4.setSelectedDrawableId(R.drawable.ep);
        cutphotoment4.setNormalDrawableId(R.drawable.eo);
        cutphotoments.add(cutphotoment4);
        Cutphotoment cutphotoment5 = new Cutphotoment();
        cutphotoment5.setResId(R.string.be);
        cutphotoment5.setSelectedDrawableId(R.drawable.ev);
        cutphotoment5.setNormalDrawableId(R.drawable.eu);
        cutphotoments.add(cutphotoment5);

        Cutphotoment cutphotoment6 = new Cutphotoment();
        cutphotoment6.setResId(R.string.bl);
        cutphotoment6.setSelectedDrawableId(R.drawable.et);
        cutphotoment6.setNormalDrawableId(R.drawable.es);
        cutphotoments.add(cutphotoment6);

        Cutphotoment cutphotoment7 = new Cutphotoment();
        cutphotoment7.setResId(R.string.bk);
        cutphotoment7.setSelectedDrawableId(R.drawable.er);
        cutphotoment7.setNormalDrawableId(R.drawable.eq);
        cutphotoments.add(cutphotoment7);


        Cutphotoment cutphotoment8 = new Cutphotoment();
        cutphotoment8.setResId(R.string.bg);
        cutphotoment8.setSelectedDrawableId(R.drawable.f3);
        cutphotoment8.setNormalDrawableId(R.drawable.f2);
        cutphotoments.add(cutphotoment8);

        adapter = new CutPhotoAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // Both spacings are given in dp and converted for this activity; the larger goes into the
        // first and third arguments of the decoration, the smaller into the last two.
        final int paddingItem = DensityUtil.dpToPx(getActivity(), 6);
        final int paddingBig = DensityUtil.dpToPx(getActivity(), 9);
        recyclerView.addItemDecoration(new SpaceItemDecoration(paddingBig, 0,paddingBig, 0, paddingItem, paddingItem));
        adapter.setData(cutphotoments, true);


        // The starting selection is an index from an integer resource, so it must lie in 0 to 8 to
        // match an item; it only highlights, because the click handler is not installed yet and no
        // listener call is made for it.
        final int initialOption = getActivity().getResources().getInteger(R.integer.o);
        adapter.setSelectedPosition(initialOption);

        // A listener already present at this point receives onStop once when the view is built,
        // the same call a tap on position 3 makes.
        if (listener != null) {
            listener.onStop();
        }
        // Installed last, so the selection steps above never reach it.
        adapter.itemClickListener = new BaseMultiTypeAdapter.ItemClickListener() {
            @Override
            public final void onItemClick(final int position) {
                // The tapped item is selected and scrolled to the centre before the listener is told,
                // for every position, including ones the switch does not handle.
                adapter.setSelectedPosition(position);
                ItemSizeHelper.scrollToCenter(recyclerView, position, DensityUtil.dpToPx(getActivity(), 58.5f));
                // Position to call, traced: 0 calls onShow, 1 onStart plus the slider, 2 onHide, 3
                // onStop; 4 to 8 call onSelect with 1, 4, 3, 16 and 9, so tapping position 6 sends
                // onSelect(3). Any other position gets only the selection and scroll.
                switch (position) {
                    case 0:
                        if (listener != null) {
                            listener.onShow();
                        }
                        break;
                    case 1:
                        if (listener != null) {
                            listener.onStart();
                        }
                        // The slider is created at most once: first the cached field, then a
                        // fragment already registered under the class-name tag, and only then a
                        // new instance added into R.id.dq. A fragment found by tag is only stored
                        // here; the next tap on this item takes the else branch and shows it.
                        if (sliderFragment == null) {
                            final String tag = SliderFragment.class.getName();
                            sliderFragment = (SliderFragment) findFragment(tag);
                            if (sliderFragment == null) {
                                sliderFragment = SliderFragment.newInstance();
                                // Slider events go to the panel listener: a slide start and a
                                // cancel both end in onStart, and a cancel first reports its final
                                // progress through onSlide.
                                sliderFragment.listener = new SliderFragment.SliderListener() {
                                    @Override
                                    public final void onCancel(final float progress) {
                                        if (listener != null) {
                                            listener.onSlide(progress);
                                        }
                                        if (listener != null) {
                                            listener.onStart();
                                        }
                                    }

                                    @Override
                                    public final void onSlideStart() {
                                        if (listener != null) {
                                            listener.onStart();
                                        }
                                    }

                                    @Override
                                    public final void onSlide(final float progress) {
                                        if (listener != null) {
                                            listener.onSlide(progress);
                                        }
                                    }
                                };
                                // Added under the same tag that findFragment looks up, so a later
                                // lookup by that tag returns this instance.
                                addFragment(sliderFragment, R.id.dq, tag);
                            }
                        } else {
                            // Later taps reuse the cached slider and show it with the two
                            // animation resources.
                            showFragment(sliderFragment, R.anim.s, R.anim.t);
                        }
                        break;
                    case 2:
                        if (listener != null) {
                            listener.onHide();
                        }
                        break;
                    case 3:
                        if (listener != null) {
                            listener.onStop();
                        }
                        break;
                    case 4:
                        if (listener != null) {
                            listener.onSelect(1);
                        }
                        if (adapter != null) {
                            adapter.setSelectedPosition(4);
                        }
                        break;
                    case 5:
                        if (listener != null) {
                            listener.onSelect(4);
                        }
                        if (adapter != null) {
                            adapter.setSelectedPosition(5);
                        }
                        break;
                    case 6:
                        if (listener != null) {
                            listener.onSelect(3);
                        }
                        if (adapter != null) {
                            adapter.setSelectedPosition(6);
                        }
                        break;
                    case 7:
                        if (listener != null) {
                            listener.onSelect(16);
                        }
                        if (adapter != null) {
                            adapter.setSelectedPosition(7);
                        }
                        break;
                    case 8:
                        if (listener != null) {
                            listener.onSelect(9);
                        }
                        if (adapter != null) {
                            adapter.setSelectedPosition(8);
                        }
                        break;
                }
            }
        };
        return view;
    }

    @Override
    public final void applyLocale(final Locale locale) {
        super.applyLocale(locale);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Cached slider; null until item 1 is first tapped, then set from the tag lookup or a new
     * instance.
     */
    SliderFragment sliderFragment;

    /**
     * Callbacks the panel raises: onSlide carries the slider's float progress, onSelect carries
     * the code a tapped position maps to, and the other four take no arguments.
     */
    public interface PanelListener {
        void onSlide(final float alpha);

        void onSelect(int i);

        void onShow();

        void onHide();

        void onStart();

        void onStop();
    }

}
