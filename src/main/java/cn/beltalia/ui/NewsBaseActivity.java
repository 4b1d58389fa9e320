/*
 * Shows a paged, pull-to-refresh list of news items in an activity, with the layout, list,
 * adapter, news type and restaurant id supplied by a subclass through onCreate() and the set*
 * methods. onCreate(Bundle) wires the views, loads the ids of opened news from the database into
 * the shared readedList, fills the list from the cached first page, then starts a refresh.
 * Pull-down resets currentPage to 1 and getInformation(true) replaces the list, while scrolling to
 * the end calls getInformation(false) to append the next page. Each server page ends with an entry
 * carrying the total count, which is stripped before display and used to decide whether more pages
 * exist.
 */
package cn.beltalia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.beltalia.FoodApp;
import cn.beltalia.MainActivity;
import cn.beltalia.R;
import cn.beltalia.bean.NewsBean;
import cn.beltalia.db.NewsDBHelper;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.CacheUtil;
import cn.beltalia.util.Constants;
import cn.beltalia.util.DateTimeUtil;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ProgressDialogUtil;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lee.pullrefresh.PullToRefreshBase;
import com.lee.pullrefresh.PullToRefreshListView;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public abstract class NewsBaseActivity extends BaseActivity {
	protected PullToRefreshListView mPullListView = null;
	protected ListView mListView;
	private LinkedList<NewsBean> mList;
	private BaseAdapter adapter;
	/**
	 * Next page number to request. It is reset to 1 on pull-down and incremented only after a
	 * response yields a list, so a failed request asks for the same page again.
	 */
	private int currentPage = 1;
	private ProgressDialogUtil mProgressDialogUtil;
	private ErrorCode mErrorCode;
	public static int NEWS_TYPE_ALL = 0;
	public static int NEWS_TYPE_INDUSTRY = 1;
	public static int NEWS_TYPE_EMPLOY = 2;
	public static int NEWS_TYPE_MESSAGE = 3;
	/**
	 * Ids of opened news, shared by every instance through the static field. It is reloaded from
	 * NewsDBHelper in each onCreate and appended to by item clicks.
	 */
	public static List<String> readedList = null;


	public AQuery aQuery;

	private NewsDBHelper mNewsDBHelper;
	private Context context;
	private FoodApp foodApp;

	public abstract BaseAdapter setAdatper();

	/**
	 * Must return the list the adapter from setAdatper displays, because this class edits mList
	 * directly and then only calls notifyDataSetChanged.
	 */
	public abstract LinkedList<NewsBean> setList();

	/**
	 * Chooses the request type parameter and the click routing. NEWS_TYPE_ALL leaves the parameter
	 * out, and NEWS_TYPE_MESSAGE also sends the stored user id.
	 */
	public abstract int setType();

	/**
	 * Restaurant filter; a null or empty value leaves res_id out of every request.
	 */
	public abstract String setRestaurantID();

	/**
	 * Layout resource id handed to setContentView. The lifecycle onCreate(Bundle) below calls this
	 * overload first.
	 */
	public abstract int onCreate();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onCreate());

		mNewsDBHelper = new NewsDBHelper(this);

		aQuery = new AQuery(this);
		context = this;
		foodApp = (FoodApp) getApplication();
		mErrorCode = ErrorCode.getInstance(this);
		mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
		mProgressDialogUtil.setOnDismissListener(new ProgressDialogUtil.DismissListener() {

			@Override
			public void onDismiss() {
			}
		});

		readedList = mNewsDBHelper.selectAll();
		mPullListView = (PullToRefreshListView) aQuery.id(R.id.newsListView)
				.getView();
		// The next page loads when the list is scrolled to its end rather than by pulling up.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mListView = mPullListView.getRefreshableView();

		// The list and adapter must exist before initCache, which fills mList and notifies the
		// adapter.
		mList = setList();
		adapter = setAdatper();

		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {

				// Rows carry their NewsBean as a view tag; a click on a row without one does
				// nothing.
				Object o = view.getTag(R.string.key_tag);
				if (null != o) {
					NewsBean n = (NewsBean) o;
					Intent intent;
					if (setType() == NEWS_TYPE_MESSAGE) {
						// 消息类 跳转不一样
						String type = n.getType();
						// Type 3 only switches the main tab to orders and returns, so such
						// messages are never marked read here.
						if ("3".equals(type.trim())) {
							MainActivity.getInstance().setCurrentTabByTag(
									OrdersFragment.class.getSimpleName());
							return;
						} else if ("4".equals(type.trim())) {
							// 我的优惠券
							intent = new Intent(context,
									MineCouPonActivity.class);
						} else if ("5".equals(type.trim())) {
							// 我的会员卡
							intent = new Intent(context,
									MineVipCardActivity.class);
						} else {
							intent = new Intent(context,
									NewsDetail3Activity.class);
						}
					} else {
						intent = new Intent(context, NewsDetail2Activity.class);
					}
					intent.putExtra("NewsBean", n);
					intent.putExtra("newId", n.getId());
					startActivity(intent);
					// Linear scan of readedList. An unseen id is added both in memory and in the
					// database, so the next onCreate reloads it as read.
					boolean isRead = false;
					for (String newId : readedList) {
						if (newId.equals(n.getId())) {
							isRead = true;
							break;
						}
					}
					if (!isRead) {
						readedList.add(n.getId());
						mNewsDBHelper.insertReadNews(n.getId());
					}
				}
			}
		});

		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Reset before the request, because getInformation reads currentPage when
						// it builds its parameters.
						currentPage = 1;
						getInformation(true);
						MainActivity.getInstance().checkUnreadMsg();
						if (foodApp.isHasNew()) {
							foodApp.setHasNew(false);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Both indicators are closed before the next page is requested, and the
						// callback closes them again when the reply arrives.
						adapter.notifyDataSetChanged();
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
						getInformation(false);
					}
				});
		initCache();
		doPullRefreshing();
	}

	private void initCache() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		int type = setType();
		// Builds the same parameters as getInformation for the current page, so the lookup targets
		// the response cached by an earlier load of that page.
		if (type != NEWS_TYPE_ALL) {
			params.put("type", setType());
		}
		if (type == NEWS_TYPE_MESSAGE) {
			params.put("userId", PreferencesUtil.getInstance(context).getValue(
					"key_user_id", ""));
		}
		params.put("current_page", currentPage);
		if (!TextUtils.isEmpty(setRestaurantID()))
			params.put("res_id", setRestaurantID());
		Type typee = new TypeToken<LinkedList<NewsBean>>() {
		}.getType();
		HttpUtil<LinkedList<NewsBean>> httpUtil = new HttpUtil<LinkedList<NewsBean>>(
				aQuery, typee);
		String completeURL = httpUtil.getCompleteURL(Constants.getUrl(
				getApplicationContext(),
				"/index.php/GetData133/getNewsList"), params);
		try {
			String response = CacheUtil.getJsonCache(context, completeURL);
			List<NewsBean> t = new Gson().fromJson(response,
					new TypeToken<List<NewsBean>>() {
					}.getType());
			if (null != t) {
				mList.addAll(t);
				// Drops the trailing total entry that the server appends to each page.
				if (mList.size() >= 1)
					mList.removeLast();
				adapter.notifyDataSetChanged();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void getInformation(final boolean isRefresh) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		final int type = setType();
		if (type != NEWS_TYPE_ALL) {
			params.put("type", setType());
		}
		params.put("current_page", currentPage);
		if (!TextUtils.isEmpty(setRestaurantID()))
			params.put("res_id", setRestaurantID());
		if (type == NEWS_TYPE_MESSAGE) {
			params.put("userId", PreferencesUtil.getInstance(context)
					.getValue("key_user_id", ""));
		}

		Type typee = new TypeToken<LinkedList<NewsBean>>() {
		}.getType();
		HttpUtil<LinkedList<NewsBean>> httpUtil = new HttpUtil<LinkedList<NewsBean>>(
				aQuery, typee);
		httpUtil.setOnHttpListener(
				new HttpListener<LinkedList<NewsBean>>() {

					@Override
					public void callback(String url, String response,
							LinkedList<NewsBean> t, AjaxStatus status) {
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
						setLastUpdateTime();
						mProgressDialogUtil.dismiss();

						int notHttpCode = status.getCode();
						// Failure with no body: the HTTP code is reported and the cached response
						// for the same URL is tried instead. Without a parsable cache the callback
						// ends here.
						if (notHttpCode != 200 && response == null) {
							mErrorCode.showHttpError(notHttpCode);
							// fall back to the cached response for this URL
							try {
								response = CacheUtil.getJsonCache(context, url);
								 t = new Gson().fromJson(response,
										new TypeToken<LinkedList<NewsBean>>() {
										}.getType());
							} catch (IOException e) {
								e.printStackTrace();
							}
							if(t==null){
								return;
							}
						}
						
						// Continues only when ErrorCode finds nothing to report in the response; a
						// missing list then shows code -10.
						if (!mErrorCode.show(response)) {
							if (null == t) {
								mErrorCode.show("-10");
							} else {
								// On refresh the old items are replaced rather than appended to.
								if (isRefresh) {
									mList.clear();
									adapter.notifyDataSetChanged();
								}
								mList.addAll(t);
								if (mList.size() >= 1) {
									int total = 0;
									// the last entry only carries the total, not a news item
									try {
										total = Integer.parseInt(mList.getLast()
												.getNews_total());
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
									mList.removeLast();
									// For example, with total 25 and pages of 10, 10 and 5 items,
									// the list reaches 25 and loading stops. If the total fails to
									// parse it stays 0, so more data is reported unless the list
									// is empty.
									if (mList.size() == total) {
										mPullListView.setHasMoreData(false);
									} else
										mPullListView.setHasMoreData(true);

								}
								adapter.notifyDataSetChanged();
								// Advances only after a page was applied, so the next scroll load
								// asks for the following page.
								currentPage++;

								if (type != NEWS_TYPE_ALL) {
									for (String newId : readedList) {
										for (NewsBean n : t) {
											if (newId.equals(n.getId())) {
												break;
											}
										}

									}
								}
								// Stores the raw response under the request URL, including a
								// response that came from the cache fallback.
								try {
									CacheUtil.setJsonCache(context, url, response);
								} catch (IOException e) {
									e.printStackTrace();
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
				});
		httpUtil.get(
				Constants.getUrl(getApplicationContext(),
						"/index.php/GetData133/getNewsList"), params);

	}

	public void doPullRefreshing() {
		setLastUpdateTime();
		// Stamps the update label before starting a pull-down refresh from code.
		mPullListView.doPullRefreshing(true, 100);
	}

	protected void setLastUpdateTime() {
		mPullListView.setLastUpdatedLabel(DateTimeUtil.getNowDateTime());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
