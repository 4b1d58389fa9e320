/*
 * Lists table bookings: each row shows the restaurant name and a sentence with the formatted
 * booking time. Both values come from the OrderInfo inside each TableRecord. Rows are recycled
 * through a ViewHolder in the plain tag. The TableRecord itself is stored under a keyed tag for
 * click handlers.
 */
package cn.beltalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.OrderInfo;
import cn.beltalia.bean.TableRecord;
import cn.beltalia.util.DateTimeUtil;

import java.util.List;

public class BookingRecordAdatper extends BaseAdapter {

	private final LayoutInflater mLayoutInflater;
	private List<TableRecord> mList;
	
	public BookingRecordAdatper(Context context,List<TableRecord> list) {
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
			convertView = mLayoutInflater.inflate(R.layout.bookingrecord, parent,false);   
			holder = new ViewHolder();
			holder.recordView=(TextView)convertView.findViewById(R.id.recordView);
			holder.recordResNameView=(TextView)convertView.findViewById(R.id.recordResNameView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		TableRecord tr=mList.get(position);
		// Each TableRecord must carry an OrderInfo; a null one throws NullPointerException on the
		// next line.
		OrderInfo oi=tr.getOrderInfo();
		String ResName=oi.getRes_name();
		// The booking date and receive time are joined with a space so DateTimeUtil.getLongHHMM
		// can format them as one value.
		String time=oi.getBook_date()+" "+oi.getReceive_time();
		holder.recordView.setText("您于"+DateTimeUtil.getLongHHMM(time)+"预订了本店。");
		holder.recordResNameView.setText(ResName);
		// Keyed by a resource id so the record sits beside the ViewHolder instead of replacing it.
		convertView.setTag(R.string.key_tag,tr);
		return convertView;
	}
	


	private static class ViewHolder{
			private TextView recordResNameView;

			private TextView recordView;
			
	}
}
