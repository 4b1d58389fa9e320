/*
 * Binds a list of XmlItem entries to list rows that show a 1-based index, the title and the signal
 * level. It looks up the row layout and view ids by name through Common.AppResourceFile.
 * setFillData swaps in the caller's list without redrawing, while AppendData swaps it in and
 * notifies the view.
 */
package jstack.notice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jstack.notice.global.Common;
import jstack.notice.ui.model.XmlItem;

public class WifiConnectAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<XmlItem> mItemList;
	private Context mContext;

	public WifiConnectAdapter(Context context) {
		mItemList = new ArrayList<XmlItem>();
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setFillData(List<XmlItem> itemList) {
		mItemList = itemList;
	}

	/**
	 * Replaces the whole list with the given one rather than adding to it.
	 */
	public void AppendData(List<XmlItem> itemList) {
		mItemList = itemList;
		super.notifyDataSetChanged();
	}

	public int getCount() {
		return mItemList.size();
	}

	public Object getItem(int position) {
		return mItemList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder itemHolder;
		// Each row is inflated and its three TextViews are looked up only once; recycled rows
		// reuse the holder stored in their tag.
		if (convertView == null) {
			int wifi_resource_id = Common.AppResourceFile(mContext, "layout","wifi_connect_list_item");
			convertView = mInflater.inflate(wifi_resource_id, null);
			itemHolder = new ItemHolder();
			int wifi_list_index=Common.AppResourceFile(mContext, "id","wifi_listitem_index");
			itemHolder.holderIndex = (TextView) convertView.findViewById(wifi_list_index);
			int wifi_list_name=Common.AppResourceFile(mContext, "id","wifi_listitem_name");
			itemHolder.holderName = (TextView) convertView.findViewById(wifi_list_name);
			int wifi_list_level=Common.AppResourceFile(mContext, "id","wifi_listitem_level");
			itemHolder.holderLevel = (TextView) convertView.findViewById(wifi_list_level);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ItemHolder) convertView.getTag();
		}
		XmlItem info = mItemList.get(position);
		if (info != null) {
			// Position 0 shows "1、" and a level of 75 shows "信号强度:75%". A null item leaves a
			// recycled row showing whatever it held before.
			itemHolder.holderIndex.setText(new StringBuilder(String.valueOf(position+1)).append("、").toString());
			itemHolder.holderName.setText(info.getTitle());
			itemHolder.holderLevel.setText("信号强度:"+info.getLevel()+"%");
		}
		return convertView;
	}
	private class ItemHolder {
		TextView holderIndex;
		TextView holderName;
		TextView holderLevel;
	}
}
