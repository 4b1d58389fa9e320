/*
 * Feeds an image grid from a list supplied through setData, loading each picture with Glide from a
 * URL built by Constants.getUrl. There is no constructor argument, so the grid stays empty until
 * data is set.
 */
package cn.beltalia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.beltalia.R;
import cn.beltalia.bean.PryShopBean;
import cn.beltalia.util.Constants;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 一条探店的图片网格（探店列表、我的探店），点击由调用方按位置处理
 */
public class PryShopGridImageAdapter extends BaseAdapter {

	private List<PryShopBean.ListBean.ImagesBean> mData;

	@Override
	public int getCount() {
		// Returns zero before setData is called, or after setData is given null.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pry_shop_grid_image, parent, false);
			vh = new ViewHolder();
			vh.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Glide shows the loading drawable until the image arrives and the error drawable if
		// loading fails; centerCrop fills the cell.
		Glide.with(parent.getContext()).load(Constants.getUrl(parent.getContext(), mData.get(position).getImage_url()))
				.placeholder(R.drawable.ic_image_loading).error(R.drawable.ic_pic_bg).centerCrop().into(vh.imageView);
		return convertView;
	}

	public void setData(List<PryShopBean.ListBean.ImagesBean> data) {
		// Stores the reference only; no refresh of the grid is triggered here.
		mData = data;
	}

	private static class ViewHolder {
		public ImageView imageView;
	}
}
