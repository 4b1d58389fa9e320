/*
 * Binds a list of cookTypeBean entries to rows that show a name and a price-per-weight line, and
 * marks one row as the single selection. The selection lives in currentSelect, which only getView
 * reads. setCurrentSelect does not redraw, so the caller must refresh the list afterwards. Each
 * row also carries its bean under R.string.key_tag, so a click handler can read it back from the
 * view.
 */
package cn.beltalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.cookTypeBean;

import java.util.List;

public class CookTypeAdatper extends BaseAdapter {
	private final LayoutInflater mLayoutInflater;
	private List<cookTypeBean> mList;
	private Context mContext;
	/** 当前选中的位置 */
	private int currentSelect = 0;

	public CookTypeAdatper(Context context, List<cookTypeBean> list) {
		mLayoutInflater = LayoutInflater.from(context);
		mList = list;
		mContext = context;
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
		// Ids are plain positions, so they are not stable if the list is reordered or changed.
		return position;
	}

	/**
	 * Any int is accepted; a value outside 0..getCount()-1 leaves no row highlighted until a valid
	 * one is set and the list is redrawn.
	 */
	public void setCurrentSelect(int currentSelect) {
		this.currentSelect = currentSelect;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already holds its ViewHolder as its plain tag, so the findViewById
		// lookups run only when a row is first inflated.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.cook_type_item, parent, false);
			holder = new ViewHolder();
			holder.cooknameView = (TextView) convertView.findViewById(R.id.cooknameView);
			holder.priceView = (TextView) convertView.findViewById(R.id.priceView);
			holder.minusButton = (ImageButton) convertView.findViewById(R.id.minusButton);
			holder.plusButton = (ImageButton) convertView.findViewById(R.id.plusButton);
			holder.priceEdit = (EditText) convertView.findViewById(R.id.priceEdit);
			holder.img_is_select = (ImageView) convertView.findViewById(R.id.img_is_select);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		cookTypeBean cookTypeBean = mList.get(position);
		String cookTypeName = cookTypeBean.getCook_name();
		String priceString = cookTypeBean.getCook_price();
		String weightString = cookTypeBean.getCook_weight();
		holder.cooknameView.setText(cookTypeName);
		// A price of "12" and a weight of "kg" show "12元/kg"; a null field is printed as "null" by
		// string concatenation.
		holder.priceView.setText(priceString + "元/" + weightString);

		// 单选控件
		if (position == currentSelect) {
			// Both branches set the background and icon, because a recycled row may still show the
			// highlight of the row it held before.
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.yellow_bg));
			holder.img_is_select.setImageResource(R.drawable.icon_ok_red);
		} else {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			holder.img_is_select.setImageResource(R.drawable.icon_ok_gray);
		}
		// Stored under its own key so it does not overwrite the ViewHolder kept in the plain tag.
		convertView.setTag(R.string.key_tag, cookTypeBean);
		return convertView;
	}

	private static class ViewHolder {
		private TextView cooknameView;
		private TextView priceView;
		private ImageButton minusButton;
		private ImageButton plusButton;
		private EditText priceEdit;
		private ImageView img_is_select;
	}

}
