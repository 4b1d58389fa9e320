/*
 * Lists the current user's past orders, fetched from get_order_older with the user id stored in
 * preferences, and opens DishesListActivity for the order that is tapped. The progress dialog is
 * shown just before the post and dismissed first thing in the callback. When the request fails
 * with no body, the JSON cached under url plus "_" plus userId is parsed instead. Whichever JSON
 * was used is then written back under that same key.
 */
package cn.beltalia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.beltalia.R;
import cn.beltalia.adapter.BookingDishesRecordAdatper;
import cn.beltalia.bean.DishRecord;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.CacheUtil;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ProgressDialogUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class DishesRecordActivity extends BaseActivity {
	private ErrorCode mErrorCode;
	private PreferencesUtil mPreferencesUtil;
	private ProgressDialogUtil mProgressDialogUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dishes_record);
		mErrorCode = ErrorCode.getInstance(this);
		mPreferencesUtil = PreferencesUtil.getInstance(this);
		mProgressDialogUtil = ProgressDialogUtil.getInstance(this);

		orderDishes();
	}

	private void orderDishes() {
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		String userId = mPreferencesUtil.getValue("key_user_id", "");
		params.put("userId", userId);

		HttpUtil<LinkedList<DishRecord>> httpUtil = new HttpUtil<LinkedList<DishRecord>>(aQuery, new TypeToken<LinkedList<DishRecord>>(){}.getType());
		
		mProgressDialogUtil.show();
		
		httpUtil.setOnHttpListener(new HttpListener<LinkedList<DishRecord>>() {

			public void initAjaxCallback(AjaxCallback<?> cb) {
				
			}

			public void callback(String url, String json, LinkedList<DishRecord> t, AjaxStatus status) {
				
				mProgressDialogUtil.dismiss();
				
				// Read again here to build the cache key; it matches the posted id unless
				// preferences changed in between.
				String userId = mPreferencesUtil.getValue("key_user_id", "");
				
				int notHttpCode = status.getCode();

				// The cache is used only for a non-200 status with no body.
				if (notHttpCode != 200 && json == null) {
					
					mErrorCode.showHttpError(notHttpCode);
					//去缓存取数据
					try {
						json = CacheUtil.getJsonCache(DishesRecordActivity.this, url + "_" + userId);
						@SuppressWarnings("unchecked")
						Gson gson = new Gson();
						t = gson.fromJson(json, new TypeToken<LinkedList<DishRecord>>() {}.getType());
					} catch (IOException e) {
						e.printStackTrace();
					}

					if (t == null) {
						return;
					}
				}
				
					// This second check covers a response that arrived but parsed to null.
					if (t == null) {
						return;
					}
					List<DishRecord> dishList = t;
					BookingDishesRecordAdatper dishAdatper = new BookingDishesRecordAdatper(DishesRecordActivity.this, dishList);
					// An empty list leaves the ListView as the layout sets it, with no adapter,
					// but the JSON is still cached below.
					if (dishList.size() > 0) {
						aQuery.id(R.id.dishRecordListView).visible();
						aQuery.id(R.id.dishRecordListView).adapter(dishAdatper);
						aQuery.id(R.id.dishRecordListView).itemClicked(new AdapterView.OnItemClickListener(){

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// The record is taken from the row view's tag under
								// R.string.key_tag, so the adapter has to set that tag; position
								// is not used.
								Object o = view.getTag(R.string.key_tag);
								DishRecord dishRecord = (DishRecord)o;
								
								String orderId = dishRecord.getOrderId();
								String resId = dishRecord.getRes_id();
								
								Intent intent = new Intent(DishesRecordActivity.this,DishesListActivity.class);
								intent.putExtra("restaurantID", resId);
								// With false, leaving DishesListActivity just finishes it and
								// returns here; no type extra is sent, so that screen uses its
								// default of 1.
								intent.putExtra("isGoResHome", false);
								intent.putExtra("orderId", orderId);
								// The order date and receive time are joined with a single space.
								intent.putExtra("orderTime", (dishRecord.getOrder_time() + " " + dishRecord.getReceive_time()));
								startActivity(intent);
								((Activity) aQuery.getContext()).overridePendingTransition(R.anim.slide_right_in,
										R.anim.slide_left_out);
							}
							
						});
					}
					
					//缓存
					try {
						// Also runs when the JSON came from the cache, writing the same value back
						// under the same key.
						CacheUtil.setJsonCache(DishesRecordActivity.this, url + "_" + userId, json);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} 

			@Override
			public void abort() {
				
			}
		}).post(Constants.getUrl(getApplicationContext(),"/index.php/User133/get_order_older"), params);
	}


}
