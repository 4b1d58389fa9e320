/*
 * Serializable pair of a table type and the number of tables of that type, both kept as strings.
 */
package cn.beltalia.bean;

import java.io.Serializable;

public class RestaurantTableCount implements Serializable {

	private static final long serialVersionUID = 5931332001779593646L;
	/**
	 * The count is text, so it must be parsed before summing across types.
	 */
	private String number;
	private String table_type;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getTable_type() {
		return table_type;
	}

	public void setTable_type(String table_type) {
		this.table_type = table_type;
	}

}
