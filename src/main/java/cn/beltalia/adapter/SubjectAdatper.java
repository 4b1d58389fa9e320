/*
 * Binds a list of SubjectBean items to rows inflated from news_main_item for a list view. getView
 * reuses a recycled row through a ViewHolder kept as the view's plain tag. It then fills the
 * column name, a read marker, a time label, an icon and the title from the bean at that position.
 * The bean is also stored under the R.string.key_tag keyed tag, so click handlers can read it back
 * from the row.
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

public class SubjectAdatper extends BaseAdapter {
	private final LayoutInflater mLayoutInflater;
	private List<SubjectBean> mList;
	private Context mContext;

	/**
	 * The ImageLoader singleton is shared by every adapter that asks for it and does the
	 * downloading and caching behind displayImage.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();


	public SubjectAdatper(Context context, List<SubjectBean> list) {
		mLayoutInflater = LayoutInflater.from(context);
		this.mContext=context;
		// The list is kept by reference and read on every getCount and getView, so it must not be
		// null.
		this.mList = list;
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
		// Ids are plain positions, so an id does not stay with its item if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A row is inflated only when no recycled view is passed in, so the findViewById lookups
		// run once per row and are then cached in the holder.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.news_main_item, parent, false);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.nameView);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.img_is_read=(ImageView) convertView.findViewById(R.id.img_is_read);
			holder.timeView = (TextView) convertView.findViewById(R.id.timeView);
			holder.newTitleView = (TextView) convertView.findViewById(R.id.newTitleView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SubjectBean n = mList.get(position);

		String colName = n.getColumnName();
		String updateTime = n.getCreate_time();
		String title = n.getTitle();

		holder.nameView.setText(colName);
		// Visibility is set in both branches so a recycled row never keeps the marker of the item
		// it showed before; only the exact string "1" shows the marker.
		if (n.getIsRead() != null && n.getIsRead().equals("1")) {
			holder.img_is_read.setVisibility(View.VISIBLE);
		}else{
			holder.img_is_read.setVisibility(View.GONE);

		}

		if (updateTime != null) {
			// When the date part of the time differs from getShortToday, only the date is shown;
			// otherwise the hour form is shown.
			if (!DateTimeUtil.getDate(updateTime).equals(DateTimeUtil.getShortToday())) {
				holder.timeView.setText(DateTimeUtil.getOnlyDate(updateTime));
			} else {
				holder.timeView.setText(DateTimeUtil.getHourFormat(updateTime));
			}
		}else{
			holder.timeView.setText("");
		}
		// Special columns use bundled icons; all others load their logo from the URL
		if("-2".equals(n.getColumn_id())){
			holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_subject_xiaofei));
		}else if("-1".equals(n.getColumn_id())){
			holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_subject_zixun));
		}else if("3".equals(n.getColumn_type())){
			holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_subject_gift));
		}else{
			imageLoader.displayImage(n.getLogoURL(), holder.imageView, Constants.IMAGE_OPTIONS, animateFirstListener);
		}
		holder.newTitleView.setText(title);

		// The keyed tag uses a slot separate from the plain tag set above, so the holder is not
		// replaced.
		convertView.setTag(R.string.key_tag, n);

		return convertView;
	}

	private static class ViewHolder {
		private TextView nameView;
		private ImageView imageView;
		private ImageView img_is_read;


		private TextView timeView;
		private TextView newTitleView;
	}

}
