/*
 * Binds a list of string maps, one per membership card, to rows inflated from vip_card_all_item.
 * getView reuses rows through a ViewHolder and reads the cardName, cardService and description
 * keys. It replaces empty or missing values with fixed text, adds a label in front of filled ones
 * and alternates the row background by position. Finally it stores the map under the
 * R.string.key_tag keyed tag.
 */
package cn.beltalia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beltalia.R;

import java.util.ArrayList;
import java.util.HashMap;

public class VipUserCardAdatper extends BaseAdapter {
	private final LayoutInflater mLayoutInflater;
	private ArrayList<HashMap<String, String>> mList;

	public VipUserCardAdatper(Context context, ArrayList<HashMap<String, String>> list) {
		mLayoutInflater = LayoutInflater.from(context);
		this.mList = list;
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
		// Ids are plain positions and do not follow an item if the list changes order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.vip_card_all_item, parent, false);
			holder = new ViewHolder();
			holder.cardImageView = (ImageView) convertView.findViewById(R.id.cardImageView);
			holder.liearBgLayout = (LinearLayout) convertView.findViewById(R.id.linear_vip_card_list);
			holder.cardTypeView = (TextView) convertView.findViewById(R.id.cardTypeView);
			holder.conditionsView = (TextView) convertView.findViewById(R.id.conditionsView);
			holder.descView = (TextView) convertView.findViewById(R.id.descView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = mList
				.get(position);
		String cardName = map.get("cardName");
		String cardService = map.get("cardService");
		String description = map.get("description");

		// TextUtils.isEmpty is true for both a missing key (null) and an empty string, so either
		// case gets the placeholder.
		if (TextUtils.isEmpty(cardName)) {
			cardName = "未填写";
		}
		if(TextUtils.isEmpty(cardService)){
			// An empty service becomes a single space rather than a label with nothing after it.
			cardService = " ";
		}else{
			cardService = "会员卡获取条件：\n" + cardService;
		}
		if(TextUtils.isEmpty(description)){
			// Unlike the filled case, the placeholder stays on the same line as its label, with no
			// line break.
			description = "会员享受福利:" + "未填写";
		}else{
			description = "会员享受福利：\n" + description;
		}
		// Alternate card backgrounds by row
		if (position % 2 == 0) {
			holder.liearBgLayout
					.setBackgroundResource(R.drawable.gold_vip_card_bg);
		} else {
			holder.liearBgLayout
					.setBackgroundResource(R.drawable.red_vip_card_bg);
		}
		holder.cardTypeView.setText(cardName);
		holder.conditionsView.setText(description);
		holder.descView.setText(cardService);

		convertView.setTag(R.string.key_tag, map);

		return convertView;
	}

	private static class ViewHolder {

		private ImageView cardImageView;
		private TextView cardTypeView;
		private TextView descView;
		private TextView conditionsView;
		private LinearLayout liearBgLayout;
	}

}
