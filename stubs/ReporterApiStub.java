/*
 * Stand-in for the hosted reporter API (https://DOMAIN/api/v1/reporters/) on this machine, for the
 * tests and the example. It serves selenium/create, selenium/submit and selenium/attachment over
 * HTTPS on localhost with the keystore beside it, and keeps what it receives in memory.
 * Start it with a port and a token: see README.md.
 */
package com.solnebex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReporterApiStub {

    public static final String KEYSTORE = "stubs/reporter-stub.p12";

    public static final String KEYSTORE_PASSWORD = "reporter-stub";

    private static final String PREFIX = "/api/v1/reporters/";

    private static final DateTimeFormatter CREATED_AT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'.000000Z'");

    private static final Pattern PART_NAME = Pattern.compile("; name=\"([^\"]*)\"");

    private static final Pattern FILE_NAME = Pattern.compile("; filename=\"([^\"]*)\"");

    /** A multipart part: its file name (null for a text field) and its bytes. */
    public record Part(String fileName, byte[] bytes) {
    }

    /** The reports made, by id, as they are answered. */
    public final Map<String, JSONObject> reports = new ConcurrentHashMap<>();

    /** The suites submitted, by report id. */
    public final Map<String, JSONArray> suites = new ConcurrentHashMap<>();

    /** The files uploaded, by report id, then by attachment id. */
    public final Map<String, Map<String, Part>> attachments = new ConcurrentHashMap<>();

    /** The client addresses the calls came from: one for each connection. */
    public final Set<InetSocketAddress> peers = ConcurrentHashMap.newKeySet();

    private final String token;

    private final HttpsServer server;

    public ReporterApiStub(int port, String token) throws IOException, GeneralSecurityException {
        this.token = token;

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        this.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        this.server.createContext("/", this::handle);
        this.server.start();
    }

    public static void main(String[] args) throws Exception {
        ReporterApiStub stub = new ReporterApiStub(Integer.parseInt(args[0]), args[1]);
        System.out.println("Reporter API stand-in at https://localhost:" + stub.port() + PREFIX);
    }

    public int port() {
        return this.server.getAddress().getPort();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^" + PREFIX, "");
        byte[] body = exchange.getRequestBody().readAllBytes();
        String query = exchange.getRequestURI().getRawQuery();
        this.peers.add(exchange.getRemoteAddress());
        int status = 200;
        JSONObject answer;

        try {
            JSONObject data = switch (path) {
                case "selenium/create" -> this.create(form(new String(body, StandardCharsets.UTF_8)
                        + (query == null ? "" : "&" + query)));
                case "selenium/submit" -> this.submit(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                case "selenium/attachment" -> this.attachment(
                        multipart(body, exchange.getRequestHeaders().getFirst("Content-Type")));
                default -> throw new Failure(404, "No such path: " + path);
            };
            answer = new JSONObject().put("data", data);
        } catch (Failure e) {
            status = e.status;
            answer = new JSONObject().put("message", e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = new JSONObject().put("message", "Could not handle " + path + ": " + e);
        }

        if (status != 200) {
            log(path + ": answered " + status + ", " + answer.getString("message"));
        }

        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JSONObject create(Map<String, String> fields) throws Failure {
        this.checkToken(fields.get("token"));

        int count = this.reports.size() + 1;
        JSONObject report = new JSONObject()
                .put("id", UUID.randomUUID().toString())
                .put("test_run_id", count)
                .put("name", fields.getOrDefault("name", "Report " + count))
                .put("milestone_id", fields.get("milestone_id"))
                .put("milestone", fields.get("milestone"))
                .put("created_at", LocalDateTime.now(ZoneOffset.UTC).format(CREATED_AT));
        this.reports.put(report.getString("id"), report);

        log("create: report " + report.getString("id") + " \"" + report.getString("name") + "\", test run " + count
                + ", milestone_id " + fields.get("milestone_id") + ", milestone " + fields.get("milestone"));
        return report;
    }

    private JSONObject submit(JSONObject request) throws Failure {
        this.checkToken(request.optString("token", null));
        JSONObject report = this.report(request.optString("report_id", null));

        JSONObject data = request.optJSONObject("data");
        JSONArray suites = data == null ? null : data.optJSONArray("suites");
        if (suites == null || suites.isEmpty()) {
            throw new Failure(422, "The data.suites field must hold at least one suite.");
        }

        LocalDateTime startedAt = OffsetDateTime.parse(data.getString("start_time")).toLocalDateTime();
        long duration = data.getLong("duration");
        report.put("started_at", startedAt.toString());
        report.put("completed_at", startedAt.plusSeconds(duration).toString());
        this.suites.put(report.getString("id"), suites);

        Map<String, Integer> counts = new TreeMap<>();
        log("submit: report " + report.getString("id") + ", " + count(suites, counts) + " suites, test cases "
                + counts + ", " + duration + " s");
        return report;
    }

    private JSONObject attachment(Map<String, Part> parts) throws Failure {
        this.checkToken(text(parts.get("token")));
        JSONObject report = this.report(text(parts.get("report_id")));
        String id = text(parts.get("id"));
        Part file = parts.get("attachment");

        if (id == null || id.isEmpty() || file == null || file.fileName() == null) {
            throw new Failure(422, "The id and attachment fields are required.");
        }
        this.attachments.computeIfAbsent(report.getString("id"), key -> new ConcurrentHashMap<>()).put(id, file);

        log("attachment: report " + report.getString("id") + ", id " + id + ", " + file.fileName() + ", "
                + file.bytes().length + " bytes");
        return new JSONObject()
                .put("id", id)
                .put("report_id", report.getString("id"))
                .put("file_name", file.fileName())
                .put("size", file.bytes().length);
    }

    private void checkToken(String token) throws Failure {
        if (!this.token.equals(token)) {
            throw new Failure(401, "Wrong or missing token.");
        }
    }

    private JSONObject report(String id) throws Failure {
        JSONObject report = id == null ? null : this.reports.get(id);
        if (report == null) {
            throw new Failure(404, "No report with id " + id);
        }
        return report;
    }

    /** Counts the suites of a tree, all levels, and its test cases by status into counts. */
    private static int count(JSONArray suites, Map<String, Integer> counts) {
        int total = suites.length();
        for (int i = 0; i < suites.length(); i++) {
            JSONObject suite = suites.getJSONObject(i);
            JSONArray testCases = suite.optJSONArray("test_cases");
            for (int j = 0; testCases != null && j < testCases.length(); j++) {
                counts.merge(testCases.getJSONObject(j).getString("status"), 1, Integer::sum);
            }
            JSONArray nested = suite.optJSONArray("suites");
            if (nested != null) {
                total += count(nested, counts);
            }
        }
        return total;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] nameAndValue = pair.split("=", 2);
            if (nameAndValue.length == 2) {
                fields.put(URLDecoder.decode(nameAndValue[0], StandardCharsets.UTF_8),
                        URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static Map<String, Part> multipart(byte[] body, String contentType) {
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
        // ISO-8859-1 maps each byte to one char, so the file's bytes come back unchanged
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new HashMap<>();

        for (String chunk : text.split(Pattern.quote(boundary))) {
            int headersEnd = chunk.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            String headers = chunk.substring(0, headersEnd);
            Matcher name = PART_NAME.matcher(headers);
            Matcher fileName = FILE_NAME.matcher(headers);
            if (name.find()) {
                String content = chunk.substring(headersEnd + 4, chunk.length() - 2);
                parts.put(name.group(1), new Part(fileName.find() ? fileName.group(1) : null,
                        content.getBytes(StandardCharsets.ISO_8859_1)));
            }
        }
        return parts;
    }

    private static String text(Part part) {
        return part == null ? null : new String(part.bytes(), StandardCharsets.UTF_8);
    }

    private static void log(String line) {
        System.out.println("[reporter stand-in] " + line);
    }

    private static class Failure extends Exception {

        private final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
