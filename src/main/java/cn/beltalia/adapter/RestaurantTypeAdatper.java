/*
 * Lists restaurant types and marks the stored chosen type with a background on its check view. The
 * preference key is picked by mode: the search key when isSearch is set, the collect key when
 * isCollect is set, otherwise the normal type key. The collect mode compares the stored id with
 * getDi_type_id, while the other modes compare it with getId. Each missing value defaults to "-1".
 */
package cn.beltalia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.RestaurantType;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.StringCheck;

import java.util.List;

public class RestaurantTypeAdatper extends BaseAdapter {

	private final LayoutInflater mLayoutInflater;
	private List<RestaurantType> mList;
	private boolean isSearch;

	private PreferencesUtil mPreferencesUtil;
	/**
	 * Set to false in the constructor and changed through setCollect. It takes effect on the next
	 * getView call, so callers refresh the list after changing it.
	 */
	boolean isCollect;

	public RestaurantTypeAdatper(Context context,boolean isSearch,List<RestaurantType> list) {
		mLayoutInflater = LayoutInflater.from(context);
		this.isSearch=isSearch;
		mList = list;
		setCollect(false);
		mPreferencesUtil = PreferencesUtil.getInstance(context);
	}
	public void setCollect(boolean isCollect){
		this.isCollect=isCollect;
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
			convertView = mLayoutInflater.inflate(R.layout.restaurant_type_menu_item, parent, false);
			holder = new ViewHolder();
			holder.typeNameView = (TextView) convertView.findViewById(R.id.typeNameView);
			holder.checkedView = (ImageView) convertView.findViewById(R.id.checkedView);
			convertView.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		final RestaurantType typeBean = mList.get(position);
		String typeName=typeBean.getTypeName();
		holder.typeNameView.setText(typeName);
		String checkedId="-1";
		// isSearch is checked first, so search mode reads the search key even when isCollect is
		// true. Because isCollect is still true in that case, neither comparison below runs and
		// the check view keeps its previous background.
		if(isSearch){
			checkedId = mPreferencesUtil.getValue("key_search_restaurant_type_id", "-1");
		}else if(isCollect){
			checkedId = mPreferencesUtil.getValue("key_restaurant_collect_type_id", "-1");
			if (checkedId.equals(typeBean.getDi_type_id())) {
				holder.checkedView.setBackgroundResource(R.drawable.restaurant_type_selected);
			} else {
				holder.checkedView.setBackgroundColor(Color.TRANSPARENT);
			}
		}else{
			checkedId = mPreferencesUtil.getValue("key_restaurant_type_id", "-1");
		}
		// The mark is set in both branches so that recycled rows lose an earlier highlight.
		if(!isCollect){
			if (checkedId.equals(typeBean.getId())) {
				holder.checkedView.setBackgroundResource(R.drawable.restaurant_type_selected);
			} else {
				holder.checkedView.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		// Any row with an empty type name is never marked, even if its id matches.
		if(StringCheck.isEmpty(typeName)){
			holder.checkedView.setBackgroundColor(Color.TRANSPARENT);
		}
		convertView.setTag(R.string.key_restaurant_bean, typeBean);
		return convertView;
	}

	private static class ViewHolder {
		public TextView typeNameView;
		public ImageView checkedView;
	}
}
