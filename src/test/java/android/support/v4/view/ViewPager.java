/*
 * Keeps a current page index and passes each new index to every registered page-change listener.
 * The listener list starts null, so selecting an item before a list is set only stores the index.
 */
package android.support.v4.view;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.List;

/** Test double of the support ViewPager: a current item and its page-change listeners. */
public class ViewPager extends FrameLayout {
    int mCurItem;
    List<OnPageChangeListener> mOnPageChangeListeners;

    public ViewPager(Context context) {
        super(context);
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        mCurItem = item;
        if (mOnPageChangeListeners != null) {
            // Listeners are called in list order with the given index, even when it equals the
            // index already held, since nothing compares the two.
            for (OnPageChangeListener listener : mOnPageChangeListeners) {
                listener.onPageSelected(item);
            }
        }
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float offset, int offsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
