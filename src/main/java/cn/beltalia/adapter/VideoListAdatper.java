/*
 * Binds VideoBean items to rows inflated from video_list_item, showing each video's picture and
 * title. getView reuses recycled rows through a ViewHolder kept in the plain tag. It loads the
 * picture URL through the shared ImageLoader and stores the bean under the R.string.key_tag keyed
 * tag, so click handlers can read it back.
 */
package cn.beltalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.VideoBean;
import cn.beltalia.util.AnimateFirstDisplayListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.DateTimeUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class VideoListAdatper extends BaseAdapter {
	private final LayoutInflater mLayoutInflater;
	private List<VideoBean> mList;

	private ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();


	public VideoListAdatper(Context context, List<VideoBean> list) {
		mLayoutInflater = LayoutInflater.from(context);
		// The list is kept by reference and read on every call, so it must not be null.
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
		// Ids are plain positions and do not follow an item if the list is reordered.
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A row is inflated only when no recycled view is passed in; the view lookups then run
		// once and stay cached in the holder.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.video_list_item, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.timeView = (TextView) convertView.findViewById(R.id.timeView);
			holder.titleView = (TextView) convertView.findViewById(R.id.titleView);
			holder.child_subject_list = (ListView) convertView.findViewById(R.id.child_subject_list);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VideoBean n = mList.get(position);

		String updateTime = n.getUpdate_time();
		if (updateTime != null) {
			if (!DateTimeUtil.getDate(updateTime).equals(DateTimeUtil.getShortToday())) {
				holder.timeView.setText(DateTimeUtil.getDateFormat3(updateTime));
			} else {
				holder.timeView.setText("今天 "+DateTimeUtil.getHourFormat2(updateTime));
			}
		}

		// Every bind calls displayImage with the current video's URL, so a recycled ImageView is
		// pointed at the right picture.
		imageLoader.displayImage(n.getPicURL(), holder.imageView, Constants.IMAGE_OPTIONS, animateFirstListener);

		holder.titleView.setText(n.getTitle());
		holder.timeView.setVisibility(View.GONE);
		// The keyed tag is separate from the plain tag holding the holder, so both stay on the
		// row.
		convertView.setTag(R.string.key_tag, n);

		return convertView;
	}

	private static class ViewHolder {
		private TextView titleView;
		private ImageView imageView;
		private TextView timeView;
		private ListView child_subject_list;

	}

}
