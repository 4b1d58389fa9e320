/*
 * Pairs a string key with its own copy of a seat-item list.
 */
package cn.beltalia.bean;

import java.util.ArrayList;
import java.util.List;

public class BookingSeatsKeyValue {
	public String key;
	public List<BookingSeatsItem> value ;
	/**
	 * Copies v into a fresh list, so later adds or removes on v leave value alone, while the items
	 * themselves are shared; a null v throws NullPointerException from addAll.
	 */
	public BookingSeatsKeyValue(String k,List<BookingSeatsItem> v){
		key=k;
		value=new ArrayList<BookingSeatsItem>();
		value.addAll(v) ;
	}
}
