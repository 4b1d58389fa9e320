/*
 * Lists DishesGroup names for a side menu in which at most one row is checked. A checked row gets
 * a white background and red text; every other row gets the menu drawable and dark text. The
 * checked state is a boolean array parallel to the group list. refreshCheckedList rebuilds that
 * array at the list's size with everything unchecked, and it must run after the list grows, or
 * getView's isItemChecked call indexes past the array.
 */
package cn.beltalia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.DishesGroup;

import java.util.List;

public class DishesLeftGroupAdatper extends BaseAdapter {
	private final LayoutInflater mLayoutInflater;

	private List<DishesGroup> mList;

	/**
	 * One flag per group, at the same index as mList; sized only by refreshCheckedList.
	 */
	private boolean[] checkedList = null;
	private int redColor = 0;
	private int darkColor = 0;

	public DishesLeftGroupAdatper(Context context, List<DishesGroup> list) {
		mLayoutInflater = LayoutInflater.from(context);
		mList = list;
		refreshCheckedList();
		redColor = context.getResources().getColor(R.color.text_color_red);
		darkColor = context.getResources().getColor(R.color.text_color_2);
	}

	/**
	 * Allocates a new array, so any existing check is discarded. It does not notify, so the caller
	 * must redraw.
	 */
	public void refreshCheckedList() {
		checkedList = new boolean[mList.size()];
		for (int i = 0; i < mList.size(); i++) {
			checkedList[i] = false;
		}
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

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = mLayoutInflater.inflate(R.layout.order_dishes_leftmenu_item, parent, false);
			holder = new ViewHolder();
			holder.textview = (TextView) view.findViewById(R.id.textView);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final DishesGroup dishesGroup = mList.get(position);
		holder.textview.setText(" " + dishesGroup.getGroup_name() + " ");
		// Kept under a separate key so the ViewHolder in the plain tag survives, and a click
		// handler can read the group back from the row.
		view.setTag(R.string.key_dishes_group, dishesGroup);
		final boolean checked = isItemChecked(position);
		if (checked) {
			holder.textview.setBackgroundColor(Color.WHITE);
			holder.textview.setTextColor(redColor);
		} else {
			holder.textview.setBackgroundResource(R.drawable.bg_dish_left_menu);
			holder.textview.setTextColor(darkColor);
		}
		return view;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Clears every flag first, so true leaves exactly this row checked and false leaves none. A
	 * position outside the array throws ArrayIndexOutOfBoundsException before any redraw.
	 */
	public void setItemChecked(int position, boolean value) {
		for (int i = 0; i < checkedList.length; i++) {
			checkedList[i] = false;
		}
		checkedList[position] = value;
		notifyDataSetChanged();

	}

	public boolean isItemChecked(int position) {
		return checkedList[position];
	}

	private static class ViewHolder {
		private TextView textview;
	}

}
