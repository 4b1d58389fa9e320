/*
 * Adapts a list of CityBean to rows showing the region name. Row views are reused through a
 * holder, and each bean is attached to its row so click handlers can read it back by key_tag.
 */
package cn.beltalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.CityBean;

import java.util.List;

/**
 * 地区列表，每行一个地区名，行上以key_tag存放该CityBean
 */
public class CityAdatper extends BaseAdapter {

	private final LayoutInflater mLayoutInflater;
	private List<CityBean> mList;

	public CityAdatper(Context context, List<CityBean> list) {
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

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		final ViewHolder holder;
		if (convertView == null) {
			view = mLayoutInflater.inflate(R.layout.city_item, parent, false);
			holder = new ViewHolder();
			holder.citynameView = (TextView) view.findViewById(R.id.nameView);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		CityBean cb = mList.get(position);
		String city = cb.getRegion_name();
		// 全市一项的名称形如"佛山=全市"，只显示"="后面的部分
		if (city.contains("=")) {
			// Example: "佛山=全市" splits into ["佛山", "全市"], and index 1 gives "全市".
			city = city.split("=")[1];
		}
		holder.citynameView.setText(city);
		// Set again on every bind, so a recycled row always carries its current bean.
		view.setTag(R.string.key_tag, cb);

		return view;
	}

	private static class ViewHolder {
		public TextView citynameView;
	}
}
