/*
 * Serializable holder for a booking page: a list of table entries, a time string and an int room
 * type, each set and read through plain accessors.
 */
package cn.beltalia.bean;

import java.io.Serializable;
import java.util.LinkedList;

public class BookSeatItem implements Serializable {
	private static final long serialVersionUID = -4594597422462271258L;
	LinkedList<BookingSeatsItem> mBItems ;//订单预定的桌号页面
	String dtime;
	int roomType;
	
	
	public LinkedList<BookingSeatsItem> getmBItems() {
		return mBItems;
	}
	/**
	 * Keeps the caller's list itself, not a copy, so later changes to that list show here.
	 */
	public void setmBItems(LinkedList<BookingSeatsItem> mBItems) {
		this.mBItems = mBItems;
	}
	public int getRoomType() {
		return roomType;
	}
	public void setRoomType(int roomType) {
		this.roomType = roomType;
	}
	public String getDtime() {
		return dtime;
	}
	public void setDtime(String dtime) {
		this.dtime = dtime;
	}
}
