package com.getui.gs.ias.net;

import com.getui.gs.ias.util.Logger;

import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * The Class SslUtils.
 */
public class SslUtils {

    /**
     * Checks if is https url.
     *
     * @param url
     *         the url
     * @return true, if is https url
     */
    public static boolean isHttpsUrl(String url) {
        if (url.startsWith("https://")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Applies a trust manager backed by the system trust store.
     *
     * @param conn
     *         the conn
     */
    public static void applyTrustManager(HttpsURLConnection conn) {
        try {
            TrustManager[] trustManagers = new TrustManager[]{new DefaultTrustManager()};
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustManagers, new SecureRandom());
            conn.setSSLSocketFactory(sc.getSocketFactory());
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    /**
     * Installs a host name verifier that keeps the platform's default host name check.
     *
     * @param connection
     *         the connection
     */
    public static void applyHostnameVerifier(HttpsURLConnection connection) {
        connection.setHostnameVerifier(new HostVerifier());
    }

}
