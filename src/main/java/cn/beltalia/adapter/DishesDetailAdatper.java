/*
 * Supplies one page per DishesGroup to a RecyclingPagerAdapter and uses each group's name as the
 * page title. The pages carry no content: getView hands back the recycled view, or a new empty
 * View when there is nothing to reuse.
 */
package cn.beltalia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.beltalia.bean.DishesGroup;
import cn.beltalia.widgets.viewpager.RecyclingPagerAdapter;

import java.util.List;

public class DishesDetailAdatper extends RecyclingPagerAdapter {
	private Context mContext;
	private List<DishesGroup> dishesGroups;

	public DishesDetailAdatper(Context context, List<DishesGroup> dishesGroups) {
		mContext = context;
		this.dishesGroups = dishesGroups;
	}

	public CharSequence getPageTitle(int position) {
		return dishesGroups.get(position).getGroup_name();
	}

	@Override
	public int getCount() {
		return dishesGroups.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		return view == null ? new View(mContext) : view;
	}
}
