/*
 * Declares no fields or methods, only a fixed serialVersionUID for Java serialization.
 */
package cn.beltalia.bean;

import java.io.Serializable;

/**
 * 店铺详情里的用户订单
 * */
public class RestaurantOrderBean implements Serializable {
	private static final long serialVersionUID = 9038288740588130035L;
}
