/*
 * Checks that StringUtils.friendly_time turns a timestamp into an age phrase or a bare date, and
 * that toInt and toLong give zero for text that is not a number.
 */
package com.zendavex.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtilsTest {

	/**
	 * Formats the moment this many minutes before now, so each age is measured against the clock.
	 */
	private static String ago(long minutes) {
		return StringUtils.friendly_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis() - minutes * 60000)));
	}

	@Test
	public void friendlyTimeSaysHowLongAgoThenTheDate() {
		assertEquals("刚刚", ago(0));
		assertEquals("5分钟前", ago(5));
		// The added minute keeps the age past whole hours: 181 minutes.
		assertEquals("3小时前", ago(3 * 60 + 1));
		assertEquals("2天前", ago(2 * 24 * 60 + 1));
		assertEquals("2000-01-02", StringUtils.friendly_time("2000-01-02 03:04:05"));
		// Text that does not match the timestamp pattern gives an empty string.
		assertEquals("", StringUtils.friendly_time("昨天"));
	}

	@Test
	public void textThatIsNoNumberIsZero() {
		assertEquals(42, StringUtils.toInt("42"));
		assertEquals(0, StringUtils.toInt("abc"));
		assertEquals(0, StringUtils.toInt(null));
		assertEquals(1700000000000L, StringUtils.toLong("1700000000000"));
		assertEquals(0, StringUtils.toLong(""));
	}
}
