package com.getui.gtc.server;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor core's server list. The servers of a service come from the system
 * property "gtc.server.NAME", a comma-separated list of base urls on this machine; the SDK asks
 * for the current one, confirms one that answered and switches away from one that failed.
 */
public class ServerManager {

    private static final Map<String, Integer> current = new HashMap<>();

    private static String[] servers(String name) {
        return System.getProperty("gtc.server." + name, "").split(",");
    }

    public static synchronized String getServer(String name) {
        String[] list = servers(name);
        Integer index = current.get(name);
        return list[index == null || index >= list.length ? 0 : index];
    }

    public static synchronized void confirmServer(String name, String server) {
        String[] list = servers(name);
        for (int i = 0; i < list.length; i++) {
            if (list[i].equals(server)) {
                current.put(name, i);
            }
        }
    }

    /**
     * Moves past the failed server. True while another server is left to try; once all failed,
     * it starts again from the first for the next call and answers false.
     */
    public static synchronized boolean switchServer(String name, String server) {
        String[] list = servers(name);
        if (!server.equals(getServer(name))) {
            return true;
        }
        int next = (current.containsKey(name) ? current.get(name) : 0) + 1;
        current.put(name, next < list.length ? next : 0);
        return next < list.length;
    }
}
