/*
 * Shows a paged news list inside a fragment, with the layout, list, adapter, news type and
 * restaurant id supplied by a subclass. onCreateView inflates the layout, wires a pull-to-refresh
 * ListView, seeds it from the cached first page and starts a refresh. Pull-down clears the list,
 * resets currentPage and the stored unread-message count, and getInformation(true) reloads page
 * one, while scrolling to the end appends the next page. Each page ends with a total-count entry,
 * which is stripped, passed to the getTotal hook and compared with the list size to stop paging.
 * Message-type lists also get a fixed header row and route clicks by message type.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

public abstract class NewsBaseFragment extends Fragment {
	protected PullToRefreshListView mPullListView = null;
	protected ListView mListView;
	private BaseAdapter adapter;
	/**
	 * Static, so every fragment instance shares it. It is reloaded from the database in each
	 * onCreateView and appended to by item clicks.
	 */
	public static List<String> readedList = null;
	public static int NEWS_TYPE_ALL = 0;
	public static int NEWS_TYPE_INDUSTRY = 1;
	public static int NEWS_TYPE_EMPLOY = 2;
	public static int NEWS_TYPE_MESSAGE = 3;

	/**
	 * Next page to request; reset to 1 on pull-down and advanced only after a response yields a
	 * list.
	 */
	private int currentPage = 1;

	public AQuery aQuery;
	private ProgressDialogUtil mProgressDialogUtil;
	private ErrorCode mErrorCode;
	private NewsDBHelper mNewsDBHelper;
	private LinkedList<NewsBean> mList;

	/**
	 * Layout resource id inflated by the lifecycle onCreateView(LayoutInflater, ViewGroup,
	 * Bundle).
	 */
	public abstract int onCreateView();

	public abstract BaseAdapter setAdatper();

	/**
	 * Selects the request type parameter, the message header and the click routing. NEWS_TYPE_ALL
	 * omits the parameter, and NEWS_TYPE_MESSAGE adds the stored user id.
	 */
	public abstract int setType();

	/**
	 * A null or empty value leaves res_id out of requests.
	 */
	public abstract String setRestaurantID();

	/**
	 * Must be the list the adapter displays, since this class edits it and then only calls
	 * notifyDataSetChanged.
	 */
	public abstract LinkedList<NewsBean> setList();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(onCreateView(), container, false);

		mNewsDBHelper = new NewsDBHelper(getActivity());

		// Bound to the inflated root, so aQuery.id looks up views inside this fragment's layout.
		aQuery = new AQuery(getActivity(), view);
		mErrorCode = ErrorCode.getInstance(getActivity());
		mProgressDialogUtil = ProgressDialogUtil.getInstance(getActivity());
		mProgressDialogUtil.setOnDismissListener(new ProgressDialogUtil.DismissListener() {

			@Override
			public void onDismiss() {

			}
		});

		readedList = mNewsDBHelper.selectAll();
		mPullListView = (PullToRefreshListView) aQuery.id(R.id.newsListView)
				.getView();
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mListView = mPullListView.getRefreshableView();

		mList = setList();
		adapter = setAdatper();

		// 美食易资讯
		if (NEWS_TYPE_MESSAGE == setType()) {
			LinearLayout hearderViewLayout = (LinearLayout) LayoutInflater
					.from(aQuery.getContext()).inflate(
							R.layout.news_main_item_beltalia, null);
			ImageView head = (ImageView) hearderViewLayout
					.findViewById(R.id.imageView);
			head.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.app_icon));
			((TextView) hearderViewLayout.findViewById(R.id.nameView))
					.setText("美食易资讯");
			((TextView) hearderViewLayout.findViewById(R.id.meishiyidescView))
					.setText("佳肴●食材●漫画●养生");
			hearderViewLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							SubjectActivity.class);
					startActivity(intent);
				}
			});
			mListView.addHeaderView(hearderViewLayout);
		}
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A row without a NewsBean tag is ignored.
				Object o = view.getTag(R.string.key_tag);
				if (null != o) {
					NewsBean n = (NewsBean) o;
					Intent intent;
					if (setType() == NEWS_TYPE_MESSAGE) {
						// 消息类 跳转不一样
						String type = n.getType();
						// Type 3 only switches the main tab to orders and returns without marking
						// the message read. Types 5, 6 and 7 also pass the message id under their
						// own extra key.
						if ("3".equals(type.trim())) {
							MainActivity.getInstance().setCurrentTabByTag(
									OrdersFragment.class.getSimpleName());
							return;
						} else if ("4".equals(type.trim())) {
							// 我的优惠券
							intent = new Intent(getActivity(),
									MineCouPonActivity.class);
						} else if ("5".equals(type.trim())) {
							// 会员卡推送
							intent = new Intent(getActivity(),
									VipCardADetailActivity.class);

							intent.putExtra("cardId", n.getId());
						} else if ("6".equals(type.trim())) {
							intent = new Intent(getActivity(),
									ConDetailActivity.class);
							intent.putExtra("pushId", n.getId());
						} else if ("7".equals(type.trim())) {
							intent = new Intent(getActivity(),
									ConPresentDetailActivity.class);
							intent.putExtra("pushId", n.getId());
						} else {
							intent = new Intent(getActivity(),
									NewsDetail3Activity.class);
						}
					} else {

						intent = new Intent(getActivity(),
								NewsDetail2Activity.class);
					}

					intent.putExtra("NewsBean", n);
					intent.putExtra("newId", n.getId());
					getActivity().startActivity(intent);
					// Linear scan of readedList. A new id is stored in memory and in the database,
					// so it is reloaded as read next time.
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
						// The list is emptied at once, and getInformation(true) clears it again
						// when the reply arrives.
						mList.clear();
						adapter.notifyDataSetChanged();
						currentPage = 1;
						getInformation(true);
						PreferencesUtil mPreferencesUtil = PreferencesUtil
								.getInstance(getActivity());
						// Zeroes the stored unread count before MainActivity re-checks unread
						// messages.
						mPreferencesUtil.setValue("key_unread_msg", 0);
						MainActivity.getInstance().checkUnreadMsg();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Both indicators close before the next page is requested, and the
						// callback closes them again.
						adapter.notifyDataSetChanged();
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
						getInformation(false);
					}
				});
		initCache();
		doPullRefreshing();
		return view;

	}

	// Hook for subclasses that want the news total reported by the server
	public void getTotal(int total) {
	};

	/**
	 * Seeds the list from the response cached under the complete URL, built with the same
	 * parameters as the current-page request. It reports that page's total through getTotal.
	 */
	private void initCache() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		int type = setType();
		if (type != NEWS_TYPE_ALL) {
			params.put("type", setType());
		}
		if (type == NEWS_TYPE_MESSAGE) {
			params.put("userId", PreferencesUtil.getInstance(getActivity())
					.getValue("key_user_id", ""));
		}
		params.put("current_page", currentPage);
		if (!TextUtils.isEmpty(setRestaurantID()))
			params.put("res_id", setRestaurantID());
		Type typee = new TypeToken<LinkedList<NewsBean>>() {
		}.getType();
		HttpUtil<LinkedList<NewsBean>> httpUtil = new HttpUtil<LinkedList<NewsBean>>(
				aQuery, typee);
		String completeURL = httpUtil.getCompleteURL(Constants.getUrl(
				getActivity(), "/index.php/GetData133/getNewsList"), params);
		try {
			String response = CacheUtil.getJsonCache(getActivity(),
					completeURL);
			List<NewsBean> t = new Gson().fromJson(response,
					new TypeToken<List<NewsBean>>() {
					}.getType());
			if (null != t) {
				mList.addAll(t);
				// The trailing entry carries the total and is removed even when its total fails to
				// parse.
				if (mList.size() >= 1) {
					try {
						int total = Integer.parseInt(mList.getLast()
								.getNews_total());
						getTotal(total);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					mList.removeLast();
				}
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
			params.put("userId",
					PreferencesUtil.getInstance(getActivity()).getValue(
							"key_user_id", ""));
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
						// for this URL is tried. Without a parsable cache the callback returns.
						if (notHttpCode != 200 && response == null) {
							mErrorCode.showHttpError(notHttpCode);
							// fall back to the cached response for this URL
							try {
								response = CacheUtil.getJsonCache(getActivity(),
										url);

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
						// Proceeds only when ErrorCode finds nothing to report in the response; a
						// missing list then shows code -10.
						if (!mErrorCode.show(response)) {
							if (null == t) {
								mErrorCode.show("-10");
							} else {
								// On refresh the previous items are discarded instead of appended
								// to.
								if (isRefresh) {
									mList.clear();
									adapter.notifyDataSetChanged();
								}
								mList.addAll(t);
								// If the total fails to parse it stays 0, and getTotal is skipped.
								// For example, a total of 25 with pages of 10, 10 and 5 items ends
								// paging at 25.
								int total = 0;
								if (mList.size() >= 1) {
									// the last entry only carries the total, not a news item
									try {
										total = Integer.parseInt(mList.getLast()
												.getNews_total());
										getTotal(total);
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}

									mList.removeLast();
									if (mList.size() == total)
										mPullListView.setHasMoreData(false);
									else
										mPullListView.setHasMoreData(true);

								}
								adapter.notifyDataSetChanged();
								// Advanced only after a page was applied, so the next scroll load
								// fetches the following page.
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
								
								// Caches the raw response under the request URL, also when it came
								// from the cache fallback.
								try {
									CacheUtil.setJsonCache(getActivity(), url, response);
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
		httpUtil.get(Constants.getUrl(getActivity(),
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
	}

	@Override
	public void onResume() {
		super.onResume();

	}

}
