/*
 * Pages through DishesDetail entries, showing each dish's picture through the shared ImageLoader
 * along with a recommendation badge. Tapping the picture opens DishPicDetailActivity with the dish
 * id as the "dishesId" extra. getView reuses a recycled page and its ViewHolder when it gets one
 * and inflates only otherwise. On every call it binds the image, the badge and the click listener
 * again.
 */
package cn.beltalia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.beltalia.R;
import cn.beltalia.bean.DishesDetail;
import cn.beltalia.ui.DishPicDetailActivity;
import cn.beltalia.util.AnimateFirstDisplayListener;
import cn.beltalia.util.Constants;
import cn.beltalia.widgets.viewpager.RecyclingPagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class DishesDetailItemAdatper extends RecyclingPagerAdapter {
	private final LayoutInflater mLayoutInflater;
	private List<DishesDetail> mList;
	private Context mContext;

	/**
	 * One loader instance and one fade-in listener serve every page of this adapter.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public DishesDetailItemAdatper(Context context, List<DishesDetail> list) {
		mLayoutInflater = LayoutInflater.from(context);
		mList = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		ViewHolder holder;

		if (view == null) {
			// Inflated with a null parent, so the layout_* attributes on the item layout's root
			// are not resolved against the pager.
			view = mLayoutInflater.inflate(R.layout.order_dishes_detail_item, null, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) view.findViewById(R.id.imageView);
			holder.image_is_recom = (ImageView) view.findViewById(R.id.image_is_recom);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final DishesDetail dishesDetail = mList.get(position);

		imageLoader.displayImage(dishesDetail.getPic_url(), holder.imageView, Constants.IMAGE_OPTIONS, animateFirstListener);

		// The badge shows only when the flag is exactly "1"; null or any other value hides it.
		// This also clears a badge left on a recycled page.
		if (dishesDetail.getRecommend() != null && "1".equals(dishesDetail.getRecommend())) {
			holder.image_is_recom.setVisibility(View.VISIBLE);
		} else {
			holder.image_is_recom.setVisibility(View.GONE);
		}

		// A new listener replaces the old one on each bind, so a reused page opens the dish it now
		// shows rather than the one it showed before.
		holder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DishPicDetailActivity.class);
				intent.putExtra("dishesId", dishesDetail.getDish_id());
				mContext.startActivity(intent);
			}
		});

		return view;
	}

	private static class ViewHolder {
		private ImageView imageView, image_is_recom;
	}
}
