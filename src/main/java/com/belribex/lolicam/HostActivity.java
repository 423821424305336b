/*
 * Base activity that adds, shows, hides and re-adds support-library fragments by tag. addFragment
 * records each tag's container, so toggleFragment can put back a fragment that is no longer added,
 * found by its class name. Every change uses commitAllowingStateLoss, so these calls don't throw
 * after state is saved. A change committed then can be lost if the activity is recreated.
 */
package com.belribex.lolicam;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity base that owns the fragment helpers. Fragments are tagged with a name (by convention
 * their class name) and placed in a container of this activity.
 */
public abstract class HostActivity extends FragmentActivity {
    // Container of every tag added here, so a fragment that removed itself can be added back.
    private final Map<String, Integer> containers = new HashMap<>();

    public Fragment findFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Adds the fragment to the container; when show is false it is added hidden. */
    public void addFragment(Fragment fragment, int containerId, int enterAnim, int exitAnim, String tag, boolean show) {
        // Recorded before the commit. A later add with the same tag replaces the stored container.
        containers.put(tag, containerId);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(enterAnim, exitAnim).add(containerId, fragment, tag);
        if (!show) {
            // Added and hidden in the same transaction, so the fragment is never shown in between.
            transaction.hide(fragment);
        }
        // The commit runs later on the main thread, so findFragment may not see the fragment until
        // the transaction executes.
        transaction.commitAllowingStateLoss();
    }

    /** True when the fragment is added and not hidden. */
    public boolean isFragmentVisible(Fragment fragment) {
        return fragment != null && fragment.isAdded() && !fragment.isHidden();
    }

    /** Shows or hides an added fragment with the given animations. */
    public void animateFragment(Fragment fragment, int enterAnim, int exitAnim, boolean show) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().setCustomAnimations(enterAnim, exitAnim);
        if (show) {
            transaction.show(fragment);
        } else {
            transaction.hide(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    public void hideFragment(Fragment fragment) {
        animateFragment(fragment, 0, 0, false);
    }

    /** Hides a shown fragment, shows a hidden one and adds back one that was removed. */
    public void toggleFragment(Fragment fragment) {
        if (!fragment.isAdded()) {
            // The lookup uses the class name, so a fragment first added under another tag is not
            // re-added and nothing happens.
            String tag = fragment.getClass().getName();
            Integer container = containers.get(tag);
            if (container != null) {
                addFragment(fragment, container, 0, 0, tag, true);
                getSupportFragmentManager().executePendingTransactions(); // attached before the caller fills its views
            }
            return;
        }
        // isHidden is passed as show: a hidden fragment is shown and a shown one is hidden.
        animateFragment(fragment, 0, 0, fragment.isHidden());
    }
}
