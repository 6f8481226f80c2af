/*
 * Contract for a floating view: set size, content view and position, then show; updatePosition
 * does nothing unless a subclass overrides it.
 */
package com.getui.gs.ias.floatwindow;

import android.view.View;

abstract class FloatViewBase {
    abstract void setSize(int width, int height);

    abstract void setView(View view);

    abstract void setPosition(int gravity, int x, int y);

    abstract void show();

    void updatePosition(int x, int y) {}
}
