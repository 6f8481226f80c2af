/*
 * Sends one JSON POST to a server that ServerManager picks for the service and returns the raw
 * body. On an IO failure it asks ServerManager to switch servers and, when that succeeds, calls
 * itself again, so the number of tries depends on how many servers ServerManager allows.
 */
package com.getui.gs.ias.util;

import com.getui.gs.ias.net.http.SecureHttpClient;
import com.getui.gtc.server.ServerManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain (unencrypted) POST, used for the key fetch that the encrypted calls depend on.
 */
public class HttpClient {

    /**
     * Returns the body of a 200 answer, else null. An IO failure, a refused answer included,
     * moves to the next server while ServerManager has one.
     */
    public static byte[] post(String template, String service, byte[] body, Map<String, String> headers) {
        String server = ServerManager.getServer(service);
        HttpURLConnection connection = null;
        try {
            // The template is a format string whose single %s slot is filled with the chosen
            // server string.
            connection = (HttpURLConnection) new URL(String.format(template, server)).openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OutputStream os = connection.getOutputStream();
            os.write(body);
            os.close();
            // A non-200 code is thrown as IOException so it takes the same server-switch path as a
            // network error; other Throwables are logged and return null without switching.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("http response code is " + connection.getResponseCode());
            }
            byte[] resp = SecureHttpClient.readStream(connection.getInputStream());
            // Only a non-null body confirms the server; a null body returns null without
            // switching.
            if (resp != null) {
                ServerManager.confirmServer(service, server);
            }
            return resp;
        } catch (IOException e) {
            Logger.error(e);
            if (ServerManager.switchServer(service, server)) {
                return post(template, service, body, headers);
            }
        } catch (Throwable e) {
            Logger.error(e);
        } finally {
            // Each call disconnects its own connection; on a retry this runs after the nested call
            // has returned.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
