package com.example.heikoschffel.test;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

/**
 * Handles the options menu main_menue of both screens.
 */
public class SidebarHandler {

    /**
     * Starts, from the given activity, the screen that the selected menu item names.
     */
    public void sidebaronoptionselected(MenuItem item, Activity activity) {
        if (item.getItemId() == R.id.menu_anmeldungen) {
            activity.startActivity(new Intent(activity, Kalender_anmeldungen.class));
        } else if (item.getItemId() == R.id.menu_einstellungen) {
            activity.startActivity(new Intent(activity, Einstellungen.class));
        }
    }
}
