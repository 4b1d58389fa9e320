package cn.beltalia.widgets.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * 像ListView的Adapter一样复用页面：移出的页面留作下一页的convertView
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
	private LinkedList<View> recycledViews = new LinkedList<View>();

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View convertView = recycledViews.poll();
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		recycledViews.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * 取第position页的视图，convertView为可复用的旧页面（可能为null）
	 */
	public abstract View getView(int position, View convertView, ViewGroup container);
}
