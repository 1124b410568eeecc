/*
 * getRewards makes one blocking GET and turns the response into FlurryReward objects. The base
 * address comes from the manifest through the stored context, and since the call blocks on the
 * network it has to run off the UI thread.
 */
package com.telvinix.offers.flurry;

import android.content.Context;
import android.net.Uri;

import com.telvinix.Utils;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks Flurry's rewards address (the manifest's FLURRY_REWARDS_URL meta-data) for a device's
 * rewards, a JSON array of objects with their installTime.
 */
public class Connector {
    private final Context mContext;

    public Connector(Context context) {
        mContext = context;
    }

    public List<FlurryReward> getRewards(String apiAccessCode, String apiKey, String deviceId)
            throws IOException, JSONException {
        // appendQueryParameter encodes each value, so for the values a, b and c the request ends
        // with apiAccessCode=a&apiKey=b&deviceId=c after any query the base already has.
        String address = Uri.parse(Utils.getManifestStringValue(mContext, "FLURRY_REWARDS_URL")).buildUpon()
                .appendQueryParameter("apiAccessCode", apiAccessCode)
                .appendQueryParameter("apiKey", apiKey)
                .appendQueryParameter("deviceId", deviceId).build().toString();
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            // Any status but 200 throws an IOException naming the code, so callers never get a
            // partial list.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode());
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1)
                body.write(b, 0, n);
            in.close();
            // The body is decoded as UTF-8 and must be a JSON array; an empty array gives an empty
            // list.
            JSONArray rewards = new JSONArray(body.toString("UTF-8"));
            List<FlurryReward> result = new ArrayList<FlurryReward>();
            for (int i = 0; i < rewards.length(); i++)
                result.add(new FlurryReward(rewards.getJSONObject(i).getLong("installTime")));
            return result;
        } finally {
            // Runs on both the return path and the throw path.
            connection.disconnect();
        }
    }
}
