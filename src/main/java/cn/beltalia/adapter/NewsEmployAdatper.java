/*
 * Binds NewsBean items to text-only rows of shop name, title and update time. Rows are reused
 * through a holder, and each row is tagged with its bean. The time rule matches the other news
 * lists: a date for past days and an hour for today.
 */
package cn.beltalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.NewsBean;
import cn.beltalia.util.DateTimeUtil;

import java.util.List;

/**
 * 招聘信息列表：店铺名字、标题和更新时间（不带图片）
 */
public class NewsEmployAdatper extends BaseAdapter {

	private final LayoutInflater mLayoutInflater;
	private List<NewsBean> mList;

	public NewsEmployAdatper(Context context, List<NewsBean> list) {
		mLayoutInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if (convertView == null) {
			view = mLayoutInflater.inflate(R.layout.news_employ_item, parent, false);
			holder = new ViewHolder();
			holder.nameView = (TextView) view.findViewById(R.id.nameView);
			holder.timeView = (TextView) view.findViewById(R.id.timeView);
			holder.newTitleView = (TextView) view.findViewById(R.id.newTitleView);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		NewsBean n = mList.get(position);
		String updateTime = n.getUpdate_time();
		holder.nameView.setText(n.getRes_name());
		if (updateTime != null) {
			// An item updated today shows only the hour; an item from any other day shows only the
			// date.
			if (!DateTimeUtil.getDate(updateTime).equals(DateTimeUtil.getShortToday())) {
				holder.timeView.setText(DateTimeUtil.getOnlyDate(updateTime));
			} else {
				holder.timeView.setText(DateTimeUtil.getHourFormat(updateTime));
			}
		} else {
			// Cleared so a recycled row does not show the previous item's time.
			holder.timeView.setText("");
		}
		holder.newTitleView.setText(n.getTitle());

		// 点击时从这里取 NewsBean
		view.setTag(R.string.key_tag, n);
		return view;
	}

	private static class ViewHolder {
		private TextView nameView;
		private TextView timeView;
		private TextView newTitleView;
	}
}
