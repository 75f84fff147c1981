/*
 * Runs one blocking GET with HttpURLConnection, fails on any non-200 status, reads the whole body
 * into memory as UTF-8 and disconnects whether it succeeds or throws.
 */
package com.cyviro.xfk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步 HTTP 请求; call it off the main thread.
 */
public class HttpRequestUtil {
    /**
     * Ten seconds, used both for connecting and for each wait on a read.
     */
    private static final int TIMEOUT = 10 * 1000;

    /**
     * GETs url and returns the body as UTF-8 text; any answer but 200 throws.
     */
    public static String getContent(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        try {
            // Reading the status sends the request; a 201 or 204 counts as failure just like a
            // 404.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // The body is decoded as UTF-8 whatever charset the server declares.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
