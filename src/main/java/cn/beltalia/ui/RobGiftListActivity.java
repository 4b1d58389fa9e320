/*
 * Shows a paged list of gift coupons, reloading page 1 on pull-down and appending the next page
 * when the list is scrolled to its end. initView wires the list, the shared adapter and the
 * refresh listener, then starts an initial refresh. Each request sends currentPage. The callback
 * closes the refresh indicators, reports errors, merges the parsed page into mList and advances
 * currentPage only after a page was parsed.
 */
package cn.beltalia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.beltalia.R;
import cn.beltalia.adapter.RobGiftListAdatper;
import cn.beltalia.bean.RobGiftInfoBean;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.CacheUtil;
import cn.beltalia.util.Constants;
import cn.beltalia.util.DateTimeUtil;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.ProgressDialogUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.lee.pullrefresh.PullToRefreshBase;
import com.lee.pullrefresh.PullToRefreshListView;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

public class RobGiftListActivity extends BaseActivity {
	/**
	 * Grows only in the response callback after a page was parsed, so a failed request repeats the
	 * same page.
	 */
	private int currentPage = 1;
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private RobGiftListAdatper mRobGiftListAdatper;
	/**
	 * Shared with the adapter and changed in place, so each change needs notifyDataSetChanged.
	 */
	private LinkedList<RobGiftInfoBean> mList;
	private ErrorCode mErrorCode;
	private ProgressDialogUtil mProgressDialogUtil;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject_list_activity);
		initView();
	}

	private void initView() {
		setTitle("礼品券");
		mContext = this;
		mErrorCode = ErrorCode.getInstance(this);
		mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
		mPullListView = (PullToRefreshListView) findViewById(R.id.activity_subject_list);

		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setPullLoadEnabled(false);

		mListView = mPullListView.getRefreshableView();
		mList = new LinkedList<RobGiftInfoBean>();
		mRobGiftListAdatper = new RobGiftListAdatper(this, mList);
		mListView.setAdapter(mRobGiftListAdatper);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The bean comes from the tapped row's tag, not from mList by position, so the
				// adapter must set that tag on each row.
				RobGiftInfoBean robGiftInfoBean = (RobGiftInfoBean) view
						.getTag(R.string.key_tag);
				Intent intent = new Intent(RobGiftListActivity.this,
						RobGiftDetailActivity.class);
				intent.putExtra("gift_info", robGiftInfoBean);
				startActivity(intent);
			}
		});

		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Restarting at page 1 with isRefresh true makes the callback replace the rows
				// instead of appending them.
				currentPage=1;
				getRobGiftList(true);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				getRobGiftList(false);
			}
		});
		doPullRefreshing();
	}

	/**
	 * 获取礼品券列表
	 */
	private void getRobGiftList(final Boolean isRefresh) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("current_page", currentPage);
		HttpUtil<LinkedList<RobGiftInfoBean>> httpUtil = new HttpUtil<LinkedList<RobGiftInfoBean>>(
				aQuery, new TypeToken<LinkedList<RobGiftInfoBean>>() {
				}.getType());
		httpUtil.setOnHttpListener(
				new HttpListener<LinkedList<RobGiftInfoBean>>() {
					@Override
					public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
					}

					@Override
					public void callback(String url, String response,
							LinkedList<RobGiftInfoBean> t, AjaxStatus status) {
						// These are closed first so they end on every outcome, including the early
						// return and the error paths below.
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
						setLastUpdateTime();
						mProgressDialogUtil.dismiss();
						int notHttpCode = status.getCode();
						// With no body and a non-200 status the HTTP error is shown, but a list
						// that still parsed goes on to the normal path.
						if (notHttpCode != 200 && response == null) {
							mErrorCode.showHttpError(notHttpCode);
							if (t == null) {
								return;
							}
						}
						if (mErrorCode.show(response)) {
							// Besides skipping the page, a response of exactly "8000" turns off
							// scroll loading, so no further pages are requested.
							if ("8000".equals(response)) {
								mPullListView.setScrollLoadEnabled(false);
							}
						} else {
							if (null == t) {
								mErrorCode.show("40001");
							} else {
								// Rows are cleared only once a refreshed page has parsed, so a
								// failed refresh keeps the old rows.
								if (isRefresh) {
									mList.clear();
									mRobGiftListAdatper.notifyDataSetChanged();
								}
								// The last element of every page only closes the page and is
								// dropped before adding. A page of 10 parsed entries adds 9, and a
								// page of 1 or an empty one adds none, which ends paging.
								if (!t.isEmpty()) {
									t.removeLast();
								}
								mList.addAll(t);
								if (t.size() < 1) {
									mPullListView.setHasMoreData(false);
								} else {
									mPullListView.setHasMoreData(true);
								}
								mRobGiftListAdatper.notifyDataSetChanged();
								currentPage++;
								try {
									// The raw response is cached under its URL; a failed write is
									// only logged.
									CacheUtil.setJsonCache(mContext, url, response);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
					@Override
					public void abort() {
					}
				})
				.get(Constants.getUrl(getApplicationContext(),"/index.php/Gifts/getGiftsList"), params);
	}

	private void doPullRefreshing() {
		setLastUpdateTime();
		mPullListView.doPullRefreshing(true, 100);
	}

	private void setLastUpdateTime() {
		String text = DateTimeUtil.getNowDateTime();
		mPullListView.setLastUpdatedLabel(text);
	}
	
}
