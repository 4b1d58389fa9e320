/*
 * Binds a list of FoodBean records to food_item rows showing dish name, restaurant, price with
 * weight, district and town, and a picture. getView inflates a row only when no recycled view is
 * passed in, caches its child views in a ViewHolder set as the view's tag, and then refills every
 * field of the holder from the bean at that position. Pictures are requested from the shared
 * ImageLoader with Constants.IMAGE_OPTIONS. The list is held by reference, so changes to it appear
 * only after the adapter's data is refreshed.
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
import cn.beltalia.bean.FoodBean;
import cn.beltalia.util.AnimateFirstDisplayListener;
import cn.beltalia.util.Constants;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class FoodItemAdatper extends android.widget.BaseAdapter {

	private final LayoutInflater mLayoutInflater;
	private List<FoodBean> mList;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public FoodItemAdatper(Context context, List<FoodBean> list) {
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
		// The position doubles as the item id, so ids follow list order rather than identifying a
		// bean.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if (convertView == null) {
			view = mLayoutInflater.inflate(R.layout.food_item, parent, false);
			holder = new ViewHolder();
			holder.nameView = ((TextView) view.findViewById(R.id.nameView));
			holder.imageView = ((ImageView) view.findViewById(R.id.imageView));
			holder.priceView = ((TextView) view.findViewById(R.id.priceView));
			holder.priceWeightView = ((TextView) view
					.findViewById(R.id.priceWeightView));
			holder.restaurantView = ((TextView) view
					.findViewById(R.id.restaurantView));
			holder.cityView = ((TextView) view.findViewById(R.id.cityView));
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		FoodBean fb = mList.get(position);
		holder.nameView.setText(fb.getFood_name());
		holder.restaurantView.setText(fb.getRes_name());
		// A price equal to the string "0" hides the price: the price text becomes a single space
		// and the weight is shown alone. Otherwise, price "28" and weight "斤" give "28元" and "/斤".
		if (!fb.getFood_price().equals("0")) {
			holder.priceView.setText(fb.getFood_price() + "元");
			if (!TextUtils.isEmpty(fb.getWeight())) {
				holder.priceWeightView.setText("/" + fb.getWeight());
			} else {
				// Cleared explicitly so a recycled row does not keep the previous item's weight
				// suffix.
				holder.priceWeightView.setText("");
			}
		} else {
			holder.priceView.setText(" ");
			holder.priceWeightView.setText(fb.getWeight());
		}

		String city = fb.getDisName();
		// When both parts are present they are joined; for example "A" and "B" give "A · B".
		if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(fb.getTownName())) {
			city += " · " + fb.getTownName();
		} else {
			String town = fb.getTownName();
			if (TextUtils.isEmpty(town))
				town = "";
			// The literal text "null" is treated like an empty town.
			if (town.equals("null"))
				town = "";

			city += town;
			// When district and town are both null or empty, city += town yields the text "null",
			// which the next check reduces to an empty string.
			if (TextUtils.isEmpty(city))
				city = "";
			if (city.equals("null"))
				city = "";
		}
		holder.cityView.setText(city + " ");

		// The loader is given the holder's ImageView, so a recycled row's view receives this
		// item's picture.
		imageLoader.displayImage(fb.getPic_url(), holder.imageView,
				Constants.IMAGE_OPTIONS, animateFirstListener);

		// The position is stored under a second tag key, which keeps it apart from the ViewHolder
		// tag set at inflation.
		view.setTag(R.string.key_tag, position);
		return view;
	}

	private static class ViewHolder {
		private TextView nameView;
		private ImageView imageView;
		private TextView priceView;
		private TextView priceWeightView;
		private TextView restaurantView;
		private TextView cityView;
	}
}
