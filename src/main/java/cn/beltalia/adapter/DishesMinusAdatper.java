/*
 * Lists the ordered entries of one dish for the removal dialog opened by DishesRightDetailAdatper.
 * Each row puts the names of the entry's cook types and attribute options in brackets after the
 * dish name. It also shows the first cook type's price per weight. The row's Price.OrderedBean is
 * stored under R.string.key_tag so the dialog's click handler can read back which entry was
 * picked.
 */
package cn.beltalia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.cookAttrOptionBean;
import cn.beltalia.bean.cookTypeBean;
import cn.beltalia.util.Price;

import java.util.List;

public class DishesMinusAdatper extends BaseAdapter {
	private final LayoutInflater mLayoutInflater;

	private List<Price.OrderedBean> orderedBeans;

	public DishesMinusAdatper(Context context, List<Price.OrderedBean> list) {
		mLayoutInflater = LayoutInflater.from(context);
		orderedBeans = list;

	}

	@Override
	public int getCount() {
		return orderedBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return orderedBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = mLayoutInflater.inflate(R.layout.dishes_minus_item, parent, false);
			holder = new ViewHolder();
			holder.dishTypeName = (TextView) view.findViewById(R.id.dishTypeName);
			holder.dishWeightName = (TextView) view.findViewById(R.id.dishWeightName);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final Price.OrderedBean n = orderedBeans.get(position);
		// Names are joined with no separator: cook types "A" and "B" plus option "C" give "ABC".
		String typeDesc = "";
		if (n.cookTypeBeans != null) {
			for (cookTypeBean cookTypeBean : n.cookTypeBeans) {
				typeDesc += cookTypeBean.getCook_name();
			}
		}
		if (n.cookAttrOptionBeans != null) {
			for (cookAttrOptionBean cookAttrOptionBean : n.cookAttrOptionBeans) {
				typeDesc += cookAttrOptionBean.getAttr_name();
			}
		}

		// With that example and dish "Soup", the row reads "Soup(ABC)". With no names, typeDesc
		// stays empty and the row shows no text, not even the dish name.
		if (!TextUtils.isEmpty(typeDesc)) {
			typeDesc = n.detail.getDish_name() + "(" + typeDesc + ")";
		}

		holder.dishTypeName.setText(typeDesc);
		// Only the first cook type supplies the price line. An entry without cook types gets an
		// empty line, which also clears text left on a recycled row.
		if (n.cookTypeBeans != null && !n.cookTypeBeans.isEmpty()) {
			holder.dishWeightName.setText(n.cookTypeBeans.get(0).getCook_price() + "元/" + n.cookTypeBeans.get(0).getCook_weight());
		} else {
			holder.dishWeightName.setText("");
		}

		// Stored under its own key so the ViewHolder in the plain tag is kept.
		view.setTag(R.string.key_tag, n);
		return view;
	}

	private static class ViewHolder {
		private TextView dishTypeName;
		private TextView dishWeightName;
	}

}
