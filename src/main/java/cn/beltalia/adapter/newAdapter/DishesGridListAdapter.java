/*
 * Fills a grid of DishesGridList items, each cell showing a dish image and name. Cells are
 * inflated from dishes_grid_list_item and reused through a holder. Images load through the shared
 * ImageLoader with NEW_IMAGE_OPTIONS and no listener. Unlike the list adapters, cells are not
 * tagged with their item, so clicks are resolved by position.
 */
package cn.beltalia.adapter.newAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.newBean.DishesGridList;
import cn.beltalia.util.Constants;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 菜品分组的网格，每格一张菜品图片和菜名。getItemId返回位置，DishesGridListActivity以它为下标取菜品。
 */
public class DishesGridListAdapter extends BaseAdapter {

	private final LayoutInflater mLayoutInflater;
	private List<DishesGridList> mList;

	public DishesGridListAdapter(Context context, List<DishesGridList> list) {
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
		// The position doubles as the index into mList for click handling.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if (convertView == null) {
			view = mLayoutInflater.inflate(R.layout.dishes_grid_list_item, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) view.findViewById(R.id.imageView);
			holder.nameView = (TextView) view.findViewById(R.id.nameView);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		DishesGridList dishes = mList.get(position);
		holder.nameView.setText(dishes.getName());
		// Called on every bind, so a reused cell switches to the current dish's image.
		ImageLoader.getInstance().displayImage(dishes.getImage_url(), holder.imageView, Constants.NEW_IMAGE_OPTIONS);
		return view;
	}

	private static class ViewHolder {
		public ImageView imageView;
		public TextView nameView;
	}
}
