/*
 * Supplies NewsBaseFragment with this restaurant's layout, news type, list, adapter and restaurant
 * id. All of them are set up in onCreateView from the host BusinessDetailFragmentTabs activity.
 */
package cn.beltalia.ui;

import android.widget.BaseAdapter;

import cn.beltalia.R;
import cn.beltalia.adapter.News2Adatper;
import cn.beltalia.bean.NewsBean;

import com.androidquery.AQuery;

import java.util.LinkedList;

/**
 * 商家详情页面消息处理类
 */

public class BusinessInformationFragment extends NewsBaseFragment {

	private LinkedList<NewsBean> mList = null;

	private News2Adatper adatper = null;

	private BusinessDetailFragmentTabs mDetailFragmentTabs = null;

	private String restaurantID = "";

	@Override
	public int onCreateView() {
		// The host activity must be a BusinessDetailFragmentTabs, or this cast throws.
		mDetailFragmentTabs = (BusinessDetailFragmentTabs) getActivity();
		restaurantID = mDetailFragmentTabs.getRestaurantId();
		mList = new LinkedList<NewsBean>();
		// The adapter wraps the same list that setList returns, so rows added to that list show in
		// the adapter.
		adatper = new News2Adatper(getActivity(), mList);
		return R.layout.business_information;
	}

	@Override
	public void getTotal(int total) {
		super.getTotal(total);
		// Writes the total between two fixed strings into countView after the base class has
		// handled it.
		aQuery.id(R.id.countView).text("\u5171\u6709" + total + "\u6761");
	}

	@Override
	public int setType() {
		return NEWS_TYPE_INDUSTRY;
	}

	@Override
	public LinkedList<NewsBean> setList() {
		return mList;
	}

	@Override
	public BaseAdapter setAdatper() {
		return adatper;
	}

	@Override
	public String setRestaurantID() {
		return restaurantID;
	}

}
