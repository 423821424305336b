/*
 * Hosts a doodle view and relays its start and end events, each with a save-mode flag, to an
 * optional ScrawlListener. Drawing is enabled as soon as the view is inflated. The owner sets
 * scrawlFinished from outside.
 */
package com.belribex.lolicam;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belribex.lolicam.brush.ScrawlView;
import com.belribex.macaronpink.R;

public class ScrawlFragment extends BaseFragment {
    ScrawlView scrawlView;
    ScrawlListener listener;
    public interface ScrawlListener {
        void onScrawlStart(boolean isSaveMode);
        void onScrawlEnd(boolean isSaveMode);
    }
    /**
     * Takes no arguments, so a new instance carries no state until its view is created.
     */
    public static ScrawlFragment newInstance() {
        return new ScrawlFragment();
    }
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View layoutInflater_inflate = layoutInflater.inflate(R.layout.bh, viewGroup, false);
        this.scrawlView = (ScrawlView) layoutInflater_inflate.findViewById(R.id.km);
        // Enables drawing immediately after inflation, so every new view starts out drawable.
        setScrawlEnabled(true);
        if (this.scrawlView != null) {
            // The listener is read when each event fires, so it may be assigned after the view
            // exists. Events that arrive while it is null are dropped.
            this.scrawlView.setCallback(new ScrawlView.Callback() {
                @Override
                public final void onScrawlStart(boolean isSaveMode) {
                    if (listener != null) {
                        listener.onScrawlStart(isSaveMode);
                    }
                }
                @Override
                public final void onScrawlEnd(boolean isSaveMode) {
                    if (listener != null) {
                        listener.onScrawlEnd(isSaveMode);
                    }
                }
            });
        }
        return layoutInflater_inflate;
    }
    public final void setScrawlEnabled(boolean isEnabled) {
        // Sets the view's enabled field directly rather than calling a method on it.
        this.scrawlView.enabled = isEnabled;
    }

    /** True once the doodle holds strokes that a save must include. */
    boolean scrawlFinished;

    public final void setScrawlFinished(boolean finished) {
        this.scrawlFinished = finished;
    }
}
