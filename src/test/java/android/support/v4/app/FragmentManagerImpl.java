package android.support.v4.app;

import java.util.ArrayList;

/** Test double of the support fragment manager. */
public class FragmentManagerImpl {
    public final ArrayList<Fragment> mActive = new ArrayList<>();
}
