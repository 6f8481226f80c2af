package com.getui.gtc;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor core's event bus: it only keeps the classes that registered with it.
 */
public class GtcEventBus {

    private static final List<Class> registered = new ArrayList<>();

    public static synchronized void register(Class clazz) {
        if (!registered.contains(clazz)) {
            registered.add(clazz);
        }
    }

    public static synchronized List<Class> getRegistered() {
        return new ArrayList<>(registered);
    }
}
