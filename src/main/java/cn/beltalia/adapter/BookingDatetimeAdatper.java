/*
 * Builds a 21-cell booking calendar grid: seven weekday headers, then fourteen consecutive dates.
 * The dates start from the date DateTimeUtil.getSundayOfPreviousWeek returns, or from today when
 * today is Sunday. mList is filled once in the constructor. getView then colours each cell from
 * checkList and todayIndex, drawing today and the next two days in red. setItemChecked keeps at
 * most one cell checked and redraws. Each cell view carries its DatetimeBean under a keyed tag so
 * click handlers can read the chosen date.
 */
package cn.beltalia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import cn.beltalia.R;
import cn.beltalia.bean.DatetimeBean;
import cn.beltalia.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BookingDatetimeAdatper extends BaseAdapter {
	private final LayoutInflater mLayoutInflater;
	/**
	 * One flag per grid cell; its length must match the 21 cells built in getDatetimes, since
	 * getView and setItemChecked index it by position.
	 */
	private boolean[] checkList = new boolean[21];
	private List<DatetimeBean> mList = new ArrayList<DatetimeBean>();
	/**
	 * Position of today's cell, exposed through getTodayIndex and used by getView to choose
	 * colours and clickability.
	 */
	private int todayIndex;
	private int redColor=0;
	public BookingDatetimeAdatper(Context mContext) {
		mLayoutInflater = LayoutInflater.from(mContext);
		redColor=mContext.getResources().getColor(R.color.text_color_red);
		getDatetimes();
	}

	/**
	 * Index 0 to 6 maps to the weekday character with Sunday first, matching the header order; any
	 * other index gives an empty string.
	 */
	private String getWeek(int index) {
		String week = "";
		switch (index) {
		case 0:
			week = "日";
			break;
		case 1:
			week = "一";
			break;
		case 2:
			week = "二";
			break;
		case 3:
			week = "三";
			break;
		case 4:
			week = "四";
			break;
		case 5:
			week = "五";
			break;
		case 6:
			week = "六";
			break;
		default:
			break;
		}
		return week;
	}

	public int getTodayIndex() {
		return todayIndex;
	}

	private void getDatetimes() {
		
		String sunday =DateTimeUtil.getSundayOfPreviousWeek();//上周日
		String today = DateTimeUtil.getShortToday();//今天		
		String startDate=sunday;
		// On a Sunday the grid starts at today, so today lands in the first date cell, position 7.
		if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {//今天是星期日
			startDate = today;
		}
		// Sentinel larger than any position: until today's cell is reached, k - todayIndex is
		// negative, which routes earlier cells to the past-date branch.
		todayIndex = 10000;
		// Positions 0 to 6 are headers and consume no date; positions 7 to 20 each take startDate,
		// which then advances one day.
		for (int k = 0; k < 21; k++) {
			checkList[k] = false;
			DatetimeBean bean = new DatetimeBean();
			if (k<7) {
				bean.setDay(getWeek(k));
				mList.add(bean);
			} else {
				
				// Relies on startDate and today using the same string format, so equals matches
				// the exact day.
				if (startDate.equals(today)) {
					bean.setDay("今天");
					todayIndex = k;
				}
				// Example: on a Wednesday the start is the Sunday before, so today is cell 10.
				// Cell 11 gets 明天 and cell 12 gets 后天. Cells 7 to 9 take the negative branch, and
				// cells 13 to 20 show plain day numbers.
				int dayCode=k-todayIndex;
				if (dayCode == 1) {
					bean.setDay("明天");
				} else if(dayCode == 2){
					bean.setDay("后天");
				}else if(dayCode == 0){
					//今天已设置
				}else if(dayCode<0){
					// Compares the first seven characters of the two date strings; a past day in a
					// different month from today becomes a blank cell with no datetime set.
					String date1=today.substring(0, 7);
					String date2=startDate.substring(0, 7);
					if(!date1.equals(date2)){
						// startDate still advances for the blank cell, keeping later cells aligned
						// with their dates.
						startDate=DateTimeUtil.datePlus1(startDate);
						mList.add(bean);//上个月的日子留空格
						continue;
					}
					// The day number is everything from index 8 on, with one leading zero dropped,
					// so "05" is shown as "5".
					String day=startDate.substring(8, startDate.length());
					if(day.startsWith("0")){
						day=day.substring(1,day.length());
					}
					bean.setDay(day);
				}else{
					String day=startDate.substring(8, startDate.length());
					if(day.startsWith("0")){
						day=day.substring(1,day.length());
					}
					bean.setDay(day);
				}
					
				bean.setDatetime(startDate);
				mList.add(bean);
				startDate=DateTimeUtil.datePlus1(startDate);
			}
		}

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
			convertView = mLayoutInflater.inflate(R.layout.booking_datetime_item, parent, false);
			holder = new ViewHolder();
			holder.datetimeView = (CheckedTextView) convertView.findViewById(R.id.datetimeView);
			holder.rightlineView = convertView.findViewById(R.id.rightlineView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		boolean isChecked = checkList[position];
		// In an AdapterView a clickable item view consumes the tap itself, so marking headers
		// clickable keeps them from triggering the grid's item-click handling.
		if(position<7){
			holder.rightlineView.setVisibility(View.INVISIBLE);
			convertView.setClickable(true);
		}else{
			holder.rightlineView.setVisibility(View.VISIBLE);
			convertView.setClickable(false);
		}		
		// Headers and dates before today are made clickable to swallow taps; if todayIndex stays
		// at 10000, every cell ends up clickable.
		if (position<todayIndex) {
			convertView.setClickable(true);			
		} 
		// Today and the next two days use red: a red fill with white text when checked, red text
		// on a transparent fill otherwise.
		if (todayIndex == position||(todayIndex+1) == position||(todayIndex+2) == position) {
			if(isChecked){			
				holder.datetimeView.setBackgroundColor(redColor);
				holder.datetimeView.setTextColor(Color.WHITE);
			}else{				
				holder.datetimeView.setBackgroundColor(Color.TRANSPARENT);				
				holder.datetimeView.setTextColor(redColor);
			}
		}else{			
			// Header cells always keep the plain grey style, even if their flag is set.
			if(position<7){
				holder.datetimeView.setTextColor(Color.DKGRAY);
				holder.datetimeView.setBackgroundColor(Color.TRANSPARENT);
			}else if(isChecked){				
				holder.datetimeView.setBackgroundColor(redColor);
				holder.datetimeView.setTextColor(Color.WHITE);
			
			}else{
				holder.datetimeView.setTextColor(Color.DKGRAY);
				holder.datetimeView.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		DatetimeBean bean = mList.get(position);
		String day = bean.getDay();
		// TextUtils.isEmpty also covers a null day, so blank cells show a single space.
		day = TextUtils.isEmpty(day) ? " " : day;
		holder.datetimeView.setText(day);
		// Keyed by a resource id so it does not overwrite the ViewHolder stored under the plain
		// tag.
		convertView.setTag(R.string.key_booking_datetime, bean);
		return convertView;
	}

	/**
	 * Clears every flag first, so at most one cell is checked; passing false unchecks all cells. A
	 * position outside 0 to 20 throws ArrayIndexOutOfBoundsException.
	 */
	public void setItemChecked(int position, boolean isChecked) {
		for (int k = 0; k < checkList.length; k++) {
			checkList[k] = false;
		}
		checkList[position] = isChecked;
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		public CheckedTextView datetimeView;
		public View rightlineView;

	}
}
