/*
 * Holds one Connector built from a domain and token, plus an optional milestone id and name, and
 * hands out action objects that all share that connector. Only the Reports object receives the
 * milestone values, and it copies them when reports() is called, so later setter calls leave
 * Reports objects already handed out unchanged.
 */
package com.solnebex.client.reporter;

import com.solnebex.client.reporter.actions.Attachments;
import com.solnebex.client.reporter.actions.Reports;
import com.solnebex.client.reporter.actions.TestResults;

public class Client {

    /**
     * Connector reads this value into the User-Agent header of every request.
     */
    public static final String VERSION = "0.0.7";

    private final Connector connector;

    /**
     * Either milestone field may stay null; Reports.create sends only the ones that are non-null,
     * and sends both when both are set.
     */
    private String milestoneName;

    private Integer milestoneId;

    public Client(String domain, String token) {
        connector = new Connector(domain, token);
    }

    public Client(String domain, String token, Integer milestoneId) {
        connector = new Connector(domain, token);
        this.milestoneId = milestoneId;
    }

    public Client(String domain, String token, String milestoneName) {
        connector = new Connector(domain, token);
        this.milestoneName = milestoneName;
    }

    public Client setMilestoneName(String milestoneName) {
        this.milestoneName = milestoneName;
        return this;
    }

    public String getMilestoneName() {
        return this.milestoneName;
    }

    public Client setMilestoneId(Integer milestoneId) {
        this.milestoneId = milestoneId;
        return this;
    }

    public Integer getMilestoneId() {
        return this.milestoneId;
    }

    /**
     * Each call builds a new Reports with the milestone values current at this moment.
     */
    public Reports reports() {
        return new Reports(connector)
                .setMilestoneId(this.milestoneId)
                .setMilestoneName(this.milestoneName);
    }

    public TestResults testResults() {
        return new TestResults(connector);
    }

    public Attachments attachments() {
        return new Attachments(connector);
    }
}
