/*
 * Reads the reservation ID from the starting intent and, on a tap of send, hands
 * "anmeldung_nachricht", that ID and the typed text to Serverauftrag. Serverauftrag sends them off
 * the main thread and closes this screen once the server accepts.
 */
package com.example.heikoschffel.test;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

/**
 * Sends a message to the guest of one reservation, whose ID comes from the details screen.
 */
public class message_kalenderanmeldung extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_kalenderanmeldung);

        // The starting intent must carry an "ID" extra.
        final String ID = getIntent().getExtras().getString("ID");
        final EditText nachricht = findViewById(R.id.nachricht_text);

        findViewById(R.id.button_senden).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The text is read at tap time, so the last edit is what gets sent.
                new Serverauftrag(message_kalenderanmeldung.this, R.string.nachricht_gesendet)
                        .execute("anmeldung_nachricht", ID, nachricht.getText().toString());
            }
        });
    }
}
