/*
 * Shows a pushed news item using the same layout as the other detail screens. It sends the id
 * under "pushId" to a separate endpoint and includes "type" 2 when asking for a share link. The
 * detail callback fills the text views and WebView from the first detail entry. It also collects
 * the image URLs into picUrl and then calls autoScrollViewPager, which builds a looping pager with
 * a "current/total" counter. If there are no images, the pager is hidden. Unlike the other detail
 * screen, the WebView is looked up inside the callback, so it does not follow the activity's
 * lifecycle.
 */
package cn.beltalia.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.beltalia.R;
import cn.beltalia.adapter.SummaryAdatper;
import cn.beltalia.bean.News2Bean;
import cn.beltalia.bean.News2DetailBean;
import cn.beltalia.bean.News2PicBean;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.FilterHtml;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.ShareUtil;
import cn.beltalia.util.ToastUtil;
import cn.beltalia.widgets.ScrollViewExtend;
import cn.beltalia.widgets.viewpager.AutoScrollViewPager;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 推送资讯详情，带图片轮播
 */
public class NewsDetail3Activity extends BaseActivity {

	private ProgressDialogUtil mProgressDialogUtil;
	private ErrorCode mErrorCode;

	/**
	 * Holds the intent's "newId" extra, which is sent under the "pushId" key.
	 */
	private String newId;
	/**
	 * Filled only by the detail callback, which sets it before calling autoScrollViewPager, the
	 * only reader.
	 */
	private String[] picUrl;
	/**
	 * Stays null until a load returns a detail entry, and doShare reads it.
	 */
	private String newTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		setTitle(null);
		mErrorCode = ErrorCode.getInstance(this);
		mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
		mProgressDialogUtil
				.setOnDismissListener(new ProgressDialogUtil.DismissListener() {

					@Override
					public void onDismiss() {

					}
				});
		newId = getIntent().getStringExtra("newId");

		getDetail(newId);
		// The error layout appears only on failure, so a tap repeats the same push-detail request.
		aQuery.id(R.id.neterrorLayout)
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getDetail(newId);
					}
				});
	}

	/**
	 * Shows the dialog and issues a GET. The callback dismisses the dialog first and then follows
	 * the same error ladder as the other detail screen: no code 200 with no body, then
	 * show(response), then an unparsed bean.
	 */
	private void getDetail(String newId) {
		mProgressDialogUtil.show();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pushId", newId);

		HttpUtil<News2Bean> httpUtil = new HttpUtil<News2Bean>(aQuery,
				new TypeToken<News2Bean>() {
				}.getType());
		httpUtil.setOnHttpListener(new HttpListener<News2Bean>() {

					@Override
					public void callback(String url, String response,
							News2Bean t, AjaxStatus status) {
						mProgressDialogUtil.dismiss();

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
						if (t == null) {
							aQuery.id(R.id.scrollview).gone();
							aQuery.id(R.id.neterrorLayout)
									.visible();
							mErrorCode.show("-10");
							return;
						}
						List<News2DetailBean> d = t.getNew_detail();
						List<News2PicBean> p = t.getNew_pic();

						// Checked before the detail entries, so the share button can appear even
						// when there is no detail to show.
						String canShare = t.getCanShare();
						if (canShare != null && "1".equals(canShare)) {
							aQuery.id(R.id.newShareButton_top)
									.visibility(View.VISIBLE);
						}

						if (d != null && !d.isEmpty()) {
							// 只取第一条数据
							News2DetailBean Dbean = d.get(0);
							// Only the layout algorithm is set here, so the other WebView settings
							// stay at their defaults.
							WebView descView = aQuery.id(R.id.descView)
									.getWebView();
							WebSettings webSettings = descView.getSettings();
							webSettings
									.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
							String str = FilterHtml
									.filterHtmlTag_a_p_br(Dbean
											.getDescription());
							// The filtered description is loaded as a fragment without an html or
							// head wrapper, with the image style appended to make images
							// full-width.
							descView.loadDataWithBaseURL(
									null,
									str
											+ "<style>img{width:100%;height:auto;overflow:hidden;}</style>",
									"text/html", "UTF-8", null);
							aQuery.id(R.id.newsTitleView).text(Dbean
									.getTitle());
							aQuery.id(R.id.resNameView).text(Dbean
									.getRes_name());
							aQuery.id(R.id.dateView).text(Dbean
									.getUpdate_time());

							newTitle = Dbean.getTitle();

						}

						// For example, three pictures give a picUrl of length 3 and an initial
						// counter of "1/3". A null or empty list hides the pager instead.
						ArrayList<String> aList = new ArrayList<String>();

						if (p != null && p.size() > 0) {
							for (int i = 0; i < p.size(); i++) {
								News2PicBean Pbean = p.get(i);
								aList.add(Pbean.getPic_url());
							}
							picUrl = aList.toArray(new String[0]);
							// The scroll view is cast to ScrollViewExtend, so the layout must
							// declare it as that class.
							autoScrollViewPager(((ScrollViewExtend) findViewById(R.id.scrollview)));
						} else {
							aQuery.id(R.id.picPager)
									.visibility(View.GONE);
						}

					}

					@Override
					public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {

					}

					@Override
					public void abort() {

					}
				}).get(Constants.getUrl(getApplicationContext(),
				"/index.php/GetData133/getNewPushDetail"), params);

	}

	/**
	 * 分享按钮对应的事件
	 */
	public void doShare(View v) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", newId);
		// This "type" value is what sets this share request apart from the detail screen's, which
		// sends only the id.
		params.put("type", 2);

		HttpUtil<Object> httpUtil = new HttpUtil<Object>(aQuery,
				new TypeToken<Object>() {
				}.getType());
		httpUtil.setOnHttpListener(new HttpListener<Object>() {

					@Override
					public void callback(String url, String response,
							Object t, AjaxStatus status) {
						mProgressDialogUtil.dismiss();
						// A null body, or "5701" after trimming, means no link was returned.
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

	/**
	 * Configures the pager to loop, change page every 5000 ms and stop on touch, then starts auto
	 * scrolling from the first page. It also keeps the counter in step with the page and restarts
	 * scrolling once a touch on the outer scroll view ends.
	 */
	private void autoScrollViewPager(
			final ScrollViewExtend scrollViewExtend) {
		final String[] urlList = picUrl;
		SummaryAdatper summaryAdatper = new SummaryAdatper(this, urlList);
		final AutoScrollViewPager viewPager = (AutoScrollViewPager) aQuery.id(
				R.id.picPager).getView();
		viewPager.setCycle(true);
		viewPager.setDirection(1);
		viewPager.setInterval(5000);
		viewPager.setStopScrollWhenTouch(true);
		viewPager.setAdapter(summaryAdatper);
		viewPager.setCurrentItem(0, true);
		viewPager.startAutoScroll();
		// The only caller runs this after collecting at least one URL, so in practice this branch
		// always shows the pager and counter.
		if (urlList.length > 0) {
			aQuery.id(R.id.picPager).visible();
			aQuery.id(R.id.pageView).text("1/" + urlList.length);
			aQuery.id(R.id.relativePicCount).visible();
		}

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Java evaluates the expression left to right, so position + 1 is added as a
				// number before the string is joined. For example, position 2 of 3 shows "3/3".
				aQuery.id(R.id.pageView).text(position + 1 + "/"
						+ urlList.length);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		scrollViewExtend.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// When a touch on the outer scroll view lifts and the pager is no longer auto
				// scrolling, scrolling starts again.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!viewPager.isAutoScroll()) {
						viewPager.startAutoScroll();
					}
				}
				// Returning false leaves the event unconsumed, so the scroll view still scrolls
				// normally.
				return false;
			}
		});
	}
}
