/*
 * Stand-in for the reservation server, which cannot be had here. Plain JDK, run as its own program:
 *   java stubs/reservierungsserver/ReservierungsServer.java DATEN.tsv PORT APIKEY
 * DATEN.tsv holds one reservation a row, tab-separated, under a header row of the JSON keys that
 * the app reads; "tag" is a date (yyyy-MM-dd). Every request needs the parameter apikey = APIKEY
 * (else 403); the parameter action picks the answer: anmeldungen_heute / _kommend / _vergangen
 * list the rows whose tag is today / after today / before today, anmeldung_details the row with
 * the parameter id, anmeldung_nachricht keeps and prints the parameter text for that row,
 * anmeldung_loeschen removes that row. All of it is held in memory; the file is not written.
 */
package reservierungsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class ReservierungsServer {

    /** The messages sent for each reservation ID, in the order they came. */
    public final Map<String, List<String>> nachrichten = new ConcurrentHashMap<>();
    private final List<Map<String, String>> zeilen = new ArrayList<>();
    private final String apiKey;
    private final HttpServer server;

    public ReservierungsServer(Path daten, int port, String apiKey) throws IOException {
        List<String> datei = Files.readAllLines(daten, StandardCharsets.UTF_8);
        String[] spalten = datei.get(0).split("\t", -1);
        for (String zeile : datei.subList(1, datei.size())) {
            if (zeile.isEmpty()) {
                continue;
            }
            String[] werte = zeile.split("\t", -1);
            Map<String, String> reservierung = new LinkedHashMap<>();
            for (int i = 0; i < spalten.length; i++) {
                reservierung.put(spalten[i], i < werte.length ? werte[i] : "");
            }
            zeilen.add(reservierung);
        }
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::beantworte);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ReservierungsServer server = new ReservierungsServer(Path.of(args[0]), Integer.parseInt(args[1]), args[2]);
        System.out.println("Reservierungsserver auf http://127.0.0.1:" + server.port() + "/");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void beantworte(HttpExchange anfrage) throws IOException {
        Map<String, String> parameter = new HashMap<>();
        String query = anfrage.getRequestURI().getRawQuery();
        for (String paar : (query == null ? "" : query).split("&")) {
            String[] teile = paar.split("=", 2);
            parameter.put(URLDecoder.decode(teile[0], StandardCharsets.UTF_8),
                    teile.length > 1 ? URLDecoder.decode(teile[1], StandardCharsets.UTF_8) : "");
        }
        String id = parameter.getOrDefault("id", "");
        LocalDate heute = LocalDate.now();
        Predicate<Map<String, String>> mitId = r -> r.get("ID").equals(id);
        int status = 200;
        String antwort;
        if (!apiKey.equals(parameter.get("apikey"))) {
            status = 403;
            antwort = "API-Schluessel abgelehnt";
        } else switch (parameter.getOrDefault("action", "")) {
            case "anmeldungen_heute":
                antwort = json("anmeldungen", r -> LocalDate.parse(r.get("tag")).isEqual(heute));
                break;
            case "anmeldungen_kommend":
                antwort = json("anmeldungen", r -> LocalDate.parse(r.get("tag")).isAfter(heute));
                break;
            case "anmeldungen_vergangen":
                antwort = json("anmeldungen", r -> LocalDate.parse(r.get("tag")).isBefore(heute));
                break;
            case "anmeldung_details":
                antwort = json("anmeldung_details", mitId);
                break;
            case "anmeldung_nachricht":
                antwort = zeilen.stream().anyMatch(mitId) ? "{}" : null;
                if (antwort != null) {
                    nachrichten.computeIfAbsent(id, k -> new ArrayList<>()).add(parameter.get("text"));
                    System.out.println("Nachricht zu Reservierung " + id + ": " + parameter.get("text"));
                }
                break;
            case "anmeldung_loeschen":
                antwort = zeilen.removeIf(mitId) ? "{}" : null;
                break;
            default:
                status = 400;
                antwort = "unbekannte Aktion";
        }
        if (antwort == null) {
            status = 404;
            antwort = "keine Reservierung " + id;
        }
        byte[] body = antwort.getBytes(StandardCharsets.UTF_8);
        anfrage.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        anfrage.sendResponseHeaders(status, body.length);
        try (OutputStream aus = anfrage.getResponseBody()) {
            aus.write(body);
        }
    }

    /** {"schluessel": [ each row that passes, with all its columns as strings ]} */
    private String json(String schluessel, Predicate<Map<String, String>> auswahl) {
        StringBuilder json = new StringBuilder("{\"" + schluessel + "\": [");
        String trenner = "";
        for (Map<String, String> reservierung : zeilen) {
            if (auswahl.test(reservierung)) {
                json.append(trenner).append('{');
                String feldtrenner = "";
                for (Map.Entry<String, String> feld : reservierung.entrySet()) {
                    json.append(feldtrenner).append(text(feld.getKey())).append(": ").append(text(feld.getValue()));
                    feldtrenner = ", ";
                }
                json.append('}');
                trenner = ", ";
            }
        }
        return json.append("]}").toString();
    }

    private static String text(String wert) {
        StringBuilder json = new StringBuilder("\"");
        for (char zeichen : wert.toCharArray()) {
            if (zeichen == '"' || zeichen == '\\') {
                json.append('\\').append(zeichen);
            } else if (zeichen < 0x20) {
                json.append(String.format("\\u%04x", (int) zeichen));
            } else {
                json.append(zeichen);
            }
        }
        return json.append('"').toString();
    }
}
