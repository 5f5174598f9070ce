/*
 * Checks Report.parse on plain maps: a created_at with a six-digit zero fraction and Z becomes the
 * matching LocalDateTime, a numeric test_run_id is kept as a number, and a test_run_id that is not
 * a number gives null.
 */
package com.solnebex.client.reporter.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ReportTest {

    @Test
    void parsesTheServicesCreatedAtFormAndANumericTestRunId() {
        Report report = Report.parse(new HashMap<>(Map.of("created_at", "2026-12-11T10:15:30.000000Z", "test_run_id", 12)));

        assertEquals(LocalDateTime.of(2026, 12, 11, 10, 15, 30), report.getCreatedAt());
        assertEquals(12, report.getTestRunId());
    }

    @Test
    void leavesATestRunIdThatIsNotANumberEmpty() {
        assertNull(Report.parse(new HashMap<>(Map.of("test_run_id", "run-7"))).getTestRunId());
    }
}
