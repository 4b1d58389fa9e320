/*
 * Pager adapter that shows one album picture per page, loaded by the shared ImageLoader with an
 * animated first display. Page views are recycled through a ViewHolder stored in the tag. When the
 * flag given to the constructor is true, tapping a picture finishes the hosting screen. In that
 * case the context must be an Activity.
 */
package cn.beltalia.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.beltalia.R;
import cn.beltalia.bean.BusinessAlbumDetail;
import cn.beltalia.util.AnimateFirstDisplayListener;
import cn.beltalia.util.Constants;
import cn.beltalia.widgets.viewpager.RecyclingPagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class AlbumPicAdatper extends RecyclingPagerAdapter {

	private final LayoutInflater mLayoutInflater;
	private Context mContext;
	private List<BusinessAlbumDetail> mList;
	private ImageLoader imageLoader=ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Fixed at construction and never changed afterwards, so every page of one adapter behaves the
	 * same on tap.
	 */
	private Boolean isClickFinish=false;

	
	public AlbumPicAdatper(Context context,List<BusinessAlbumDetail> list,Boolean isClickfinish) {
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mContext=context;
		this.mList=list;	
		this.isClickFinish=isClickfinish;
	}
	@Override
	public int getCount() {
		return mList.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if (convertView == null)
		{
			convertView = mLayoutInflater.inflate(R.layout.business_album_detail_item, parent,false);   
			holder = new ViewHolder();
			holder.picView=(ImageView)convertView.findViewById(R.id.picView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		BusinessAlbumDetail detail=mList.get(position);
		imageLoader.displayImage(detail.getPic_url(), holder.picView, Constants.IMAGE_OPTIONS, animateFirstListener);

		// Because the flag is constant per adapter, recycled views either always get this listener
		// or never had one set here, so no listener from another setting is left behind.
		if(isClickFinish){
			// Casting mContext to Activity throws ClassCastException if the adapter was built with
			// a non-Activity context.
			holder.picView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					((Activity) mContext).finish();
				}
			});
		}
		
		return convertView;
	}



	private static class ViewHolder{
		public ImageView picView;
		
	}
}
