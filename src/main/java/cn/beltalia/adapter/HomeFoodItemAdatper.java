/*
 * Binds FoodBean items to home_food_item rows that hold a dish name and a picture. Child views are
 * looked up once per inflated row and cached in a ViewHolder set as the view's tag. Pictures load
 * through Glide with a RoundedCornersTransformation, and the ic_icon_2 drawable is shown when a
 * load fails. The bean itself is stored on the row under key_tag.
 */
package cn.beltalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.FoodBean;
import cn.beltalia.util.AnimateFirstDisplayListener;
import cn.beltalia.util.RoundedCornersTransformation;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class HomeFoodItemAdatper extends android.widget.BaseAdapter {

	private final LayoutInflater mLayoutInflater;
	private List<FoodBean> mList;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public HomeFoodItemAdatper(Context context, List<FoodBean> list) {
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
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if (convertView == null) {
			view = mLayoutInflater.inflate(R.layout.home_food_item, parent,
					false);
			holder = new ViewHolder();
			holder.home_food_name = ((TextView) view
					.findViewById(R.id.home_food_name));
			holder.home_food_img = ((ImageView) view
					.findViewById(R.id.home_food_img));
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		FoodBean homeFoodItemBean = mList.get(position);
		holder.home_food_name.setText(homeFoodItemBean.getFood_name());

		// Glide is tied to the parent's context, so the request follows that context's lifecycle.
		// Loading into the holder's ImageView replaces any earlier request made for that view when
		// the row is recycled.
		Glide.with(parent.getContext()) // Context context
		.load(homeFoodItemBean.getPic_url()) // String uri
		.bitmapTransform(new RoundedCornersTransformation(parent.getContext(), 40, 0)) 
		.error(R.drawable.ic_icon_2)
		.into(holder.home_food_img); // ImageView view

		// The whole bean is stored under key_tag, separate from the ViewHolder tag, so it can be
		// read back from the row.
		view.setTag(R.string.key_tag, homeFoodItemBean);
		return view;
	}

	private static class ViewHolder {
		public TextView home_food_name;
		public ImageView home_food_img;
	}
}
