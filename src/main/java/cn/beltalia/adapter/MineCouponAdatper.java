/*
 * Binds CouponBean vouchers to mine_coupon_item rows showing the restaurant name, an overdue
 * badge, the face value and the expiry date. Child views are cached in a ViewHolder kept as the
 * view's tag. Each call sets the badge visibility and the texts again, because rows are recycled
 * between positions.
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
import cn.beltalia.bean.CouponBean;

import java.util.List;

/**
 * 我的代金券 Adatper
 */
public class MineCouponAdatper extends android.widget.BaseAdapter {

	private final LayoutInflater mLayoutInflater;
	private List<CouponBean> mList;

	public MineCouponAdatper(Context context, List<CouponBean> list) {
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
			view = mLayoutInflater.inflate(R.layout.mine_coupon_item, parent, false);
			holder = new ViewHolder();
			holder.img_isoverdate = (ImageView) view.findViewById(R.id.img_isoverdate);
			holder.CouponNameView  = ((TextView) view.findViewById(R.id.couponNameView));
			holder.textView01 = ((TextView) view.findViewById(R.id.coupon_txt_01));
			holder.textView02 = ((TextView) view.findViewById(R.id.coupon_txt_02));
			holder.textView03 = ((TextView) view.findViewById(R.id.coupon_txt_03));
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		CouponBean c = mList.get(position);
		holder.CouponNameView.setText(c.getRes_name());
		
		//1  表示过期
		if(c.getIsOverdure() != null &&"1".equals(c.getIsOverdure())) {
			holder.img_isoverdate.setVisibility(ImageView.VISIBLE);
		} else {
			// GONE is set explicitly so a badge left over from a recycled overdue row is hidden.
			holder.img_isoverdate.setVisibility(ImageView.GONE);
		}
		
		// The face value is the quantity times 10; for example qty "3" gives "30元代金券". A null or
		// non-numeric quantity makes Integer.parseInt throw out of getView.
		String cardTotalName = Integer.parseInt(c.getQty()) * 10 +"元代金券";
		holder.textView02.setText(cardTotalName);
		// A null or empty expiry date is shown as unlimited.
		if (TextUtils.isEmpty(c.getExpDate())) {
			holder.textView03.setText("，有效期至：无限制");
		}else {
			holder.textView03.setText("，有效期至：" + c.getExpDate());
		}
		// The coupon is stored under key_tag, apart from the ViewHolder tag, so it can be read
		// back from the row.
		view.setTag(R.string.key_tag, c);
		return view;
	}

	private static class ViewHolder {
		private ImageView img_isoverdate;
		private TextView CouponNameView;
		private TextView textView01;
		private TextView textView02;
		private TextView textView03;
	}
}
