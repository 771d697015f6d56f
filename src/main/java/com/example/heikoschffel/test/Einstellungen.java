package com.example.heikoschffel.test;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen for the API key and the server address that HttpHandler reads.
 */
public class Einstellungen extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.einstellungen);
    }
}
