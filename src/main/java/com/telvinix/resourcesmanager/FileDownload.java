/*
 * A network helper that asks a server for a resource's size without downloading it.
 */
package com.telvinix.resourcesmanager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FileDownload {
    private FileDownload() {
    }

    /**
     * The size the server gives for the link, -1 when it can't be had.
     */
    public static int getFileSize(String link) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
            try {
                // HEAD returns headers only; a status other than 200, a missing Content-Length or
                // any IOException gives -1, so a 404 reads as -1.
                connection.setRequestMethod("HEAD");
                return connection.getResponseCode() == HttpURLConnection.HTTP_OK
                        ? connection.getContentLength() : -1;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return -1;
        }
    }
}
