/*
 * Test outcomes whose string form is the lower-case constant name.
 */
package com.solnebex.client.reporter.resources;

public enum Status {
    PASSED,
    FAILED,
    SKIPPED;

    @Override
    public String toString() {
        return name().toLowerCase();
    }
}
