/*
 * Example program: creates a report, submits a suite tree for it and uploads a file, through the
 * library, against the reporter API at localhost:PORT (the stand-in in stubs/, see README.md).
 * Arguments: PORT TOKEN MILESTONE FILE, where MILESTONE is a milestone id or name.
 */
package com.solnebex.example;

import com.solnebex.client.reporter.Client;
import com.solnebex.client.reporter.resources.Report;
import com.solnebex.client.reporter.resources.Status;
import com.solnebex.client.reporter.resources.Suite;
import com.solnebex.client.reporter.resources.TestCase;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;

public class ReportExample {

    public static void main(String[] args) throws IOException {
        String domain = "localhost:" + args[0];
        // A MILESTONE made only of digits is sent as the milestone id and anything else as its
        // name: "12" gives id 12, "Sprint 12" gives a name. A digit string above
        // Integer.MAX_VALUE, such as "3000000000", makes Integer.valueOf throw.
        Client client = args[2].matches("\\d+")
                ? new Client(domain, args[1], Integer.valueOf(args[2]))
                : new Client(domain, args[1], args[2]);

        Report report = client.reports().create();
        // The two now() calls are a moment apart, so the run lasts about 42 seconds.
        report.setStartTime(LocalDateTime.now().minusSeconds(42));
        report.setEndTime(LocalDateTime.now());

        Suite suite = new Suite("Checkout")
                .addTestCase(new TestCase("pays by card", Status.PASSED))
                .addSuite(new Suite("Coupons")
                        .addTestCase(new TestCase("applies a coupon", Status.FAILED))
                        .addTestCase(new TestCase("takes an expired coupon", Status.SKIPPED)));
        // The report is reassigned so that the printed start and completion times come from the
        // answer.
        report = client.testResults().submit(report, suite);

        client.attachments().upload(report, new File(args[3]), "attachment-1");

        System.out.println("Report " + report.getId() + ", test run " + report.getTestRunId()
                + ", name " + report.getName());
        System.out.println("Created " + report.getCreatedAt() + ", started " + report.getStartedAt()
                + ", completed " + report.getCompletedAt());
    }
}
