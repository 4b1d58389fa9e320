/*
 * Checks the DateTimeUtil conversions used by the booking screens: whether a picked date and time
 * is still ahead, second-based timestamps and their formatting back to minutes, and whether a time
 * falls within a restaurant's opening ranges, including one that runs past midnight.
 */
package cn.beltalia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.beltalia.bean.RestaurantTime;

import java.util.Arrays;

import org.junit.Test;

/**
 * The conversions the booking screens rest on (BookingNowActivity → BookSeatMsgActivity →
 * BookingCofirmActivity, GetAvailableTable).
 */
public class DateTimeUtilTest {

	private static RestaurantTime time(String begin, String end) {
		// Builds an opening range from two "HH:mm" texts; only its begin and end are set.
		RestaurantTime rt = new RestaurantTime();
		rt.setTime_begin(begin);
		rt.setTime_end(end);
		return rt;
	}

	@Test
	public void contrastTimeAcceptsPickerTextAndNeverThrows() {
		// A far-future time counts as ahead and a past one does not.
		assertTrue(DateTimeUtil.contrastTime("2099-01-01 18:30:00"));
		assertFalse(DateTimeUtil.contrastTime("2000-01-01 18:30:00"));
		// BookingNowActivity joins the picker texts: "18时" + ":" + "30分" + ":00"
		assertTrue(DateTimeUtil.contrastTime("2099-01-01 18时:30分:00"));
		// GetAvailableTable passes no seconds; garbage is simply not in the future
		assertTrue(DateTimeUtil.contrastTime("2099-01-01 18:30"));
		// Unparseable text returns false rather than throwing.
		assertFalse(DateTimeUtil.contrastTime("not a date"));
	}

	@Test
	public void timestampIsSecondsAndRoundTrips() throws Exception {
		long ts = DateTimeUtil.getTimestamp("2030-05-06 07:08:00");
		// The timestamp is in seconds: the parsed date's milliseconds divided by 1000.
		assertEquals(DateTimeUtil.longDateFormat.parse("2030-05-06 07:08").getTime() / 1000, ts);
		// Formatting drops the seconds, so ":00" must be appended before the text can be parsed
		// back to the same timestamp.
		assertEquals("2030-05-06 07:08", DateTimeUtil.secondsToDateTime(String.valueOf(ts)));
		assertEquals(ts, DateTimeUtil.getTimestamp(DateTimeUtil.secondsToDateTime(String.valueOf(ts)) + ":00"));
	}

	@Test
	public void contrastHoursChecksOpeningRanges() {
		java.util.List<RestaurantTime> times = Arrays.asList(time("10:00", "14:00"), time("17:30", "02:00"));
		// "11:5" is read as 11:05, inside 10:00–14:00.
		assertTrue(DateTimeUtil.contrastHours("11:5", times));
		// A time equal to a range's end still counts as open.
		assertTrue(DateTimeUtil.contrastHours("14:00", times));
		assertFalse(DateTimeUtil.contrastHours("15:00", times));
		// a range that ends after midnight
		assertTrue(DateTimeUtil.contrastHours("23时:55分", times));
		assertTrue(DateTimeUtil.contrastHours("01:00", times));
		assertFalse(DateTimeUtil.contrastHours("03:00", times));
	}
}
