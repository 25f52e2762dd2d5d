package com.alvero.fragment;

import android.support.v4.app.Fragment;

/**
 * Base class of the fragments that inflate getLayoutResId(), hold network subscriptions while
 * resumed, and can be stacked in their activity through a {@link BackStackManager}.
 */
public abstract class BaseFragment2 extends Fragment {

    /**
     * Implemented by activities that push fragments on top of the one they host.
     */
    public interface BackStackManager {
        void pushFragment(Fragment fragment, String fragmentTag);
    }

    public abstract int getLayoutResId();

    protected abstract void subscribeForNetworkRequests();

    protected abstract void unsubscribeFromNetworkRequests();

    /**
     * Called when this fragment comes on screen: on resume, and when a fragment stacked above it
     * is popped.
     */
    public void onDisplay() {
    }

    /**
     * The host activity when it is a {@link BackStackManager}, else null.
     */
    protected BackStackManager getBackStackManager() {
        if (getActivity() instanceof BackStackManager) {
            return (BackStackManager) getActivity();
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        subscribeForNetworkRequests();
        onDisplay();
    }

    @Override
    public void onPause() {
        unsubscribeFromNetworkRequests();
        super.onPause();
    }
}
