package com.zalmefen.fanpedia;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static android.content.ContentValues.TAG;

/**
 * Fetches a file from the content server. makeServiceCall returns the body of a GET request as a
 * string, or null when the request fails, so callers treat null as "no internet".
 */
public class HttpHandler {

    /**
     * Reads the whole body into memory. Any failure, including a bad URL or a timeout, is logged
     * and turned into null.
     */
    public String makeServiceCall(String reqUrl) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(reqUrl).openConnection();
            conn.setRequestMethod("GET");
            // Connect and read each get 10 seconds, so a stalled server fails within about 20
            // seconds.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);

            // Throws for an HTTP error status such as 404, so a missing file also yields null.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            // Always decodes as UTF-8, whatever charset the server names.
            return body.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "• HttpHandler: " + reqUrl + " - " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
