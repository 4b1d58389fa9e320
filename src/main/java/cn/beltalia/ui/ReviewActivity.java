/*
 * Shows the dishes of a saved order so the user can review them. onCreate reads the restaurant id,
 * order id and order time from the intent, loads the order lines through OrderDBHelper, drops
 * lines whose quantity is "0", and fills the list. A footer holds the total, a text box and a
 * submit button. The first loaded OrderBean is kept in ob and is shared by the review submit and
 * the continue-ordering request. That request posts ob's order id and, when the server returns an
 * order id, hands the OrderInfo to the application and opens OrderDishesActivity.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.adapter.ReviewAdatper;
import cn.beltalia.bean.OrderBean;
import cn.beltalia.bean.OrderInfo;
import cn.beltalia.bean.RestaurantDetail;
import cn.beltalia.db.OrderDBHelper;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.DateTimeUtil;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.Review;
import cn.beltalia.util.ToastUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/*
 * 选择菜后点击评论所跳入的页面
 */
public class ReviewActivity extends BaseActivity {
	private OrderDBHelper mDbHelper = null;
	private LinearLayout footView;
	private String restaurantID;
	/**
	 * First line of the loaded order; its order id drives getOrderInfoById and it is sent with
	 * every submitted review.
	 */
	private OrderBean ob;
	/**
	 * Replaced in onCreate by the intent extra, so it is null when the extra is absent;
	 * TextUtils.isEmpty treats null and empty alike.
	 */
	private String orderId = "";
	/** 餐厅详情数据 */
	private RestaurantDetail mRestaurantDetail;

	private PreferencesUtil mPreferencesUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ordered_dishes123_review);
		setTitle(null);
		mDbHelper = new OrderDBHelper(this);
		mPreferencesUtil = PreferencesUtil.getInstance(this);
		Intent intent = getIntent();
		restaurantID = intent.getStringExtra("restaurantID");
		mRestaurantDetail = (RestaurantDetail) intent
				.getSerializableExtra("RestaurantDetail");
		orderId = intent.getStringExtra("orderId");
		String orderTime = intent.getStringExtra("orderTime");
		if (!TextUtils.isEmpty(orderTime)) {
			// Hides continue-ordering when DateTimeUtil.contrastTime returns false for the order
			// time; with no order time the button stays.
			if (!DateTimeUtil.contrastTime(orderTime)) {
				aQuery.id(R.id.continueButton).visibility(View.GONE);
			}
		}
		try {
			List<OrderBean> orderReviewList = null;
			// Without an order id all review lines for the restaurant are read, otherwise only
			// that order's lines.
			if (TextUtils.isEmpty(orderId)) {
				orderReviewList = mDbHelper.selectReview(restaurantID);
			} else {
				orderReviewList = mDbHelper.selectReview(restaurantID, orderId);
			}
			if (orderReviewList == null) {
				ToastUtil.showToast(this, "请重新点菜后才能评论");
				finish();
				return;
			}
			// An empty but non-null list throws here and the catch below only logs it, so the list
			// is never filled and ob stays null.
			ob = orderReviewList.get(0);
			footView = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.review_list_footer, null);
			final Button okButton = (Button) footView
					.findViewById(R.id.okButton);
			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EditText reviewEditText = (EditText) footView
							.findViewById(R.id.reviewEdit);
					String content = reviewEditText.getText().toString();
					if (TextUtils.isEmpty(content)) {
						ToastUtil.showToast(ReviewActivity.this, "评价内容不能为空.");
					} else {
						sendContentReview(content);
					}
				}

			});
			// 调整数据（删除为0的项目）
			for (int i = 0; i < orderReviewList.size(); i++) {
				if ("0".equals(orderReviewList.get(i).getQty())) {
					// Stepping i back after remove revisits the index the next element shifted
					// into; quantities "0","0","2" remove both zeros and keep "2".
					orderReviewList.remove(i);
					i--;
				}
			}
			ReviewAdatper reviewAdatper = new ReviewAdatper(aQuery,
					restaurantID, orderReviewList);
			ListView listView = (ListView) findViewById(R.id.newList);
			listView.addFooterView(footView);
			listView.setAdapter(reviewAdatper);
			// Must run after footView is inflated, since count writes the total into the footer.
			count(orderReviewList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 // 继续点餐
		 aQuery.id(R.id.continueButton).clicked(new View.OnClickListener() {
		
				@Override
				public void onClick(View v) {
					// Clears the stored table before the request; it is set again only when the
					// server returns an order id.
					foodApp.setAvailableTable(null);
					getOrderInfoById();
				}
			});
	}
	/**
	 * 通过订单号获取订单详情
	 */
	private void getOrderInfoById() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		String userId = mPreferencesUtil.getValue("key_user_id", "");
		String password = mPreferencesUtil.getValue(
				"key_login_password", "");
		// Sends ob's order id with the user id and password read from preferences, each defaulting
		// to an empty string.
		params.put("orderId", ob.getOrdersId());
		params.put("userId", userId);
		params.put("password", password);
		HttpUtil<LinkedList<OrderInfo>> httpUtil = new HttpUtil<LinkedList<OrderInfo>>(
				aQuery, new TypeToken<LinkedList<OrderInfo>>() {
				}.getType());
		httpUtil.setOnHttpListener(new HttpListener<LinkedList<OrderInfo>>() {

			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
			}

			@Override
			public void callback(String url, String response,
					LinkedList<OrderInfo> t, AjaxStatus status) {
				// Only the first returned OrderInfo is read, and a non-empty order id in it is
				// taken as success.
				OrderInfo oiInfo = t.get(0);
				if (!TextUtils.isEmpty(oiInfo.getOrderId())) {
					foodApp.setAvailableTable(oiInfo);

					Intent intent = new Intent(ReviewActivity.this,
							OrderDishesActivity.class);
					intent.putExtra("RestaurantDetail", mRestaurantDetail);
					intent.putExtra("restaurantID", restaurantID);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_left_out);
					finish();
				} else {
					ToastUtil.showToast(ReviewActivity.this, "获取订单信息失败!");
				}
			}

			@Override
			public void abort() {

			}
		}).post(
				Constants.getUrl(getApplicationContext(),
						"/index.php/User133/get_order_msg"), params);
	}

	private void count(List<OrderBean> orderReviewList) {
		double total = 0d;
		for (int i = 0; i < orderReviewList.size(); i++) {
			try {
				OrderBean ob = orderReviewList.get(i);
				// Amount and quantity are parsed as integers, so a line where either is not an
				// integer string is skipped and left out of the total; amount "12" and qty "3" add
				// 36.
				double price = Integer.parseInt(ob.getAmount());
				double count = Integer.parseInt(ob.getQty());
				total = total + price * count;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		TextView textView = (TextView) footView
				.findViewById(R.id.newListTotalView);
		// String.valueOf on a double keeps the fraction, so a total of 36 shows as 36.0元.
		textView.setText(String.valueOf(total) + "元");
	}

	private void sendContentReview(String content) {
		// Submits the text as a content review with ob as the order; only success clears the input
		// box, and failure leaves the text for another try.
		new Review(aQuery, restaurantID) {
			public void success() {
				((EditText) footView.findViewById(R.id.reviewEdit)).setText("");
			};

			public void failure() {

			};
		}.submit_2(Review.TYPE_CONTENT, null, content, ob);
	}
}
