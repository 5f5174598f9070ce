/*
 * Holds one report's fields, filled either by chained setters or by parse, which reads a
 * string-keyed map and skips keys whose value is null. Values are converted through toString, so
 * numeric and text values are both accepted. startTime and endTime are separate from startedAt and
 * completedAt and are never set by parse, so getDuration needs both set through their own setters
 * first.
 */
package com.solnebex.client.reporter.resources;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;

public class Report {

    private String id;

    private String name;

    private LocalDateTime startedAt;

    private LocalDateTime completedAt;

    private Integer testRunId;

    private LocalDateTime startTime;

    private LocalDateTime endTime;

    private LocalDateTime createdAt;

    public static Report parse(HashMap<String, Object> data) {
        Report report = new Report();

        if (data.get("id") != null) {
            report.setId(data.get("id").toString());
        }

        if (data.get("test_run_id") != null) {
            // Goes through the String overload, so 12 or "12" becomes 12 while non-numeric text
            // becomes null instead of throwing.
            report.setTestRunId(data.get("test_run_id").toString());
        }

        if (data.get("name") != null) {
            report.setName(data.get("name").toString());
        }

        if (data.get("started_at") != null) {
            // Expects ISO local date-time text with no zone or offset; anything else throws
            // DateTimeParseException and aborts the whole parse.
            report.setStartedAt(LocalDateTime.parse(data.get("started_at").toString()));
        }

        if (data.get("completed_at") != null) {
            report.setCompletedAt(LocalDateTime.parse(data.get("completed_at").toString()));
        }

        if (data.get("created_at") != null) {
            // Each exact ".000000Z" is removed so LocalDateTime can read the rest; other fraction
            // lengths or offsets still reach parse and throw.
            String createdAtStr = data.get("created_at").toString().replace(".000000Z", "");
            report.setCreatedAt(LocalDateTime.parse(createdAtStr));
        }

        return report;
    }

    public Report setId(String id) {
        this.id = id;
        return this;
    }

    public String getId() {
        return this.id;
    }

    public Report setTestRunId(Integer testRunId) {
        this.testRunId = testRunId;
        return this;
    }

    public Report setTestRunId(String testRunId) {
        // Null and non-numeric text both raise NumberFormatException, so the field is reset to
        // null rather than keeping its old value.
        try {
            this.testRunId = Integer.parseInt(testRunId);
        } catch (NumberFormatException e) {
            this.testRunId = null;
        }

        return this;
    }

    public Integer getTestRunId() {
        return this.testRunId;
    }

    public Report setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return this.name;
    }

    public Report setStartedAt(LocalDateTime startedAt) {
        this.startedAt = startedAt;
        return this;
    }

    public LocalDateTime getStartedAt() {
        return this.startedAt;
    }

    public Report setCompletedAt(LocalDateTime completedAt) {
        this.completedAt = completedAt;
        return this;
    }

    public LocalDateTime getCompletedAt() {
        return this.completedAt;
    }

    public Report setCreatedAt(LocalDateTime createdAt) {
        this.createdAt = createdAt;
        return this;
    }

    public LocalDateTime getCreatedAt() {
        return this.createdAt;
    }

    public LocalDateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(LocalDateTime startTime) {
        this.startTime = startTime;
    }

    public LocalDateTime getEndTime() {
        return endTime;
    }

    public void setEndTime(LocalDateTime endTime) {
        this.endTime = endTime;
    }

    public Integer getDuration() {
        // Counts whole seconds from startTime to endTime, truncating, so a 90.7 second gap gives
        // 90 and a reversed pair goes negative; toIntExact throws ArithmeticException past the int
        // range.
        return Math.toIntExact(ChronoUnit.SECONDS.between(this.startTime, this.endTime));
    }
}
