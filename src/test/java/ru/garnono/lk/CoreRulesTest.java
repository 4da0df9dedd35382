/*
 * Unit tests for the formatting rules shared by the screens. PeriodTextFormatter is checked on
 * both a bare Tariff and a ServiceDetails, and DateConverter is checked on its conversion and its
 * failure cases. Each input is built by parsing hand-written JSON with Gson, so the tests use the
 * same field names as the server replies.
 */
package ru.garnono.lk;

import com.google.gson.Gson;

import org.junit.Test;

import ru.garnono.lk.dto.DateConverter;
import ru.garnono.lk.dto.PeriodTextFormatter;
import ru.garnono.lk.dto.ServiceDetails;
import ru.garnono.lk.dto.Tariff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules the price lines and dates of every screen rest on. */
public class CoreRulesTest {
    private final PeriodTextFormatter formatter = new PeriodTextFormatter();

    /**
     * A null measure becomes the JSON literal null rather than a quoted string, so the field
     * deserializes as null. The ext_speed value is always written as a quoted string.
     */
    private static Tariff tariff(String measure, String extSpeed) {
        return new Gson().fromJson("{\"tariff_measure_id\":" + (measure == null ? null : "\"" + measure + "\"")
                + ",\"ext_speed\":\"" + extSpeed + "\"}", Tariff.class);
    }

    private static ServiceDetails service(String tariffJson) {
        // Passing "null" as tariffJson gives a service with no tariff object.
        return new Gson().fromJson("{\"web_info\":\"inet MAC\",\"tariff\":" + tariffJson + "}", ServiceDetails.class);
    }

    @Test
    public void billingPeriodTextFollowsTheMeasureId() {
        // Each row pairs a tariff_measure_id with the expected period text. The rows that expect
        // an empty string cover ids outside the mapped set and a missing id.
        String[][] cases = {{"623", "в сутки"}, {"238721", "в месяц"}, {"304076", "за полгода"},
                {"302794", "в год"}, {"664", ""}, {"999", ""}, {null, ""}};
        for (String[] c : cases) {
            // The id is the assertion message, so a failure names the failing case. The same id is
            // checked twice: once as a tariff field and once through a service whose tariff holds
            // only that id.
            assertEquals(c[0], c[1], formatter.formatBillingPeriod(tariff(c[0], "263281")));
            assertEquals(c[0], c[1], formatter.formatServicePeriod(
                    service("{\"tariff_measure_id\":" + (c[0] == null ? null : "\"" + c[0] + "\"") + "}")));
        }
    }

    @Test
    public void servicePeriodWithoutTariffOrSubCodeIsEmpty() {
        // A service whose tariff is null yields an empty string rather than failing.
        assertEquals("", formatter.formatServicePeriod(service("null")));
        assertEquals("", formatter.formatServicePeriod(service("{\"tariff_measure_id\":\"664\"}")));
        assertEquals("", formatter.formatBillingPeriod(tariff("664", null)));
    }

    @Test
    public void datesAreReformattedAndBadOnesGiveNull() {
        assertEquals("01.03.2022", new DateConverter("yyyy-MM-dd HH:mm:ss", "dd.MM.yyyy").convertDate("2022-03-01 12:00:00"));
        assertEquals("12:00", new DateConverter("yyyy-MM-dd HH:mm:ss", "HH:mm").convertDate("2022-03-01 12:00:00"));
        // a date-only pattern reads the date part of a date-time
        assertEquals("01.03.2022", new DateConverter("yyyy-MM-dd", "dd.MM.yyyy").convertDate("2022-03-01 12:00:00"));
        // The source pattern requires a time part, so an input with only the date does not parse,
        // and the converter returns null.
        assertNull(new DateConverter("yyyy-MM-dd HH:mm:ss", "dd.MM.yyyy").convertDate("2022-03-01"));
        // Empty input also fails parsing and gives null.
        assertNull(new DateConverter("yyyy-MM-dd", "dd.MM.yyyy").convertDate(""));
    }
}
