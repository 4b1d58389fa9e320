/*
 * Binds UserVipCard memberships to mine_vip_card_item rows showing the card name, the restaurant,
 * a score and deposit summary, and the restaurant logo. Child views are cached in a ViewHolder
 * kept as the view's tag. Logos load through the shared ImageLoader with Constants.IMAGE_OPTIONS
 * and one AnimateFirstDisplayListener. Each card is stored on its row under key_tag.
 */
package cn.beltalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.UserVipCard;
import cn.beltalia.util.AnimateFirstDisplayListener;
import cn.beltalia.util.Constants;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

/**
 * 会员卡列表 Adatper
 */
public class MineVipUserCardAdatper extends android.widget.BaseAdapter {

	private final LayoutInflater mLayoutInflater;
	private List<UserVipCard> mList;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * A single listener instance is passed for every logo this adapter loads.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public MineVipUserCardAdatper(Context context, List<UserVipCard> list) {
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
			view = mLayoutInflater.inflate(R.layout.mine_vip_card_item, parent, false);
			holder = new ViewHolder();
			holder.cardTypeView  = ((TextView) view.findViewById(R.id.cardTypeView));
			holder.resView = ((TextView) view.findViewById(R.id.resView));
			holder.scoreMoneyView = ((TextView) view.findViewById(R.id.score_money_view));
			holder.cardImageView = ((ImageView) view.findViewById(R.id.cardImageView));
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		UserVipCard c = mList.get(position);
		String cardName = c.getCardName();
		holder.cardTypeView.setText(cardName);
		holder.resView.setText(c.getRes_name());
		
		// The summary is built from two independent flags, each added only when its value is "1".
		// Score 120 and balance 50 with both flags set give "积分120分  消费存款余额￥50元". With neither
		// flag set the text stays empty, which also clears a recycled row.
		String cardDesc = "";
		 if("1".equals(c.getIsScore())) {
			 cardDesc += "积分"+c.getScore()+"分";
		 }
		 if("1".equals(c.getIsDeposit())) {
			 cardDesc += "  消费存款余额￥"+c.getBalance()+"元";
		 }
		holder.scoreMoneyView.setText(cardDesc);
		
		// The logo URL comes from res_logo and is loaded into the row's cached ImageView.
		imageLoader.displayImage(c.getRes_logo(), 
				holder.cardImageView, Constants.IMAGE_OPTIONS,
				animateFirstListener);
		// The card is stored under key_tag, apart from the ViewHolder tag, so it can be read back
		// from the row.
		view.setTag(R.string.key_tag, c);
		return view;
	}

	private static class ViewHolder {
		private TextView cardTypeView;
		private TextView resView;
		private TextView scoreMoneyView;
		private ImageView cardImageView;
	}
}
