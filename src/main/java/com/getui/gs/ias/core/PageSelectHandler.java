/*
 * Invocation handler behind the ViewPager listener proxy: a call named onPageSelected or b tells
 * the owner's PageChangeCallback that the page changed, equals always answers true, and every
 * other call returns null.
 */
package com.getui.gs.ias.core;

import com.getui.gs.ias.util.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class PageSelectHandler implements InvocationHandler {

    final ActivityPageTracker owner;

    PageSelectHandler(ActivityPageTracker owner) {
        this.owner = owner;
    }

    public Object invoke(Object proxy, Method method, Object[] args) {
        try {
            if (("onPageSelected".equals(method.getName()) || "b".equals(method.getName())) && this.owner.callback != null) {
                this.owner.callback.onPageChanged();
            }

            if ("equals".equals(method.getName())) {
                return true;
            }
        } catch (Throwable t) {
            Logger.error(t);
        }

        return null;
    }
}
