/*
 * Sends JSON to a service over HTTP, with the body gzip-compressed and then AES-encrypted, and
 * decrypts and decompresses the reply. postEncrypted is the entry point: when
 * AppContext.keyExpireTime has passed it first refreshes the session key through exchangeAesKey,
 * then calls doPost, which derives the cipher key from AppContext.sid and AppContext.aesKey. A 401
 * triggers one key exchange and one retry, guarded by the static keyExchanged flag, and I/O
 * failures retry against another server when ServerManager allows it. The session values live in
 * AppContext and are persisted through KeyCache.
 */
package com.getui.gs.ias.net.http;

import com.getui.gs.ias.core.AppContext;
import com.getui.gs.ias.c.db.dao.KeyCache;
import com.getui.gs.ias.request.CidRequest;
import com.getui.gs.ias.response.FetchKeyResponse;
import com.getui.gs.ias.util.HttpClient;
import com.getui.gs.ias.util.Logger;
import com.getui.gtc.server.ServerManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

public class SecureHttpClient {

    /**
     * Set once a call has already fetched a new key after a 401. It is reset at the start of each
     * postEncrypted call and read only by doPost.
     */
    private static boolean keyExchanged = false;

    private SecureHttpClient() {

    }

    /**
     * Every call returns a new object; the working methods are all static.
     */
    public static SecureHttpClient getInstance() {
        return new SecureHttpClient();
    }

    /**
     * The sid and etype headers are read from AppContext when the connection opens, so a retry
     * after a key exchange sends the new values.
     */
    private static HttpURLConnection openConnection(String url, String method) throws IOException {

        HttpURLConnection httpConnection;

        httpConnection = (HttpURLConnection) new URL(url).openConnection();
        httpConnection.setConnectTimeout(10 * 1000);
        httpConnection.setReadTimeout(10 * 1000);
        httpConnection.setDoInput(true);
        httpConnection.setDoOutput(true);
        httpConnection.setRequestMethod(method);
        httpConnection.setUseCaches(false);

        httpConnection.setInstanceFollowRedirects(true);
        httpConnection.setRequestProperty("Content-Type", "application/octet-stream");
        httpConnection.setRequestProperty("sid", AppContext.sid);
        httpConnection.setRequestProperty("etype", AppContext.etype);

        return httpConnection;
    }

    public static synchronized byte[] postEncrypted(String template, String gtcService, String json) throws
            UnsupportedEncodingException {
        // keyExpireTime is compared against the current epoch milliseconds; once it has passed, a
        // fresh key is fetched before anything is encrypted.
        if (System.currentTimeMillis() > AppContext.keyExpireTime) {
            Logger.debug("aes key is expired...");
            exchangeAesKey();

        }
        byte[] body = json.getBytes("UTF-8");

        keyExchanged = false; // each call may fetch a new key once after a 401
        return doPost(template, gtcService, body);
    }


    // 内部方法
    private static byte[] doPost(String template, String gtcService, byte[] body) {
        byte[] res = null;
        InputStream is = null;
        // The chosen server replaces the template's %s to form the URL. The same server value is
        // later confirmed on success or passed to switchServer on failure.
        String server = ServerManager.getServer(gtcService);
        String url = String.format(template, server);
        HttpURLConnection httpConnection = null;
        try {
            httpConnection = openConnection(url, "POST");

            /**
             * 客户端先将sid和key拼接在一起，先进行md5加密一次，再进行sha1加密一次
             * 取上述结果的前16个字节作为AES密钥
             */
            if (body != null) {
                Logger.debug("【http request】 " + url + "\n" + "sid:" + AppContext.sid + ", etype:" + AppContext.etype + "\n" +
                        new String(body));

                // The key is rebuilt from the current AppContext values on every request. For
                // example, MD5 yields 16 bytes, SHA-1 of those yields 20, and the first 16 of them
                // form an AES-128 key.
                byte[] aesKey = (AppContext.sid + AppContext.aesKey).getBytes("UTF-8");
                MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
                byte[] digest = sha1.digest(MessageDigest.getInstance("MD5").digest(aesKey));
                aesKey = Arrays.copyOf(digest, 16);
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));


                // GZIP wraps the cipher stream, so bytes are compressed first and then encrypted.
                // close() writes the gzip trailer and the final padded cipher block, and without
                // them the body cannot be decoded.
                OutputStream os = new GZIPOutputStream(new CipherOutputStream(httpConnection.getOutputStream(),
                        cipher));
                os.write(body, 0, body.length);
                os.flush();
                os.close();
            }
            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                // The reply is decoded in reverse order: it is decrypted with the same derived key
                // and then gunzipped.
                byte[] aesKey = (AppContext.sid + AppContext.aesKey).getBytes("UTF-8");
                MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
                byte[] digest = sha1.digest(MessageDigest.getInstance("MD5").digest(aesKey));
                aesKey = Arrays.copyOf(digest, 16);
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
                is = new GZIPInputStream(new CipherInputStream(httpConnection.getInputStream(), cipher));
                byte[] resp = readStream(is);
                Logger.debug("【http response】 " + (resp != null ? new String(resp) : "null"));
                // Only a non-null body confirms the server for this service; a failed read returns
                // null without confirming it.
                if (resp != null) {
                    ServerManager.confirmServer(gtcService, server);
                }
                res = resp;
            } else if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // One new key and one retry per call, against the server current after the key
                // fetch; a 401 on the retry gives up (null).
                Logger.debug("check auth failed, start fetch exchange key...");
                if (!keyExchanged) {
                    keyExchanged = true;
                    exchangeAesKey();
                    res = doPost(template, gtcService, body);
                } else {
                    Logger.debug("already exchanged key...");
                }
            } else {
                // Other status codes are thrown as IOException so the catch block can move to
                // another server.
                throw new IOException("http response code is " + httpConnection.getResponseCode());
            }

        } catch (Throwable e) {
            Logger.error(e);
            // Only I/O failures lead to a server switch. When switchServer reports another server,
            // the whole request, encryption included, is repeated recursively; otherwise the
            // result is null.
            if (e instanceof IOException) {
                if (ServerManager.switchServer(gtcService, server)) {
                    Logger.debug("gtc url change :: canTryAgain");
                    return doPost(template, gtcService, body);
                }
            }
            return null;
        } finally {
            // Cleanup runs on every path, and each recursive retry opens and disconnects its own
            // connection.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Throwable e) {
                Logger.error(e);
            }
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return res;
    }

    /**
     * 将inputStream读成byte数组
     */
    public static byte[] readStream(InputStream inputStream) {
        ByteArrayOutputStream bout = null;
        try {
            int dataSize;
            bout = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            while ((dataSize = inputStream.read(buff)) != -1) {
                bout.write(buff, 0, dataSize);
            }
            return bout.toByteArray();
        } catch (Throwable e) {
            Logger.error(e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bout != null) {
                    bout.close();
                }
            } catch (Throwable e) {
                Logger.error(e);
            }
        }
        return null;
    }

    /**
     * Fetches a new session key by posting a CidRequest built from AppContext.extension. On a
     * parsed reply, all four session values are set in AppContext and then saved to KeyCache. An
     * unparseable reply switches the key service's server, a null reply changes nothing, and
     * exceptions are only logged.
     */
    public static synchronized void exchangeAesKey() {

        try {
            Logger.debug("exchange aes key...");

            CidRequest request = new CidRequest();
            request.setCid(AppContext.extension);

            byte[] respBytes = HttpClient.post("%s/encryption/key/fetch", "gs.as.https", request.toString().getBytes(),
                    null);

            if (respBytes != null) {
                Logger.debug("【http response】 " + respBytes.length + " bytes");

                FetchKeyResponse fetchKeyResponse = FetchKeyResponse.parse(respBytes);
                if (fetchKeyResponse != null) {
                    Logger.debug("response aes key received");
                    AppContext.etype = fetchKeyResponse.getEtype();
                    AppContext.keyExpireTime = fetchKeyResponse.getExpire();
                    AppContext.aesKey = fetchKeyResponse.getKey();
                    AppContext.sid = fetchKeyResponse.getSid();

                    KeyCache.getInstance().saveExpireTime(AppContext.keyExpireTime);
                    KeyCache.getInstance().saveAesKey(AppContext.aesKey);
                    KeyCache.getInstance().saveSid(AppContext.sid);
                    KeyCache.getInstance().saveEtype(AppContext.etype);
                } else {
                    ServerManager.switchServer("gs.as.https", ServerManager.getServer("gs.as.https"));
                }
            }

        } catch (Throwable e) {
            Logger.error(e);
        }
    }

}
