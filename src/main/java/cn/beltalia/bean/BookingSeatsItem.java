/*
 * Serializable record of one bookable table or room that holds every attribute as a raw String,
 * including counts, times and yes/no features. Nothing is parsed or checked. Each field is null
 * until its setter runs, and each getter returns the stored value unchanged.
 */
package cn.beltalia.bean;

import java.io.Serializable;

public class BookingSeatsItem implements Serializable {
	private static final long serialVersionUID = -8804882445443772091L;
	private String tableId;//id
	private String picURL;//订单图片的url
	private String tableName;//预定桌号中的name
	private String type;//预定桌号中的type的类型
	private String tb_desc;//预定桌号的描述
	
	/**
	 * Seats, area and the feature fields below are kept as text exactly as supplied, so any
	 * conversion to a number or boolean, and handling of null or non-numeric values, happens
	 * outside this class.
	 */
	private String seats;
	private String area;
	private String hasTv;
	private String airConditioner;
	private String has_toilet;
	private String lowcost;
	private String hasKtv;
	private String restRoom;
	/**
	 * The hall and room counts are strings too, so they must be parsed before comparing or
	 * summing; as text, "10" sorts before "9".
	 */
	private String hall_count;
	private String room_count;
	/**
	 * The order and receive times are stored without any format check, so a malformed time is
	 * accepted and returned as is.
	 */
	private String order_time;
	private String receive_time;
	private String desks;
	public String getDesks() {
		return desks;
	}

	public void setDesks(String desks) {
		this.desks = desks;
	}

	public String getOrder_time() {
		return order_time;
	}

	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}

	public String getReceive_time() {
		return receive_time;
	}

	public void setReceive_time(String receive_time) {
		this.receive_time = receive_time;
	}

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public String getPicURL() {
		return picURL;
	}

	public void setPicURL(String picURL) {
		this.picURL = picURL;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTb_desc() {
		return tb_desc;
	}

	public void setTb_desc(String tb_desc) {
		this.tb_desc = tb_desc;
	}

	public String getSeats() {
		return seats;
	}

	public void setSeats(String seats) {
		this.seats = seats;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getHasTv() {
		return hasTv;
	}

	public void setHasTv(String hasTv) {
		this.hasTv = hasTv;
	}

	public String getAirConditioner() {
		return airConditioner;
	}

	public void setAirConditioner(String airConditioner) {
		this.airConditioner = airConditioner;
	}

	public String getHas_toilet() {
		return has_toilet;
	}

	public void setHas_toilet(String has_toilet) {
		this.has_toilet = has_toilet;
	}

	public String getLowcost() {
		return lowcost;
	}

	public void setLowcost(String lowcost) {
		this.lowcost = lowcost;
	}

	public String getHasKtv() {
		return hasKtv;
	}

	public void setHasKtv(String hasKtv) {
		this.hasKtv = hasKtv;
	}

	public String getRestRoom() {
		return restRoom;
	}

	public void setRestRoom(String restRoom) {
		this.restRoom = restRoom;
	}

	public String getHall_count() {
		return hall_count;
	}

	public void setHall_count(String hall_count) {
		this.hall_count = hall_count;
	}

	public String getRoom_count() {
		return room_count;
	}

	public void setRoom_count(String room_count) {
		this.room_count = room_count;
	}
}
