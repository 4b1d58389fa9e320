/*
 * Shows the dishes of one order, fetched by orderId from get_order_detail_byid, and lets the user
 * post a text review of that order. onCreate reads the Intent extras and posts the request in
 * initData, then wires the buttons in initView. The request callback fills the header, sums the
 * dish amounts and binds a ReviewAdatper2 to the list. The show and hide toggles rebuild the
 * adapter and add or remove the review footer, whose OK button passes the text to
 * sendContentReview. When the request fails with no body, the JSON cached under url plus "_" plus
 * orderId is used instead.
 */
package cn.beltalia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.beltalia.R;
import cn.beltalia.adapter.ReviewAdatper2;
import cn.beltalia.bean.DishReviewBean;
import cn.beltalia.bean.OrderInfo;
import cn.beltalia.bean.RestaurantDetail;
import cn.beltalia.bean.ReviewList;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.CacheUtil;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.Review;
import cn.beltalia.util.StringCheck;
import cn.beltalia.util.ToastUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class DishesListActivity extends BaseActivity {

	private String restaurantID;
	private RestaurantDetail mRestaurantDetail;
	/**
	 * Read from the extras with a default of true; letItEnd sends the tab-change broadcast only
	 * when it is true.
	 */
	private Boolean isGoResHome; // true 返回餐厅首页 false back
	private String orderId = "";
	private String orderTime = "";
	/**
	 * Stays null until the detail callback succeeds; the toggle handlers pass it to the adapter as
	 * it stands.
	 */
	private List<DishReviewBean> dishesReviewList;
	private ListView listView;
	/**
	 * 1：显示所有食物，不能评论
	 * 2：显示所有食物，可评论
	 * */
	private int type;
	/**添加  reviewList 尾布局*/
	private LinearLayout footView;
	private Context context;
	private ErrorCode mErrorCode;
	private ProgressDialogUtil mProgressDialogUtil;
	private PreferencesUtil mPreferencesUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dishes_list);
		this.context=this;
		mPreferencesUtil = PreferencesUtil.getInstance(context);
		mProgressDialogUtil = ProgressDialogUtil.getInstance(context);
		listView = (ListView) this.findViewById(R.id.dishes_review_list);
		/**添加  reviewList 尾布局*/
		footView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.review_list_footer, null);
		Button okButton=(Button) footView.findViewById(R.id.okButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText dEditText=(EditText) footView.findViewById(R.id.reviewEdit);
				String content=dEditText.getText().toString();
				// Empty text only shows a toast and sends nothing.
				if(TextUtils.isEmpty(content)){
					ToastUtil.showToast(DishesListActivity.this, "评价内容不能为空.");
				}else{
					sendContentReview(content);
				}
			}
		});
		// The dialog is dismissed only in the detail callback.
		mProgressDialogUtil.show();
		// The type 2 branch of the detail callback clicks show_review_linear, whose listener is
		// set in initView.
		initData();
		initView();
	}

	private void initView() {
		aQuery.id(R.id.show_review_linear).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Adapter built with true as its last argument; on older Android versions a footer
				// can only be added before setAdapter, so that order is kept.
				ReviewAdatper2 reviewAdatper = new ReviewAdatper2(aQuery,restaurantID, dishesReviewList,orderId,true);
				//给ListView添加尾布局
				DishesListActivity.this.listView.addFooterView(footView);
				// The two toggles swap visibility so only one is shown at a time.
				aQuery.id(R.id.show_review_linear).visibility(View.GONE);
				aQuery.id(R.id.hide_review_linear).visibility(View.VISIBLE);
				listView.setAdapter(reviewAdatper);
			}
		});

		aQuery.id(R.id.hide_review_linear).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds a fresh adapter with false and removes the footer, which also hides the
				// review box.
				ReviewAdatper2 reviewAdatper = new ReviewAdatper2(aQuery,restaurantID, dishesReviewList,orderId,false);
				reviewAdatper.notifyDataSetChanged();
				//去掉ListView的尾布局  和 报评论视图隐藏
				listView.removeFooterView(footView);
				listView.setAdapter(reviewAdatper);
				aQuery.id(R.id.show_review_linear).visibility(View.VISIBLE);
				aQuery.id(R.id.hide_review_linear).visibility(View.GONE);
			}
		});
	
		aQuery.id(R.id.continueOrderButton).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The available table is cleared first; getOrderInfoById sets it again only when
				// the order lookup succeeds.
				foodApp.setAvailableTable(null);
				getOrderInfoById();
				
			}
		});
	
	}

	private void initData() {
		Intent intent = getIntent();
		restaurantID = intent.getStringExtra("restaurantID");
		mRestaurantDetail = (RestaurantDetail) intent.getSerializableExtra("RestaurantDetail");
		isGoResHome = intent.getBooleanExtra("isGoResHome", true);
		orderId = intent.getStringExtra("orderId");
		orderTime = intent.getStringExtra("orderTime");
		// A missing extra gives 1, the read-only mode described on the field.
		type = intent.getIntExtra("type", 1);
		
		mErrorCode = ErrorCode.getInstance(this);
		HashMap<String, Object> params = new HashMap<String, Object>();
		
		params.put("orderId", orderId);
		
		// The anonymous TypeToken subclass keeps the generic type so Gson can build a ReviewList.
		HttpUtil<ReviewList> httpUtil = new HttpUtil<ReviewList>(aQuery, new TypeToken<ReviewList>(){}.getType());
		httpUtil.setOnHttpListener(new HttpListener<ReviewList>() {

			@Override
			public void initAjaxCallback(AjaxCallback<?> cb) {
				
			}

			@Override
			public void callback(String url, String json, ReviewList t, AjaxStatus status) {
				mProgressDialogUtil.dismiss();

				int notHttpCode = status.getCode();

				// Falls back to the cache only when the status is not 200 and there is no body;
				// the key matches the one written after a successful render.
				if (notHttpCode != 200 && json == null) {
					mErrorCode.showHttpError(notHttpCode);
					//去缓存取数据
					try {
						json = CacheUtil.getJsonCache(context, url + "_" + orderId);
						@SuppressWarnings("unchecked")
						Gson gson = new Gson();
						t = gson.fromJson(json, new TypeToken<ReviewList>() {
						}.getType());
					} catch (IOException e) {
						e.printStackTrace();
					}

					// A cache miss or a failed read leaves t null, so only the HTTP error is
					// shown.
					if (t == null) {
						return;
					}
				}
				// Rendering goes ahead only when mErrorCode.show(json) returns false.
				if (!mErrorCode.show(json)){
					
					if (t == null) {
						// Reports the missing result through ErrorCode with the code "-10".
						mErrorCode.show("-10");
						return;
					} else{
						dishesReviewList = t.getDetails();

						aQuery.id(R.id.res_name).text(t.getRes_name());
						aQuery.id(R.id.review_table_name).text("餐位："+t.getTable_name());
						aQuery.id(R.id.review_book_time).text("时间："+t.getOrder_time());

						// Sums each amt parsed as an int, so each amt must be an integer string;
						// for example "12" and "30" give 42, shown as "合计：42元".
						int total = 0;

						for(DishReviewBean dDishReviewBean : dishesReviewList){
							total += Integer.parseInt(dDishReviewBean.getAmt());
						}

						aQuery.id(R.id.review_total).text("合计："+total+"元");
						
						String order_again;
						// A missing or empty order_again counts as "0" and hides the continue
						// button; any other value leaves it visible.
						if(StringCheck.isEmpty(t.getOrder_again())){
							order_again = "0";
						}else{
							order_again = t.getOrder_again();
						}
						
						if(order_again.equals("0")){
							aQuery.id(R.id.continueOrderButton).visibility(View.GONE);
						}

						ReviewAdatper2 reviewAdatper 
						=null;
						// In mode 2 the simulated click runs the show handler, which adds the
						// footer and swaps the toggles; the adapter set below then replaces the
						// one set by that handler.
						if(type==2){
						  reviewAdatper	= new ReviewAdatper2(aQuery,restaurantID, dishesReviewList,orderId,true);
						  aQuery.id(R.id.show_review_linear).click();
						  aQuery.id(R.id.show_review_linear).visibility(View.GONE);
						}else{
							 reviewAdatper = new ReviewAdatper2(aQuery,restaurantID, dishesReviewList,orderId,false);
						}
						listView.setAdapter(reviewAdatper);
						//缓存
						try {
							// The JSON is cached only after a successful render, under the same
							// key the fallback reads.
							CacheUtil.setJsonCache(context, url + "_" + orderId, json);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} 
				} 
			}

			@Override
			public void abort() {
				
			}
		}).post(Constants.getUrl(getApplicationContext(),"/index.php/User133/get_order_detail_byid"), params);
	}

	
	
	
	/**
	 * Submits the text as a content review for this order; success clears the box, and failure
	 * leaves the text in place so it can be sent again.
	 */
	private void sendContentReview(String content) {
		new Review(aQuery,restaurantID){
			@Override
			public void success() {
			((EditText)footView.findViewById(R.id.reviewEdit)).setText("");
			}
			@Override
			public void failure() {
			}
		}.submit(Review.TYPE_CONTENT, null, content, null, orderId);
	}

	@Override
	public void letItEnd(View v) {
		// Both branches finish; only when the flag is true is the broadcast sent, carrying
		// OrdersFragment's simple name as change_tag.
		if(isGoResHome){
			Intent intent=new Intent("cn.beltalia.main.changeCurTag.action");
			intent.putExtra("change_tag",OrdersFragment.class.getSimpleName());
			sendBroadcast(intent);
			finish();
		}else{
			finish();
		}
	}

	/**
	 * Posts orderId with the userId and password stored in preferences, each an empty string when
	 * unset, to get_order_msg.
	 */
	private void getOrderInfoById(){
		HashMap<String, Object> params = new HashMap<String, Object>();
		String userId = mPreferencesUtil.getValue("key_user_id", "");
		String password = mPreferencesUtil.getValue("key_login_password", "");

		params.put("orderId", orderId);
		params.put("userId", userId);
		params.put("password", password);

		HttpUtil<LinkedList<OrderInfo>> httpUtil = new HttpUtil<LinkedList<OrderInfo>>(aQuery, new TypeToken<LinkedList<OrderInfo>>(){}.getType());
		httpUtil.setOnHttpListener(new HttpListener<LinkedList<OrderInfo>>() {

			@Override
			public void initAjaxCallback(AjaxCallback<?> cb) {}

			@Override
			public void callback(String url, String json, LinkedList<OrderInfo> orderInfos, AjaxStatus status) {
				// Only the first element is used; a null or empty list, or an order without an id,
				// ends in the failure toast.
				OrderInfo oiInfo = (orderInfos == null || orderInfos.isEmpty()) ? null : orderInfos.get(0);
				if (oiInfo != null && !TextUtils.isEmpty(oiInfo.getOrderId())) {
					// The order is stored on foodApp before OrderDishesActivity opens with the
					// restaurant detail and id, and finish removes this screen from the back
					// stack.
					foodApp.setAvailableTable(oiInfo);
					
					Intent intent = new Intent(DishesListActivity.this,
							OrderDishesActivity.class);
					intent.putExtra("RestaurantDetail",
							mRestaurantDetail);
					intent.putExtra("restaurantID", restaurantID);
			
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_left_out);
					finish();
				}else{
					ToastUtil.showToast(DishesListActivity.this, "获取订单信息失败!");
				}
			}

			@Override
			public void abort() {
				
			}
		}).post(Constants.getUrl(getApplicationContext(),"/index.php/User133/get_order_msg"), params);
	}

}
