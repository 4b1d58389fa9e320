/*
 * Holds one shop opening period as begin and end strings.
 */
package cn.beltalia.bean;

import java.io.Serializable;

/**
 * 店铺的营业时间段
 * */
public class RestaurantTime implements Serializable {
	private static final long serialVersionUID = 6414899085885512435L;
	/**
	 * Zero-padded HH:mm text orders correctly as strings, so "09:30" sorts before "14:00"; a
	 * period past midnight has its end before its begin.
	 */
	private String time_begin;//开始时间，HH:mm
	private String time_end;//结束时间，HH:mm

	public String getTime_begin() {
		return time_begin;
	}

	public void setTime_begin(String time_begin) {
		this.time_begin = time_begin;
	}

	public String getTime_end() {
		return time_end;
	}

	public void setTime_end(String time_end) {
		this.time_end = time_end;
	}
}
