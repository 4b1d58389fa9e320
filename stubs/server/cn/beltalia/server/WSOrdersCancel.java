/*
 * Joins a card record to its bill; either one missing gives code 3401.
 */
package cn.beltalia.server;

/**
 * Stands in for the app's backend, which can't be had: controller WSOrdersCancel (the bill behind a
 * spending record of a member card).
 */
public class WSOrdersCancel {

	public Object getPayRecordDetail(Call c) {
		Store s = c.store;
		Row record = Store.find(s.cardRecords, "id", c.p("record_id"));
		Row bill = record == null ? null : Store.find(s.bills, "long_order_id", record.s("long_order_id"));
		if (bill == null) {
			return "3401";
		}
		return Card.payBean(bill).with("user_card_id", record.s("user_card_id")).with("cash_coupon", bill.i("coupon"))
				.with("waiter", bill.s("ename")).with("pay_time", bill.s("pay_time"))
				.with("discount_cost", String.valueOf(Card.total(bill))).with("cardpay", record.s("cost"));
	}
}
