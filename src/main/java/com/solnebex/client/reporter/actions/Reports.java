package com.solnebex.client.reporter.actions;

import com.solnebex.client.reporter.Connector;
import com.solnebex.client.reporter.resources.Report;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Creates reports, optionally tagged with a milestone id, a milestone name, or both.
 */
public class Reports {

    private final Connector connector;

    private Integer milestoneId;

    private String milestoneName;

    /**
     * The Reports constructor.
     *
     * @param connector The TestMonitor API connector.
     */
    public Reports(Connector connector) {
        this.connector = connector;
    }

    public Reports setMilestoneName(String milestoneName) {
        this.milestoneName = milestoneName;
        return this;
    }

    public Reports setMilestoneId(Integer milestoneId) {
        this.milestoneId = milestoneId;
        return this;
    }

    /**
    * Create a new report.
     *
     * @param params The parameters for the report.
     * @return Report
     * @throws IOException Thrown when an error occurs.
     */
    public Report create(List<NameValuePair> params) throws IOException {
        // When both are set, both fields are sent. They are appended to the caller's list, so the
        // list must be mutable, and reusing it repeats the fields.
        if (this.milestoneId != null) {
            params.add(new BasicNameValuePair("milestone_id", this.milestoneId.toString()));
        }

        if (this.milestoneName != null) {
            params.add(new BasicNameValuePair("milestone", this.milestoneName));
        }

        // The response must hold a "data" object. An empty body gives an empty JSONObject, and
        // then getJSONObject throws JSONException.
        JSONObject response = this.connector.post("selenium/create", params);

        return Report.parse((HashMap<String, Object>) response.getJSONObject("data").toMap());
    }

    /**
     * Create a new report.
     *
     * @return Report
     *
     * @throws IOException Thrown when an error occurs.
     */
    public Report create() throws IOException {
        // A new mutable list, so the milestone fields and the token can be appended to it.
        return this.create(new ArrayList<>());
    }
}
