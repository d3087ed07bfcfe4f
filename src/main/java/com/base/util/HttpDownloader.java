/*
 * Streams an HTTP GET response into a file, reporting progress after each chunk, and gives the
 * caller the file or null. The streams are closed by try-with-resources and the connection in
 * finally. When anything throws, whatever was written at path is deleted.
 */
package com.base.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file; call it off the main thread.
 */
public class HttpDownloader {

    public interface DownloadListener {
        /**
         * Bytes written so far and the full length (-1 when the server gives none).
         */
        void progress(long current, long total);
    }

    /**
     * Returns the written file, or null when the download fails.
     */
    public File downFile(String url, String path, DownloadListener listener) {
        HttpURLConnection conn = null;
        File file = new File(path);
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            // Any status other than 200 returns null before the parent folders are made or the
            // file is opened.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // Stays -1 when the server sends no length; it is passed to the listener unchanged.
            long total = conn.getContentLengthLong();
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            long current = 0;
            // FileOutputStream truncates a file already at path before writing.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    current += len;
                    if (listener != null) {
                        listener.progress(current, total);
                    }
                }
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes a partly written file so a failure never leaves one that looks complete; it
            // also deletes an older file at path when the failure came before writing began.
            file.delete();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

}
