/*
 * Checks DateUtil: format prints a time of day alone for today and a date with time for other
 * days, parseJsonFromDotNet reads a plain timestamp and gives the current time for text it cannot
 * read, and writeJsonForDotNet wraps milliseconds, or 0 for null, in the /Date()/ form with an
 * offset suffix.
 */
package com.solritro.citroen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DateUtilTest {

	@Test
	public void formatsTodayAsTimeOtherDaysWithDateAndDotNetJson() {
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		// Setting the time to 00:05 keeps the date on today whatever hour the test runs.
		day.set(Calendar.MINUTE, 5);
		assertEquals("00:05", DateUtil.format(day.getTime()));
		day.add(Calendar.YEAR, -1);
		// A year back, the expected text is built from the same Calendar, so the year, month and
		// day need no hard-coding.
		String lastYear = String.format("%tY-%<tm-%<td 00:05", day);
		assertEquals(lastYear, DateUtil.format(day.getTime()));

		Date parsed = DateUtil.parseJsonFromDotNet("2015-03-01T08:30:15");
		assertEquals("2015-03-01 08:30", DateUtil.format(parsed));
		// a text it cannot read gives now
		assertTrue(Math.abs(DateUtil.parseJsonFromDotNet("/Date(0)/").getTime() - System.currentTimeMillis()) < 5000);
		assertEquals("/Date(1425169815000+0800)/", DateUtil.writeJsonForDotNet(1425169815000L));
		assertEquals("/Date(0+0800)/", DateUtil.writeJsonForDotNet((Date) null));
	}
}
