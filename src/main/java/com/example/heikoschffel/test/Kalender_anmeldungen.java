package com.example.heikoschffel.test;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.honorato.multistatetogglebutton.MultiStateToggleButton;
import org.honorato.multistatetogglebutton.ToggleButton;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists reservations for the period chosen on the toggle bar and opens the details screen for a
 * tapped row.
 */
public class Kalender_anmeldungen extends AppCompatActivity {

    /**
     * Held statically so the background task and the row adapter can reach resources without the
     * activity reference.
     */
    private static Context context;
    /**
     * Row maps with the keys "ID", "Name" and "Anmeldetext". Each fetch fills a new list off the
     * UI thread, which replaces this one on the UI thread and goes to a new adapter.
     */
    ArrayList<HashMap<String, String>> Termine;
    private String TAG = Kalender_anmeldungen.class.getSimpleName();
    SidebarHandler sidebarHandler = new SidebarHandler();
    private ListView lv;
    /** The action of the period chosen on the toggle bar, fetched again on resume. */
    private String zeitraum = "anmeldungen_heute";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);




        context = getApplicationContext();

        setContentView(R.layout.kalenderanmeldungen);
        // get list of Termine
        Termine = new ArrayList<>();

        lv = findViewById(R.id.list);

        MultiStateToggleButton mstb = findViewById(R.id.mstb_multi_id);


        mstb.setColorRes(R.color.black, R.color.grey);
        // Element 0 is preselected, which matches the "today" fetch started at the end of
        // onCreate.
        mstb.setElements(R.array.planets_array, 0);
        mstb.setOnValueChangedListener(new ToggleButton.OnValueChangedListener() {
            @Override
            public void onValueChanged(int position) {
                switch (position) {
                    // Position 0 and any position beyond 2 fall through to here, so the first
                    // toggle element requests today's reservations.
                    default: /** get todays reservations **/
                        zeitraum = "anmeldungen_heute";
                        break;
                    case 1: /** get upcoming reservations **/
                        zeitraum = "anmeldungen_kommend";
                        break;
                    case 2: /** get past reservations **/
                        zeitraum = "anmeldungen_vergangen";
                        break;
                }
                new GetAnmeldungen().execute(zeitraum);
            }
        });

        // Zeige details von option was aus der anmeldemeldung gewählt wurde
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The rows come from Termine, so the item is a map built in doInBackground. Every
                // row, including the placeholder, has an "ID" key.
                String ID = ((Map<String, String>) lv.getItemAtPosition(position)).get("ID");

                // An empty ID marks the "no results" placeholder, which has no details to open.
                if (!ID.equals("")) {
                    Intent kalender_details = new Intent(Kalender_anmeldungen.this, Kalender_details.class);

                    kalender_details.putExtra("ID", ID);
                    startActivity(kalender_details);
                }
            }
        });

        /** by default show todays reservations **/
        new GetAnmeldungen().execute("anmeldungen_heute");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main_menue, menu);
        return true;


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        sidebarHandler.sidebaronoptionselected(item, Kalender_anmeldungen.this);

        // Returning false lets normal menu processing continue after the sidebar handler has
        // acted.
        return false;

    }

    /**
     * onResume also runs right after onCreate and after onRestart, so each of those paths starts a
     * second request for the chosen period's list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        /** refresh by showing the reservations of the chosen period **/
        new GetAnmeldungen().execute(zeitraum);
    }

    @Override
    protected void onRestart() {

        super.onRestart();
        /** refresh by showing the reservations of the chosen period **/
        new GetAnmeldungen().execute(zeitraum);


    }


    /**
     * Async task class to get json by making HTTP call
     */
    private class GetAnmeldungen extends AsyncTask<String, Void, Void> {

        /** The rows of this fetch; stays null when the response never reaches the JSON array. */
        private ArrayList<HashMap<String, String>> neueTermine;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            HttpHandler sh = new HttpHandler();

            // Holt den URL Response
            String action = arg0[0]; // hier kommt das action env mit rein, bisher nur kommend / vergangen / heute

            // Only the action name is sent here. The ID and the last argument stay empty, unlike
            // the details screen, which passes a reservation ID.
            String jsonStr = sh.makeServiceCall(context, action, "", "");

            // Logs only whether a response arrived, never its body, which carries passwords.
            Log.e(TAG, "Response from url: " + (jsonStr == null ? "null" : "erhalten"));

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // A null response or one that is not a JSON object never reaches this line and
                    // keeps the previous rows. A missing "anmeldungen" array throws after this
                    // line and leaves the list empty.
                    neueTermine = new ArrayList<>();
                    // Getting JSON Array node
                    JSONArray termine = jsonObj.getJSONArray("anmeldungen");

                    // looping through All anmeldungen
                    for (int i = 0; i < termine.length(); i++) {
                        JSONObject c = termine.getJSONObject(i);

                        // getString throws JSONException when a key is missing, which ends the
                        // loop. Rows added before the faulty entry stay in the list.
                        String name = c.getString("name");
                        String password = c.getString("password");
                        String tag = c.getString("tag");
                        String zeit = c.getString("zeit");
                        String start = c.getString("start");
                        String ende = c.getString("ende");
                        String dauer = c.getString("dauer");
                        String ID = c.getString("ID");
                        String optionkurz1 = c.getString("optionkurz1");
                        String optionkurz2 = c.getString("optionkurz2");
                        String optionkurz3 = c.getString("optionkurz3");
                        String optionkurz4 = c.getString("optionkurz4");
                        String option1 = c.getString("option1");
                        String option2 = c.getString("option2");
                        String option3 = c.getString("option3");
                        String option4 = c.getString("option4");

                        // ID Hashmap
                        HashMap<String, String> termin = new HashMap<>();

                        // Entries with an empty name are dropped entirely and produce no row.
                        if (!name.equals("")) {// nur Einträge mit Namen anzeigen

                            // tempory holding data
                            String Name = "Name: " + name + "  ("+ password + ")";
                            // Example: tag "Mo" and zeit "10:00" give "   Tag: Mo 10:00 Uhr".
                            String Anmeldetext = "   Tag: " + tag + " " + zeit + " Uhr";
                            if (!start.equals("")) {
                                Anmeldetext = Anmeldetext + "\n   Start: " + start;
                            }
                            // Dauer is printed only together with an end time, never on its own.
                            if (!ende.equals("")) {
                                Anmeldetext = Anmeldetext + "\n   Ende: " + ende;
                                Anmeldetext = Anmeldetext + "\n   Dauer: " + dauer;
                            }
                            if (!option1.equals("")) {
                                Anmeldetext = Anmeldetext + "\n   " + optionkurz1 + " : " + option1;
                            }
                            if (!option2.equals("")) {
                                Anmeldetext = Anmeldetext + "\n    " + optionkurz2 + " : " + option2;
                            }
                            if (!option3.equals("")) {
                                Anmeldetext = Anmeldetext + "\n    " + optionkurz3 + " : " + option3;
                            }
                            if (!option4.equals("")) {
                                Anmeldetext = Anmeldetext + "\n    " + optionkurz4 + " : " + option4;
                            }
                            // The trailing newline and space leave a blank line under each row's
                            // text.
                            Anmeldetext = Anmeldetext + "\n ";

                            // adding each child node to HashMap key => value
                            termin.put("ID", ID);
                            termin.put("Name", Name);
                            termin.put("Anmeldetext", Anmeldetext);

                            // Termine hinzufügen
                            neueTermine.add(termin);
                        }

                    }

                    // No row kept, also when every entry lacks a name: show the placeholder.
                    if (neueTermine.isEmpty()) {
                        HashMap<String, String> termin = new HashMap<>();
                        // The empty ID keeps the click listener from opening details for this row.
                        termin.put("ID", "");
                        termin.put("Name", "Keine Ergebnisse für diesen Zeitraum!");
                        termin.put("Anmeldetext", "");
                        neueTermine.add(termin);
                    }

                } catch (final JSONException e) {
                    Log.e(TAG, "Fehler beim Datenabruf \n hinterlege bitte deinen API Schlüssel");
                    // doInBackground runs on a worker thread, so the toast is posted to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Fehler beim Datenabruf \n hinterlege bitte deinen API Schlüssel",
                                    Toast.LENGTH_LONG).show();
                        }
                    });

                }
            } else {
                Log.e(TAG, "Fehler beim Datenabruf \n hinterlege bitte deinen API Schlüssel");
                runOnUiThread(new Runnable() { // -- wenn die verbindung nicht klappt
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Fehler beim Datenabruf \n hinterlege bitte deinen API Schlüssel",
                                Toast.LENGTH_LONG).show();
                    }
                });

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (neueTermine != null) {
                Termine = neueTermine;
            }

            // SimpleAdapter binds as many keys as there are view IDs, so only "Name" and
            // "Anmeldetext" are displayed. "ID" stays in the map for the click listener.
            ListAdapter adapter = new SimpleAdapter(
                    Kalender_anmeldungen.this,
                    Termine,
                    R.layout.list_item,
                    new String[]{
                            "Name", "Anmeldetext", "ID"
                    },
                    new int[]{
                            R.id.name, R.id.anmeldetext
                    }) {
                /*
                setting alternating backgroud color */
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Get the current item from ListView
                    View view = super.getView(position, convertView, parent);
                    // Even positions get list1 and odd ones list2. The color is set on every call
                    // because convertView may be a recycled row from the other parity.
                    if (position % 2 == 0) {
                        // Set the background for every second item in the list
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            view.setBackgroundColor(context.getColor(R.color.list1));
                        }
                    } else {
                        // Set alternating background color
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            view.setBackgroundColor(context.getColor(R.color.list2));
                        }
                    }
                    return view;
                }
            };


            // Each completed fetch sets a new adapter rather than notifying the previous one.
            lv.setAdapter(adapter);
        }

    }
}
