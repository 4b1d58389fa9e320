/*
 * Shows one news item that is fetched from the server using the "newId" intent extra. getDetail
 * sends the request, and its callback does one of two things: it swaps the scroll view for the
 * network-error layout, or it loads the description into a WebView as a full HTML page and fills
 * in the title, name and date views. The first entry's title is kept in newTitle, which doShare
 * later puts into the share text after it posts the id for a share link. Tapping a related item
 * starts this same activity with that item's id and finishes the current one. The WebView follows
 * the activity's pause, resume and destroy calls.
 */
package cn.beltalia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.beltalia.R;
import cn.beltalia.adapter.OtherNewsAdatper;
import cn.beltalia.bean.News2Bean;
import cn.beltalia.bean.News2DetailBean;
import cn.beltalia.bean.NewsBean;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.FilterHtml;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.ShareUtil;
import cn.beltalia.util.ToastUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

public class NewsDetail2Activity extends BaseActivity {

	/**
	 * Set once in onCreate and reused unchanged by the retry click and by doShare.
	 */
	private String newId;
	/**
	 * Stays null until a successful load returns at least one detail entry.
	 */
	private String newTitle;
	/**
	 * Kept as a field because onPause, onResume and onDestroy forward to it, so it must be
	 * assigned in onCreate before any of those run.
	 */
	private WebView descView;
	private ProgressDialogUtil mProgressDialogUtil;
	private ErrorCode mErrorCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		setTitle(null);
		descView = aQuery.id(R.id.descView).getWebView();
		mErrorCode = ErrorCode.getInstance(this);
		mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
		mProgressDialogUtil
				.setOnDismissListener(new ProgressDialogUtil.DismissListener() {

					@Override
					public void onDismiss() {

					}
				});
		// Passed as-is to the request, even when the extra is missing and the value is null.
		newId = getIntent().getStringExtra("newId");
		getDetail(newId);

		// The error layout only becomes visible on a failure path, so tapping it repeats the same
		// request with the same id.
		aQuery.id(R.id.neterrorLayout)
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getDetail(newId);
					}
				});
	}

	/**
	 * Shows the progress dialog and then issues a GET with "newId". The result arrives later in
	 * the callback, which dismisses the dialog first, whatever the outcome.
	 */
	private void getDetail(String newId) {
		mProgressDialogUtil.show();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("newId", newId);

		HttpUtil<News2Bean> httpUtil = new HttpUtil<News2Bean>(aQuery,
				new TypeToken<News2Bean>() {
				}.getType());
		httpUtil.setOnHttpListener(new HttpListener<News2Bean>() {

					@Override
					public void callback(String url, String response,
							News2Bean t, AjaxStatus status) {
						mProgressDialogUtil.dismiss();

						// The HTTP failure branch needs both a non-200 code and a null body. For
						// example, a non-200 response that still carries a body skips
						// showHttpError and goes to mErrorCode.show(response) instead.
						int notHttpCode = status.getCode();
						if (notHttpCode != 200 && response == null) {
							mErrorCode.showHttpError(notHttpCode);
							aQuery.id(R.id.scrollview).gone();
							aQuery.id(R.id.neterrorLayout)
									.visible();
							return;
						} else if (mErrorCode.show(response)) {
							aQuery.id(R.id.scrollview).gone();
							aQuery.id(R.id.neterrorLayout)
									.visible();
							return;
						}
						// A null t means the body did not parse into a News2Bean, even though it
						// passed both earlier checks.
						if (t == null) {
							aQuery.id(R.id.scrollview).gone();
							aQuery.id(R.id.neterrorLayout)
									.visible();
							mErrorCode.show("-10");
							return;
						}

						// Only the first entry is used. A null or empty list leaves the WebView
						// and text views untouched, but the share flag and related list below are
						// still processed.
						List<News2DetailBean> d = t.getNew_detail();
						if (d != null && !d.isEmpty()) {
							// 只取第一条数据
							News2DetailBean Dbean = d.get(0);
							// The settings are applied on each successful load, before the content
							// is loaded.
							WebSettings webSettings = descView.getSettings();
							webSettings
									.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
							webSettings.setJavaScriptEnabled(true);
							// 支持打开页面
							webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
							// 启用或禁止WebView访问文件数据
							webSettings.setAllowFileAccess(true);
							// 设置编码
							webSettings.setDefaultTextEncodingName("UTF-8");
							// 到满屏
							webSettings.setLoadWithOverviewMode(true);
							webSettings.setUseWideViewPort(true);

							// The description is wrapped between head and end to form a complete
							// page, and the head declares UTF-8 to match the encoding passed to
							// loadDataWithBaseURL.
							String end = "</body></html>";
							String head = "<!DOCTYPE html PUBLIC '-//W3C//DTD HTML 4.01 Transitional//EN' 'http://www.w3.org/TR/html4/loose.dtd'>";
							head += "<html><head>";
							head += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />";
							head += "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">";
							head += "<meta name=\"format-detection\" content=\"telephone=no\">";
							head += "<meta http-equiv=\"x-rim-auto-match\" content=\"none\">";
							head += "<title>美食易-资讯</title>";
							head += "<link rel=\"stylesheet\" href=\"http://cdn.bootcss.com/bootstrap/3.3.0/css/bootstrap.min.css\">";
							head += "</head>";
							head += "<body style=\"width:100%;overflow:hidden;padding:0px;margin:0 auto;\">";
							head += "</head>";
							// The description is passed through FilterHtml first, and the image
							// style is appended after the content so that every img fills the view
							// width.
							descView.loadDataWithBaseURL(
									null,
									head
											+ FilterHtml
													.filterHtmlTag_a_p_br(Dbean
															.getDescription())
											+ "<style>img{width:100%;height:auto;overflow:hidden;}</style>"
											+ end, "text/html", "UTF-8", null);
							aQuery.id(R.id.newsTitleView).text(Dbean
									.getTitle());
							aQuery.id(R.id.resNameView).text(Dbean
									.getRes_name());
							aQuery.id(R.id.dateView).text(Dbean
									.getUpdate_time());
							// Saved so that doShare can include it in the share text.
							newTitle = Dbean.getTitle();
						}
						String canShare = t.getCanShare();
						// The button is shown only when the value is exactly "1". It is never
						// hidden here, so a later reload cannot take it away.
						if (canShare != null && "1".equals(canShare)) {
							aQuery.id(R.id.newShareButton_top)
									.visibility(View.VISIBLE);
						}
						List<NewsBean> newsBeans = t.getYouhuiList();

						if (newsBeans != null && newsBeans.size() > 0) {
							// A new adapter is built on every successful load that has related
							// items, and an empty or null list leaves the list view as the layout
							// defines it.
							OtherNewsAdatper otherNewsAdatper = new OtherNewsAdatper(
									NewsDetail2Activity.this, newsBeans);
							ListView otherListView = (ListView) findViewById(R.id.otherNewsListView);
							otherListView.setAdapter(otherNewsAdatper);

							otherListView
									.setVisibility(View.VISIBLE);

							otherListView
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											// The item is read from the row's tag under
											// R.string.key_tag, not from position. A null tag
											// makes the click do nothing.
											Object o = view
													.getTag(R.string.key_tag);

											NewsBean newsBean = (NewsBean) o;
											if (newsBean != null) {
												Intent intent = new Intent(
														NewsDetail2Activity.this,
														NewsDetail2Activity.class);
												intent.putExtra("newId",
														newsBean.getId());
												// The transition is set after startActivity, and
												// finish removes this screen, so detail screens
												// replace one another instead of piling up.
												startActivity(intent);
												((Activity) aQuery.getContext())
														.overridePendingTransition(
																R.anim.slide_right_in,
																R.anim.slide_left_out);
												finish();

											}
										}
									});
						}

					}

					@Override
					public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {

					}

					@Override
					public void abort() {

					}
				}).get(Constants.getUrl(getApplicationContext(),
				"/index.php/GetData133/getNewDetail"), params);

	}

	/**
	 * 分享按钮对应的事件
	 */
	public void doShare(View v) {
		// Posts the news id and treats the raw response body as the share link.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", newId);

		HttpUtil<Object> httpUtil = new HttpUtil<Object>(aQuery,
				new TypeToken<Object>() {
				}.getType());
		httpUtil.setOnHttpListener(new HttpListener<Object>() {

					@Override
					public void callback(String url, String response,
							Object t, AjaxStatus status) {
						mProgressDialogUtil.dismiss();
						// A null body, or a body equal to "5701" after trimming, shows the failure
						// toast instead of opening sharing.
						if (response == null || "5701".equals(response.trim())) {
							ToastUtil.showToast(aQuery.getContext(),
									"获取分享链接失败！");
						} else {

							// 打开分享列表
							String shareString = "向您分享一篇【美食易】资讯："
									+ newTitle + "。";// 分享的内容
							new ShareUtil(aQuery, 2)
									.doShare(true, shareString, response);
						}
					}

					@Override
					public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {

					}

					@Override
					public void abort() {

					}
				}).post(Constants.getUrl(getApplicationContext(),
				"/index.php/Share133/generateShareLink"), params);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Forwarded so the WebView pauses together with the activity.
		descView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Called after super.onDestroy and is the last use of descView.
		descView.destroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes the WebView that was paused in onPause.
		descView.onResume();
	}

}
