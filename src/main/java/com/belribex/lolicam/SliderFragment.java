/*
 * Maps SeekBar progress 0..90 onto -45..45 degrees, with the last value kept in angle.
 * onProgressChanged reports only the difference from that value. Cancel sends the negated total
 * through onCancel, resets the bar and hides the fragment. The listener is nullable, and every
 * callback checks it first.
 */
package com.belribex.lolicam;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.belribex.macaronpink.R;

/**
 * Free-rotation slider, -45 to 45 degrees. Each move reports the change since the last report,
 * so the listener can add it to the current rotation; cancel turns the rotation back to 0.
 */
public class SliderFragment extends BaseFragment {
    static final int MAX_ANGLE = 45;

    public interface SliderListener {
        void onCancel(float progress);

        void onSlideStart();

        void onSlide(float progress);
    }

    public SliderListener listener;
    SeekBar seekBar;
    float angle;

    public static SliderFragment newInstance() {
        return new SliderFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_slider, container, false);
        seekBar = (SeekBar) view.findViewById(R.id.slider_seek);
        seekBar.setMax(2 * MAX_ANGLE);
        // Progress 45 is the 0-degree centre. It is set before the change listener is attached, so
        // this first value fires no onSlide; angle starts at 0, which matches it.
        seekBar.setProgress(MAX_ANGLE);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Example: moving from progress 55 (angle 10) to 60 gives next = 15 and delta = 5,
                // so onSlide(5) fires.
                float next = progress - MAX_ANGLE;
                float delta = next - angle;
                angle = next;
                // fromUser is not checked, so changes made in code also report; only a zero delta
                // is skipped.
                if (delta != 0 && listener != null) {
                    listener.onSlide(delta);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onSlideStart();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        view.findViewById(R.id.slider_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // back undoes everything applied so far; for example, angle 15 gives
                // onCancel(-15).
                float back = -angle;
                // angle is cleared before setProgress. The onProgressChanged that setProgress
                // triggers then sees delta 0 and fires no onSlide, so the rotation is not undone
                // twice.
                angle = 0;
                seekBar.setProgress(MAX_ANGLE);
                if (listener != null) {
                    listener.onCancel(back);
                }
                hideFragment(SliderFragment.this);
            }
        });
        return view;
    }
}
