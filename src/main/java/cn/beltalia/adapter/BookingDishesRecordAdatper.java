/*
 * Lists dish-order records. Each row shows the member name, plus a line with the formatted order
 * time, the dish count and the total, with the total drawn in red. Rows are recycled through a
 * ViewHolder in the plain tag. Each row's DishRecord is stored under a keyed tag so click handlers
 * can recover it from the view.
 */
package cn.beltalia.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.DishRecord;
import cn.beltalia.util.DateTimeUtil;

import java.util.List;

public class BookingDishesRecordAdatper extends BaseAdapter {

	private final LayoutInflater mLayoutInflater;
	private List<DishRecord> mList;
	
	public BookingDishesRecordAdatper(Context context,List<DishRecord> list) {
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mList=list;		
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
		if (convertView == null)
		{
			convertView = mLayoutInflater.inflate(R.layout.booking_dishe_record, parent,false);   
			holder = new ViewHolder();
			holder.resNameView=(TextView)convertView.findViewById(R.id.resNameView);
			holder.dishMsgView=(TextView)convertView.findViewById(R.id.dishMsgView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		DishRecord tr=mList.get(position);
		
		// The order date and receive time are joined with a space into one string for
		// DateTimeUtil.getLongHHMM to format.
		String time=tr.getOrder_time()+" "+tr.getReceive_time();
		holder.resNameView.setText(tr.getMemberName());
		// Html.fromHtml turns the font tag into a red span around the amount only; the rest of the
		// line keeps the view's own colour.
		holder.dishMsgView.setText(Html.fromHtml(DateTimeUtil.getLongHHMM(time)+" 点了"+tr.getDishQty()+"个菜 ,合计<font color=red>"+tr.getAmmt()+"</font>元"));
		// Keyed by a resource id so the record does not replace the ViewHolder in the plain tag.
		convertView.setTag(R.string.key_tag,tr);
		return convertView;
	}
	


	private static class ViewHolder{
			private TextView resNameView;		
			private TextView dishMsgView;
			
	}
}
