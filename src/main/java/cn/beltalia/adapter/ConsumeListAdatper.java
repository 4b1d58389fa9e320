/*
 * Fills news list rows with the restaurant name, title, logo image, a read marker and a time
 * label. The time label shows only the date for items not created today, and the hour format for
 * items created today. Rows are recycled through a ViewHolder, and each row also carries its
 * SubjectBean under key_tag.
 */
package cn.beltalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.SubjectBean;
import cn.beltalia.util.AnimateFirstDisplayListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.DateTimeUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

/**
 * 消费页新闻列表
 */
public class ConsumeListAdatper extends BaseAdapter {

	private final LayoutInflater mLayoutInflater;
	private List<SubjectBean> mList;
	/**
	 * A shared ImageLoader instance. The animate-first listener is passed with every displayImage
	 * call.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public ConsumeListAdatper(Context context, List<SubjectBean> list) {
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
			view = mLayoutInflater.inflate(R.layout.news_main_item, parent, false);
			holder = new ViewHolder();
			holder.nameView = (TextView) view.findViewById(R.id.nameView);
			holder.imageView = (ImageView) view.findViewById(R.id.imageView);
			holder.img_is_read = (ImageView) view.findViewById(R.id.img_is_read);
			holder.timeView = (TextView) view.findViewById(R.id.timeView);
			holder.newTitleView = (TextView) view.findViewById(R.id.newTitleView);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		SubjectBean n = mList.get(position);
		String updateTime = n.getCreate_time();
		String title = n.getTitle();
		String res_name = n.getRes_name();
		holder.nameView.setText(res_name);

		// The marker shows only when isRead is exactly "1"; a null or any other value hides it.
		if (n.getIsRead() != null && n.getIsRead().equals("1")) {
			holder.img_is_read.setVisibility(View.VISIBLE);
		} else {
			holder.img_is_read.setVisibility(View.GONE);
		}

		if (updateTime != null) {
			// Compares the date part of the creation time with today's short date. For example, a
			// time from an earlier day shows getOnlyDate, while one from today shows
			// getHourFormat.
			if (!DateTimeUtil.getDate(updateTime).equals(DateTimeUtil.getShortToday())) {
				holder.timeView.setText(DateTimeUtil.getOnlyDate(updateTime));
			} else {
				holder.timeView.setText(DateTimeUtil.getHourFormat(updateTime));
			}
		} else {
			// Cleared explicitly so a recycled row does not keep its previous item's time.
			holder.timeView.setText("");
		}

		imageLoader.displayImage(n.getLogoURL(), holder.imageView,
				Constants.IMAGE_OPTIONS, animateFirstListener);
		holder.newTitleView.setText(title);
		// The news item is stored under key_tag, separate from the holder tag.
		view.setTag(R.string.key_tag, n);

		return view;
	}

	/**
	 * Caches the five child views so getView looks them up only when a row is first inflated.
	 */
	private static class ViewHolder {
		private ImageView imageView;
		private TextView nameView;
		private TextView timeView;
		private TextView newTitleView;
		private ImageView img_is_read;
	}
}
