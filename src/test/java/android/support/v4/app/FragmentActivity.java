package android.support.v4.app;

import android.app.Activity;

/** Test double of the support FragmentActivity. */
public class FragmentActivity extends Activity {
    final FragmentManagerImpl fragments = new FragmentManagerImpl();

    public FragmentManagerImpl getSupportFragmentManager() {
        return fragments;
    }
}
