package com.solnebex.client.reporter.actions;

import com.solnebex.client.reporter.Connector;
import com.solnebex.client.reporter.resources.Report;
import com.solnebex.client.reporter.resources.Suite;

import java.io.IOException;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.core5.http.ContentType;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends suites as one JSON body. Connector adds the token as a key of this same top-level object.
 */
public class TestResults {

    private final Connector connector;

    /**
     * The TestResults constructor.
     *
     * @param connector The TestMonitor API connector.
     */
    public TestResults(Connector connector) {
        this.connector = connector;
    }

    /**
     * Submit test results for a report.
     *
     * @param report The report to submit the test results to.
     * @param suite The test results to be submitted.
     *
     * @return Report
     *
     * @throws IOException Thrown when an error occurs.
     */
    public Report submit(Report report, Suite suite) throws IOException {
        // A single suite is wrapped in a one-element "suites" array, so the server sees the same
        // shape as the list overload.
        HttpPost httpPost = new HttpPost(this.connector.baseUrl("selenium/submit"));

        JSONObject data = new JSONObject();
        data.put("suites", new JSONArray().put(suite.toJsonObject()));
        // start_time is the moment of submission in the JVM's default zone, not when the tests
        // ran. The OffsetDateTime is written as its toString text, an ISO-8601 timestamp with an
        // offset.
        data.put("start_time", ZonedDateTime.now(ZoneId.systemDefault()).toOffsetDateTime());
        data.put("duration", report.getDuration());

        JSONObject params = new JSONObject();
        params.put("data", data);
        params.put("report_id", report.getId());

        JSONObject response = this.connector.request(httpPost, params, ContentType.APPLICATION_JSON);

        // The response must contain a "data" object, or JSONException is thrown. The server's
        // reply is parsed into a new Report; the argument is not updated.
        return Report.parse((HashMap<String, Object>) response.getJSONObject("data").toMap());
    }

    /**
     * Submit test results for a report.
     *
     * @param report The report to submit the test results to.
     * @param suites The test results to be submitted.
     *
     * @return Report
     *
     * @throws IOException Thrown when an error occurs.
     */
    public Report submit(Report report, ArrayList<Suite> suites) throws IOException {
        // Same payload as the single-suite version. An empty list still submits, sending an empty
        // "suites" array.
        HttpPost httpPost = new HttpPost(this.connector.baseUrl("selenium/submit"));

        JSONObject data = new JSONObject();

        var testSuites = new JSONArray();
        suites.forEach(suite -> testSuites.put(suite.toJsonObject()));

        data.put("suites", testSuites);
        data.put("start_time", ZonedDateTime.now(ZoneId.systemDefault()).toOffsetDateTime());
        data.put("duration", report.getDuration());

        JSONObject params = new JSONObject();
        params.put("data", data);
        params.put("report_id", report.getId());

        JSONObject response = this.connector.request(httpPost, params, ContentType.APPLICATION_JSON);

        return Report.parse((HashMap<String, Object>) response.getJSONObject("data").toMap());
    }
}
