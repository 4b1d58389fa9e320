/*
 * Binds GiftBean gift vouchers to mine_gift_item rows showing the member name, a status icon, and
 * a two-line description of the gift name and its expiry. Child views are cached in a ViewHolder
 * kept as the view's tag. The Context is kept so each call can load the status drawable that
 * matches the bean's flags.
 */
package cn.beltalia.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.GiftBean;
import cn.beltalia.util.DateTimeUtil;

import java.util.List;

/**
 * 我的礼品卷 Adatper
 */
public class MineGiftAdatper extends android.widget.BaseAdapter {

	private final LayoutInflater mLayoutInflater;
	private List<GiftBean> mList;
	private Context mContext;

	public MineGiftAdatper(Context context, List<GiftBean> list) {
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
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
			view = mLayoutInflater.inflate(R.layout.mine_gift_item, parent, false);
			holder = new ViewHolder();
			holder.img_status = (ImageView) view.findViewById(R.id.img_status);
			holder.gift_title  = ((TextView) view.findViewById(R.id.gift_title));
			holder.gift_txt_desc = ((TextView) view.findViewById(R.id.gift_txt_desc));
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		GiftBean c = mList.get(position);
		
		
		holder.gift_title.setText(c.getMemberName());
		
		//1  表示已使用
		if(c.getIs_finish() != null &&"1".equals(c.getIs_finish())) {
			holder.img_status.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_has_used));
		} else if(c.getIs_over() != null &&"1".equals(c.getIs_over())) {
			//1  表示过期
			holder.img_status.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_isoverdate));
		} else if(c.getNeed_book() != null &&"1".equals(c.getNeed_book())) {
			//是否需要预订,1 需要预订
			holder.img_status.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_need_book));
		} else {
			// With no flag set the icon is cleared, so a recycled row does not show the previous
			// item's status.
			holder.img_status.setImageDrawable(null);
		}
		
		// After Html.fromHtml the <br> becomes a line break, which puts the expiry date, formatted
		// from end_time by DateTimeUtil.getDate, on a second line. The gift name is also read as
		// HTML.
		String cardTotalName = c.getName()+"<br>"+"有效期至："+ DateTimeUtil.getDate(c.getEnd_time());
		holder.gift_txt_desc.setText(Html.fromHtml(cardTotalName));
		
		// The gift is stored under key_tag, separate from the ViewHolder tag.
		view.setTag(R.string.key_tag, c);
		return view;
	}

	private static class ViewHolder {
		private ImageView img_status;
		private TextView gift_title;
		private TextView gift_txt_desc;
	}
}
