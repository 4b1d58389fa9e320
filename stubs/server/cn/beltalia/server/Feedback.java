package cn.beltalia.server;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the app's backend, which can't be had: controller Feedback (the questionnaire on an
 * expired coupon; answering it removes the coupon).
 */
public class Feedback {

	public Object getCouponFeedbacks(Call c) {
		List<Row> out = new ArrayList<Row>();
		for (Row q : c.store.questions) {
			out.add(Row.of("id", q.s("id"), "sequence", q.s("sequence"), "options", q.s("options")));
		}
		return out;
	}

	/** 7201 the answer is kept and the coupon removed, 7200 no such coupon, 7202 no answer chosen. */
	public Object couponFeedback(Call c) {
		Store s = c.store;
		Row cp = Store.find(s.coupons, "id", c.p("id"));
		if (cp == null) {
			return 7200;
		}
		if (Store.find(s.questions, "id", c.p("feedbackId")) == null) {
			return 7202;
		}
		s.feedbacks.add(Row.of("coupon_id", cp.s("id"), "userId", cp.s("userId"), "feedbackId", c.p("feedbackId"),
				"create_time", Store.now()));
		s.coupons.remove(cp);
		return 7201;
	}
}
