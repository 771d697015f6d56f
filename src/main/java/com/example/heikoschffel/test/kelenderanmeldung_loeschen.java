package com.example.heikoschffel.test;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * Asks to confirm the deletion of one reservation, whose ID comes from the details screen, and
 * deletes it on the server.
 */
public class kelenderanmeldung_loeschen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kelenderanmeldung_loeschen);

        final String ID = getIntent().getExtras().getString("ID");
        ((TextView) findViewById(R.id.loeschen_text)).setText(getString(R.string.loeschen_frage, ID));

        findViewById(R.id.button_loeschen).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                new Serverauftrag(kelenderanmeldung_loeschen.this, R.string.geloescht)
                        .execute("anmeldung_loeschen", ID, "");
            }
        });
    }
}
