package com.getui.gs.ias.core;

/**
 * Told when a ViewPager inside the current page selects another page.
 */
public interface PageChangeCallback {
    void onPageChanged();
}
