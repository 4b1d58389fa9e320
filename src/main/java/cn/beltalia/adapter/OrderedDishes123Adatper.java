/*
 * Binds OrderBean order lines to ordered_dishes123_ed_item rows showing the dish name with cooking
 * notes, the unit price, the line total and the quantity. Child views are cached in a ViewHolder
 * kept as the view's tag. Amount and quantity arrive as strings. Only the line total is computed
 * from them as integers; the price and count texts are built from the raw strings.
 */
package cn.beltalia.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.OrderBean;
import cn.beltalia.bean.cookTypeBean;

import java.util.List;

/**
 * 订单菜品123 Adatper
 */
public class OrderedDishes123Adatper extends android.widget.BaseAdapter {

	private final LayoutInflater mLayoutInflater;
	private List<OrderBean> mList;

	public OrderedDishes123Adatper(Context context, List<OrderBean> list) {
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
			view = mLayoutInflater.inflate(R.layout.ordered_dishes123_ed_item,
					parent, false);
			holder = new ViewHolder();
			holder.nameView = ((TextView) view.findViewById(R.id.nameView));
			holder.priceView = ((TextView) view.findViewById(R.id.priceView));
			holder.totalView = ((TextView) view.findViewById(R.id.totalView));
			holder.countView = ((TextView) view.findViewById(R.id.countView));
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		OrderBean oBean = mList.get(position);
		int price = 0;

		int total = 0;

		// Amount "12" and qty "3" give a total of 36, shown as "36元". A decimal or non-numeric
		// value throws, the exception is printed, and total stays 0.
		try {
			price =  Integer.parseInt(oBean.getAmount());
			total = price * Integer.parseInt(oBean.getQty());
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<cookTypeBean> cookTypeBeans = oBean.getCookBeans();

		String cookString = "(";
		String cookTypePrice = "";
		// Only the first cook-type entry is read. With an empty list, the notes come from the
		// attribute description alone.
		if (cookTypeBeans.size() > 0) {
			cookTypeBean cookTypeBean123 = cookTypeBeans.get(0);
			if (!TextUtils.isEmpty(cookTypeBean123.getCook_name())) {
				// The cook name is followed by "、" as a separator. "清蒸" and "少辣" give "(清蒸、少辣)",
				// and with no description the result is "(清蒸、)".
				cookString += cookTypeBean123.getCook_name() + "、";
			}
			if (!TextUtils.isEmpty(cookTypeBean123.getCook_weight())) {
				// A cook weight switches the price text to a per-weight form; for example amount
				// "12" and weight "斤" give "12元/斤".
				cookTypePrice = oBean.getAmount() + "元/"
						+ cookTypeBean123.getCook_weight();
			}
		}

		if (!TextUtils.isEmpty(oBean.getCookAttrDesc())) {
			cookString += oBean.getCookAttrDesc();
		}

		cookString += ")";
		// If nothing was added inside the parentheses, the bare "()" is dropped so the dish name
		// shows alone.
		if (cookString.trim().equals("()")) {
			cookString = "";
		}

		holder.nameView
				.setText(Html.fromHtml(oBean.getDishes_name() + cookString));
		holder.totalView.setText(total + "元");

		if (!TextUtils.isEmpty(cookTypePrice)) {
			holder.priceView.setText(cookTypePrice);
		} else {// cookTypePrice == ""
			holder.priceView.setText(oBean.getAmount() + "元");
		}
		// The count text uses the raw quantity string, for example "3份", even when that string
		// failed to parse above.
		holder.countView.setText(oBean.getQty() + "份");
		return view;
	}

	private static class ViewHolder {
		private TextView nameView;
		private TextView priceView;
		private TextView totalView;
		private TextView countView;
	}
}
