/*
 * Checks that DateParser writes a LocalDate as an ISO yyyy-MM-dd string and parses that same
 * string back to an equal date.
 */
package com.solnebex.client.reporter.parsers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

class DateParserTest {

    @Test
    void formatsAndParsesIsoDates() {
        assertEquals("2026-02-03", DateParser.toDateString(LocalDate.of(2026, 2, 3)));
        assertEquals(LocalDate.of(2026, 2, 3), DateParser.toDateObject("2026-02-03"));
    }
}
