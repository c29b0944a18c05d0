/*
 * Stand-in for the results servers the parsers in com.daldalix.cuponescaner.launcher.parser fetch
 * from: oncewebengine(0).appspot.com, backend(0).example, draw-results(-0).example and
 * stats-service(-alt).example. A hosts file (stubs/resultsserver/hosts, -Djdk.net.hosts.file)
 * points those names at 127.0.0.1, where this HTTPS server listens on port 443 with a key made at
 * build time (target/resultsserver/). It answers every path in the XML the parsers read, worked
 * out from the query and the draws in stubs/resultsserver/draws.txt.
 */
package resultsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ResultsServer {

    public static final String DATA = "stubs/resultsserver/draws.txt";
    public static final String KEY_STORE = "target/resultsserver/keys.p12";
    public static final String PASSWORD = "resultsserver";

    static final String NOBD = "El sorteo no esta almacenado en la BD";
    /** The code of an answer that holds a result (the history's list of draws has none), and of one that does not. */
    static final String OK = "0000";
    static final String FAILED = "0001";
    /** EuroJackpot categories 1..12 as numbers+stars hit. */
    static final String[] EURO = {"5+2", "5+1", "5+0", "4+2", "4+1", "3+2", "4+0", "2+2", "3+1", "3+0", "1+2", "2+1"};
    /** Mi Dia categories 1..8: D day, M month, A year, S luck number. */
    static final String[] MIDIA = {"DMAS", "DMA", "DMS", "DM", "DS", "D", "MA", "S"};
    /** Coupon tipo and the statistics element it is counted under. */
    static final String[][] TIPOS = {{"Cuponazo", "cuponazo"}, {"Diario", "diario"}, {"Fin de Semana", "finSem"}};

    private static final Locale ES = new Locale("es");
    /** The server lives in a system property, so that every Robolectric sandbox sees the same one. */
    private static final String INSTANCE = "resultsserver.instance";

    /** Starts the server on 127.0.0.1:443; does nothing if it is already up. */
    public static synchronized void start() throws Exception {
        if (System.getProperties().get(INSTANCE) != null) return;
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ResultsServer::handle);
        server.start();
        System.getProperties().put(INSTANCE, server);
    }

    public static synchronized void stop() {
        Object server = System.getProperties().remove(INSTANCE);
        if (server != null) ((HttpServer) server).stop(0);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()), load());
        } catch (IllegalArgumentException e) {
            // missing or unreadable parameter: a failure the parsers report as ERROR
            answer = new Xml().field("codigo", FAILED).field("mensaje", "Consulta incorrecta: " + e.getMessage()).end();
        }
        byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String answer(String path, Map<String, String> q, List<Block> data) {
        switch (path) {
            case "/.do": return cupon(q, data);
            case "/.doStadist": return estadisticas(data);
            case "/.doHist": return historico(q, data);
            case "/.doEuro": return euro(q, data);
            case "/.doMiDia": return miDia(q, data);
            case "/.do739": return siete39(q, data);
            case "/.doSuper": return superOnce(q, data);
            case "/.doTriplex": return triplex(q, data);
            default: return null;
        }
    }

    /** valor = 10 digits + the draw's ddMMyy + number (5) + series (3). */
    static String cupon(Map<String, String> q, List<Block> data) {
        String valor = param(q, "valor");
        if (!valor.matches(".{16}\\d{8}")) throw new IllegalArgumentException("valor");
        String fecha = valor.substring(10, 16), numero = valor.substring(16, 21), serie = valor.substring(21);
        Block draw = null;
        for (Block b : draws(data, "cupon")) {
            if (ddMMyy(b).equals(fecha)) draw = b;
        }
        if (draw == null) return nobd();
        String tipo = draw.get("tipo");
        int hits = trailing(numero, draw.get("numero"));
        String cat = hits == 5 && serie.equals(draw.get("serie")) ? "5S" : hits > 0 ? String.valueOf(hits) : null;
        String euros = amount(draw, data, tipo, cat);
        return new Xml().field("codigo", OK)
                .record("cupon", "fecha", fecha, "numero", numero, "serie", serie)
                .record("premio", "tipoSorteo", tipo, "euros", euros,
                        "mensaje", cat == null ? "Sin premio" : "5S".equals(cat) ? "Número y serie" : hits + " cifras")
                .record("sorteo", "diaSemana", weekday(draw), "producto", tipo,
                        "numerosAdicionales", draw.get("numerosAdicionales"), "serie", draw.get("serie"),
                        "numeroPremiado", draw.get("numero"), "fecha", ddMMyy(draw),
                        "seriesAdicionales", draw.get("seriesAdicionales"))
                .end();
    }

    /** How often each reintegro (last digit of the number) came out, per coupon tipo. */
    static String estadisticas(List<Block> data) {
        Xml xml = new Xml().field("codigo", OK);
        for (String[] tipo : TIPOS) {
            int[] ocur = new int[10];
            int total = 0;
            for (Block b : draws(data, "cupon")) {
                if (!tipo[0].equals(b.get("tipo"))) continue;
                String numero = b.get("numero");
                ocur[numero.charAt(numero.length() - 1) - '0']++;
                total++;
            }
            List<String> fields = new ArrayList<>();
            for (int i = 0; i < 10; i++) {
                fields.add("ocur_" + i);
                fields.add(String.valueOf(ocur[i]));
                fields.add("ocur_" + i + "p");
                fields.add(String.format(ES, "%.2f", total == 0 ? 0.0 : ocur[i] * 100.0 / total));
            }
            fields.add("total");
            fields.add(String.valueOf(total));
            xml.record(tipo[1], fields.toArray(new String[0]));
        }
        return xml.end();
    }

    /** The last valor coupon draws, newest first. */
    static String historico(Map<String, String> q, List<Block> data) {
        int n = integer(q, "valor");
        List<Block> cupones = draws(data, "cupon");
        cupones.sort(Comparator.comparing((Block b) -> date(b)).reversed());
        Xml xml = new Xml();
        for (Block b : cupones.subList(0, Math.max(0, Math.min(n, cupones.size())))) {
            String adicionales = b.get("numerosAdicionales");
            xml.record("sorteo", "fecha", "Fecha: " + ddMMyy(b) + " Tipo: " + b.get("tipo"),
                    "texto", "Numero Premiado: " + b.get("numero") + "\nSerie: " + b.get("serie")
                            + (adicionales == null ? "" : "\nNum Adicionales: " + adicionales));
        }
        return xml.end();
    }

    static String euro(Map<String, String> q, List<Block> data) {
        Block draw = find(data, "euro", date(q, "fecha", "ddMMuu"), null);
        List<Integer> comb = numbers(q, "comb"), estrellas = numbers(q, "estrellas");
        if (draw == null) return nobd();
        int n = common(comb, draw.get("combinacion")), s = common(estrellas, draw.get("estrellas"));
        String cat = null;
        for (int i = 0; i < EURO.length && cat == null; i++) {
            if (EURO[i].equals(n + "+" + s)) cat = String.valueOf(i + 1);
        }
        boolean escrutado = draw.fields.keySet().stream().anyMatch(k -> k.startsWith("premio."));
        Xml xml = new Xml().field("codigo", OK)
                .record("boleto", "combinacion", q.get("comb"), "fecha", q.get("fecha"), "estrellas", q.get("estrellas"))
                .record("premio", "euros", escrutado ? amount(draw, data, "euro", cat) : "SIN ESCRUTINIO",
                        "mensaje", n + " + " + s);
        List<String> sorteo = new ArrayList<>(List.of("producto", "EuroJackpot", "combinacion", draw.get("combinacion"),
                "fecha", ddMMyy(draw), "estrellas", draw.get("estrellas")));
        for (int i = 1; i <= 12; i++) {
            sorteo.add("categoria" + i);
            sorteo.add(tier(draw, data, "euro", String.valueOf(i)));
        }
        return xml.record("sorteo", sorteo.toArray(new String[0])).end();
    }

    static String miDia(Map<String, String> q, List<Block> data) {
        Block draw = find(data, "midia", date(q, "fecha", "uuuuMMdd"), null);
        int dia = integer(q, "dia"), anno = integer(q, "anno"), suerte = integer(q, "suerte");
        String mes = param(q, "mes");
        if (draw == null) return nobd();
        String hits = (dia == Integer.parseInt(draw.get("dia")) ? "D" : "")
                + (mes.equalsIgnoreCase(draw.get("mes")) ? "M" : "")
                + (anno == Integer.parseInt(draw.get("anno")) ? "A" : "")
                + (suerte == Integer.parseInt(draw.get("suerte")) ? "S" : "");
        String cat = null;
        for (int i = 0; i < MIDIA.length && cat == null; i++) {
            if (MIDIA[i].chars().allMatch(c -> hits.indexOf(c) >= 0)) cat = String.valueOf(i + 1);
        }
        Xml xml = new Xml().field("codigo", OK)
                .record("boleto", "dia", q.get("dia"), "mes", mes, "anno", q.get("anno"), "fecha", q.get("fecha"),
                        "reintegro", q.get("suerte"))
                .record("premio", "euros", amount(draw, data, "midia", cat),
                        "mensaje", cat == null ? "Sin premio" : "Categoría " + cat);
        List<String> sorteo = new ArrayList<>(List.of("comb_dia", draw.get("dia"), "comb_mes", draw.get("mes"),
                "comb_anno", draw.get("anno"), "comb_suerte", draw.get("suerte"), "fecha", ddMMyy(draw)));
        for (int i = 1; i <= 8; i++) {
            sorteo.add("euros_c" + i);
            sorteo.add(tier(draw, data, "midia", String.valueOf(i)));
        }
        return xml.record("sorteo", sorteo.toArray(new String[0])).end();
    }

    static String siete39(Map<String, String> q, List<Block> data) {
        Block draw = find(data, "siete39", date(q, "fecha", "ddMMuu"), null);
        List<Integer> comb = numbers(q, "comb");
        int reint = integer(q, "reint");
        if (draw == null) return nobd();
        int hits = common(comb, draw.get("combinacion"));
        String cat = hits >= 3 ? String.valueOf(hits) : reint == Integer.parseInt(draw.get("reintegro")) ? "R" : null;
        return new Xml().field("codigo", OK)
                .record("boleto", "fecha", q.get("fecha"), "combinacion", q.get("comb"), "reintegro", q.get("reint"))
                .record("premio", "euros", amount(draw, data, "siete39", cat),
                        "mensaje", "R".equals(cat) ? "Reintegro" : hits + " aciertos")
                .record("sorteo", "combinacionGanadora", draw.get("combinacion"), "reintegro", draw.get("reintegro"),
                        "diaSemana", weekday(draw), "fecha", ddMMyy(draw), "producto", "7/39",
                        "aciertos7", tier(draw, data, "siete39", "7"), "aciertos6", tier(draw, data, "siete39", "6"),
                        "aciertos5", tier(draw, data, "siete39", "5"))
                .end();
    }

    /** Super Once: the prize per euro for numbers played/hits, times the bet. */
    static String superOnce(Map<String, String> q, List<Block> data) {
        LocalDate fecha = date(q, "fecha", "ddMMuu");
        List<Integer> comb = numbers(q, "comb");
        BigDecimal apuesta = decimal(q, "apuesta");
        Block draw = find(data, "superonce", fecha, String.valueOf(integer(q, "hora")));
        if (draw == null) return nobd();
        int hits = common(comb, draw.get("combinacion"));
        String euros = amount(draw, data, "superonce", comb.size() + "/" + hits);
        if (!"0".equals(euros)) {
            BigDecimal prize = new BigDecimal(euros.replace(',', '.')).multiply(apuesta).stripTrailingZeros();
            euros = (prize.scale() <= 0 ? prize.setScale(0) : prize.setScale(2)).toPlainString().replace('.', ',');
        }
        return new Xml().field("codigo", OK)
                .record("boleto", "fecha", q.get("fecha"), "combinacion", q.get("comb"), "apuesta", q.get("apuesta"))
                .record("premio", "euros", euros, "mensaje", hits + " aciertos de " + comb.size())
                .record("sorteo", "producto", "Super Once", "fecha", ddMMyy(draw), "diaSemana", weekday(draw),
                        "combinacionGanadora", draw.get("combinacion"))
                .end();
    }

    static String triplex(Map<String, String> q, List<Block> data) {
        LocalDate fecha = date(q, "fecha", "uuMMdd");
        String comb1 = param(q, "comb1");
        if (!comb1.matches("\\d{3}")) throw new IllegalArgumentException("comb1");
        Block draw = find(data, "triplex", fecha, String.valueOf(integer(q, "hora")));
        if (draw == null) return nobd();
        String numero = draw.get("numero");
        int hits = trailing(comb1, numero);
        String euros = amount(draw, data, "triplex", hits > 0 ? String.valueOf(hits) : null);
        String mensaje = "0".equals(euros) ? "Sin premio" : hits + " cifras";
        return new Xml().field("codigo", OK)
                .record("boleto", "fecha", q.get("fecha"), "comb1", comb1)
                .record("premio", "euros_c1", euros, "mensaje_c1", mensaje, "euros_t", euros, "mensaje_t", mensaje)
                .record("sorteo", "dia", weekday(draw), "fecha", ddMMyy(draw), "num1", numero.substring(0, 1),
                        "num2", numero.substring(1, 2), "num3", numero.substring(2, 3))
                .end();
    }

    static String nobd() {
        return new Xml().field("codigo", FAILED).field("mensaje", NOBD).end();
    }

    /** What the draw pays for a category: the draw's premio.<cat>, else [premios table], else 0. */
    static String tier(Block draw, List<Block> data, String table, String cat) {
        String v = draw.get("premio." + cat);
        if (v == null) {
            for (Block b : draws(data, "premios")) {
                if (b.key.equals(table)) v = b.get(cat);
            }
        }
        return v == null ? "0" : v;
    }

    /** The ticket's prize: the category's amount, 0 with no category or nothing paid. */
    static String amount(Block draw, List<Block> data, String table, String cat) {
        String v = cat == null ? "0" : tier(draw, data, table, cat);
        return v.matches("\\d+(,\\d+)?") ? v : "0";
    }

    /** How many last digits of a and b agree. */
    static int trailing(String a, String b) {
        int n = 0;
        while (n < a.length() && n < b.length() && a.charAt(a.length() - 1 - n) == b.charAt(b.length() - 1 - n)) n++;
        return n;
    }

    /** How many of the ticket's numbers are among the drawn ones ("05, 12, ..."). */
    static int common(List<Integer> ticket, String drawn) {
        List<Integer> d = parseNumbers(drawn);
        return (int) ticket.stream().distinct().filter(d::contains).count();
    }

    static List<Integer> parseNumbers(String list) {
        List<Integer> out = new ArrayList<>();
        for (String s : list.split(",")) out.add(Integer.parseInt(s.trim()));
        return out;
    }

    static String param(Map<String, String> q, String name) {
        String v = q.get(name);
        if (v == null || v.isEmpty() || "null".equals(v)) throw new IllegalArgumentException(name);
        return v;
    }

    static int integer(Map<String, String> q, String name) {
        try {
            return Integer.parseInt(param(q, name));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(name);
        }
    }

    static BigDecimal decimal(Map<String, String> q, String name) {
        try {
            return new BigDecimal(param(q, name).replace(',', '.'));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(name);
        }
    }

    static List<Integer> numbers(Map<String, String> q, String name) {
        try {
            return parseNumbers(param(q, name));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(name);
        }
    }

    static LocalDate date(Map<String, String> q, String name, String pattern) {
        try {
            return LocalDate.parse(param(q, name), DateTimeFormatter.ofPattern(pattern).withResolverStyle(ResolverStyle.STRICT));
        } catch (RuntimeException e) {
            throw new IllegalArgumentException(name);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static LocalDate date(Block b) {
        return LocalDate.parse(b.key.split(" ")[0]);
    }

    static String ddMMyy(Block b) {
        return date(b).format(DateTimeFormatter.ofPattern("ddMMyy"));
    }

    static String weekday(Block b) {
        String d = date(b).getDayOfWeek().getDisplayName(TextStyle.FULL, ES);
        return d.substring(0, 1).toUpperCase(ES) + d.substring(1);
    }

    static List<Block> draws(List<Block> data, String game) {
        List<Block> out = new ArrayList<>();
        for (Block b : data) {
            if (b.game.equals(game)) out.add(b);
        }
        return out;
    }

    /** The draw of a game on a date (and with that number, for games drawn several times a day). */
    static Block find(List<Block> data, String game, LocalDate fecha, String sorteo) {
        for (Block b : draws(data, game)) {
            if (b.key.equals(sorteo == null ? fecha.toString() : fecha + " " + sorteo)) return b;
        }
        return null;
    }

    static List<Block> load() throws IOException {
        List<Block> data = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(DATA), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[")) {
                String[] header = line.substring(1, line.length() - 1).trim().split(" ", 2);
                data.add(new Block(header[0], header[1]));
            } else {
                int eq = line.indexOf('=');
                data.get(data.size() - 1).fields.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return data;
    }

    /** One "[game key]" block of the data file. */
    static final class Block {
        final String game;
        final String key;
        final Map<String, String> fields = new LinkedHashMap<>();

        Block(String game, String key) {
            this.game = game;
            this.key = key;
        }

        String get(String name) {
            return fields.get(name);
        }
    }

    /** Indented XML, as the parsers need it: one whitespace text node before every element. */
    static final class Xml {
        private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<resultado>");

        Xml field(String name, String value) {
            sb.append("\n  <").append(name).append('>').append(escape(value)).append("</").append(name).append('>');
            return this;
        }

        /** A record with its fields as name, value pairs; a field with no value is left out. */
        Xml record(String name, String... fields) {
            sb.append("\n  <").append(name).append('>');
            for (int i = 0; i < fields.length; i += 2) {
                if (fields[i + 1] == null) continue;
                sb.append("\n    <").append(fields[i]).append('>').append(escape(fields[i + 1]))
                        .append("</").append(fields[i]).append('>');
            }
            sb.append("\n  </").append(name).append('>');
            return this;
        }

        String end() {
            return sb.append("\n</resultado>\n").toString();
        }

        private static String escape(String s) {
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }
    }
}
