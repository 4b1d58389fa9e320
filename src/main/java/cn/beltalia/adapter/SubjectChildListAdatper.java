/*
 * Binds SubjectBean items to rows with a title and a small logo image loaded by the shared
 * ImageLoader, reusing rows through a holder. Each bean is stored on its row under key_tag. The
 * hosting list therefore reads the clicked item from the view rather than from the position.
 */
package cn.beltalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.SubjectBean;
import cn.beltalia.util.AnimateFirstDisplayListener;
import cn.beltalia.util.Constants;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

/**
 * 专题列表每一组里头条以外的文章：标题和小图
 */
public class SubjectChildListAdatper extends BaseAdapter {
	private final LayoutInflater mLayoutInflater;
	private List<SubjectBean> mList;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * One listener instance serves every row of this adapter.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public SubjectChildListAdatper(Context context, List<SubjectBean> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.subject_child_list_item, parent, false);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.titleView);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SubjectBean n = mList.get(position);
		holder.titleView.setText(n.getTitle());
		// Uses the common display options; the view itself is handed to the loader, so a recycled
		// row's image view is rebound to the new logo URL.
		imageLoader.displayImage(n.getLogoURL(), holder.imageView, Constants.IMAGE_OPTIONS, animateFirstListener);

		// SubjectListAdatper 点击时从这里取 SubjectBean
		convertView.setTag(R.string.key_tag, n);
		return convertView;
	}

	private static class ViewHolder {
		private TextView titleView;
		private ImageView imageView;
	}
}
