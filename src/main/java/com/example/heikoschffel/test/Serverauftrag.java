package com.example.heikoschffel.test;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

/**
 * Async task that sends one action about a reservation (action, ID, text) and closes the screen
 * that started it once the server has taken it.
 */
class Serverauftrag extends AsyncTask<String, Void, String> {

    private String TAG = Serverauftrag.class.getSimpleName();
    private final Activity activity;
    private final int erfolgsmeldung;

    Serverauftrag(Activity activity, int erfolgsmeldung) {
        this.activity = activity;
        this.erfolgsmeldung = erfolgsmeldung;
    }

    @Override
    protected String doInBackground(String... arg0) {
        String antwort = new HttpHandler().makeServiceCall(activity.getApplicationContext(), arg0[0], arg0[1], arg0[2]);
        Log.e(TAG, "Response from url: " + (antwort == null ? "null" : "erhalten"));
        return antwort;
    }

    @Override
    protected void onPostExecute(String antwort) {
        if (antwort == null) {
            Toast.makeText(activity.getApplicationContext(), R.string.fehler_verbindung, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity.getApplicationContext(), erfolgsmeldung, Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }
}
