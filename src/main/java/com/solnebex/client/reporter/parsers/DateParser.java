package com.solnebex.client.reporter.parsers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class DateParser {

    private DateParser() {
        // Empty on purpose
    }

    /**
     * Format a date to a date string.
     *
     * @param date The date to be formatted.
     * @return The date as a string.
     */
    public static String toDateString(LocalDate date) {
        // Writes the ISO form year-month-day; a null date throws NullPointerException.
        return date.format(DateTimeFormatter.ISO_DATE);
    }

    /**
     * Parse a date string object.
     *
     * @param date The date to be parsed.
     * @return The date as a LocalDate object.
     */
    public static LocalDate toDateObject(String date) {
        // Accepts an optional trailing offset, which is dropped; malformed text throws
        // DateTimeParseException.
        return LocalDate.parse(date, DateTimeFormatter.ISO_DATE);
    }
}
