/*
 * Shows each ResTagBean's keyword in a row, reusing rows through a holder. Each bean is attached
 * to its row under key_tag, so the click handler gets the chosen tag.
 */
package cn.beltalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.ResTagBean;

import java.util.List;

/**
 * 餐厅筛选菜单中的热门标签，行上以key_tag存放该ResTagBean
 */
public class ResTagAdatper extends BaseAdapter {

	private final LayoutInflater mLayoutInflater;
	private List<ResTagBean> mList;

	public ResTagAdatper(Context context, List<ResTagBean> list) {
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
			view = mLayoutInflater.inflate(R.layout.res_tag_item, parent, false);
			holder = new ViewHolder();
			holder.keywordView = (TextView) view.findViewById(R.id.keywordView);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		ResTagBean resTagBean = mList.get(position);
		holder.keywordView.setText(resTagBean.getKeyword());
		// Set on every bind, so reused rows never carry a stale tag.
		view.setTag(R.string.key_tag, resTagBean);
		return view;
	}

	private static class ViewHolder {
		public TextView keywordView;
	}
}
