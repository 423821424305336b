/*
 * Fragment base that hides the Bundle overload of onCreateView behind a simpler abstract one. It
 * records the screen width on attach, flags destruction for late callbacks, and forwards locale
 * changes down the child tree. Its fragment helpers pass straight through to the HostActivity, so
 * they need the fragment to be attached to one.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

/**
 * Base of every screen fragment: subclasses build their view in the two-argument onCreateView.
 * The fragment helpers work on the host activity's fragment manager.
 */
public abstract class BaseFragment extends Fragment {
    protected int screenWidth;
    /** Set once onDestroy has run. */
    public boolean destroyed;

    /**
     * savedInstanceState is not passed on, so subclasses rebuild their views without the saved
     * Bundle.
     */
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Final, so every subclass goes through the two-argument form.
        return onCreateView(inflater, container);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 0 until the fragment is attached, so it should not be read earlier.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    /**
     * Null when the fragment is detached. A host that is not a HostActivity throws
     * ClassCastException.
     */
    public HostActivity getHostActivity() {
        return (HostActivity) getActivity();
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /** Re-applies strings after a locale change; passed on to child fragments. */
    public void applyLocale(Locale locale) {
        // Recurses through nested BaseFragments, so a whole tree is updated from one call at the
        // activity.
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof BaseFragment) {
                ((BaseFragment) child).applyLocale(locale);
            }
        }
    }

    public Fragment findFragment(String tag) {
        return getHostActivity().findFragment(tag);
    }

    public void addFragment(Fragment fragment, int containerId, String tag) {
        // Passes 0 for both int arguments and true for the flag, unlike showFragment, which takes
        // the animations from its caller.
        getHostActivity().addFragment(fragment, containerId, 0, 0, tag, true);
    }

    public void showFragment(Fragment fragment, int enterAnim, int exitAnim) {
        getHostActivity().animateFragment(fragment, enterAnim, exitAnim, true);
    }

    public void hideFragment(Fragment fragment) {
        getHostActivity().hideFragment(fragment);
    }
}
