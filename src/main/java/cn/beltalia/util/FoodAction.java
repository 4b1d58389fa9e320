/*
 * Holds the action strings used to send and receive app-wide broadcasts, so senders and receivers
 * filter on identical values; each constant's comment names the event it signals.
 */
package cn.beltalia.util;

/**
 * 美食忆Action
 * 
 */
public class FoodAction {
	// 订台状态改变的广播
	public static final String BOOKING_CHANGE_TAG_ACTION = "cn.beltalia.booking.change.tag.action";
	// 订单状态改变的广播
	public static final String ORDER_CHANGE_TAG_ACTION = "cn.beltalia.order.change.tag.action";
	/**
	 * Has the same string value as ORDER_CHANGE_TAG_ACTION, so a receiver filtering on either
	 * action receives every broadcast sent under both names.
	 */
	public static final String ORDER_FRAG_CHANGE_TAG_ACTION = "cn.beltalia.order.change.tag.action";
	// 获取推送消息的通知
	public static final String GET_PUSH_NEW = "cn.beltalia.main.getpush.action";
	// 主页改变login状态的广播
	public static final String MAIN_CHANGE_MINE_TAG_ACTION = "cn.beltalia.main.change.mine.tag.action";
	// 改变当前的tag
	public static final String CHANGE_CUR_TAG = "cn.beltalia.main.changeCurTag.action";
	// 将系统消息的未读置为0,刷新数据
	public static final String REFRESH_SYS_NEW = "cn.beltalia.main.refresh.news.action";
	// 刷新代金券列表的广播
	public static final String REFRESH_COUPON = "cn.beltalia.coupon.refreshList.action";
	// 城市改变的广播
	public static final String CITY_CHANGE_ACTION = "cn.beltalia.city.change.action";
	// 专题改变的广播
	public static final String SUBJECT_CHANGE = "cn.beltalia.main.subjectchange.action";
	// 不在订台主页的登录广播
	public static final String NOT_MAIN_LOGIN_ACTION = "cn.beltalia.not.main.login.action";

	// 打开首页的广播
	public static final String NOT_BOOKING_MAIN_ACTION = "cn.beltalia.not.booking.main.action";
	// 领取礼品券刷新列表的广播
	public static final String REFRESH_MINE_GIFT_LIST = "cn.beltalia.gift.refreshList.action";
	// 显示当前旁边的餐馆
	public static final String SHOW_AROUND_RES = "cn.beltalia.res.aroundres.action";
	// 主页同步之前的取消订单
	public static final String MAIN_CANCEL_BOOKING = "cn.beltalia.main.cancel.booking.action";
}
