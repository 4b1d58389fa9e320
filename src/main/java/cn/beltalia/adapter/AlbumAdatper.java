/*
 * Shows a restaurant's albums as rows of cover image plus title; tapping a cover opens
 * BusinessAlbumDetailActivity. getView recycles rows through a ViewHolder kept in the view's tag.
 * Covers are loaded asynchronously by the shared ImageLoader with a listener that animates the
 * first display. Each cover's click listener captures its row position, and on click the whole
 * album list, that position and the restaurant ID travel in the intent.
 */
package cn.beltalia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.BusinessAlbum;
import cn.beltalia.ui.BusinessAlbumDetailActivity;
import cn.beltalia.util.AnimateFirstDisplayListener;
import cn.beltalia.util.Constants;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.Serializable;
import java.util.List;

public class AlbumAdatper extends BaseAdapter {

	private final LayoutInflater mLayoutInflater;
	private Context mContext;
	private List<BusinessAlbum> mList;
	private ImageLoader imageLoader=ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Passed unchanged into every detail intent.
	 */
	private String restaurantID="";
	
	public AlbumAdatper(Context context,List<BusinessAlbum> list,String restaurantID) {
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mContext=context;
		this.mList=list;
		this.restaurantID=restaurantID;
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; row data is read from mList inside this adapter
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// Views are inflated and looked up only for a new row; a recycled row reuses the holder
		// from its tag, so findViewById is not repeated while scrolling.
		if (convertView == null)
		{
			convertView = mLayoutInflater.inflate(R.layout.business_album_item, parent,false);   
			holder = new ViewHolder();
			holder.coverView1=(ImageView)convertView.findViewById(R.id.coverView1);
			holder.nameView1=(TextView)convertView.findViewById(R.id.nameView1);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		BusinessAlbum ba=mList.get(position);
		// String.valueOf turns a null title into the text "null" instead of throwing.
		holder.nameView1.setText(String.valueOf(ba.getGroup_title()));
		// A new listener is set on every bind because a recycled row may previously have shown a
		// different position.
		holder.coverView1.setOnClickListener(new ItemClickListener(position));
		imageLoader.displayImage(ba.getGroup_picURL(), holder.coverView1, Constants.IMAGE_OPTIONS, animateFirstListener);
		return convertView;
	}

	private class ItemClickListener implements View.OnClickListener{
		private int index=0;		
		public ItemClickListener(int index) {
			super();
			this.index = index;
		}
		public void onClick(View v) {
			Intent intent =new Intent(mContext,BusinessAlbumDetailActivity.class);
			//从非Activity的Context启动Activity需要新任务标志
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("index",index);
			// The cast throws ClassCastException unless the List implementation passed to the
			// constructor is Serializable, such as ArrayList.
			intent.putExtra("AlbumList",(Serializable)mList);
			intent.putExtra("restaurantID",restaurantID);
			
			mContext.startActivity(intent);
		}
	}

	private static class ViewHolder{
		public TextView nameView1;
		public ImageView coverView1;
		
	}
}
