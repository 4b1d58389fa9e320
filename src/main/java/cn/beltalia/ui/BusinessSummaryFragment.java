/*
 * Fills a restaurant's summary tab with an auto-scrolling picture carousel, an HTML description in
 * a WebView, and rows for mobile, two phones, address and website. Each row is hidden when its
 * value is empty and opens the dialer, a browser or the map screen when tapped. All data comes
 * from the RestaurantDetail of the host BusinessDetailFragmentTabs, read once in onCreateView. The
 * carousel stops when touched and restarts when the finger lifts anywhere on the surrounding
 * ScrollViewExtend.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.beltalia.R;
import cn.beltalia.adapter.SummaryAdatper;
import cn.beltalia.bean.RestaurantDetail;
import cn.beltalia.bean.RestaurantMember;
import cn.beltalia.util.FilterHtml;
import cn.beltalia.util.StringCheck;
import cn.beltalia.util.ToastUtil;
import cn.beltalia.widgets.ScrollViewExtend;
import cn.beltalia.widgets.viewpager.AutoScrollViewPager;

import com.androidquery.AQuery;
import com.beltalia.baidu.map.BaiduMapLocation;

/**
 * 
 * 商家简述类
 */
public class BusinessSummaryFragment extends Fragment {
	private AQuery aQuery = null;
	private BusinessDetailFragmentTabs mDetailFragmentTabs = null;
	private RestaurantDetail mRestaurantDetail;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.business_summary, container, false);

		mDetailFragmentTabs = (BusinessDetailFragmentTabs) getActivity();
		mRestaurantDetail = mDetailFragmentTabs.getmRestaurantDetail();
		aQuery = new AQuery(getActivity(), v);

		// The root of the inflated layout must be a ScrollViewExtend, or this cast throws.
		autoScrollViewPager((ScrollViewExtend) v);
		detailWebView();

		return v;
	}

	private void autoScrollViewPager(final ScrollViewExtend scrollViewExtend) {
		// The picture array feeds both the adapter and the page counter, so it must not be null.
		final String[] urlList = mRestaurantDetail.getPic_array();

		final SummaryAdatper summaryAdatper = new SummaryAdatper(getActivity(),
				urlList);
		final AutoScrollViewPager viewPager = (AutoScrollViewPager) aQuery
				.id(R.id.picPager).getView();
		viewPager.setCycle(true);
		viewPager.setDirection(1);
		viewPager.setInterval(5000L);
		// Touch stops the auto scroll; the scroll view's ACTION_UP handler below restarts it.
		viewPager.setStopScrollWhenTouch(true);
		viewPager.setAdapter(summaryAdatper);
		viewPager.setCurrentItem(0, true);
		viewPager.startAutoScroll();
		// The counter is set only when there are pictures, e.g. 4 pictures give "1/4", and page
		// changes then update it.
		if (urlList.length > 0) {
			aQuery.id(R.id.pageView).text("1/" + urlList.length);
		}

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				aQuery.id(R.id.pageView).text((arg0 + 1) + "/" + urlList.length);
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
			public boolean onTouch(View arg0, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!viewPager.isAutoScroll()) {
						viewPager.startAutoScroll();
					}
				}
				// Returning false lets the scroll view keep handling the touch and scrolling.
				return false;
			}

		});

	}

	private void detailWebView() {

		WebView detailWeb = aQuery.id(R.id.detailView).getWebView();
		WebSettings webSettings = detailWeb.getSettings();
		webSettings.setAppCacheEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Only the first entry of getMember_rs is used, so that list must have at least one
		// element.
		RestaurantMember member = mRestaurantDetail.getMember_rs().get(0);

		String desc = member.getRes_desc();
		// The format pads the filtered description with two spaces on each side; a null
		// description loads an empty page.
		String s = "  %s  ";
		String testStr = "";
		if (desc != null) {
			testStr = String.format(s, FilterHtml.filterHtmlTag_a_p_br(desc));
		}
		detailWeb.loadDataWithBaseURL(null, testStr, "text/html", "UTF-8", null);

		setButton(member);
		detailWeb.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The detailBar view is hidden once the WebView finishes loading the description.
				aQuery.id(R.id.detailBar).gone();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});

	}

	/**
	 * Hides each contact row whose value is empty, shows the others with a fixed prefix, and
	 * attaches a click action to every row.
	 */
	private void setButton(RestaurantMember member) {
		final String mobile = member.getRes_mobile();
		if (!TextUtils.isEmpty(mobile)) {
			aQuery.id(R.id.telView).text("\u624b\u673a\uff1a" + mobile);
		} else {
			aQuery.id(R.id.telLayout).gone();
		}

		final String tel = member.getRes_tel();
		if (!TextUtils.isEmpty(tel)) {
			aQuery.id(R.id.phone1View).text("\u7535\u8bdd\uff1a" + tel);
		} else {
			aQuery.id(R.id.phone1layout).gone();
		}

		final String tel2 = member.getRes_tel2();
		if (!TextUtils.isEmpty(tel2)) {
			aQuery.id(R.id.phone2View).text("\u7535\u8bdd\uff1a" + tel2);
		} else {
			aQuery.id(R.id.phone2Layout).gone();
		}

		final String address = member.getRes_address();
		if (!TextUtils.isEmpty(address)) {
			aQuery.id(R.id.addressView).text("\u5730\u5740\uff1a" + address);
		} else {
			aQuery.id(R.id.addressLayout).gone();
		}

		final String webSiteView = member.getRes_website();
		if (!TextUtils.isEmpty(webSiteView)) {
			aQuery.id(R.id.webSiteView).text("\u7f51\u5740\uff1a" + webSiteView);
		} else {
			aQuery.id(R.id.webSiteLayout).gone();
		}


		// Dialing listeners are attached even to hidden rows; TelphoneCall does nothing for an
		// empty number.
		aQuery.id(R.id.telLayout).clicked(new TelphoneCall(member.getRes_mobile()));
		aQuery.id(R.id.phone1layout).clicked(new TelphoneCall(member.getRes_tel()));
		aQuery.id(R.id.phone2Layout).clicked(new TelphoneCall(member.getRes_tel2()));
		aQuery.id(R.id.webSiteLayout).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// The website string goes to the browser Intent as given, with no scheme added.
				Uri content_url = Uri.parse(webSiteView);
				intent.setData(content_url);
				startActivity(intent);
			}
		});
		aQuery.id(R.id.addressLayout).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The map opens only when both latitude and longitude are non-empty; otherwise a
				// toast is shown.
				if (!StringCheck.isEmpty(mDetailFragmentTabs.getLatitude()) &&  
						!StringCheck.isEmpty(mDetailFragmentTabs.getLongitude())){
					Intent intent = new Intent(getActivity(), BaiduMapLocation.class);
					intent.putExtra("longitude",mDetailFragmentTabs.getLongitude());
					intent.putExtra("latitude",mDetailFragmentTabs.getLatitude());
					startActivity(intent);
				}else{
					ToastUtil.showToast(getActivity(), "\u6ca1\u6709\u8be5\u5546\u5bb6\u5730\u56fe\u5750\u6807");
				}
			}
		});
	}
	
	/**
	 * Opens the dialer with the stored number filled in; ACTION_DIAL lets the user confirm rather
	 * than placing the call.
	 */
	private class TelphoneCall implements View.OnClickListener{
		private String tel = null;
		
		public TelphoneCall(String tel){
			this.tel = tel;
		}
		
		@Override
		public void onClick(View v) {
			if (!TextUtils.isEmpty(tel)) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + tel));
				startActivity(intent);
			} 
			
		}
	}
}
