package android.support.v4.app;

import android.util.SparseArray;

/** Test double of a later support fragment manager, which keeps its active fragments by index. */
public class SparseFragmentManager extends FragmentManagerImpl {
    public final SparseArray<Fragment> mActive = new SparseArray<>();
}
