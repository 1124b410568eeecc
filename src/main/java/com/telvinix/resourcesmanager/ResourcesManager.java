/*
 * init must run first to set the static link, folder, flag name, activity and callback.
 * checkResources then reports success at once when the flag file exists; otherwise it shows the
 * download screen and calls download, asking about Wi-Fi first when required. download runs on its
 * own thread: it checks free space, fetches the pack through fetch (which reports through
 * progress), writes the empty flag file and reports success on the UI thread. Errors go through
 * showError, whose exit button, like the Wi-Fi dialog's, calls downloadFailed. The activity must
 * pass its results to handleActivityResult so that a return from Wi-Fi settings restarts the
 * check.
 */
package com.telvinix.resourcesmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Welberex.AlabamaSmithPompeii.France.R;
import com.telvinix.diag.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the resources pack of a download version into the game's folder, with its screen,
 * the Wi-Fi question, progress, retry and exit. The version flag file marks a finished download.
 */
public final class ResourcesManager {
    private static final String TAG = "ResourcesManager";
    private static final String RESOURCES_PACK = "resources.pack";
    /**
     * Request code for the Wi-Fi settings screen, matched in handleActivityResult; results with
     * other request codes are ignored there.
     */
    static final int WIFI_SETTINGS_REQUEST = 0x5752;

    private static String sLink;
    private static String sDir;
    private static String sVersionFlag;
    private static boolean sCheckWiFi;
    private static Activity sActivity;
    private static ResourceManagerCallback sCallback;

    /** Told on the UI thread how the download ended. */
    public interface ResourceManagerCallback {
        void downloadSucessfull();

        void downloadFailed();
    }

    private ResourcesManager() {
    }

    /**
     * No caller shows a use for the fourth argument or the public key: they are taken and left
     * unused.
     */
    public static void init(String link, String dir, String versionFlag, boolean unused, boolean checkWiFi,
            String publicKey, Activity activity, ResourceManagerCallback callback) {
        sLink = link;
        sDir = dir;
        sVersionFlag = versionFlag;
        sCheckWiFi = checkWiFi;
        sActivity = activity;
        sCallback = callback;
    }

    public static void checkResources() {
        // The flag is written only after the whole pack is fetched, so an interrupted download
        // leaves no flag and runs again. When the flag exists, the callback runs on the calling
        // thread and the download screen is never shown.
        if (new File(sDir, sVersionFlag).exists()) {
            sCallback.downloadSucessfull();
            return;
        }
        sActivity.setContentView(R.layout.download_resources);
        // Asked only when init's checkWiFi is true; the dialog can't be cancelled, so the player
        // must pick Wi-Fi settings, the mobile connection or exit.
        if (sCheckWiFi && !isWiFiConnected()) {
            new AlertDialog.Builder(sActivity)
                    .setMessage(R.string.loader_wifi_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.wifi_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The settings screen's result comes back through
                            // handleActivityResult, which runs checkResources again and so asks
                            // again if Wi-Fi is still off.
                            sActivity.startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS),
                                    WIFI_SETTINGS_REQUEST);
                        }
                    })
                    .setNeutralButton(R.string.internet3g_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            download();
                        }
                    })
                    .setNegativeButton(R.string.exit_button, exit())
                    .show();
        } else {
            download();
        }
    }

    /** Back from the Wi-Fi settings the resources are checked again. */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WIFI_SETTINGS_REQUEST)
            checkResources();
    }

    private static boolean isWiFiConnected() {
        ConnectivityManager manager = (ConnectivityManager) sActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is active, which counts as no Wi-Fi; a
        // connected mobile network also gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static DialogInterface.OnClickListener exit() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sCallback.downloadFailed();
            }
        };
    }

    private static void download() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getFileSize returns -1 when the size is unknown, and -1 is never greater than
                // the usable space, so in that case the free-space check passes and the download
                // goes ahead.
                long size = FileDownload.getFileSize(sLink);
                if (size > new File(sDir).getUsableSpace()) {
                    // No retry is offered for lack of space, only exit.
                    showError(R.string.no_free_memory_message, false);
                    return;
                }
                try {
                    File pack = new File(sDir, RESOURCES_PACK);
                    fetch(pack);
                    // The flag file is created empty, and only after fetch has returned without an
                    // exception.
                    new FileOutputStream(new File(sDir, sVersionFlag)).close();
                } catch (IOException e) {
                    Log.e(TAG, "Download of " + sLink + " failed", e);
                    // Network and write failures offer retry, which calls download again and
                    // fetches the pack from the start.
                    showError(R.string.network_connection_error_ko, true);
                    return;
                }
                sActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sCallback.downloadSucessfull();
                    }
                });
            }
        }).start();
    }

    private static void fetch(File pack) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(sLink).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode());
            // -1 when the server sends no length; the loop and progress then treat the size as
            // unknown.
            long size = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(pack);
            try {
                byte[] b = new byte[8192];
                long read = 0;
                int n;
                while ((n = in.read(b)) != -1) {
                    out.write(b, 0, n);
                    read += n;
                    // Posts an update only when the whole percent changes, so the UI gets one
                    // update per percent rather than one per chunk. With a 1,000,000-byte pack the
                    // first 8192-byte chunk stays at 0% and is skipped; the second reaches 16384
                    // bytes, 1%, and is posted. With an unknown size every chunk is posted.
                    if (size <= 0 || read * 100 / size != (read - n) * 100 / size)
                        progress(read, size);
                }
            } finally {
                // Both streams close even when a read or write throws, and the exception still
                // reaches download.
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static void progress(final long read, final long size) {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With an unknown size the bar stays at 0 and the total shown is the bytes read so
                // far: 3,145,728 bytes read shows 3.0 / 3.0 megabytes.
                int percents = size > 0 ? (int) (read * 100 / size) : 0;
                ((ProgressBar) sActivity.findViewById(R.id.progressBarDownload)).setProgress(percents);
                ((TextView) sActivity.findViewById(R.id.textDownloadPercents)).setText(String.format("%s %d%% (%.1f / %.1f %s)",
                        sActivity.getString(R.string.loader_downloading_progress), percents,
                        read / 1048576.0, Math.max(size, read) / 1048576.0, sActivity.getString(R.string.loader_megabytes)));
            }
        });
    }

    /** A dialog with the message, retry (where it can help) and exit. */
    private static void showError(final int message, final boolean retry) {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Not cancelable, so the dialog closes only through its buttons.
                AlertDialog.Builder builder = new AlertDialog.Builder(sActivity)
                        .setMessage(message)
                        .setCancelable(false)
                        .setNegativeButton(R.string.exit_button, exit());
                if (retry) {
                    builder.setPositiveButton(R.string.retry_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            download();
                        }
                    });
                }
                builder.show();
            }
        });
    }
}
