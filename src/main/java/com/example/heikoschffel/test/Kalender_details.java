/*
 * Shows the details of one reservation, whose ID comes in as an intent extra. onCreate shows the
 * ID at once and starts GetAnmeldungDetails with the action "anmeldung_details" and that ID. The
 * task's background step fetches and parses the response, writing fields into detail_array at
 * fixed slots. onPostExecute then reads those slots on the UI thread to build the text and to
 * decide whether the message button is enabled. Both buttons pass the same ID on to their screens.
 */
package com.example.heikoschffel.test;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Kalender_details extends AppCompatActivity {

    /**
     * Static so the background task can pass it to makeServiceCall; onCreate sets it before the
     * task starts.
     */
    private static Context context;
    /**
     * Slots 0–10 hold name, password, tag, zeit, start, ende, dauer, ID, started, finished and
     * emailsupport. Slots 20–23 hold the option labels and 24–27 their values. No other slot is
     * written here. The array is filled in doInBackground and read in onPostExecute, which
     * AsyncTask runs after the background step ends.
     */
    String[] detail_array = new String[50];
    SidebarHandler sidebarHandler = new SidebarHandler();
    private String TAG = Kalender_details.class.getSimpleName();
    private Button btn_message;
    private Button btn_delete;
    private TextView Anmeldedetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kalender_details);

        context = getApplicationContext();

        final GetAnmeldungDetails getdata = new GetAnmeldungDetails();

        // The screen must be started with extras holding "ID". Without any extras, getExtras()
        // returns null and this line throws.
        final String ID = getIntent().getExtras().getString("ID");
        Anmeldedetails = findViewById(R.id.textView);


        btn_message = findViewById(R.id.button_manuell_speichern);
        btn_delete = findViewById(R.id.button5);

        btn_message.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent nachricht = new Intent(Kalender_details.this, message_kalenderanmeldung.class);
                nachricht.putExtra("ID", ID);
                startActivity(nachricht);
            }

        });


        btn_delete.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent loeschen = new Intent(Kalender_details.this, kelenderanmeldung_loeschen.class);
                loeschen.putExtra("ID", ID);
                startActivity(loeschen);
                // finish() takes this screen off the back stack, so going back from the delete
                // screen does not return to these details.
                finish();

            }


        });


        // disable the message button until the details are loaded
        btn_message.setEnabled(false);


        // This is a placeholder that stays until onPostExecute replaces it with the full text.
        Anmeldedetails.setText("Reservierungsnummer: " + ID);
        // The order matters: doInBackground reads the action from arg0[0] and the ID from arg0[1].
        getdata.execute("anmeldung_details", ID);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main_menue, menu);
        return true;


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        sidebarHandler.sidebaronoptionselected(item, Kalender_details.this);

        // Returning false lets Android's normal menu handling go on after SidebarHandler has
        // handled the item.
        return false;

    }

    /**
     * Async task class to get json by making HTTP call
     */
    private class GetAnmeldungDetails extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            HttpHandler sh = new HttpHandler();

            // Holt den URL Response

            String action = arg0[0];
            String id = arg0[1];


            String jsonStr = sh.makeServiceCall(context, action, id, "");

            Log.e(TAG, "Response from url: " + (jsonStr == null ? "null" : "erhalten"));

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);


                    // Getting JSON Array node
                    JSONArray termine = jsonObj.getJSONArray("anmeldung_details");

                    // looping through All anmeldungen
                    for (int i = 0; i < termine.length(); i++) {
                        JSONObject c = termine.getJSONObject(i);


                        // Any missing key throws here and ends the loop. Slots written earlier in
                        // the same pass keep their values.
                        String name = c.getString("name");
                        detail_array[0] = name;
                        String password = c.getString("password");
                        detail_array[1] = password;
                        String tag = c.getString("tag");
                        detail_array[2] = tag;
                        String zeit = c.getString("zeit");
                        detail_array[3] = zeit;
                        String start = c.getString("start");
                        detail_array[4] = start;
                        String ende = c.getString("ende");
                        detail_array[5] = ende;
                        String dauer = c.getString("dauer");
                        detail_array[6] = dauer;
                        String ID = c.getString("ID");
                        detail_array[7] = ID;
                        String started = c.getString("started");
                        detail_array[8] = started;
                        String finished = c.getString("finished");
                        detail_array[9] = finished;
                        String emailsupport = c.getString("emailsupport");
                        detail_array[10] = emailsupport;
                        String optionkurz1 = c.getString("optionkurz1");
                        detail_array[20] = optionkurz1;
                        String optionkurz2 = c.getString("optionkurz2");
                        detail_array[21] = optionkurz2;
                        String optionkurz3 = c.getString("optionkurz3");
                        detail_array[22] = optionkurz3;
                        String optionkurz4 = c.getString("optionkurz4");
                        detail_array[23] = optionkurz4;


                        String option1 = c.getString("option1");
                        detail_array[24] = option1;
                        String option2 = c.getString("option2");
                        detail_array[25] = option2;
                        String option3 = c.getString("option3");
                        detail_array[26] = option3;
                        String option4 = c.getString("option4");
                        detail_array[27] = option4;
                    }


                } catch (final JSONException e) {
                    Log.e(TAG, "Fehler beim Datenabruf" + e.getMessage());
                    // Toasts must be shown on the UI thread, and doInBackground runs on a worker
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Fehler beim Datenabruf " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    });

                }
            } else {
                Log.e(TAG, "Fehler beim Datenabruf ");
                runOnUiThread(new Runnable() { // -- wenn die verbindung nicht klappt
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Fehler beim Datenabruf. Entweder hast du hierfür keine Berechtigung oder deine Internetverbindung ist zu schlecht.",
                                Toast.LENGTH_LONG).show();
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // enable messages only if email support is active
            if ("yes".equals(detail_array[10])) {
                btn_message.setEnabled(true);
            }


            // build details text

            String Anmeldetext_fc =
                    "Anmelde ID:     " + detail_array[7] + "\n" +
                            "Login Passwort: " + detail_array[1] + "\n" +
                            "Name:           " + detail_array[0] + "\n" +
                            "Tag / Zeit :    " + detail_array[2] + "  " + detail_array[3] + " Uhr" + "\n" +
                            "Email Support : " + detail_array[10] + "\n" +
                            "gestartet :     " + detail_array[8] + "\n" +
                            "beendet :       " + detail_array[9] + "\n" +
                            "Start :         " + detail_array[4] + "\n" +
                            "Ende :          " + detail_array[5] + "\n" +
                            "Dauer :         " + detail_array[6] + "\n" + "\n" +


                            detail_array[20] + " : " + detail_array[24] + "\n" +
                            detail_array[21] + " : " + detail_array[25] + "\n" +
                            detail_array[22] + " : " + detail_array[26] + "\n" +
                            detail_array[23] + " : " + detail_array[27];

            // This replaces the ID-only placeholder. It also happens after a failed fetch, and
            // then the text shows null fields.
            Anmeldedetails.setText(Anmeldetext_fc);
        }

    }

}
