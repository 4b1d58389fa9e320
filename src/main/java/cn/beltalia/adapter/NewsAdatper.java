/*
 * Binds NewsBean entries to news_main_item rows showing the restaurant name, the title, the update
 * time and a picture. Child views are cached in a ViewHolder kept as the view's tag. The time
 * appears either as a date or as an hour, depending on whether the update falls on today according
 * to DateTimeUtil. Pictures come from the shared ImageLoader, and the app icon is shown when the
 * URL is empty.
 */
package cn.beltalia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class NewsAdatper extends android.widget.BaseAdapter {

	/**
	 * Kept to load the fallback app icon drawable.
	 */
	private Context mContext;
	private final LayoutInflater mLayoutInflater;
	private List<NewsBean> mList;

	// 声明 ImageLoader 对象
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public NewsAdatper(Context context, List<NewsBean> list) {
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
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if (convertView == null) {
			view = mLayoutInflater.inflate(R.layout.news_main_item, parent,
					false);
			holder = new ViewHolder();
			holder.nameView = ((TextView) view.findViewById(R.id.nameView));
			holder.imageView = ((ImageView) view.findViewById(R.id.imageView));
			holder.timeView = ((TextView) view.findViewById(R.id.timeView));
			holder.newTitleView = ((TextView) view.findViewById(R.id.newTitleView));
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		NewsBean n = mList.get(position);
		String name = n.getRes_name();
		String newTitle = n.getTitle();
		String updateTime = n.getUpdate_time();

		holder.nameView.setText(name);

		// The date helpers are called only when the update time is not null.
		if (updateTime != null) {
			String string = DateTimeUtil.getDate(updateTime);
			// The date part from DateTimeUtil.getDate is compared with getShortToday as text, so
			// both must use the same format. A mismatch shows only the date, and a match shows the
			// hour form from getHourFormat.
			if (!string.equals(DateTimeUtil.getShortToday())) {
				holder.timeView.setText(DateTimeUtil.getOnlyDate(updateTime));
			} else {
				holder.timeView.setText(DateTimeUtil.getHourFormat(updateTime));
			}
		}
		holder.newTitleView.setText(newTitle);
		if (!TextUtils.isEmpty(n.getPicURL())) {
			imageLoader.displayImage(n.getPicURL(), holder.imageView,
					Constants.IMAGE_OPTIONS, animateFirstListener);
		} else {
			// The pending load for this recycled ImageView is cancelled first, so a late picture
			// cannot replace the app icon set next.
			imageLoader.cancelDisplayTask(holder.imageView);
			holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.app_icon));
		}

		// The news bean is stored under key_tag, separate from the ViewHolder tag.
		view.setTag(R.string.key_tag, n);
		return view;
	}

	private static class ViewHolder {
		private TextView nameView;
		private ImageView imageView;
		private TextView timeView;
		private TextView newTitleView;
	}
}
