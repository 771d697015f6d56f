package com.example.heikoschffel.test;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import reservierungsserver.ReservierungsServer;

/** The app's jobs through its screens, against the stand-in server on a free port. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Each test gets a fresh folder, removed afterwards, so the data files never clash.
     */
    @Rule
    public TemporaryFolder ordner = new TemporaryFolder();
    private ReservierungsServer server;

    @Before
    public void starte() throws Exception {
        // IDs 1 and 2 are dated today, 3 is three days ahead and 4 three days back. emailsupport
        // is "yes" only for 1 and 3.
        starteServer(zeile("Anna", 0, "1", "yes"), zeile("Jonas", 0, "2", "no"),
                zeile("Mia", 3, "3", "yes"), zeile("Paul", -3, "4", "no"));
    }

    @After
    public void stoppe() {
        // Frees the port, including for a server replaced by starteServer.
        server.stop();
    }

    private void starteServer(String... zeilen) throws Exception {
        // A test that calls this again replaces the server from @Before, stopped first so only one
        // runs.
        if (server != null) {
            server.stop();
        }
        Path daten = ordner.newFile().toPath();
        // The header fixes the 19 column names. Each zeile row must give its values in this order.
        Files.write(daten, ("name\tpassword\ttag\tzeit\tstart\tende\tdauer\tID\tstarted\tfinished\temailsupport"
                + "\toptionkurz1\toptionkurz2\toptionkurz3\toptionkurz4\toption1\toption2\toption3\toption4\n"
                + String.join("\n", zeilen)).getBytes(UTF_8));
        // Port 0 lets the OS pick a free port, read back with port().
        server = new ReservierungsServer(daten, 0, "geheim");
        // The trailing slash lets HttpHandler append "?action=..." straight after it.
        einstellen("server", "http://127.0.0.1:" + server.port() + "/");
        einstellen("api_key", "geheim");
    }

    private static String zeile(String name, int tage, String id, String emailsupport) {
        // Gives 19 fields: zeile("Mia", 3, "3", "yes") yields tag = today+3 in yyyy-MM-dd, which
        // the server reads back with LocalDate.parse. optionkurz1 "Personen" and option1 "4" match
        // the "Personen : 4" in liste().
        return name + "\tpw\t" + LocalDate.now().plusDays(tage) + "\t10:00\t\t\t\t" + id + "\tja\tnein\t"
                + emailsupport + "\tPersonen\t\t\t\t4\t\t\t";
    }

    private static String liste(String name, int tage) {
        // The exact anmeldetext a row shows, including the trailing space.
        return "Name: " + name + "  (pw)\n   Tag: " + LocalDate.now().plusDays(tage) + " 10:00 Uhr\n   Personen : 4\n ";
    }

    private static void einstellen(String schluessel, String wert) {
        // commit() writes synchronously, so the next fetch already reads the new value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(schluessel, wert).commit();
    }

    /** Waits for every AsyncTask started so far, then runs what they left for the main thread. */
    static void warte() throws InterruptedException {
        // Order matters: onPostExecute is posted to the main looper only after doInBackground
        // ends, so idling first could miss it.
        warteAufHintergrund();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the background work of every AsyncTask started so far. */
    private static void warteAufHintergrund() throws InterruptedException {
        CountDownLatch fertig = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so this countdown runs
        // only after every earlier execute() task. The 20-second limit fails the test instead of
        // hanging it.
        AsyncTask.SERIAL_EXECUTOR.execute(fertig::countDown);
        assertTrue(fertig.await(20, TimeUnit.SECONDS));
    }

    /** Each row's text as the list screen shows it: name, a line break, the reservation text. */
    static List<String> zeilen(Activity liste) {
        ListView lv = liste.findViewById(R.id.list);
        List<String> texte = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row each time.
            View zeile = lv.getAdapter().getView(i, null, lv);
            texte.add(((TextView) zeile.findViewById(R.id.name)).getText() + "\n"
                    + ((TextView) zeile.findViewById(R.id.anmeldetext)).getText());
        }
        return texte;
    }

    private static Intent geoeffnet(Activity activity, Class<?> ziel) {
        // This takes the intent off the queue, so each call checks the next started screen. It
        // returns null when none was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ziel.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Activity liste() throws InterruptedException {
        // setup() runs the lifecycle up to resume, which starts the fetch that warte() then
        // completes.
        Activity liste = Robolectric.buildActivity(Kalender_anmeldungen.class).setup().get();
        warte();
        return liste;
    }

    private static Activity details(String id) throws InterruptedException {
        // Carries the same "ID" extra that a tap in the list passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Kalender_details.class).putExtra("ID", id);
        Activity details = Robolectric.buildActivity(Kalender_details.class, intent).setup().get();
        warte();
        return details;
    }

    @Test
    public void listeZeigtHeuteUndWechseltDenZeitraum() throws Exception {
        // The controller is kept so the lifecycle can be replayed later.
        ActivityController<Kalender_anmeldungen> controller = Robolectric.buildActivity(Kalender_anmeldungen.class).setup();
        warte();
        Activity liste = controller.get();
        // At first only today's rows, Anna and Jonas, are shown.
        assertEquals(Arrays.asList(liste("Anna", 0), liste("Jonas", 0)), zeilen(liste));

        ViewGroup toggle = liste.findViewById(R.id.mstb_multi_id);
        // Child 1 is the upcoming period. Child 2 yields only Paul, the past row.
        assertEquals("Kommend", ((TextView) toggle.getChildAt(1)).getText().toString());
        toggle.getChildAt(1).performClick();
        // The shown rows change only on the main thread, when the fetch is done.
        warteAufHintergrund();
        // The background work is done but the rows are unchanged, which shows the update waits for
        // the main thread.
        assertEquals(Arrays.asList(liste("Anna", 0), liste("Jonas", 0)), zeilen(liste));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(liste("Mia", 3)), zeilen(liste));
        toggle.getChildAt(2).performClick();
        warte();
        assertEquals(Collections.singletonList(liste("Paul", -3)), zeilen(liste));

        // Back from a reservation's details, the list keeps the chosen period.
        controller.pause().stop().restart().start().resume();
        warte();
        assertEquals(Collections.singletonList(liste("Paul", -3)), zeilen(liste));
    }

    @Test
    public void zeitraumOhneReservierungZeigtPlatzhalterDerNichtsOeffnet() throws Exception {
        // With only a past row, today's period is empty.
        starteServer(zeile("Paul", -3, "4", "no"));
        Activity liste = liste();
        // The placeholder row has empty reservation text, hence the lone line break.
        assertEquals(Collections.singletonList("Keine Ergebnisse für diesen Zeitraum!\n"), zeilen(liste));

        ListView lv = liste.findViewById(R.id.list);
        // A tap on the placeholder must start no screen.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        assertNull(shadowOf(liste).getNextStartedActivity());
    }

    @Test
    public void abgelehnterSchluesselZeigtToastAufBeidenSeiten() throws Exception {
        // The server answers 403 to this key, so HttpHandler returns null.
        einstellen("api_key", "falsch");
        Activity liste = liste();
        assertEquals("Fehler beim Datenabruf \n hinterlege bitte deinen API Schlüssel", ShadowToast.getTextOfLatestToast());
        // A refused fetch leaves the list without rows.
        assertEquals(Collections.emptyList(), zeilen(liste));

        details("1");
        // The details screen reports the failed fetch with its own message.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.fehler_verbindung),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void zeileOeffnetDetailsMitNachrichtNurBeiEmailSupport() throws Exception {
        Activity liste = liste();
        ListView lv = liste.findViewById(R.id.list);
        // Row 0 is Anna, ID 1.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent intent = geoeffnet(liste, Kalender_details.class);
        assertEquals("1", intent.getStringExtra("ID"));

        Activity details = Robolectric.buildActivity(Kalender_details.class, intent).setup().get();
        warte();
        String text = ((TextView) details.findViewById(R.id.textView)).getText().toString();
        // The message text is passed so a failure shows the actual details.
        assertTrue(text, text.startsWith("Anmelde ID:     1\nLogin Passwort: pw\nName:           Anna\n"));
        // The message button follows emailsupport: enabled for ID 1 ("yes"), disabled for ID 2
        // ("no").
        assertTrue(details.findViewById(R.id.button_manuell_speichern).isEnabled());

        assertFalse(details("2").findViewById(R.id.button_manuell_speichern).isEnabled());
    }

    @Test
    public void nachrichtGehtAnDieReservierung() throws Exception {
        Activity details = details("1");
        details.findViewById(R.id.button_manuell_speichern).performClick();
        Intent intent = geoeffnet(details, message_kalenderanmeldung.class);
        assertEquals("1", intent.getStringExtra("ID"));

        Activity nachricht = Robolectric.buildActivity(message_kalenderanmeldung.class, intent).setup().get();
        ((EditText) nachricht.findViewById(R.id.nachricht_text)).setText("Bitte 10 Minuten früher kommen");
        nachricht.findViewById(R.id.button_senden).performClick();
        warte();
        // The server URL-decodes the text, so the stored message equals the typed one, umlauts
        // included.
        assertEquals(Collections.singletonList("Bitte 10 Minuten früher kommen"), server.nachrichten.get("1"));
        // Serverauftrag finishes the screen only after a non-null answer.
        assertTrue(nachricht.isFinishing());
    }

    @Test
    public void loeschenEntferntReservierungAusDerNeuGeladenenListe() throws Exception {
        ActivityController<Kalender_anmeldungen> liste = Robolectric.buildActivity(Kalender_anmeldungen.class).setup();
        warte();
        Activity details = details("1");
        // button5 opens the delete screen and also finishes the details screen.
        details.findViewById(R.id.button5).performClick();
        Intent intent = geoeffnet(details, kelenderanmeldung_loeschen.class);
        assertEquals("1", intent.getStringExtra("ID"));
        assertTrue(details.isFinishing());

        Activity loeschen = Robolectric.buildActivity(kelenderanmeldung_loeschen.class, intent).setup().get();
        loeschen.findViewById(R.id.button_loeschen).performClick();
        warte();
        assertTrue(loeschen.isFinishing());

        // Returning to the list reloads it. With Anna removed, only Jonas remains for today.
        liste.pause().stop().restart().start().resume();
        warte();
        assertEquals(Collections.singletonList(liste("Jonas", 0)), zeilen(liste.get()));
    }

    @Test
    public void menueOeffnetListeUndEinstellungen() throws Exception {
        Activity liste = liste();
        // Each menu click is checked against the next started screen, in click order.
        shadowOf(liste).clickMenuItem(R.id.menu_einstellungen);
        geoeffnet(liste, Einstellungen.class);
        shadowOf(liste).clickMenuItem(R.id.menu_anmeldungen);
        geoeffnet(liste, Kalender_anmeldungen.class);
    }

    @Test
    public void einstellungenSpeichernDenSchluesselFuerDenServer() throws Exception {
        // The preference writes to the default shared preferences that HttpHandler reads, so the
        // next fetch sends "falsch" and is refused.
        Einstellungen einstellungen = Robolectric.buildActivity(Einstellungen.class).setup().get();
        ((EditTextPreference) einstellungen.findPreference("api_key")).setText("falsch");
        liste();
        assertEquals("Fehler beim Datenabruf \n hinterlege bitte deinen API Schlüssel", ShadowToast.getTextOfLatestToast());
    }
}
