/*
 * Chooses the news type from the NEWS_TYPE intent extra, defaulting to industry news, and supplies
 * NewsBaseActivity with one list and the adapter that matches that type. The employment type uses
 * NewsEmployAdatper, and every other value uses NewsAdatper.
 */
package cn.beltalia.ui;

import android.widget.BaseAdapter;

import cn.beltalia.R;
import cn.beltalia.adapter.NewsAdatper;
import cn.beltalia.adapter.NewsEmployAdatper;
import cn.beltalia.bean.NewsBean;

import java.util.LinkedList;

//资讯资讯
public class NewsIndustryMessageActivity extends NewsBaseActivity {
	private int new_type;
	public static final String NEWS_TYPE = "news_type";

	private LinkedList<NewsBean> mList = null;
	private NewsAdatper adatper = null;
	private NewsEmployAdatper employAdatper = null;

	@Override
	public int onCreate() {
		// Read before either adapter is created, because the adapter choice depends on it.
		new_type = getIntent().getIntExtra(NEWS_TYPE, NEWS_TYPE_INDUSTRY);
		mList = new LinkedList<NewsBean>();
		// Only one adapter is created, and the other field stays null.
		if (new_type == NEWS_TYPE_EMPLOY) {
			employAdatper = new NewsEmployAdatper(this, mList);
		} else {
			adatper = new NewsAdatper(this, mList);
		}
		return R.layout.activity_news_main;
	}

	@Override
	public int setType() {
		// Any value other than employment is reported as industry. For example, an unknown extra
		// value still returns NEWS_TYPE_INDUSTRY.
		return (new_type == NEWS_TYPE_EMPLOY) ? NEWS_TYPE_EMPLOY : NEWS_TYPE_INDUSTRY;
	}

	@Override
	public LinkedList<NewsBean> setList() {
		return mList;
	}

	@Override
	public BaseAdapter setAdatper() {
		// This branch mirrors the one in onCreate, so the adapter that is returned is always the
		// one that was built.
		if (new_type == NEWS_TYPE_EMPLOY) {
			return employAdatper;
		} else {
			return adatper;
		}
	}

	@Override
	public String setRestaurantID() {
		return null;
	}

}
