package cn.beltalia.view;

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
 * 弹出列表（ListDialog）的地区名列表
 */
public class ListDialogAdapter extends BaseAdapter {

	private final LayoutInflater mLayoutInflater;
	private List<CityBean> mList;

	public ListDialogAdapter(Context context, List<CityBean> list) {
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
			holder.nameView = (TextView) view.findViewById(R.id.nameView);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		holder.nameView.setText(mList.get(position).getRegion_name());
		return view;
	}

	private static class ViewHolder {
		public TextView nameView;
	}
}
