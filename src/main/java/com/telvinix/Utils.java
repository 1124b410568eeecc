/*
 * Static helpers that the other classes call with a Context: manifest meta-data and string lookups
 * by name, a screen-size test, and file reading, where getImageData builds on getImageInputStream.
 */
package com.telvinix;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds only static methods; the private constructor prevents instances.
 */
public final class Utils {
    private Utils() {
    }

    /**
     * The application's meta-data string of that name in the manifest, null when it is absent.
     */
    public static String getManifestStringValue(Context context, String key) {
        try {
            // GET_META_DATA is needed for metaData to be filled; without it the bundle would be
            // null and every key would read as absent.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The app's string resource of that name, null when there is none.
     */
    public static String getStringResource(Context context, String name) {
        // getIdentifier returns 0 for a name with no string resource, and that 0 is mapped to
        // null.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    /**
     * True on a large or extra large screen, which gets the HD data.
     */
    public static boolean isHdDevice(Context context) {
        // The mask keeps only the size bits, so a large or xlarge layout gives true, and a small,
        // normal or undefined layout gives false.
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * A stream of the image file at path (relative paths are in the files dir), null when it
     * can't be opened.
     */
    public static InputStream getImageInputStream(String path, Context context) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isAbsolute()) {
            // A relative path such as img/a.png resolves to img/a.png under the files directory.
            file = new File(context.getFilesDir(), path);
        }
        try {
            // The caller owns the returned stream and must close it; a missing file throws
            // FileNotFoundException, which is an IOException, and gives null.
            return new FileInputStream(file);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The bytes of the image file at path, null when it can't be read.
     */
    public static byte[] getImageData(String path, Context context) {
        InputStream in = getImageInputStream(path, context);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            // Copies 4096-byte chunks until read returns -1; the stream is closed in finally on
            // both success and failure.
            while ((n = in.read(b)) != -1) {
                out.write(b, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            try { in.close(); } catch (IOException ignore) {}
        }
    }
}
