/*
 * Shows a city list in which exactly one position, curSelect, is highlighted with a white
 * background and a visible check image. All other rows get a light gray background with the image
 * hidden. notifyDataSetChangedWithSelect turns a region id into that position and then redraws the
 * list.
 */
package cn.beltalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.CityBean;

import java.util.List;

public class CityResAdatper extends BaseAdapter {

	private final LayoutInflater mLayoutInflater;
	private List<CityBean> mList;
	/**
	 * Defaults to 0, so the first city is highlighted until another selection is made.
	 */
	private int curSelect;

	public CityResAdatper(Context context, List<CityBean> list) {
		mLayoutInflater = LayoutInflater.from(context);
		mList = list;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void setCurSelect(int index) {
		curSelect = index;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		final ViewHolder holder;
		if (convertView == null) {
			view = mLayoutInflater.inflate(R.layout.city_res_item, parent,false);
			holder = new ViewHolder();

			holder.citynameView = (TextView) view.findViewById(R.id.nameView);
			holder.linear_city_res_item = (LinearLayout) view.findViewById(R.id.linear_city_res_item);
			holder.img_is_select = (ImageView) view.findViewById(R.id.img_is_select);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// Both branches set the background and the image visibility, because a recycled row may
		// still carry the look of its previous position.
		if (curSelect == position) {
			holder.linear_city_res_item.setBackgroundResource(R.color.white);
			holder.img_is_select.setVisibility(View.VISIBLE);
		} else {
			holder.linear_city_res_item.setBackgroundResource(R.color.gray_light_bg);
			holder.img_is_select.setVisibility(View.INVISIBLE);
		}

		CityBean cb = mList.get(position);
		String city = cb.getRegion_name();
		holder.citynameView.setText(city + " ");
		// Each row carries its CityBean under key_tag, next to the holder in the untagged slot.
		view.setTag(R.string.key_tag, cb);

		return view;
	}

	/**
	 * A null id or an id with no match keeps the previous selection. If several cities share the
	 * id, the last one wins. The list is refreshed in every case.
	 */
	public void notifyDataSetChangedWithSelect(String id) {
		if (id != null) {
			for (int i = 0; i < mList.size(); i++) {
				CityBean cBean = mList.get(i);
				if (id.equals(cBean.getRegion_id())) {
					setCurSelect(i);
				}
			}
		}
		super.notifyDataSetChanged();
	}

	private static class ViewHolder {
		public TextView citynameView;
		public LinearLayout linear_city_res_item;
		public ImageView img_is_select;
	}
}
