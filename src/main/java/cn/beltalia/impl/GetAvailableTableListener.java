/*
 * Callback contract that delivers the list of booked OrderInfo entries in one call.
 */
package cn.beltalia.impl;

import cn.beltalia.bean.OrderInfo;

import java.util.List;

public interface GetAvailableTableListener {
	/**
	 * 
	 * @param bookedList
	 *            the booked table list;
	 */
	void get(List<OrderInfo> bookedList);
}
