/*
 * Binds SubjectOneBean groups to rows from subject_list_item, each with a headline from the
 * group's first child and a nested ListView of the remaining children. getView reuses rows through
 * a ViewHolder and formats the group's create time. It then either binds the headline image, title
 * and click and builds a fresh SubjectChildListAdatper for the nested list, or clears all of these
 * when the group has no children. A tap on the headline image or on a nested row starts
 * NewsDetail2Activity with the chosen child's id as the newId extra.
 */
package cn.beltalia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.SubjectBean;
import cn.beltalia.bean.SubjectOneBean;
import cn.beltalia.ui.NewsDetail2Activity;
import cn.beltalia.util.AnimateFirstDisplayListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.DateTimeUtil;
import cn.beltalia.util.ViewUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class SubjectListAdatper extends BaseAdapter {
	private final LayoutInflater mLayoutInflater;
	private List<SubjectOneBean> mList;
	private Context mContext;

	private ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();


	public SubjectListAdatper(Context context, List<SubjectOneBean> list) {
		mLayoutInflater = LayoutInflater.from(context);
		this.mContext=context;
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
	public View getView( int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.subject_list_item, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.timeView = (TextView) convertView.findViewById(R.id.timeView);
			holder.titleView = (TextView) convertView.findViewById(R.id.titleView);
			holder.child_subject_list = (ListView) convertView.findViewById(R.id.child_subject_list);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SubjectOneBean n = mList.get(position);

		String updateTime = n.getCreate_time();
		if (updateTime != null) {
			// A date part other than getShortToday shows the getDateFormat3 form; otherwise the
			// hour form is shown after the literal 今天 prefix.
			if (!DateTimeUtil.getDate(updateTime).equals(DateTimeUtil.getShortToday())) {
				holder.timeView.setText(DateTimeUtil.getDateFormat3(updateTime));
			} else {
				holder.timeView.setText("今天 "+DateTimeUtil.getHourFormat2(updateTime));
			}
		}
		final List<SubjectBean> subjectBeans = n.getChildren();
		// A null or empty child list clears the title, image, listeners and nested list instead of
		// binding them.
		if(subjectBeans!=null && subjectBeans.size()>0) {
			// The first child is shown as the headline, the rest go into the nested list
			final SubjectBean subjectTop = subjectBeans.get(0);
			if(subjectTop!=null){
				holder.titleView.setText(subjectTop.getTitle());
				imageLoader.displayImage(subjectTop.getLogoURL(), holder.imageView, Constants.IMAGE_OPTIONS, animateFirstListener);
				// A new listener is set on every bind and captures this group's first child, so a
				// recycled image never opens the previous group's item.
				holder.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, NewsDetail2Activity.class);
						intent.putExtra("newId", subjectTop.getId());
						mContext.startActivity(intent);
					}
				});
			}
			// Children are copied from index 1 onward; with four children, index 0 becomes the
			// headline and the nested list gets the other three.
			List<SubjectBean> subjectBeans2 = new ArrayList<>();
			for (int i = 1; i < subjectBeans.size(); i++) {
				SubjectBean cusSubjectBean = subjectBeans.get(i);
				subjectBeans2.add(cusSubjectBean);
			}
			// A fresh child adapter is built on each bind, so the nested list always shows this
			// group's children and not those of the recycled row.
			SubjectChildListAdatper subjectChildListAdatper = new SubjectChildListAdatper(mContext, subjectBeans2);
			holder.child_subject_list.setAdapter(subjectChildListAdatper);
			ViewUtil.setListViewHeight(holder.child_subject_list); // 嵌在列表项里的ListView按子项定高
			holder.child_subject_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The cast needs the tapped nested row to carry a SubjectBean under
					// R.string.key_tag; any other type throws ClassCastException, and a missing
					// tag fails at getId.
					Object n = view.getTag(R.string.key_tag);
					SubjectBean subjectBean = (SubjectBean) n;
					Intent intent = new Intent(mContext, NewsDetail2Activity.class);
					intent.putExtra("newId", subjectBean.getId());
					mContext.startActivity(intent);				}
			});

		} else {
			holder.titleView.setText("");
			// Cancelling first stops a pending load for the earlier group from filling the image
			// that is being cleared.
			imageLoader.cancelDisplayTask(holder.imageView);
			holder.imageView.setImageDrawable(null);
			holder.imageView.setOnClickListener(null);
			holder.child_subject_list.setAdapter(new SubjectChildListAdatper(mContext, new ArrayList<SubjectBean>()));
			ViewUtil.setListViewHeight(holder.child_subject_list);
			holder.child_subject_list.setOnItemClickListener(null);
		}
		// The group bean goes in the keyed slot, separate from the holder in the plain tag.
		convertView.setTag(R.string.key_tag, n);

		return convertView;
	}

	private static class ViewHolder {
		private TextView titleView;
		private ImageView imageView;
		private TextView timeView;
		private ListView child_subject_list;

	}

}
