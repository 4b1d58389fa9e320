/*
 * Shows one branch of a restaurant: its contact rows come from the SubbranchDetail passed in the
 * launching intent, and a picture carousel with captions and an HTML description comes from a
 * server album lookup. onCreate reads the intent extras first, because initBranchInfo and getPic
 * both read subbranchDetail and restaurantID. The getPic callback fills mDetailList and then
 * builds the auto-scrolling pager. Each page change looks up that same list by position to refresh
 * the counter, the title and the WebView description. Tapping the phone, website or address rows
 * opens the dialer, a browser, or the map screen when coordinates exist.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.beltalia.R;
import cn.beltalia.adapter.SummaryAdatper;
import cn.beltalia.bean.BusinessAlbumDetail;
import cn.beltalia.bean.SubbranchDetail;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.GetPicById;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.StringCheck;
import cn.beltalia.util.ToastUtil;
import cn.beltalia.widgets.ScrollViewExtend;
import cn.beltalia.widgets.viewpager.AutoScrollViewPager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.beltalia.baidu.map.BaiduMapLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * 网点详情
 * 
 */
public class SubbranchDetailActivity extends BaseActivity {
	/**
	 * Restaurant id from the intent; it is sent with the branch id in the album request.
	 */
	String restaurantID = "";
	String restaurantName = "";
	// 结果编码
	private ErrorCode mErrorCode;
	// 等待加载d对话框
	private ProgressDialogUtil mProgressDialogUtil;

	/**
	 * Must arrive in the "SubbranchDetail" extra, because onCreate dereferences it at once for the
	 * title and the contact rows.
	 */
	private SubbranchDetail subbranchDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subbranch_detail);
		setTitle(null);
		mErrorCode = ErrorCode.getInstance(this);
		mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
		mProgressDialogUtil.setOnDismissListener(new ProgressDialogUtil.DismissListener() {

			@Override
			public void onDismiss() {
			}
		});
		Intent intent = getIntent();

		subbranchDetail = (SubbranchDetail) intent
				.getSerializableExtra("SubbranchDetail");
		restaurantID = intent.getStringExtra("restaurantID");
		restaurantName = intent.getStringExtra("restaurantName");
		// Created before getPic so the album callback has a list to add into.
		mDetailList = new ArrayList<BusinessAlbumDetail>();

		initBranchInfo();
		getPic();

		// The header reads restaurant, two dashes, then branch; for example "A" and "B" give
		// "A--B".
		aQuery.id(R.id.sub_titleView).text(restaurantName+"--"+subbranchDetail.getBran_name());

	}

	/**
	 * Album entries in server order; pager page i shows entry i's picture, title and description.
	 */
	private List<BusinessAlbumDetail> mDetailList;

	private void getPic() {
		GetPicById getPicById = new GetPicById(aQuery) {

			@Override
			public void _callback(String url, String returnJson,
					List<BusinessAlbumDetail> t, AjaxStatus status) {
				mProgressDialogUtil.dismiss();
				int httpCode = status.getCode();
				// This counts as a network failure only when the status is not 200 and there is no
				// body; a non-200 reply that carries a body still goes to mErrorCode.show.
				if (httpCode != 200 && returnJson == null) {
					mErrorCode.showHttpError(httpCode);
					return;
				}
				// 判断是否出错
				boolean isError = mErrorCode.show(returnJson, false);
				if (isError)
					return;
				mDetailList.addAll(t);
				// With an empty album, the counter, title, description and pager are all left as
				// they were.
				if (mDetailList.size() > 0) {
					final String desc = mDetailList.get(0).getPic_desc();
					String title = mDetailList.get(0).getPic_title();
					// The counter starts on the first picture, so three pictures give "1/3".
					aQuery.id(R.id.pageView).text("1/" + mDetailList.size());
					String urls[] = new String[mDetailList.size()];
					aQuery.id(R.id.pageTitleView).text(title);
					detailWebView(desc);
					// Copies each entry's picture URL into the same index, keeping URLs aligned
					// with mDetailList.
					for (int i = 0; i < mDetailList.size(); i++) {
						urls[i] = mDetailList.get(i).getPic_url();
						autoScrollViewPager(urls);
					}
				}

			}

			@Override
			public void _initAjaxCallback(AjaxCallback<?> cb) {

			}

		};
		// Starts the album request for this restaurant and branch; the callback above runs when
		// the reply arrives.
		getPicById.get(4, restaurantID, subbranchDetail.getBran_id());

	}

	/**
	 * Builds the carousel over the given URLs. It cycles automatically, stops when touched and
	 * restarts when the finger lifts. Its page listener keeps the counter, title and description
	 * in step with the shown page.
	 */
	private void autoScrollViewPager(final String[] urlList) {
		final ScrollViewExtend scrollViewExtend = (ScrollViewExtend) aQuery
				.id(R.id.scrollViewExtend).getView();
		SummaryAdatper adp = new SummaryAdatper(this, urlList);
		final AutoScrollViewPager viewPager = (AutoScrollViewPager) aQuery.id(
				R.id.picPager).getView();
		viewPager.setCycle(true);
		viewPager.setDirection(1);
		viewPager.setInterval(5000);
		viewPager.setStopScrollWhenTouch(true);
		viewPager.setAdapter(adp);
		viewPager.setCurrentItem(0, true);
		viewPager.startAutoScroll();
		if (urlList.length > 0) {
			aQuery.id(R.id.pageView).text("1/" + urlList.length);
		}
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Position is zero-based, so the second of five pages shows "2/5".
				aQuery.id(R.id.pageView)
						.text((position + 1) + "/" + urlList.length);
				// Relies on urlList having been built from mDetailList in the same order.
				BusinessAlbumDetail db = mDetailList.get(position);
				final String title = db.getPic_title();
				aQuery.id(R.id.pageTitleView).text(title);
				detailWebView(db.getPic_desc());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// 手指抬起后恢复自动翻页
		scrollViewExtend.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!viewPager.isAutoScroll())
						viewPager.startAutoScroll();
				}
				// Returning false leaves the event unconsumed, so the scroll view still scrolls
				// normally.
				return false;
			}
		});

	}

	/**
	 * Wraps the description fragment in a minimal UTF-8 HTML page and loads it, then hides the
	 * detailBar progress view when loading finishes. A null desc is concatenated as the text
	 * "null".
	 */
	private void detailWebView(final String desc) {
		WebView detailWeb = aQuery.id(R.id.detailView).getWebView();

		WebSettings webSettings = detailWeb.getSettings();
		webSettings.setAppCacheEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// The page is passed as the format argument, not the format itself, so any '%' in the
		// description is left as it is; the result is only padded with two spaces on each side.
		final String htmlText = "  %s  ";
		String beigin = "<html><head><meta http-equiv='Content-Type' "
				+ "content='text/html; charset=utf-8'/>"
				+ "<body  style=\"display:inline\">";

		String end = "</body></html>";
		final String htmlPage = beigin + desc + end;
		detailWeb.loadDataWithBaseURL(null,
				String.format(htmlText, htmlPage), "text/html", "UTF-8", null);
		detailWeb.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				aQuery.id(R.id.detailBar).gone();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});
	}

	/**
	 * Each field (two phones, address, website) shows labelled text when non-empty, or hides its
	 * whole row. Click handlers are attached to every row, but a hidden row cannot be tapped.
	 */
	private void initBranchInfo() {
		String tel = this.subbranchDetail.getBran_tel();
		if (!TextUtils.isEmpty(tel)) {

			aQuery.id(R.id.phone1View).text("手机：" + tel);
		} else {
			aQuery.id(R.id.phone1layout).gone();
		}
		String tel2 = this.subbranchDetail.getBran_tel2();
		if (!TextUtils.isEmpty(tel2)) {

			aQuery.id(R.id.phone2View).text("手机：" + tel2);
		} else {
			aQuery.id(R.id.phone2Layout).gone();
		}
		String address = this.subbranchDetail.getBran_address();
		if (!TextUtils.isEmpty(address)) {

			aQuery.id(R.id.addressView).text("地址：" + address);
		} else {
			aQuery.id(R.id.addressLayout).gone();
		}
		final String webSiteView = this.subbranchDetail.getBran_web();
		if (!TextUtils.isEmpty(webSiteView)) {

			aQuery.id(R.id.webSiteView).text("网址：" + webSiteView);
		} else {
			aQuery.id(R.id.webSiteLayout).gone();
		}
		// TelphoneCall ignores empty numbers, so the listener is harmless even when the number is
		// missing.
		aQuery.id(R.id.phone1layout).clicked(
				new TelphoneCall(this.subbranchDetail.getBran_tel()));
		aQuery.id(R.id.phone2Layout).clicked(
				new TelphoneCall(this.subbranchDetail.getBran_tel2()));
		aQuery.id(R.id.webSiteLayout).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				// The address is parsed as given; "http://" is added when it has no scheme.
				Uri content_url = Uri.parse(webSiteView);
				if (content_url.getScheme() == null) {
					content_url = Uri.parse("http://" + webSiteView);
				}
				intent.setData(content_url);
				startActivity(intent);

			}
		});
		aQuery.id(R.id.addressLayout).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The map opens only when both coordinates are non-empty: bran_lx goes out as
				// longitude and bran_ly as latitude. Otherwise a toast is shown.
				if (!StringCheck.isEmpty(subbranchDetail.getBran_lx())
						&& !StringCheck.isEmpty(subbranchDetail.getBran_ly())) {
					Intent intent = new Intent(SubbranchDetailActivity.this,
							BaiduMapLocation.class);
					intent.putExtra("longitude", subbranchDetail.getBran_lx());
					intent.putExtra("latitude", subbranchDetail.getBran_ly());
					startActivity(intent);
				} else {
					ToastUtil.showToast(SubbranchDetailActivity.this, "没有该商家地图坐标");
				}

			}
		});

	}

	/**
	 * Opens the dialer with the number captured at construction; ACTION_DIAL only fills in the
	 * number and does not place the call.
	 */
	private class TelphoneCall implements View.OnClickListener {
		private String tel = null;

		public TelphoneCall(String tel) {
			this.tel = tel;
		}

		@Override
		public void onClick(View v) {
			// 用intent启动拨打电话
			if (!TextUtils.isEmpty(tel)) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + tel));
				startActivity(intent);
			}
		}

	}

}
