/*
 * Puts the -Dapikey value into the default preferences and launches whatever activity the
 * package's launch intent names, as a phone's launcher would. It then waits through AppTest.warte
 * and prints the toggle labels on one line, each list row, and the last toast if one appeared. No
 * server address is set, so HttpHandler falls back to server_standard.
 */
package com.example.heikoschffel.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README): stores the API key given as -Dapikey in the app's settings, launches the
 * launcher activity as a phone's launcher does and prints what the list screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Without -Dapikey an empty key is stored.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("api_key", System.getProperty("apikey", "")).commit();
        // The launcher activity is looked up rather than named, so it follows the manifest.
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity liste = Robolectric.buildActivity(
                Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class), start).setup().get();
        AppTest.warte();

        ViewGroup toggle = liste.findViewById(R.id.mstb_multi_id);
        // Each label is printed in brackets, all on one line.
        for (int i = 0; i < toggle.getChildCount(); i++) {
            System.out.print("[" + ((TextView) toggle.getChildAt(i)).getText() + "] ");
        }
        System.out.println();
        // The rows come out as AppTest.zeilen builds them: the name, a line break, then the
        // reservation text.
        for (String zeile : AppTest.zeilen(liste)) {
            System.out.println(zeile);
        }
        // getTextOfLatestToast is null when no toast was shown, so a clean start prints no toast
        // line.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
