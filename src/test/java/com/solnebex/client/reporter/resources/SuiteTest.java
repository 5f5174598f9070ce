/*
 * Checks the JSON a Suite tree produces against a literal: nested suites go under suites, cases
 * under test_cases, statuses come out in lower case, and a suite without children still gets an
 * empty suites array. Comparing through toMap makes key order irrelevant.
 */
package com.solnebex.client.reporter.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class SuiteTest {

    @Test
    void givesTheTreeWithNestingNamesAndLowerCaseStatuses() {
        Suite suite = new Suite("Checkout")
                .addTestCase(new TestCase("pays by card", Status.PASSED))
                .addSuite(new Suite("Coupons").addTestCase(new TestCase("applies a coupon", Status.FAILED)));

        JSONObject expected = new JSONObject("{\"name\": \"Checkout\","
                + " \"test_cases\": [{\"name\": \"pays by card\", \"status\": \"passed\"}],"
                + " \"suites\": [{\"name\": \"Coupons\", \"suites\": [],"
                + " \"test_cases\": [{\"name\": \"applies a coupon\", \"status\": \"failed\"}]}]}");

        assertEquals(expected.toMap(), suite.toJsonObject().toMap());
    }
}
