/*
 * Lists the logged-in user's gift coupons in a pull-to-refresh list, one page per request. Pulling
 * down resets currentPage to 1 and replaces the list, and scrolling to the end fetches the next
 * page and appends it. The last item of each response is a record holding only the total coupon
 * count. The callback reads that record to show the total and decide whether more pages remain,
 * then removes it before the adapter redraws. A broadcast sent by the detail screen triggers a
 * fresh pull-down refresh, and without a stored user id the screen sends the user to login and
 * closes before any of this is set up.
 */
package cn.beltalia.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.beltalia.R;
import cn.beltalia.adapter.MineGiftAdatper;
import cn.beltalia.bean.GiftBean;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.DateTimeUtil;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.StringCheck;
import cn.beltalia.util.ToastUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.lee.pullrefresh.PullToRefreshBase;
import com.lee.pullrefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.LinkedList;

@SuppressWarnings("rawtypes")
public class MineGiftActivity extends BaseActivity {
	private ListView mListView;
	private PullToRefreshListView mPullListView = null;
	/**
	 * Shared with the adapter, so it is changed in place and each change is followed by
	 * notifyDataSetChanged.
	 */
	private LinkedList<GiftBean> mList;
	private MineGiftAdatper mineGiftAdatper = null;
	private String userId;
	/**
	 * Page to request next: reset to 1 on pull-down and advanced after each page is added.
	 */
	private int currentPage = 1;
	private PreferencesUtil mPreferencesUtil;
	private ErrorCode mErrorCode;
	private ProgressDialogUtil mProgressDialogUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_gifts);

		mPreferencesUtil = PreferencesUtil.getInstance(this);
		mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
		mErrorCode = ErrorCode.getInstance(this);

		mPullListView = (PullToRefreshListView) aQuery.id(R.id.giftListView)
				.getView();
		// Pulling up is turned off; more pages load when the list is scrolled to its end.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mListView = mPullListView.getRefreshableView();

		mList = new LinkedList<GiftBean>();
		mineGiftAdatper = new MineGiftAdatper(this, mList);
		mListView.setAdapter(mineGiftAdatper);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's GiftBean is read from the view tag under R.string.key_tag and passed
				// as the "gift_info" extra that the detail screen reads.
				GiftBean giftBean = (GiftBean) view.getTag(R.string.key_tag);
				Intent intent = new Intent();
				intent.setClass(MineGiftActivity.this, MineGiftDetailActivity.class);
				intent.putExtra("gift_info", giftBean);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		});
		userId = mPreferencesUtil.getValue("key_user_id", "");
		// Returning here skips the refresh listener, the first load and the receiver registration;
		// onDestroy uses the same test to decide whether to unregister.
		if (userId == null || TextUtils.isEmpty(userId)) {
			ToastUtil.showToast(this, "登录失效,请重新失效！");
			Intent intent = new Intent();
			intent.setClass(aQuery.getContext(), MineLoginActvity.class);
			startActivity(intent);
			((Activity) aQuery.getContext()).overridePendingTransition(
					R.anim.slide_right_in, R.anim.slide_left_out);
			finish();
			return;
		}
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Reset before the request, so a refresh always starts from page 1.
						currentPage = 1;
						getGiftList(true);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getGiftList(false);
					}
				});
		// 刷新
		doPullRefreshing();
		registerReceiver(refreshList, new IntentFilter(
				"cn.beltalia.gift.refreshList.action"));

	}

	/**
	 * get gift list
	 * 
	 * @param refresh
	 *            刷新时清除原页面数据
	 */
	@SuppressWarnings({ "serial", "unchecked" })
	private void getGiftList(final boolean refresh) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", mPreferencesUtil.getValue(
				"key_user_id", ""));
		params.put("current_page", currentPage);
		HttpUtil<LinkedList<GiftBean>> httpUtil = new HttpUtil<LinkedList<GiftBean>>(
				aQuery, new TypeToken<LinkedList<GiftBean>>() {
				}.getType());
		httpUtil.setOnHttpListener(new HttpListener<LinkedList<GiftBean>>() {

			@Override
			public void callback(String url, String response,
					LinkedList<GiftBean> t, AjaxStatus status) {
				// Both refresh indicators are stopped on every response, success or failure.
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				setLastUpdateTime();
				mProgressDialogUtil.dismiss();

				int notHttpCode = status.getCode();

				// A non-200 status with no body is shown as an HTTP error; the method stops only
				// when no parsed list exists either.
				if (notHttpCode != 200 && response == null) {
					mErrorCode.showHttpError(notHttpCode);
					if (t == null) {
						return;
					}
				}
				// The data is used only when mErrorCode.show returns false for the response.
				if (!mErrorCode.show(response, true)) {
					if (StringCheck.isEmpty(response)) {
						// An empty body means there are no further pages.
						mPullListView.setHasMoreData(false);
					} else {
						if (t == null) {
							// The body is present but could not be parsed into a list.
							mErrorCode.show("-10");
						} else {
							if (refresh) {
								// A refresh drops the old rows before the new page is added; a
								// load-more appends to them.
								mList.clear();
							}
							mList.addAll(t);

							// 最后一项只携带礼品券总数
							String total = ((GiftBean) mList.getLast())
									.getGifts_total();
							aQuery.id(R.id.totalGiftView).visibility(View.VISIBLE);
							aQuery.id(R.id.totalGiftView).text(
									"共有" + total + "张礼品券（券过期后1个月内仍然在列）");
							// Integer.parseInt throws NumberFormatException if the total is not a
							// whole number.
							int totalInt = Integer.parseInt(total);
							// The total record is still in mList here, hence the minus one. With a
							// total of 12, a list of 12 coupons plus the record gives 13 - 1 = 12,
							// so loading stops; with 10 coupons plus the record, 11 - 1 = 10, so
							// more pages remain.
							if (mList.size() - 1 == totalInt) {
								mPullListView.setHasMoreData(false);
							} else {
								mPullListView.setHasMoreData(true);
							}
							// Drops the total record so the adapter shows only coupons.
							mList.removeLast();
							mineGiftAdatper.notifyDataSetChanged();
							// Advanced only after a page is added, so a failed request asks for
							// the same page again.
							currentPage++;
						}
					}
				}
			}

			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
			}

			@Override
			public void abort() {
			}
		}).get(Constants.getUrl(getApplicationContext(), "/index.php/Gifts/getMyGifts"), params);
	}

	/**
	 * 下拉刷新
	 */
	private void doPullRefreshing() {
		setLastUpdateTime();
		// Triggers the pull-down refresh after a 100 ms delay, so the first load and later
		// broadcast refreshes both start from page 1.
		mPullListView.doPullRefreshing(true, 100);
	}

	private void setLastUpdateTime() {
		mPullListView.setLastUpdatedLabel(DateTimeUtil.getNowDateTime());
	}

	BroadcastReceiver refreshList = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The detail screen sends this after a coupon is used, so the list reloads with its
			// new state.
			doPullRefreshing();
		}
	};

	@Override
	protected void onDestroy() {
		// 只有登录用户才注册了广播
		if (userId != null && !TextUtils.isEmpty(userId)) {
			unregisterReceiver(refreshList);
		}
		super.onDestroy();
	}
}
