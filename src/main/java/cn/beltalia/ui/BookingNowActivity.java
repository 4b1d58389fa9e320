/*
 * Lets the user choose a date and a time for a booking before moving on to seat selection. The
 * chosen date comes from a grid and is kept in datetime. The hour and minute fields cannot take
 * keyboard focus; tapping either one opens a bottom dialog with two pickers that write back into
 * them. submit only wires the button. On click it checks the time against the restaurant's opening
 * periods and rejects a time that has already passed; otherwise it passes a timestamp, the
 * restaurant ID and the detail to BookSeatMsgActivity.
 */
package cn.beltalia.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import cn.beltalia.FoodApp;
import cn.beltalia.R;
import cn.beltalia.adapter.BookingDatetimeAdatper;
import cn.beltalia.bean.DatetimeBean;
import cn.beltalia.bean.RestaurantDetail;
import cn.beltalia.bean.RestaurantTime;
import cn.beltalia.util.DateTimeUtil;
import cn.beltalia.util.StringCheck;
import cn.beltalia.util.ToastUtil;
import cn.beltalia.widgets.PickerView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BookingNowActivity extends BaseActivity {
	public static final int TYPE_ALL = 0;
	public static final int TYPE_PRIVATE_ROOM = 1;
	public static final int TYPE_HALL = 2;
	private Context context;
	private AQuery aQuery = null;
	private FoodApp foodApp;
	/**
	 * Starts as today's short date and is replaced by grid picks; it is the date part of the "date
	 * hour:minute:00" string parsed on submit.
	 */
	private String datetime;
	private RestaurantDetail mRestaurantDetail;
	private String restaurantID = "";
	/**
	 * Opening periods from the restaurant detail. This may be null, and then submit refuses to
	 * continue.
	 */
	private List<RestaurantTime> restaurantTime;
	private EditText hourEidt, minuteView;
	private PickerView hour_pv, minute_pv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_booking_now);
		context = this;
		aQuery = new AQuery(this);

		Intent get_intent = getIntent();
		foodApp = (FoodApp) getApplication();

		restaurantID = get_intent.getStringExtra("restaurantID");
		mRestaurantDetail = (RestaurantDetail) get_intent.getSerializableExtra("RestaurantDetail");
		restaurantTime = mRestaurantDetail.getTimes();

		final BookingDatetimeAdatper datetimeAdatper = new BookingDatetimeAdatper(context);
		GridView datetimeGridView = aQuery.id(R.id.datetimeGridView).getGridView();
		datetimeGridView.setAdapter(datetimeAdatper);
		datetime = DateTimeUtil.getShortToday();
		aQuery.id(R.id.dateView).text(DateTimeUtil.getChineseDate(datetime));
		datetimeAdatper.setItemChecked(datetimeAdatper.getTodayIndex(), true);

		datetimeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks on positions below 7 are ignored. Any other clicked cell must carry a
				// DatetimeBean under the key_booking_datetime tag for the pick to take effect.
				if (position >= 7) {
					Object o = view.getTag(R.string.key_booking_datetime);
					if (o != null) {
						DatetimeBean bean = (DatetimeBean) o;
						String picked = bean.getDatetime();
						if (picked != null) {
							datetime = picked;
							datetimeAdatper.setItemChecked(position, true);
							aQuery.id(R.id.dateView).text(DateTimeUtil.getChineseDate(datetime));
							ToastUtil.showToast(context, bean.getDatetime());
						}
					}
				}
			}
		});

		// Joins the opening periods one per line with no trailing newline; for example, two
		// periods give "10:00-14:00\n17:00-21:00".
		String openTime = "";
		if (restaurantTime != null) {
			for (int i = 0; i < restaurantTime.size(); i++) {
				RestaurantTime rt = restaurantTime.get(i);
				openTime = openTime + rt.getTime_begin() + "-" + rt.getTime_end();
				if (i < restaurantTime.size() - 1) {
					openTime = openTime + "\n";
				}
			}
		}
		hourEidt=((EditText) findViewById(R.id.hourView));
		minuteView=((EditText) findViewById(R.id.minuteView));
		 // Being non-focusable stops the keyboard from opening, and the click listeners below open
		 // the picker dialog instead.
		 hourEidt.setFocusable(false);
		 hourEidt.setEnabled(true);
		 minuteView.setFocusable(false);
		 minuteView.setEnabled(true);
		 hourEidt.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										showDialog();
									}
								});
		 minuteView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showDialog();
								}
							});
	
		if (TextUtils.isEmpty(openTime)) {
			openTime = "营业时间未确定,该餐饮数据未完善";
		}
		// The fields start at the current hour and minute without zero padding or suffix; at 9:05
		// they show "9" and "5".
		Calendar c = Calendar.getInstance();// 可以对每个时间域单独修改
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		hourEidt.setText(String.valueOf(hour));
		minuteView.setText(String.valueOf(minute));
		aQuery.id(R.id.timeView).text(openTime);

		submit();
	}

	/**
	 * Builds a new dialog on every tap and reassigns hour_pv and minute_pv to its pickers. The
	 * pickers start from the values currently in the two fields.
	 */
	private void showDialog() {
		final Dialog noticeDialog = new Dialog(BookingNowActivity.this, R.style.clearDialog);
		Window window = noticeDialog.getWindow();
		window.getAttributes().gravity = Gravity.BOTTOM;
		window.setContentView(R.layout.dialog_time_select);
		hour_pv = (PickerView) window.findViewById(R.id.hour_pv);
		minute_pv = (PickerView) window.findViewById(R.id.minute_pv);
		window.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (noticeDialog.isShowing()) {
					noticeDialog.dismiss();
				}
			}
		});
		window.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Picker text keeps its "时" or "分" suffix, so the fields can hold values like
				// "08时"; both parse sites strip the suffix again.
				if (!StringCheck.isEmpty(minute_pv.getCurrentSelect())) {
					minuteView.setText(minute_pv.getCurrentSelect());
				}
				if (!StringCheck.isEmpty(hour_pv.getCurrentSelect())) {
					hourEidt.setText(hour_pv.getCurrentSelect());
				}
				if (noticeDialog.isShowing()) {
					noticeDialog.dismiss();
				}
			}
		});
		
		List<String> hours = new ArrayList<String>();
		List<String> minutes = new ArrayList<String>();
		// Gives 24 entries, "00时" to "23时", with two-digit padding so they match the strings
		// passed to setSelected.
		for (int i = 0; i < 24; i++) {
			if(i<10){
				hours.add("0"+i + "时");
			}else{
				hours.add( i + "时");
			}
		}
        // Steps by five, giving 12 entries from "00分" to "55分".
        for(int i=0; i<60; i+=5){
        	if(i<10){
        		minutes.add("0"+i + "分");
        	}else{
        		minutes.add(i + "分");
        	}
		}
        hour_pv.setData(hours);
        // 选择后的文本带有"时"/"分"后缀，解析前去掉
        int h=Integer.parseInt(hourEidt.getText().toString().replace("时", ""));
        hour_pv.setSelected(h<10?"0"+h + "时":h + "时");
        minute_pv.setData(minutes);
        int m=Integer.parseInt(minuteView.getText().toString().replace("分", ""));
        minute_pv.setSelected(m<10?"0"+m + "分":m + "分");
		
		noticeDialog.show();
	}

	private void submit() {
		aQuery.id(R.id.submitButton).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Strips the suffixes, so "08时" and "30分" combine below into "08:30".
				String hour = aQuery.id(R.id.hourView).getText().toString().replace("时", "").trim();
				String minute = aQuery.id(R.id.minuteView).getText().toString().replace("分", "").trim();
				if (restaurantTime == null) {
					ToastUtil.showToast(context, "营业时间未确定，该餐饮数据未完善");
					return;
				}
				if (!TextUtils.isEmpty(hour) && !TextUtils.isEmpty(minute)) {
					hour = hour + ":" + minute;
					// Checks the "HH:mm" string against every opening period before the date is
					// considered.
					boolean withinOpeningHours = DateTimeUtil.contrastHours(hour, restaurantTime);
					if (!withinOpeningHours) {
						ToastUtil.showToast(context, "已超出营业时间段，请选择有效的就餐时间.");
						return;
					}
					// Seconds are fixed at ":00", so the full string is the chosen date, a space,
					// then for example "08:30:00".
					String dtime = datetime + " " + hour + ":00";
					// A false result means the chosen moment is earlier than now, as the toast
					// says.
					boolean ok = DateTimeUtil.contrastTime(dtime);
					if (!ok) {
						ToastUtil.showToast(context, "所填写的时间小于当前时间");
					} else {
						long timestamp = DateTimeUtil.getTimestamp(dtime);
						Intent intent = new Intent();
						intent.setClass(context, BookSeatMsgActivity.class);
						intent.putExtra("restaurantID", restaurantID);
						intent.putExtra("timestamp", String.valueOf(timestamp));
						intent.putExtra("RestaurantDetail", mRestaurantDetail);
						// Registers this activity in FoodApp's list; BookingCofirmActivity calls
						// foodApp.killAllAc() after a successful booking.
						foodApp.addActivity(BookingNowActivity.this);
						startActivity(intent);
					}
				} else {
					ToastUtil.showToast(context, "请填写时间.");
				}
			}
		});
	}
}
