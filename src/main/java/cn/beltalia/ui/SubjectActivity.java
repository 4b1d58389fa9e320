/*
 * Lists subject columns fetched from the server in a pull-to-refresh list. Opening the screen
 * starts a pull refresh, which runs getSubject. On success the JSON is cached under the request
 * URL and replaces the list contents. On a network failure, the cached JSON for that URL is parsed
 * instead. Tapping a row routes by type: "1" and "2" open the news screen as industry or
 * employment news, and any other type opens SubjectListActivity for that column.
 */
package cn.beltalia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.beltalia.R;
import cn.beltalia.adapter.SubjectAdatper;
import cn.beltalia.bean.SubjectBean;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.CacheUtil;
import cn.beltalia.util.Constants;
import cn.beltalia.util.DateTimeUtil;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.StringCheck;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lee.pullrefresh.PullToRefreshBase;
import com.lee.pullrefresh.PullToRefreshListView;

import java.io.IOException;
import java.util.LinkedList;

/**
 * 资讯列表界面
 * 
 */
public class SubjectActivity extends BaseActivity {

	private ListView mListView;
	private LinkedList<SubjectBean> mList;
	private Context mContext;
	private PullToRefreshListView mPullListView;

	// 适配器
	private SubjectAdatper subjectAdatper;
	// 结果编码
	private ErrorCode mErrorCode;
	// 等待加载d对话框
	private ProgressDialogUtil mProgressDialogUtil;
	/**
	 * This class keeps its own AQuery, created in onCreate.
	 */
	AQuery aQuery = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.subject_fragment);
		super.onCreate(savedInstanceState);
		aQuery = new AQuery(this);
		mContext = this;
		setTitle("美食易资讯");
		initView();
		doPullRefreshing();
	}

	private void initView() {
		this.mErrorCode = ErrorCode.getInstance(mContext);
		this.mProgressDialogUtil = ProgressDialogUtil.getInstance(mContext);
		mPullListView = (PullToRefreshListView) aQuery.id(
				R.id.subjectListView).getView();
		// Pull-up and scroll loading are both off, so only pull-down refreshes; onPullUpToRefresh
		// is left empty.
		mPullListView.setScrollLoadEnabled(false);
		mPullListView.setPullLoadEnabled(false);
		mListView = mPullListView.getRefreshableView();
		mList = new LinkedList<SubjectBean>();
		subjectAdatper = new SubjectAdatper(mContext, mList);
		mListView.setAdapter(subjectAdatper);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row view's key_tag tag must hold its SubjectBean, because the cast and the
				// getType calls depend on it.
				Object tagObj = view.getTag(R.string.key_tag);
				SubjectBean subject = (SubjectBean) tagObj;
				Intent intent = null;
				// A null type skips both news branches and opens the column list.
				if (subject.getType() != null
						&& subject.getType().equals("1")) {
					intent = new Intent(mContext, NewsIndustryMessageActivity.class);
					intent.putExtra("news_type", NewsBaseActivity.NEWS_TYPE_INDUSTRY);
				} else if (subject.getType() != null
						&& subject.getType().equals("2")) {
					intent = new Intent(mContext, NewsIndustryMessageActivity.class);
					intent.putExtra("news_type", NewsBaseActivity.NEWS_TYPE_EMPLOY);
				} else {
					intent = new Intent(mContext,
							SubjectListActivity.class);
					intent.putExtra("subject_title", subject.getColumnName());
					intent.putExtra("columnId", subject.getId());
					intent.putExtra("type", subject.getType());				
				}
				mContext.startActivity(intent);

			}
		});

		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				try {
					CacheUtil.getJsonCache(
							mContext,
							Constants.getUrl(getApplicationContext(),
									"/index.php/Column/getColumns"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				getSubject();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}
		});

	}

	private void getSubject() {
		HttpUtil<LinkedList<SubjectBean>> httpUtil = new HttpUtil<LinkedList<SubjectBean>>(
				aQuery, new TypeToken<LinkedList<SubjectBean>>() {
				}.getType());
		httpUtil.setOnHttpListener(
				new HttpListener<LinkedList<SubjectBean>>() {

					@Override
					public void callback(String url, String returnJson,
							LinkedList<SubjectBean> newsList, AjaxStatus status) {
						// Both refresh indicators are finished and the timestamp updated before
						// the result is checked, so the spinner stops on errors too.
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
						setLastUpdateTime();
						mProgressDialogUtil.dismiss();
						int httpCode = status.getCode();
						if (httpCode != 200 && returnJson == null) {
							mErrorCode.showHttpError(httpCode);
							// 网络失败时读取缓存数据
							try {
								// The cache is keyed by the same URL. If reading it throws,
								// newsList stays null and the callback returns with the list
								// unchanged.
								returnJson = CacheUtil.getJsonCache(mContext,
										url);
								Gson localGson = new Gson();
								newsList = localGson
										.fromJson(
												returnJson,
												new TypeToken<LinkedList<SubjectBean>>() {
												}.getType());
							} catch (IOException e) {
								e.printStackTrace();
							}
							if (newsList == null)
								return;
						}
						// 判断是否出错
						boolean isError = mErrorCode.show(returnJson);
						if (isError)
							return;

						// An empty body marks that there is no more data and keeps the current
						// rows.
						if (StringCheck.isEmpty(returnJson)) {

							mPullListView.setHasMoreData(false);
						} else {
							if (newsList == null) {
								// 数据为空
								mErrorCode.show("-10");
								return;
							}
							try {
								// The cache is written only after a non-null parse; a write
								// failure is only logged, and the list is still updated.
								CacheUtil.setJsonCache(mContext, url,
										returnJson);
							} catch (IOException e) {
								e.printStackTrace();
							}
							// Clearing before addAll replaces the rows, so repeated refreshes do
							// not duplicate entries.
							mList.clear();
							mList.addAll(newsList);
							subjectAdatper.notifyDataSetChanged();
						}

					}

					@Override
					public void initAjaxCallback(AjaxCallback<?> cb) {

					}

					@Override
					public void abort() {
					}
				})
				.get(Constants.getUrl(getApplicationContext(),
						"/index.php/Column/getColumns"), null);
	}

	private void doPullRefreshing() {
		setLastUpdateTime();
		// Starts the refresh through the list itself, so the first load takes the same
		// onPullDownToRefresh path as a user's pull.
		mPullListView.doPullRefreshing(true, 100);
	}

	private void setLastUpdateTime() {
		mPullListView.setLastUpdatedLabel(DateTimeUtil.getNowDateTime());
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();

	}
}
