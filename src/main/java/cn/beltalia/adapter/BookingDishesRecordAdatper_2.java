/*
 * Shows dish-order records in the same way as BookingDishesRecordAdatper, but each row also has a
 * review button. The button opens DishesListActivity for that row's restaurant and order. The
 * button's listener reads the DishRecord from the row's keyed tag at click time rather than
 * capturing it. The context must be an Activity, because the click applies a slide transition
 * through it.
 */
package cn.beltalia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.DishRecord;
import cn.beltalia.ui.DishesListActivity;
import cn.beltalia.util.DateTimeUtil;

import java.util.List;

public class BookingDishesRecordAdatper_2 extends BaseAdapter {

	private final LayoutInflater mLayoutInflater;
	private Context mContext;
	private List<DishRecord> mList;
	
	public BookingDishesRecordAdatper_2(Context context,List<DishRecord> list) {
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mContext=context;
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
			convertView = mLayoutInflater.inflate(R.layout.booking_dishe_record_2, parent,false);   
			holder = new ViewHolder();
			holder.resNameView=(TextView)convertView.findViewById(R.id.resNameView);
			holder.dishMsgView=(TextView)convertView.findViewById(R.id.dishMsgView);
			holder.goReviewButton=(Button) convertView.findViewById(R.id.goReviewButton);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		DishRecord tr=mList.get(position);
		
		holder.resNameView.setText(tr.getMemberName());
		String time=tr.getOrder_time()+" "+tr.getReceive_time();
		holder.dishMsgView.setText(Html.fromHtml(DateTimeUtil.getLongHHMM(time)+" 点了"+tr.getDishQty()+"个菜 ,合计<font color=red>"+tr.getAmmt()+"</font>元"));
		convertView.setTag(R.string.key_tag,tr);
		
		// Final copy so the anonymous listener can reach the row view; since the tag is read on
		// click, a recycled row always yields the record last bound to it.
		final View view=convertView;
		holder.goReviewButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object o=view.getTag(R.string.key_tag);
					// getView stores only DishRecord objects under this key, so the cast holds for
					// views made by this adapter.
					DishRecord dr=(DishRecord)o;
					String orderid=dr.getOrderId();
					String resid=dr.getRes_id();
					Intent intent =new Intent(mContext,DishesListActivity.class);
					intent.putExtra("restaurantID", resid);
					intent.putExtra("orderId", orderid);
					// The orderTime extra uses the same date-space-time form as the text shown in
					// the row.
					intent.putExtra("type",2);
					intent.putExtra("orderTime", dr.getOrder_time()+" "+dr.getReceive_time());
					// overridePendingTransition right after startActivity applies the slide
					// animation to this launch; the Activity cast throws with a non-Activity
					// context.
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				
				}
			});
		
		return convertView;
	}
	


	private static class ViewHolder{
			private TextView resNameView;		
			private TextView dishMsgView;
			private Button goReviewButton;	
	}
}
