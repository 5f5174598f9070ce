/*
 * Runs the Client end to end against the ReporterApiStub server that WithStandIn starts, then
 * checks both what the stub stored and what the returned Report holds. Each test builds its own
 * Client on the shared domain and token and first creates a report. The submit and upload tests
 * pass that report back in, so the stub must already know its id. Creation is checked once with a
 * milestone id and once with a milestone name, submission with one suite tree and with a list of
 * suites, and upload with a temporary file.
 */
package com.solnebex.client.reporter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.solnebex.client.reporter.resources.Report;
import com.solnebex.client.reporter.resources.Status;
import com.solnebex.client.reporter.resources.Suite;
import com.solnebex.client.reporter.resources.TestCase;
import com.solnebex.stubs.ReporterApiStub;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientTest extends WithStandIn {

    @Test
    void createsAReportWithTheMilestoneId() throws IOException {
        // The integer constructor is expected to send milestone_id; the stub keeps form fields as
        // strings, so 7 is stored as "7".
        Report report = new Client(domain, TOKEN, 7).reports().create();

        JSONObject held = stub.reports.get(report.getId());
        assertEquals("7", held.getString("milestone_id"));
        // The stub puts a field the request lacked as null, which org.json drops, so has gives
        // false unless the client sent milestone.
        assertFalse(held.has("milestone"));
        assertEquals(held.getInt("test_run_id"), report.getTestRunId());
        assertEquals(held.getString("name"), report.getName());
        // The stub writes created_at with a fixed six-zero fraction and Z, so formatting the
        // parsed time back and adding that suffix must match, e.g. 10:15:30 gives
        // 10:15:30.000000Z.
        assertEquals(held.getString("created_at"),
                report.getCreatedAt().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME) + ".000000Z");
    }

    @Test
    void createsAReportWithTheMilestoneNameAndParams() throws IOException {
        // The stub uses a sent name instead of its default "Report N", so getName shows that the
        // params reached the request.
        List<NameValuePair> params = new ArrayList<>(List.of(new BasicNameValuePair("name", "Nightly")));

        Report report = new Client(domain, TOKEN, "Sprint 12").reports().create(params);

        JSONObject held = stub.reports.get(report.getId());
        assertEquals("Sprint 12", held.getString("milestone"));
        assertFalse(held.has("milestone_id"));
        assertEquals("Nightly", report.getName());
    }

    @Test
    void submitsASuiteTree() throws IOException {
        Client client = new Client(domain, TOKEN);
        // timed sets start and end 90 seconds apart; the stub stores completed_at as started_at
        // plus the submitted duration, so the last check passes only if 90 was sent.
        Report report = timed(client.reports().create(), 90);
        Suite suite = new Suite("Checkout")
                .addTestCase(new TestCase("pays by card", Status.PASSED))
                .addSuite(new Suite("Coupons").addTestCase(new TestCase("applies a coupon", Status.FAILED)));

        Report answered = client.testResults().submit(report, suite);

        JSONArray held = stub.suites.get(report.getId());
        // The stub keeps data.suites as sent, so JSON pointers reach into it: the outer suite's
        // first case, then the first case of its first nested suite.
        assertEquals("passed", held.query("/0/test_cases/0/status"));
        assertEquals("failed", held.query("/0/suites/0/test_cases/0/status"));
        assertEquals(report.getId(), answered.getId());
        assertEquals(answered.getStartedAt().plusSeconds(90), answered.getCompletedAt());
    }

    @Test
    void submitsAListOfSuites() throws IOException {
        Client client = new Client(domain, TOKEN);
        Report report = timed(client.reports().create(), 30);
        // Cart has no test cases; the stub accepts it, since it refuses only a missing or empty
        // suites array.
        ArrayList<Suite> suites = new ArrayList<>(List.of(
                new Suite("Search").addTestCase(new TestCase("finds by name", Status.SKIPPED)),
                new Suite("Cart")));

        Report answered = client.testResults().submit(report, suites);

        JSONArray held = stub.suites.get(report.getId());
        assertEquals(2, held.length());
        assertEquals("skipped", held.query("/0/test_cases/0/status"));
        assertEquals("Cart", held.query("/1/name"));
        assertEquals(answered.getStartedAt().plusSeconds(30), answered.getCompletedAt());
    }

    @Test
    void uploadsAnAttachment(@TempDir Path dir) throws IOException {
        // The bytes hold a zero, 0xff and a CRLF followed by two dashes, which resemble a
        // multipart line end and boundary start, so the check shows the file arrives byte for
        // byte.
        byte[] bytes = {0, 1, (byte) 0xff, '\r', '\n', '-', '-', 'x'};
        Path file = Files.write(dir.resolve("shot.png"), bytes);
        Client client = new Client(domain, TOKEN);
        Report report = client.reports().create();

        Report answered = client.attachments().upload(report, file.toFile(), "shot-1");

        // Uploads are stored by report id, then by the attachment id passed to upload.
        ReporterApiStub.Part held = stub.attachments.get(report.getId()).get("shot-1");
        assertArrayEquals(bytes, held.bytes());
        assertEquals("shot.png", held.fileName());
        // assertSame expects upload to give back the very Report it was passed, not a new one
        // built from the reply.
        assertSame(report, answered);
    }
}
