/*
 * Builds one GET request from the stored server address plus the URL-encoded action, ID, text and
 * stored API key, then returns the whole body only on HTTP 200. Any other status, and any
 * IOException, is logged and yields null, so callers treat null as failure.
 */
package com.example.heikoschffel.test;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Sends one request to the reservation server whose address and API key are stored in the
 * settings.
 */
public class HttpHandler {

    private String TAG = HttpHandler.class.getSimpleName();

    /**
     * Returns the body when the server answers 200, and null when it refuses or cannot be
     * reached.
     */
    public String makeServiceCall(Context context, String action, String id, String text) {
        SharedPreferences einstellungen = PreferenceManager.getDefaultSharedPreferences(context);
        String server = einstellungen.getString("server", context.getString(R.string.server_standard));
        try {
            // UTF-8 encoding keeps spaces and umlauts intact: "10 Minuten früher" is sent as
            // "10+Minuten+fr%C3%BCher". A missing key is sent as an empty apikey.
            URL url = new URL(server + "?action=" + URLEncoder.encode(action, "UTF-8")
                    + "&id=" + URLEncoder.encode(id, "UTF-8")
                    + "&text=" + URLEncoder.encode(text, "UTF-8")
                    + "&apikey=" + URLEncoder.encode(einstellungen.getString("api_key", ""), "UTF-8"));
            HttpURLConnection verbindung = (HttpURLConnection) url.openConnection();
            try {
                // The first getResponseCode call sends the request. A refused key (403) ends here
                // with null.
                if (verbindung.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e(TAG, "Server antwortet mit " + verbindung.getResponseCode());
                    return null;
                }
                InputStream antwort = verbindung.getInputStream();
                // The delimiter "\A" matches only at the start of input, so next() returns the
                // entire stream as one token. An empty body has no token, which gives "".
                Scanner leser = new Scanner(antwort, "UTF-8").useDelimiter("\\A");
                return leser.hasNext() ? leser.next() : "";
            } finally {
                // This runs after the return value is computed, on every path.
                verbindung.disconnect();
            }
        } catch (IOException e) {
            // Also catches a malformed stored address, because MalformedURLException is an
            // IOException.
            Log.e(TAG, "Keine Verbindung zum Server: " + e.getMessage());
            return null;
        }
    }
}
