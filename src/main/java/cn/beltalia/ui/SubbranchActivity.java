/*
 * Fetches the branches of one restaurant, identified by the "restaurantID" extra, and lists them.
 * onCreate binds an adapter to the empty mList and then calls getInfo, which shows a progress
 * dialog and sends a GET with res_id. The response callback appends the parsed branches to mList
 * and refreshes the adapter, or reports the HTTP code. The request's callback is registered under
 * CALLBACK_102 so onDestroy can abort it, and tapping a branch opens its detail screen together
 * with the restaurant's id and name.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.beltalia.R;
import cn.beltalia.adapter.RestaurantSubbranchAdatper;
import cn.beltalia.bean.SubbranchDetail;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.CallbackManager;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.ProgressDialogUtil;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/***
 * 分店列表
 * 
 */
public class SubbranchActivity extends BaseActivity {
	private ProgressDialogUtil mProgressDialogUtil;
	private CallbackManager mCallbackManager;
	/**
	 * Key grouping this screen's requests in CallbackManager; registration in getInfo and the
	 * abort in onDestroy must use the same value.
	 */
	public static int CALLBACK_102 = -102;
	private ErrorCode mErrorCode;
	private List<SubbranchDetail> mList;
	private RestaurantSubbranchAdatper mRestaurantSubbranchAdatper;
	String restaurantID = "";
	private String restaurantName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restaurant_subbranch);
		setTitle("分店列表");
		mCallbackManager = CallbackManager.getInstance(this);
		mErrorCode = ErrorCode.getInstance(this);

		mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
		mProgressDialogUtil.setOnDismissListener(new ProgressDialogUtil.DismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		Intent intent = getIntent();
		// The "" defaults are replaced here, and become null when an extra is missing.
		restaurantID = intent.getStringExtra("restaurantID");
		restaurantName = intent.getStringExtra("restaurantName");
		// The adapter is built on this same list, which the HTTP callback later fills.
		mList = new ArrayList<SubbranchDetail>();
		mRestaurantSubbranchAdatper = new RestaurantSubbranchAdatper(this, mList);
		aQuery.id(R.id.subbranchListView).adapter(mRestaurantSubbranchAdatper);
		aQuery.id(R.id.subbranchListView).itemClicked(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
						Object object = view.getTag(R.string.key_tag);
						if (object != null) {
							SubbranchDetail info = (SubbranchDetail) object;
							Intent intent = new Intent(SubbranchActivity.this, SubbranchDetailActivity.class);
							intent.putExtra("SubbranchDetail", info);
							intent.putExtra("restaurantID", restaurantID);
							intent.putExtra("restaurantName", restaurantName);
							startActivity(intent);
						}
					}
				});
		// Called after the adapter is bound, so the response has a list to fill.
		getInfo();
	}

	private void getInfo() {
		mProgressDialogUtil.show();
		/* http请求参数设置 */
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("res_id", restaurantID);
		/* http请求设置 */
		HttpUtil<List<SubbranchDetail>> httpUtil = new HttpUtil<List<SubbranchDetail>>(aQuery, new TypeToken<List<SubbranchDetail>>() {
		}.getType());
		// 返回监听
		httpUtil.setOnHttpListener(new HttpListener<List<SubbranchDetail>>() {
			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
				mCallbackManager.add(ajaxCallback, CALLBACK_102);
			}

			@Override
			public void callback(String url, String response, List<SubbranchDetail> t, AjaxStatus status) {
				// Dismissed before the result is checked, so both success and error close the
				// dialog.
				mProgressDialogUtil.dismiss();
				int notHttpCode = status.getCode();
				// Any status other than 200, or a null body, counts as failure, and that status
				// code is passed to showHttpError.
				if (notHttpCode != 200 || response == null) {
					mErrorCode.showHttpError(notHttpCode);
				} else {
					// Appends rather than replaces; getInfo runs once per onCreate, so the list
					// starts out empty.
					mList.addAll(t);
					mRestaurantSubbranchAdatper.notifyDataSetChanged();
				}
			}

			@Override
			public void abort() {

			}
		}).get(Constants.getUrl(this.getApplicationContext(), "/index.php/GetData133/getBranch"), params);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mCallbackManager.abort(CALLBACK_102);
	}

}
