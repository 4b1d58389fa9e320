/*
 * Binds each ordered dish entry to a list row showing its name with cooking options, unit price or
 * price per weight, row total and a count editor. Each getView call attaches a new PriceWdiget to
 * the row's minus and plus buttons and edit field. When that widget reports a new count through
 * setCount, the entry's count and total are updated in place and Price.setOrdered is called. Its
 * returned array is passed to the subclass through setPriceCount, and the count is also stored in
 * Price.PriceCountTempArray.
 */
package cn.beltalia.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.DishesDetail;
import cn.beltalia.bean.cookAttrOptionBean;
import cn.beltalia.bean.cookTypeBean;
import cn.beltalia.util.Price;
import cn.beltalia.util.PriceWdiget;

import java.util.List;

/**
 * Abstract so that the host screen supplies setPriceCount and receives the order-wide result after
 * every count change.
 */
public abstract class OrderedDishesAdatper extends BaseAdapter {

	private final LayoutInflater mLayoutInflater;
	private Context mContext;
	private List<Price.OrderedBean> mList;

	public OrderedDishesAdatper(Context context, List<Price.OrderedBean> list) {
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.ordered_dishes123_new_item, parent, false);
			holder = new ViewHolder();
			holder.nameView=(TextView)convertView.findViewById(R.id.nameView);
			holder.priceView=(TextView)convertView.findViewById(R.id.priceView);
			holder.totalView=(TextView)convertView.findViewById(R.id.totalView);
			
			holder.minusButton=(ImageButton)convertView.findViewById(R.id.minusButton);

			holder.plusButton=(ImageButton)convertView.findViewById(R.id.plusButton);
			
			holder.priceEdit=(EditText)convertView.findViewById(R.id.priceEdit);
			
			convertView.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// Values are copied into finals so the anonymous widget below can use this row's entry,
		// indexes and unit price when a count changes later.
		final Price.OrderedBean oBean = mList.get(position);
		final DishesDetail detail =oBean.detail;
		final int mainIndex=oBean.mainIndex;
		final int itemIndex=oBean.itemIndex;
		final int priceInt=oBean.priceInt;
		final int count=oBean.count;
		final List<cookTypeBean> cookTypeBeans=oBean.cookTypeBeans;
		final List<cookAttrOptionBean> cookAttrOptionBeans=oBean.cookAttrOptionBeans;
		String name="";
		String weight="";
		// Only the first cooking type is used. If its weight is non-empty, the price line becomes
		// price plus "元/" plus weight, for example 20 and "500g" give "20元/500g".
		if(cookTypeBeans.size()>0){
			name+=cookTypeBeans.get(0).getCook_name()+"、";
			if(!TextUtils.isEmpty(cookTypeBeans.get(0).getCook_weight())){
				weight=cookTypeBeans.get(0).getCook_price()+"元/"+cookTypeBeans.get(0).getCook_weight();
			}
		}
		if(cookAttrOptionBeans.size()>0){
			for(cookAttrOptionBean cookAttrOptionBean:cookAttrOptionBeans){
				name+=cookAttrOptionBean.getAttr_name()+"、";
			}
		}
		// Each part was appended with a trailing "、", so dropping the last character and wrapping
		// gives, for example, type "A" with options "B" and "C" becoming "(A、B、C)".
		if(!TextUtils.isEmpty(name)){
			name=name.substring(0, name.length()- 1);
			name="("+name+")";
		}
		// A single empty cooking name yields "()", which is cleared so that only the dish name
		// shows.
		if(name.trim().equals("()")){
			name="";
		}
		holder.nameView.setText(Html.fromHtml(detail.getDish_name()+name));
		holder.totalView.setText(oBean.priceTotal+"元");
		if(!TextUtils.isEmpty(weight)){
			holder.priceView.setText(weight);
		}else{
			holder.priceView.setText(priceInt+"元");
		}
		holder.priceEdit.setText(count+" ");
		final TextView totalView=holder.totalView;
		// This widget instance is created on every getView call, including calls that reuse a
		// recycled row.
		new PriceWdiget(mContext, holder.minusButton, holder.plusButton, holder.priceEdit, null,null){

			@Override
			public void setCount(int count,List<cookTypeBean>cookTypeBeans,List<cookAttrOptionBean> cookAttrOptionBeans,Boolean isPlus) {
				// The row total is the unit price times the count, for example 12 times 3 gives
				// 36, shown as "36元".
				oBean.count = count;
				oBean.priceTotal = priceInt * count;
				mList.set(position, oBean);
				try {
					// If setOrdered throws NumberFormatException, setPriceCount and the total text
					// are skipped. The count and priceTotal fields are already updated at that
					// point.
					int array[] =Price.setOrdered(mainIndex,itemIndex, detail, priceInt,count, oBean.cookTypeBeans, oBean.cookAttrOptionBeans,isPlus);
					setPriceCount(array);
					
					totalView.setText((oBean.priceTotal)+"元");
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// This runs even when the try block failed, so the stored count always follows the
				// last count the widget reported.
				Price.PriceCountTempArray.put(mainIndex,itemIndex, count);
			}
		}.setVisibility(View.VISIBLE);
		
		return convertView;
	}
	/**
	 * Receives the array returned by Price.setOrdered after each count change in any row.
	 */
	public abstract void setPriceCount(int array[]);

	private static class ViewHolder {

		private TextView nameView;
		private TextView priceView;
		private TextView totalView;
		private ImageButton minusButton;
		private ImageButton plusButton;
		private  EditText priceEdit;
	}

}
