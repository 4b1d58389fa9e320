/*
 * Shows the logged-in user's records from the getConsumeList endpoint, one page at a time, in a
 * pull-to-refresh list. At start it fills the list from a cached JSON response for page 1. It then
 * starts a pull-down refresh in code, which reloads page 1 from the network. Scrolling to the end
 * loads the next page. currentPage is the state shared by the refresh handlers, the cache lookup
 * and the response callback. Both refresh paths only show a toast when no user id is stored.
 * Tapping a row opens a detail screen chosen by the item's type string.
 */
package cn.beltalia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.beltalia.R;
import cn.beltalia.adapter.ConsumeListAdatper;
import cn.beltalia.bean.SubjectBean;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.CacheUtil;
import cn.beltalia.util.Constants;
import cn.beltalia.util.DateTimeUtil;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.ToastUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lee.pullrefresh.PullToRefreshBase;
import com.lee.pullrefresh.PullToRefreshListView;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

public class ConsumeListActivity extends BaseActivity {

	private Context mContext;
	private LinkedList<SubjectBean> mList;
	private ConsumeListAdatper mConsumeListAdatper;
	private ProgressDialogUtil mProgressDialogUtil;
	private PreferencesUtil mPreferencesUtil;
	private ErrorCode mErrorCode;
	private PullToRefreshListView mPullListView;
	private ListView mListView;

	/**
	 * Sent as current_page. Pull-down resets it to 1, and each successful response increments it,
	 * so the next scroll-load asks for the following page. It still holds 1 when initCache builds
	 * its cache key.
	 */
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject_list_activity);
		initView();
	}

	private void initView() {
		setTitle("消费记录");
		mContext = this;
		mErrorCode = ErrorCode.getInstance(this);
		mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
		mPreferencesUtil = PreferencesUtil.getInstance(this);
		mPullListView = (PullToRefreshListView) findViewById(R.id.activity_subject_list);
		// With scroll-load on and pull-up off, more pages load when the list is scrolled to its
		// end, not by pulling up.
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setPullLoadEnabled(false);
		mListView = mPullListView.getRefreshableView();
		mList = new LinkedList<SubjectBean>();
		mConsumeListAdatper = new ConsumeListAdatper(this, mList);
		mListView.setAdapter(mConsumeListAdatper);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the row view's tag, not from mList by position. The cast
				// expects a SubjectBean there, and trim() expects getType() to be non-null.
				Object o = view.getTag(R.string.key_tag);
				SubjectBean subject = (SubjectBean) o;
				String type = subject.getType();
				Intent intent = null;
				// Only type "3" clears isGo. Types "6", "7" and the fallback rely on this default
				// of true.
				boolean isGo = true;
				if ("3".equals(type.trim())) {
					// dish records are not opened from this list
					isGo = false;
					intent = new Intent(ConsumeListActivity.this, DishesRecordActivity.class);
				} else if ("4".equals(type.trim())) {
					isGo = true;
					intent = new Intent(ConsumeListActivity.this, MineCouPonActivity.class);
					intent.putExtra("coupon_id", subject.getId());
				} else if ("5".equals(type.trim())) {
					isGo = true;
					intent = new Intent(ConsumeListActivity.this, VipCardADetailActivity.class);
					intent.putExtra("cardId", subject.getId());
				} else if ("6".equals(type.trim())) {
					intent = new Intent(ConsumeListActivity.this, ConDetailActivity.class);
					intent.putExtra("pushId", subject.getId());
				} else if ("7".equals(type.trim())) {
					intent = new Intent(ConsumeListActivity.this, ConPresentDetailActivity.class);
					intent.putExtra("pushId", subject.getId());
				} else {
					// Any type string not matching "3" to "7" after trimming, including an empty
					// one, opens the news detail with the item id as newId.
					intent = new Intent(ConsumeListActivity.this, NewsDetail2Activity.class);
					intent.putExtra("newId", subject.getId());
				}
				if (isGo) {
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			}
		});

		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			// 下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting before the fetch means the isRefresh=true response replaces the list
				// with page 1.
				currentPage = 1;
				if (TextUtils.isEmpty(mPreferencesUtil.getValue("key_user_id", ""))) {
					ToastUtil.showToast(ConsumeListActivity.this, "登录后才会显示消费记录");
				} else {
					getSubjectList(true);
				}
			}

			// 上拉加载更多
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The pull-up handler ends both loading indicators before fetching, and the
				// response callback ends them again. So with no user id the footer does not stay
				// stuck.
				mConsumeListAdatper.notifyDataSetChanged();
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				if (TextUtils.isEmpty(mPreferencesUtil.getValue("key_user_id", ""))) {
					ToastUtil.showToast(ConsumeListActivity.this, "登录后才会显示消费记录");
				} else {
					getSubjectList(false);
				}
			}
		});
		// Cached data fills the list first so something is visible while the network refresh
		// started on the next line runs.
		initCache();
		doPullRefreshing();
	}

	/**
	 * Builds the full request URL with user_id and current_page=1 through getCompleteURL and uses
	 * it as the cache key. A hit needs that key to match the url under which the callback stored
	 * the response. A parsed list replaces mList after the same last-element trim as the network
	 * path. An IOException is only logged and the list is left as it was.
	 */
	private void initCache() {
		HttpUtil<Object> httpUtil = new HttpUtil<Object>(this);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", mPreferencesUtil.getValue("key_user_id", ""));
		params.put("current_page", currentPage);
		String completeURL = httpUtil.getCompleteURL(
				Constants.getUrl(getApplicationContext(), "/index.php/News/getConsumeList"), params);
		try {
			String repString = CacheUtil.getJsonCache(this, completeURL);
			LinkedList<SubjectBean> subjectList = new Gson().fromJson(repString,
					new TypeToken<LinkedList<SubjectBean>>() {
					}.getType());
			if (subjectList != null) {
				subjectList.removeLast();
				mList.clear();
				mList.addAll(subjectList);
				mConsumeListAdatper.notifyDataSetChanged();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * When isRefresh is true the list is cleared and refilled. When false the new page is
	 * appended.
	 */
	private void getSubjectList(final Boolean isRefresh) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", mPreferencesUtil.getValue("key_user_id", ""));
		params.put("current_page", currentPage);
		HttpUtil<LinkedList<SubjectBean>> httpUtil = new HttpUtil<LinkedList<SubjectBean>>(aQuery,
				new TypeToken<LinkedList<SubjectBean>>() {
				}.getType());
		httpUtil.setOnHttpListener(new HttpListener<LinkedList<SubjectBean>>() {

			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
			}

			@Override
			public void callback(String url, String response, LinkedList<SubjectBean> t, AjaxStatus status) {
				// Indicators, update label and progress dialog are reset first, whatever the
				// outcome.
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				setLastUpdateTime();
				mProgressDialogUtil.dismiss();
				int notHttpCode = status.getCode();
				// The HTTP error shows only when the status is not 200 and there is no body. The
				// method still returns only if nothing was parsed, so a parsed result falls
				// through.
				if (notHttpCode != 200 && response == null) {
					mErrorCode.showHttpError(notHttpCode);
					if (t == null) {
						return;
					}
				}
				// This toast does not return. The response still goes through mErrorCode.show
				// below.
				if ("40002".equals(response)) {
					ToastUtil.showToast(ConsumeListActivity.this, "请重新登录！");
				}
				// The list changes only when show reports false for this response.
				if (!mErrorCode.show(response)) {
					if (t == null) {
						// No parsed data and no recognised error code: the fixed code "40001" is
						// shown through ErrorCode.
						mErrorCode.show("40001");
					} else {
						if (isRefresh) {
							mList.clear();
							mConsumeListAdatper.notifyDataSetChanged();
						}
						// The last element is dropped before appending. For example, 11 returned
						// items add 10. One returned item leaves 0, so setHasMoreData(false) stops
						// further scroll-loads.
						t.removeLast();
						mList.addAll(t);
						if (t.size() >= 1) {
							mPullListView.setHasMoreData(true);
						} else {
							mPullListView.setHasMoreData(false);
						}
						mConsumeListAdatper.notifyDataSetChanged();
						// The page advances only after data is added, so a failed load asks for
						// the same page again.
						currentPage++;
						try {
							// The raw response is stored under the request url, which is what
							// initCache reads back on the next start.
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

		}).get(Constants.getUrl(getApplicationContext(), "/index.php/News/getConsumeList"), params);
	}

	private void doPullRefreshing() {
		// 设置更新时间
		setLastUpdateTime();

		// Starts a pull-down refresh in code, which runs onPullDownToRefresh and so the first
		// network load.
		mPullListView.doPullRefreshing(true, 100);
	}

	// 设置更新时间
	private void setLastUpdateTime() {
		// Called when a refresh starts and again when each response arrives, so the header shows
		// the time of the last answer.
		String text = DateTimeUtil.getNowDateTime();
		mPullListView.setLastUpdatedLabel(text);
	}
}
