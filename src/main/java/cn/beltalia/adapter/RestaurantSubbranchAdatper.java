/*
 * Fills branch list rows with the branch's picture, name, phone and address. The two phone fields
 * are merged into one line, and each empty text falls back to " -". The branch object is stored in
 * a key tag so that a click handler can read it back from the row.
 */
package cn.beltalia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.SubbranchDetail;
import cn.beltalia.util.AnimateFirstDisplayListener;
import cn.beltalia.util.Constants;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class RestaurantSubbranchAdatper extends BaseAdapter {

	private final LayoutInflater mLayoutInflater;
	private List<SubbranchDetail> mList;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	public RestaurantSubbranchAdatper(Context context, List<SubbranchDetail> list) {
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
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.restaurant_subbranch_item, parent, false);
			holder = new ViewHolder();
			holder.imageView=(ImageView)convertView.findViewById(R.id.imageView);
			holder.nameView=(TextView)convertView.findViewById(R.id.nameView);
			holder.phoneView=(TextView)convertView.findViewById(R.id.phoneView);
			holder.addressView=(TextView)convertView.findViewById(R.id.addressView);
			
			convertView.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		final SubbranchDetail info = mList.get(position);
		String name=info.getBran_name();
		String address=info.getBran_address();
		String bran_tel=info.getBran_tel();
		String bran_tel2=info.getBran_tel2();
		String phone;
		// Both numbers give "tel/tel2". With one number, the other is replaced by "" so only the
		// present one shows. With neither, the merged text is empty and becomes " -" below.
		if (!TextUtils.isEmpty(bran_tel)&&!TextUtils.isEmpty(bran_tel2)) {
			phone=bran_tel+"/"+bran_tel2;
		} else {
			if (TextUtils.isEmpty(bran_tel)) {
				bran_tel="";
			}
			if (TextUtils.isEmpty(bran_tel2)) {
				bran_tel2="";
			}
			phone=bran_tel+bran_tel2;
		}
		
		if (TextUtils.isEmpty(name)) {
			name=" -";
		}
		if (TextUtils.isEmpty(phone)) {
			phone=" -";
		}
		if (TextUtils.isEmpty(address)) {
			address=" -";
		}
		holder.nameView.setText(name);
		holder.addressView.setText(address);
		holder.phoneView.setText(phone);
		
		
		String url =info.getPic_url();
		
		// The picture URL is passed straight to the loader, with Constants.IMAGE_OPTIONS setting
		// how it loads.
		imageLoader.displayImage(url, holder.imageView, Constants.IMAGE_OPTIONS, animateFirstListener);
		
		convertView.setTag(R.string.key_tag, info);
		return convertView;
	}
	private static class ViewHolder {
		public ImageView imageView;
		public TextView nameView;
		public TextView phoneView;
		public TextView addressView;
	}
}
