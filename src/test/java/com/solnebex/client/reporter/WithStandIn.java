package com.solnebex.client.reporter;

import com.solnebex.client.reporter.resources.Report;
import com.solnebex.stubs.ReporterApiStub;

import java.time.LocalDateTime;

import org.junit.jupiter.api.BeforeAll;

/** Starts the stand-in reporter API of stubs/ on a free port for the tests of a class. */
abstract class WithStandIn {

    static final String TOKEN = "test-token";

    static ReporterApiStub stub;

    static String domain;

    @BeforeAll
    static void startStandIn() throws Exception {
        // Port 0 lets the system pick a free port, and port() reads the one that was bound.
        stub = new ReporterApiStub(0, TOKEN);
        domain = "localhost:" + stub.port();
    }

    /** Gives the report a start and an end time the given seconds apart. */
    static Report timed(Report report, int seconds) {
        LocalDateTime now = LocalDateTime.now();
        report.setStartTime(now.minusSeconds(seconds));
        report.setEndTime(now);
        return report;
    }
}
