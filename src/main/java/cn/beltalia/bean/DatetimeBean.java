/*
 * Pairs a date string with the label shown for it in the booking calendar.
 */
package cn.beltalia.bean;

/**
 * 订座日历中的一天
 * */
public class DatetimeBean {
	private String datetime;//日期，yyyy-MM-dd
	private String day;//显示的日子

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}
}
