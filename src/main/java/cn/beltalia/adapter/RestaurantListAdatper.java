/*
 * Fills restaurant list rows with the logo, name, slogan, address, offer title, distance and card
 * and booking badges. Empty text fields get placeholders, and flag fields are compared against
 * "1". Rows for invited restaurants get a red border and open WebPageActivity with the
 * RestaurantInfo when the logo is tapped. Every visibility and click state is set on both
 * branches, so a recycled row never keeps state from an earlier item.
 */
package cn.beltalia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.RestaurantInfo;
import cn.beltalia.ui.WebPageActivity;
import cn.beltalia.util.AnimateFirstDisplayListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.PersonalUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.List;

public class RestaurantListAdatper extends BaseAdapter {

	private final LayoutInflater mLayoutInflater;
	private Context mContext;
	private List<RestaurantInfo> mList;

	/**
	 * Shared ImageLoader singleton. The listener runs during each logo load.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	public RestaurantListAdatper(Context context, List<RestaurantInfo> list) {
		mLayoutInflater = LayoutInflater.from(context);
		mList = list;
		this.mContext=context;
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
			convertView = mLayoutInflater.inflate(R.layout.restaurant_list_item, parent, false);
			holder = new ViewHolder();
			holder.imageView=(ImageView)convertView.findViewById(R.id.imageView);
			holder.imageCardLogo=(ImageView)convertView.findViewById(R.id.isCardImageView);
			holder.imageBookLogo=(ImageView)convertView.findViewById(R.id.isBookImageView);
			holder.nameView=(TextView)convertView.findViewById(R.id.nameView);
			holder.distanceView=(TextView)convertView.findViewById(R.id.txt_res_distance);
			holder.sloganView=(TextView)convertView.findViewById(R.id.sloganView);
			holder.addressView=(TextView)convertView.findViewById(R.id.addressView);
			holder.favourView=(TextView)convertView.findViewById(R.id.favourView);
			holder.favourLayout=convertView.findViewById(R.id.favourLayout);
			holder.nonMembersView=convertView.findViewById(R.id.nonMembersView);
			convertView.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		final RestaurantInfo info = mList.get(position);
		String name=info.getRes_name();
		String slogan=info.getRes_kh();
		String address=info.getRes_address();
		String favour=info.getNew_title();
		// A missing name shows " -". Other names are shortened by PersonalUtil.subString with a
		// limit of 15 and the suffix "...".
		if (TextUtils.isEmpty(name)) {
			name=" -";
		} else {
			name=PersonalUtil.subString(name, 15, "...");
		}
		if (TextUtils.isEmpty(slogan)) {
			slogan=" ";
		}
		if (TextUtils.isEmpty(address)) {
			address=" ";
		}
		// The offer layout is hidden when the title is empty, but favourView is still given the
		// empty text further down.
		if (TextUtils.isEmpty(favour)) {
			holder.favourLayout.setVisibility(View.GONE);
		}else{
			holder.favourLayout.setVisibility(View.VISIBLE);
		}
		// In the else branch, setClickable(false) stops a listener left over from an invited item
		// from firing on a recycled row.
		if("1".equals(info.getIsInvite())){
			holder.imageView.setBackgroundResource(R.drawable.bg_red_border);
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, WebPageActivity.class);
					intent.putExtra("RestaurantInfo", info);
					mContext.startActivity(intent);
				}
			});
		}else{
			holder.imageView.setBackgroundColor(Color.WHITE);
			holder.imageView.setClickable(false);
		}
		if("1".equals(info.getIs_card())){
			holder.imageCardLogo.setVisibility(View.VISIBLE);
		}else{
			holder.imageCardLogo.setVisibility(View.GONE);
		}
		if("1".equals(info.getIs_book())){
			holder.imageBookLogo.setVisibility(View.VISIBLE);
		}else{
			holder.imageBookLogo.setVisibility(View.GONE);
		}
		String is_member=info.getIs_member();
		// Non-numeric text makes parseDouble throw NumberFormatException, which is not caught
		// here. Zero or negative values show an empty distance.
		if(!TextUtils.isEmpty(info.getDistance())){
			double double_dis=Double.parseDouble(info.getDistance());
			if(double_dis>0){
				String show_dis;
				// Values over 1000 are divided by 1000 and formatted to one decimal, for example
				// 2345 gives "2.3km". Other values use Math.floor, which returns a double, so
				// 356.7 gives "356.0m" and exactly 1000 gives "1000.0m".
				if(double_dis>1000){
					double dis2=double_dis/1000;
					DecimalFormat myformat=new DecimalFormat("#.0");
					String distance=myformat.format(dis2);
					show_dis=distance+"km";		
				}else{
					show_dis=Math.floor(double_dis)+"m";
				}
				holder.distanceView.setText(show_dis);
			}else{
				holder.distanceView.setText("");
			}
		}else{
			holder.distanceView.setText("");
		}
		holder.nameView.setText(name);
		
		holder.sloganView.setText(slogan);
		holder.addressView.setText(address);
		holder.favourView.setText(favour);
		String url =info.getRes_logo();
		
		// Only is_member "1" shows the logo and hides the non-member view. A null value or any
		// other value does the reverse.
		if(is_member!=null){
			if(is_member.equals("1")){
				holder.nonMembersView.setVisibility(View.GONE);
				holder.imageView.setVisibility(View.VISIBLE);
			}else{
				holder.nonMembersView.setVisibility(View.VISIBLE);
				holder.imageView.setVisibility(View.GONE);
			}
		}else{
			holder.nonMembersView.setVisibility(View.VISIBLE);
			holder.imageView.setVisibility(View.GONE);
		}
		// The item is stored under a key tag so that a click handler can read it back from the
		// row.
		convertView.setTag(R.string.key_restaurant_info, info);
		// The logo is requested even when the member check has hidden the image view.
		imageLoader.displayImage(url, holder.imageView, Constants.IMAGE_OPTIONS, animateFirstListener);
		return convertView;
	}
	private static class ViewHolder {
		public ImageView imageView;
		public ImageView imageCardLogo;
		public ImageView imageBookLogo;
		public TextView nameView;
		public TextView distanceView;
		public TextView sloganView;
		public TextView addressView;
		public TextView favourView;
		private View favourLayout;
		private View nonMembersView;
	}
}
