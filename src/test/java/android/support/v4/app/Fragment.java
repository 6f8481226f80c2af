package android.support.v4.app;

import android.view.View;

/** Test double of the support Fragment, with the members ActivityPageTracker reads by name. */
public class Fragment {
    boolean mUserVisibleHint = true;
    int mState = 5;
    View mView;
    final FragmentManagerImpl mChildFragmentManager = new FragmentManagerImpl();

    public Fragment(View view) {
        mView = view;
    }

    public boolean isVisible() {
        return mView.getVisibility() == View.VISIBLE;
    }

    public FragmentManagerImpl getChildFragmentManager() {
        return mChildFragmentManager;
    }
}
