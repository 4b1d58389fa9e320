/*
 * Shows a single-choice list of questionnaire options. Each row shows the option's sequence and
 * text, with a red tick on the selected row and a grey tick on the others. The selection is an
 * index held by the adapter. Callers change it with setCurrentSelect, then refresh the list so the
 * ticks are redrawn, and read the chosen option's id with getCurrentSelectId.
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
import cn.beltalia.bean.QuestionBean;

import java.util.List;

public class QuestionItemAdatper extends BaseAdapter {

	private final LayoutInflater mLayoutInflater;
	private List<QuestionBean> mList;
	/**
	 * Starts at 0, so the first option counts as selected until the caller changes it.
	 */
	private int currentSelect=0;

	public QuestionItemAdatper(Context context, List<QuestionBean> list) {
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
	public void setCurrentSelect(int position){
		this.currentSelect=position;
	}
	/**
	 * Calls mList.get on the stored index, so this throws if the list is empty or the index is
	 * outside it. setCurrentSelect does no range check.
	 */
	public String getCurrentSelectId(){
		return mList.get(currentSelect).getId();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.questionnaire_item, parent, false);
			holder = new ViewHolder();
			holder.questionDescView = (TextView) convertView.findViewById(R.id.questionDescView);
			holder.img_is_select=(ImageView)convertView.findViewById(R.id.img_is_select);
			convertView.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		final QuestionBean questionBean = mList.get(position);
		
		// For example, sequence 2 and options "Yes" give "2、Yes".
		holder.questionDescView.setText(questionBean.getSequence()+"、"+questionBean.getOptions());
		if(position==currentSelect){
			holder.img_is_select.setImageResource(R.drawable.icon_ok_red);
		}else{
			holder.img_is_select.setImageResource(R.drawable.icon_ok_gray);
		}
		// The bean is stored under a key tag so that a click handler can read it back from the row
		// view.
		convertView.setTag(R.string.key_tag, questionBean);

		return convertView;
	}

	private static class ViewHolder {
		private TextView questionDescView;
		private ImageView img_is_select;

	}
}
