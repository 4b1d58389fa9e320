/*
 * Shows a list of gift entries, each with a logo fetched by the image loader, a title, a creation
 * time and a marker image. getView reuses rows through ViewHolder, formats the time relative to
 * today and toggles the marker from getHas(). It also attaches the bean to the row under the key
 * R.string.key_tag, so code holding the row view can read the bean back.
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
import cn.beltalia.bean.RobGiftInfoBean;
import cn.beltalia.util.AnimateFirstDisplayListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.DateTimeUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class RobGiftListAdatper extends BaseAdapter {

	private final LayoutInflater mLayoutInflater;
	private List<RobGiftInfoBean> mList;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public RobGiftListAdatper(Context ctx, List<RobGiftInfoBean> list) {
		mLayoutInflater = LayoutInflater.from(ctx);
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
		View view;
		if (convertView == null) {
			view = mLayoutInflater.inflate(R.layout.robgift_list_item, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) view.findViewById(R.id.imageView);
			holder.timeView = (TextView) view.findViewById(R.id.timeView);
			holder.titleView = (TextView) view.findViewById(R.id.titleView);
			holder.isHasImg = (ImageView) view.findViewById(R.id.img_is_has);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		RobGiftInfoBean n = mList.get(position);
		String createTime  = n.getCreate_time();
		String logoUrl = n.getLogoURL();
		if(createTime != null){
			// The date part of createTime is compared with getShortToday(). Any other day shows
			// getDateFormat3 of the time; today shows "今天 " plus getHourFormat2. A null createTime
			// leaves the time text unchanged.
			if(!DateTimeUtil.getDate(createTime).equals(DateTimeUtil.getShortToday())){
				holder.timeView.setText(DateTimeUtil.getDateFormat3(createTime));
			}else{
				holder.timeView.setText("今天 " + DateTimeUtil.getHourFormat2(createTime));
			}
		}
		// Only the exact string "0" hides the marker; any other value, null included, shows it.
		// Both branches set visibility, so a recycled row is always reset.
		if("0".equals(n.getHas())){
			holder.isHasImg.setVisibility(View.GONE);
		}else{
			holder.isHasImg.setVisibility(View.VISIBLE);
		}
		holder.titleView.setText(n.getTitle());
		imageLoader.displayImage(logoUrl, holder.imageView, Constants.IMAGE_OPTIONS,
				animateFirstListener);

		// A keyed tag is used because the plain tag already holds the ViewHolder; setTag(int,
		// Object) stores the bean beside it without replacing it.
		view.setTag(R.string.key_tag, n);
		return view;
	}

	/**
	 * Caches the row's child views in the plain tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {

		private ImageView imageView;

		private ImageView isHasImg;
		
		private TextView timeView;

		private TextView titleView;
	}

}
