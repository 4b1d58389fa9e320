/*
 * Supplies NewsBaseFragment with the industry news type, the news_main layout, a list and an
 * adapter built on that list. onCreateView creates both, so setList and setAdatper return null if
 * called before it.
 */
package cn.beltalia.ui;

import android.widget.BaseAdapter;

import cn.beltalia.R;
import cn.beltalia.adapter.NewsAdatper;
import cn.beltalia.bean.NewsBean;

import java.util.LinkedList;

public class NewsIndustryMessageFragment extends NewsBaseFragment{
	private LinkedList<NewsBean> mList = null;
	private NewsAdatper adatper = null;
	
	@Override
	public int onCreateView() {
		mList = new LinkedList<NewsBean>();
		adatper = new NewsAdatper(getActivity() ,mList);
		return R.layout.news_main;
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

	/**
	 * Returns null, so no restaurant id is passed on to the base fragment for this tab.
	 */
	@Override
	public String setRestaurantID() {
		return null;
	}

}
