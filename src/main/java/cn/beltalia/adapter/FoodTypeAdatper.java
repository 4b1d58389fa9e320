/*
 * Binds FoodType entries to restaurant_type_menu_item rows, showing each type name and marking the
 * type whose id matches the food type id saved in preferences. Row child views are cached in a
 * ViewHolder kept as the view's tag. The saved id is read from PreferencesUtil on each getView
 * call, so a newly saved choice appears the next time rows are drawn.
 */
package cn.beltalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.FoodType;
import cn.beltalia.util.PreferencesUtil;

import java.util.List;

public class FoodTypeAdatper extends android.widget.BaseAdapter {

	private final LayoutInflater mLayoutInflater;
	private List<FoodType> mList;

	private PreferencesUtil mPreferencesUtil;

	public FoodTypeAdatper(Context context, List<FoodType> list) {
		mLayoutInflater = LayoutInflater.from(context);
		mList = list;
		mPreferencesUtil = PreferencesUtil.getInstance(context);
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
			view = mLayoutInflater.inflate(R.layout.restaurant_type_menu_item,
					parent, false);
			holder = new ViewHolder();
			holder.typeNameView = (TextView) view
					.findViewById(R.id.typeNameView);
			holder.checkedView = (ImageView) view
					.findViewById(R.id.checkedView);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		FoodType typeBean = mList.get(position);
		String typeName = typeBean.getType_name();
		String typeId = typeBean.getType_id();
		// If nothing is saved, the default "unlimited" is compared, so only a type whose id is
		// that text gets marked.
		String lastTypeId = mPreferencesUtil.getValue("key_food_type_id",
				"unlimited");

		holder.typeNameView.setText(typeName);
		
		if (lastTypeId.equals(typeId)) {
			holder.checkedView.setBackgroundResource(R.drawable.restaurant_type_selected); 
		}else {
			// The mark is cleared on a non-matching row, because a recycled row would otherwise
			// keep the selected background of the item it last showed.
			holder.checkedView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		}
		
		// The FoodType is stored under the key_tag key, so it can be read back from the row view.
		view.setTag(R.string.key_tag, typeBean);
		return view;
	}

	private static class ViewHolder {
		public TextView typeNameView;
		public ImageView checkedView;
	}
}
