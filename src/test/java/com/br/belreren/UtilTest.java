/*
 * Checks Util's conversions against fixed inputs: server-to-app date formats, month arithmetic,
 * counts of hours and days back from now, Brazilian number formatting, CPF check digits, mask
 * removal and the model-year pattern. ago builds a timestamp a given number of milliseconds before
 * the current time, so the relative counts stay correct whenever the test runs.
 */
package com.br.belreren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private static String ago(long millis, String pattern) {
        // The pattern must match what the Util method under test parses, such as the dashed server
        // form or the slashed app form.
        return new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis() - millis));
    }

    @Test
    public void convertsServerAndAppDatesAndCountsFromToday() throws Exception {
        assertEquals("05/03/2024 14:30", Util.formataData("2024-03-05 14:30:00"));
        assertEquals("2024-03-05", Util.formataDataBanco("05/03/2024"));
        // Adding one month to the 31st of January gives the last day of February rather than
        // running over into March.
        assertEquals("29/02/2024", Util.dateAdd("31/01/2024", 1L, "m"));
        // Three hours plus one minute keeps the value safely past the three-hour mark, so it
        // counts as 3 and not 2.
        assertEquals(3, Util.howManyHoursFromToday(ago(3 * 3600000L + 60000, "yyyy-MM-dd HH:mm:ss")));
        // Two days plus one hour counts as 2 whole days.
        assertEquals(2, Util.quantosDias(ago(2 * 86400000L + 3600000, "dd/MM/yyyy HH:mm")));
        assertEquals("ontem", Util.dateDiffInTimeFromDate(ago(86400000L, "dd/MM/yyyy")));
        // An empty date yields the word for never.
        assertEquals("nunca", Util.dateDiffInTimeFromDate(""));
    }

    @Test
    public void formatsNumbersTheBrazilianWay() {
        assertEquals("1.234,50", Util.numberFormat(1234.5, "###,###.##", 2, false));
        assertEquals("12.345", Util.numberFormat("12345", "###,###", 0, false));
        assertEquals("", Util.numberFormat("", "###,###", 0, false));
        // Empty or null input gives an empty string rather than a formatted zero.
        assertEquals("", Util.numberFormat((String) null, "###,###", 0, false));
    }

    @Test
    public void checksCpfDigitsAndRemovesMasks() {
        assertTrue(Util.isValidCPF("529.982.247-25"));
        // Only the final check digit differs from the valid number, and that is enough to reject
        // it.
        assertFalse(Util.isValidCPF("529.982.247-24"));
        // A number whose eleven digits are all the same is refused even though its check digits
        // add up.
        assertFalse(Util.isValidCPF("111.111.111-11"));
        assertEquals("5199990000", Util.limpaMascara("(51) 9999-0000"));
        assertTrue(Util.sAnoModeloRegex.matcher("2019/2020").matches());
        assertFalse(Util.sAnoModeloRegex.matcher("209").matches());
    }
}
