package cn.beltalia.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's backend, which can't be had: controller Card (paying a restaurant bill
 * from the deposit on the user's member card; the bill comes from the restaurant's till, here the
 * store's bills).
 */
public class Card {

	/** VipPayBean of an unpaid bill; "3304" no such (unpaid) bill, "3402" no deposit card at that restaurant. */
	public Object getOrderDetail(Call c) {
		Store s = c.store;
		Row u = s.tokenUser(null, c.p("user_token"));
		if (u == null) {
			return 40000;
		}
		Row bill = unpaid(s, c.p("long_order_id"), c.p("memberid"));
		if (bill == null) {
			return "3304";
		}
		Row uc = depositCard(s, u, bill.s("res_id"));
		if (uc == null) {
			return "3402";
		}
		return payBean(bill).with("user_card_id", uc.s("user_card_id")).with("card_deposit", uc.s("balance"))
				.with("ename", bill.s("ename")).with("datetime", bill.s("datetime"));
	}

	/** Pays the bill less the coupon from the card deposit: "20000" paid; anything else failed. */
	public Object pay(Call c) {
		Store s = c.store;
		Row u = s.tokenUser(null, c.p("user_token"));
		if (u == null) {
			return 40000;
		}
		Row bill = unpaid(s, c.p("long_order_id"), c.p("memberId"));
		if (bill == null) {
			return "3304";
		}
		Row uc = depositCard(s, u, bill.s("res_id"));
		if (uc == null) {
			return "3402";
		}
		int cost = Math.max(0, total(bill) - c.pi("coupon", 0));
		double balance = Row.toDouble(uc.get("balance"));
		if (balance < cost) {
			return "3401";
		}
		String left = String.format("%.2f", balance - cost);
		uc.put("balance", left);
		Row card = Store.find(s.cards, "card_id", uc.s("card_id"));
		if ("1".equals(card.s("isScore"))) {
			uc.put("score", String.valueOf(uc.i("score") + cost));
		}
		bill.put("paid", "1");
		bill.put("user_card_id", uc.s("user_card_id"));
		bill.put("coupon", String.valueOf(c.pi("coupon", 0)));
		bill.put("pay_time", Store.now());
		s.cardRecords.add(Row.of("id", Store.nextId(s.cardRecords, "id"), "user_card_id", uc.s("user_card_id"), "type", "1",
				"deposit", "0", "bonus", "0", "cost", String.valueOf(cost), "balance", left, "create_time", Store.now(),
				"employeeName", bill.s("ename"), "long_order_id", bill.s("long_order_id")));
		Row res = s.restaurant(bill.s("res_id"));
		s.pushes.add(Row.of("id", Store.nextId(s.pushes, "id"), "userId", u.s("id"), "type", "6", "res_id", res.s("res_id"),
				"title", "您在" + res.s("res_name") + "消费了" + cost + "元", "create_time", Store.now(),
				"content", List.of(Row.of("type", "1", "content", "您使用会员卡存款支付" + cost + "元，感谢光临！"),
						Row.of("type", "0", "content", res.s("res_name")), Row.of("type", "6", "content", card.s("card_id")),
						Row.of("type", "3", "content", "会员卡余额：" + left + "元"))));
		return "20000";
	}

	private static Row unpaid(Store s, String longOrderId, String resId) {
		Row bill = Store.find(s.bills, "long_order_id", longOrderId);
		if (bill == null || "1".equals(bill.s("paid")) || !resId.isEmpty() && !resId.equals(bill.s("res_id"))) {
			return null;
		}
		return bill;
	}

	private static Row depositCard(Store s, Row u, String resId) {
		for (Row uc : Store.all(s.userCards, "userId", u.s("id"))) {
			Row card = Store.find(s.cards, "card_id", uc.s("card_id"));
			if (card != null && card.s("res_id").equals(resId) && "1".equals(card.s("isDeposit"))) {
				return uc;
			}
		}
		return null;
	}

	/** Dishes plus packing boxes, after the discount (percent). */
	static int total(Row bill) {
		int sum = bill.i("total_packs") * bill.i("pack_price");
		for (Map<String, Object> d : bill.maps("dishes")) {
			sum += Row.toInt(d.get("qty")) * Row.toInt(d.get("dish_price"));
		}
		return sum * (bill.s("discount").isEmpty() ? 100 : bill.i("discount")) / 100;
	}

	/** The VipPayBean fields common to an unpaid and a paid bill. */
	static Row payBean(Row bill) {
		List<Row> dishes = new ArrayList<Row>();
		int number = 0;
		for (Map<String, Object> d : bill.maps("dishes")) {
			dishes.add(Row.of("name", Row.str(d.get("name")), "qty", Row.toInt(d.get("qty")), "dish_price", Row.toInt(d.get("dish_price"))));
			number += Row.toInt(d.get("qty"));
		}
		return Row.of("long_order_id", bill.s("long_order_id"), "tablename", bill.s("tablename"),
				"orderRemark", bill.s("orderRemark"), "discount", bill.s("discount").isEmpty() ? 100 : bill.i("discount"),
				"table_count", bill.i("table_count"), "dish_number", number, "total_price", total(bill), "dishes", dishes,
				"retreat_dishes", new ArrayList<Object>(), "total_packs", String.valueOf(bill.i("total_packs")),
				"pack_price", String.valueOf(bill.i("pack_price")));
	}
}
