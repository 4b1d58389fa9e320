/*
 * Sets up the message news tab on NewsBaseFragment the same way as the industry tab, and also
 * reloads whenever a refresh broadcast arrives. The receiver is registered in onCreateView and
 * unregistered in onDestroyView, so it is only active while the view exists. Each broadcast calls
 * the base fragment's doPullRefreshing.
 */
package cn.beltalia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.BaseAdapter;

import cn.beltalia.R;
import cn.beltalia.adapter.NewsAdatper;
import cn.beltalia.bean.NewsBean;

import java.util.LinkedList;

public class NewsMessageFragment extends NewsBaseFragment{
	private LinkedList<NewsBean> mList = null;
	private NewsAdatper adatper = null;
	public static NewsMessageFragment mInstance;
	public static NewsMessageFragment getInstance(){
		return mInstance;
	}
	
	@Override
	public int onCreateView() {
		mList = new LinkedList<NewsBean>();
		adatper = new NewsAdatper(getActivity() ,mList);
		// Registered with the activity rather than the fragment, so it must be released in
		// onDestroyView below.
		getActivity().registerReceiver(SysNewChangeReceiver, new IntentFilter("cn.beltalia.main.refresh.news.action"));
		return R.layout.news_main;
	}

	@Override
	public int setType() {
		return NEWS_TYPE_MESSAGE;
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
		return null;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView; Android throws IllegalArgumentException
		// when unregistering a receiver that is not registered.
		getActivity().unregisterReceiver(SysNewChangeReceiver);
	}
	
	/**
	 * Reacts to the "cn.beltalia.main.refresh.news.action" broadcast by running the same pull
	 * refresh the user could trigger.
	 */
	BroadcastReceiver SysNewChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NewsMessageFragment.this.doPullRefreshing();
		}
	};
	
}
