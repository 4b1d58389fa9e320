/*
 * Turns NewsBean items into rows of picture, title and update time, reusing views through a
 * holder. The time shows as a date for older items and as an hour for items updated today, using
 * DateTimeUtil. Pictures come from the shared ImageLoader with the common display options. Each
 * row carries its NewsBean under key_tag for the click handler.
 */
package cn.beltalia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.NewsBean;
import cn.beltalia.util.AnimateFirstDisplayListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.DateTimeUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

/**
 * 商家详情的资讯列表：图片、标题和更新时间（同一商家，不显示商家名）
 */
public class News2Adatper extends BaseAdapter {

	private Context mContext;
	private final LayoutInflater mLayoutInflater;
	private List<NewsBean> mList;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * A single listener instance is shared by every row of this adapter.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public News2Adatper(Context context, List<NewsBean> list) {
		mLayoutInflater = LayoutInflater.from(context);
		this.mContext = context;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.news_main_item_2, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.timeView = (TextView) convertView.findViewById(R.id.timeView);
			holder.newTitleView = (TextView) convertView.findViewById(R.id.newTitleView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NewsBean n = mList.get(position);
		String updateTime = n.getUpdate_time();
		if (updateTime != null) {
			// Compares the date part of updateTime with today's short date; a match means the item
			// was updated today, so only the time of day is shown.
			if (!DateTimeUtil.getDate(updateTime).equals(DateTimeUtil.getShortToday())) {
				holder.timeView.setText(DateTimeUtil.getOnlyDate(updateTime));
			} else {
				holder.timeView.setText(DateTimeUtil.getHourFormat(updateTime));
			}
		}
		holder.newTitleView.setText(n.getTitle());
		// Without a picture URL the app icon is set, so a recycled row does not keep the previous
		// item's image.
		if (!TextUtils.isEmpty(n.getPicURL())) {
			imageLoader.displayImage(n.getPicURL(), holder.imageView, Constants.IMAGE_OPTIONS, animateFirstListener);
		} else {
			holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.app_icon));
		}

		// NewsBaseFragment 点击时从这里取 NewsBean
		convertView.setTag(R.string.key_tag, n);
		return convertView;
	}

	private static class ViewHolder {
		private ImageView imageView;
		private TextView timeView;
		private TextView newTitleView;
	}
}
