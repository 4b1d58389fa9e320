/*
 * Converts between the server's date strings, display formats and timestamps in seconds. Most
 * public formatters go through parse, which tries the three patterns strictly and in order, and
 * then reformat, which returns the original text when parsing fails, so bad input is shown
 * unchanged instead of throwing. A new SimpleDateFormat is created on each call. Comparisons use
 * the device clock and the default time zone.
 */
package cn.beltalia.util;

import cn.beltalia.bean.RestaurantTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日期时间的转换和比较。服务器的时间格式为 yyyy-MM-dd HH:mm:ss、yyyy-MM-dd HH:mm 或 yyyy-MM-dd，
 * 订台的时间戳以秒为单位
 */
public class DateTimeUtil {
	/** 订台日期 + 到店时间 **/
	public static SimpleDateFormat longDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

	/**
	 * Longest pattern first: DateFormat.parse ignores trailing text, so trying yyyy-MM-dd first
	 * would accept a full date-time string and silently drop its time.
	 */
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	/**
	 * 按上面几种格式解析，时间选择器带的“时”“分”先去掉；解析不了返回null
	 */
	private static Date parse(String dateTime) {
		if (dateTime == null) {
			return null;
		}
		String s = dateTime.replace("时", "").replace("分", "").trim();
		for (String pattern : PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
			// Strict parsing, so out-of-range fields such as month 13 fail instead of rolling over
			// into the next year.
			format.setLenient(false);
			try {
				return format.parse(s);
			} catch (ParseException e) {
			}
		}
		return null;
	}

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 按pattern格式化dateTime，解析不了返回原文（null返回空字符串）
	 */
	private static String reformat(String dateTime, String pattern) {
		Date date = parse(dateTime);
		if (date == null) {
			// Unparseable text is returned as it came, and null becomes an empty string.
			return dateTime == null ? "" : dateTime;
		}
		return format(pattern, date);
	}

	/**
	 * 今天，yyyy-MM-dd
	 */
	public static String getShortToday() {
		return format("yyyy-MM-dd", new Date());
	}

	/**
	 * 现在，yyyy-MM-dd HH:mm:ss（刷新时间）
	 */
	public static String getNowDateTime() {
		return format("yyyy-MM-dd HH:mm:ss", new Date());
	}

	/**
	 * 日期部分，yyyy-MM-dd
	 */
	public static String getDate(String dateTime) {
		return reformat(dateTime, "yyyy-MM-dd");
	}

	/**
	 * 只显示日期，yyyy-MM-dd
	 */
	public static String getOnlyDate(String dateTime) {
		return reformat(dateTime, "yyyy-MM-dd");
	}

	/**
	 * 只显示时间，HH:mm
	 */
	public static String getHourFormat(String dateTime) {
		return reformat(dateTime, "HH:mm");
	}

	/**
	 * “今天 ”后面的时间，HH:mm
	 */
	public static String getHourFormat2(String dateTime) {
		return reformat(dateTime, "HH:mm");
	}

	/**
	 * 非今天的显示，MM-dd HH:mm
	 */
	public static String getDateFormat3(String dateTime) {
		return reformat(dateTime, "MM-dd HH:mm");
	}

	/**
	 * 预订时间的显示，yyyy-MM-dd HH:mm
	 */
	public static String getLongHHMM(String dateTime) {
		return reformat(dateTime, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 发布日期，yyyy-MM-dd
	 */
	public static String toShortDate(String createTime) {
		return reformat(createTime, "yyyy-MM-dd");
	}

	/**
	 * 桌位提示里的时间，MM月dd日 HH:mm
	 */
	public static String getDateFormat1(String dtime) {
		return reformat(dtime, "MM月dd日 HH:mm");
	}

	/**
	 * yyyy-MM-dd 显示为 yyyy年MM月dd日 星期几
	 */
	public static String getChineseDate(String date) {
		return reformat(date, "yyyy年MM月dd日 EEEE");
	}

	/**
	 * 时间是否还没到（晚于现在）；解析不了为false
	 */
	public static boolean contrastTime(String dateTime) {
		Date date = parse(dateTime);
		// Strictly after now, so a time equal to the current instant counts as already passed.
		return date != null && date.after(new Date());
	}

	/**
	 * 时间（H:M）是否在某个营业时段（time_begin - time_end）内，结束早于开始的时段跨过半夜
	 */
	public static boolean contrastHours(String hour, List<RestaurantTime> times) {
		// Worked case: "23:30" against a slot from 22:00 to 02:00 gives minutes 1410, begin 1320
		// and end 120; begin is greater than end, so the overnight test 1410 >= 1320 matches. Both
		// ends are inclusive.
		int minutes = toMinutes(hour);
		if (minutes < 0 || times == null) {
			return false;
		}
		for (RestaurantTime rt : times) {
			int begin = toMinutes(rt.getTime_begin());
			int end = toMinutes(rt.getTime_end());
			// A slot with a malformed begin or end is skipped instead of failing the whole check.
			if (begin < 0 || end < 0) {
				continue;
			}
			if (begin <= end ? (minutes >= begin && minutes <= end) : (minutes >= begin || minutes <= end)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * H:M 换成当天的分钟数，格式不对为-1
	 */
	private static int toMinutes(String time) {
		if (time == null) {
			return -1;
		}
		String[] parts = time.replace("时", "").replace("分", "").trim().split(":");
		try {
			// For example "9:05" gives 545. A missing colon throws ArrayIndexOutOfBoundsException
			// and non-digits throw NumberFormatException; both are RuntimeExceptions and give -1.
			// The range is not checked, so "25:99" gives 1599.
			return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/**
	 * 时间戳（秒）；解析不了为0
	 */
	public static long getTimestamp(String dateTime) {
		Date date = parse(dateTime);
		// Integer division drops the milliseconds.
		return date == null ? 0 : date.getTime() / 1000;
	}

	/**
	 * 时间戳（秒）转成 yyyy-MM-dd HH:mm
	 */
	public static String secondsToDateTime(String timestamp) {
		// Unlike the parsing methods, bad input is not caught here: null throws
		// NullPointerException and non-numeric text throws NumberFormatException.
		return format("yyyy-MM-dd HH:mm", new Date(Long.parseLong(timestamp.trim()) * 1000));
	}

	/**
	 * 时间戳（毫秒）转成 yyyy-MM-dd HH:mm:ss
	 */
	public static String timestampToString(String millis) {
		return format("yyyy-MM-dd HH:mm:ss", new Date(Long.parseLong(millis.trim())));
	}

	/**
	 * 上周日（本周从周一算起）的日期，yyyy-MM-dd
	 */
	public static String getSundayOfPreviousWeek() {
		Calendar c = Calendar.getInstance();
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		// 周日算本周的最后一天
		int daysFromMonday = dayOfWeek == Calendar.SUNDAY ? 6 : dayOfWeek - Calendar.MONDAY;
		// Calendar numbers Sunday as 1 and Monday as 2. On a Wednesday (4), daysFromMonday is 2,
		// so 3 days are subtracted and the result is the Sunday before; on a Sunday, 7 days are
		// subtracted.
		c.add(Calendar.DAY_OF_MONTH, -daysFromMonday - 1);
		return format("yyyy-MM-dd", c.getTime());
	}

	/**
	 * 后一天，yyyy-MM-dd
	 */
	public static String datePlus1(String date) {
		Date d = parse(date);
		if (d == null) {
			// Unparseable input is returned as given, null included.
			return date;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(Calendar.DAY_OF_MONTH, 1);
		return format("yyyy-MM-dd", c.getTime());
	}

	/**
	 * 距createTime是否已超过24小时；解析不了算超过
	 */
	public static boolean isOver24Hours(String createTime) {
		Date date = parse(createTime);
		// Strictly more than 86,400,000 ms between the parsed time and the current system clock.
		return date == null || System.currentTimeMillis() - date.getTime() > 24 * 60 * 60 * 1000L;
	}
}
