/*
 * Binds NewsBean items to rows of title and date. Rows are reused through a view holder, and the
 * bean is stored on each row under key_tag.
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
 * 资讯详情下面的相关优惠列表：标题和日期
 */
public class OtherNewsAdatper extends BaseAdapter {

	private final LayoutInflater mLayoutInflater;
	private List<NewsBean> mList;

	public OtherNewsAdatper(Context context, List<NewsBean> list) {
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
			view = mLayoutInflater.inflate(R.layout.other_news_item, parent, false);
			holder = new ViewHolder();
			holder.newTitleView = (TextView) view.findViewById(R.id.newTitleView);
			holder.timeView = (TextView) view.findViewById(R.id.timeView);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		NewsBean n = mList.get(position);
		holder.newTitleView.setText(n.getTitle());
		if (n.getUpdate_time() != null) {
			// Always shows only the date, even for items updated today, unlike the other news
			// lists.
			holder.timeView.setText(DateTimeUtil.getOnlyDate(n.getUpdate_time()));
		} else {
			// Empty text keeps a recycled row from showing the previous item's date.
			holder.timeView.setText("");
		}

		// NewsDetail2Activity 点击时从这里取 NewsBean
		view.setTag(R.string.key_tag, n);
		return view;
	}

	private static class ViewHolder {
		private TextView newTitleView;
		private TextView timeView;
	}
}
