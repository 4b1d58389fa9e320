package cn.beltalia.server;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the app's backend, which can't be had: controller Deposit (the recharge and
 * spending records of a member card, newest first).
 */
public class Deposit {

	/** ExpenseCalendarBean rows: type 0 recharge, 1 spending; amounts as numbers; "[]" when none. */
	public Object getCardRecord(Call c) {
		List<Row> out = new ArrayList<Row>();
		List<Row> records = Store.all(c.store.cardRecords, "user_card_id", c.p("user_card_id"));
		records.sort((a, b) -> a.s("create_time").equals(b.s("create_time")) ? b.i("id") - a.i("id")
				: b.s("create_time").compareTo(a.s("create_time")));
		for (Row r : records) {
			out.add(Row.of("id", r.i("id"), "type", r.i("type"), "create_time", r.s("create_time"),
					"deposit", Row.toDouble(r.get("deposit")), "bonus", Row.toDouble(r.get("bonus")),
					"cost", Row.toDouble(r.get("cost")), "employeeName", r.s("employeeName"), "balance", r.s("balance")));
		}
		return out;
	}
}
