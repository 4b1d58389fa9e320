/*
 * Provides the employment news type, its list and its adapter to NewsBaseFragment. onCreateView
 * creates the list and passes that same instance to the adapter, so entries added to the list are
 * what the adapter shows.
 */
package cn.beltalia.ui;

import android.widget.BaseAdapter;

import cn.beltalia.R;
import cn.beltalia.adapter.NewsEmployAdatper;
import cn.beltalia.bean.NewsBean;

import java.util.LinkedList;

public class NewsEmployFragment extends NewsBaseFragment {

	private LinkedList<NewsBean> mList = null;
	private NewsEmployAdatper adatper = null;

	@Override
	public int onCreateView() {
		// Must run before setList or setAdatper is used, because both return null until then.
		mList = new LinkedList<NewsBean>();
		adatper = new NewsEmployAdatper(getActivity(), mList);
		return R.layout.news_main;
	}

	@Override
	public int setType() {
		return NEWS_TYPE_EMPLOY;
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
		// Returns null, so no restaurant id is supplied.
		return null;
	}

}
