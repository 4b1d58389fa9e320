/*
 * Lists the seats of one booking page. Each row shows the table name, a description assembled from
 * the seat fields, an image and an action button. The button's behaviour depends on the is_book
 * value of the restaurant's first member, which the constructor reads once. When it is "1", the
 * button returns the chosen seat to the hosting Activity as a result and closes that Activity.
 * When it is "0", the button posts a telephone behaviour event and then opens the dialer. A row
 * click opens BookingSeatDetailActivity with the whole list and the clicked index.
 */
package cn.beltalia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.BookingSeatsItem;
import cn.beltalia.bean.RestaurantDetail;
import cn.beltalia.bean.RestaurantMember;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.ui.BookSeatMsgActivity;
import cn.beltalia.ui.BookingSeatDetailActivity;
import cn.beltalia.util.AnimateFirstDisplayListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.HttpUtil;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class BookingSeatsItemAdatper extends BaseAdapter implements AdapterView.OnItemClickListener {

	private final LayoutInflater mLayoutInflater;
	private Context mContext;
	private List<BookingSeatsItem> mList;
	private RestaurantDetail mRestaurantDetail;
	private String restaurantID;
	private long timestamp;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Starts as an empty string. When no RestaurantDetail is given it matches neither branch in
	 * getView, so no style or listener is applied to the button.
	 */
	private String isBook = "";
	

	public BookingSeatsItemAdatper(Context context, List<BookingSeatsItem> list, String resId,RestaurantDetail rd,long ts) {
		restaurantID = resId;
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		mList = list;
		timestamp = ts;
		mRestaurantDetail = rd;

		if (rd != null) {
			// Only member 0 is read, so the member list must not be empty when a detail is passed.
			RestaurantMember rm = rd.getMember_rs().get(0);
			isBook = rm.getIs_book();
		}
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		final ViewHolder holder;
		if (convertView == null) {
			view = mLayoutInflater.inflate(R.layout.booking_seats_item_item, parent, false);
			holder = new ViewHolder();

			holder.imageView = (ImageView) view.findViewById(R.id.imageView);
			holder.nameView = (TextView) view.findViewById(R.id.nameView);
			holder.descView = (TextView) view.findViewById(R.id.descView);
			holder.isView = (TextView) view.findViewById(R.id.isView);

			view.setTag(holder);

		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		BookingSeatsItem bsi = mList.get(position);

		// The seat and timestamp are tagged on the button so the click handler works on the seat
		// of the row currently bound, even after the view is recycled.
		holder.isView.setTag(R.string.key_tag, bsi);
		holder.isView.setTag(R.string.key_tag_2, timestamp);

		// trim is called on every field, so each must be non-null.
		String tablename = bsi.getTableName().trim();
		String seats = bsi.getSeats().trim();
		String area = bsi.getArea().trim();
		String hasToilet = bsi.getHas_toilet().trim();
		String lowcost = bsi.getLowcost().trim();
		String desks = bsi.getDesks().trim();

		if (!TextUtils.isEmpty(seats)) {
			// The desks text is used without checking it. For example, desks "2" and seats "10"
			// give " 坐席：2桌10人\n ".
			seats = " 坐席：" + desks + "桌" + seats + "人\n ";
		}
		if (!TextUtils.isEmpty(area)) {
			// "0" means no area is shown; "30" becomes "面积30平方 ".
			if (area.equals("0")) {
				area = "";
			} else {
				area = "面积" + area + "平方 ";
			}
		}
		if (!TextUtils.isEmpty(hasToilet)) {
			// Only "1" adds the suite text; any other non-empty value drops it.
			if (hasToilet.equals("1")) {
				hasToilet = "带套间  ";
			} else {
				hasToilet = "";
			}
		}

		if (!TextUtils.isEmpty(lowcost)) {
			// "0" hides the minimum charge; "500" becomes "最低消费500元".
			if (lowcost.equals("0")) {
				lowcost = "";
			} else {
				lowcost = "最低消费" + lowcost + "元";
			}
		}

		// Empty segments drop out of the joined text. With desks "1", seats "10", area "0", toilet
		// "0" and lowcost "500", the result is " 坐席：1桌10人\n 最低消费500元".
		String desc = seats + area + hasToilet + lowcost;
		holder.nameView.setText(tablename + " ");
		holder.descView.setText(desc);
		imageLoader.displayImage(bsi.getPicURL(), holder.imageView,
				Constants.IMAGE_OPTIONS, animateFirstListener);

		// Any value of isBook other than "1" or "0" leaves the button untouched.
		if (isBook.equals("1")) {
			holder.isView.setBackgroundResource(R.drawable.button_red);
			holder.isView.setTextColor(Color.WHITE);
			holder.isView.setText("选择");

			holder.isView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The intent is returned with setResult rather than started, so it reaches the
					// caller only if the hosting Activity was started for a result. The timestamp
					// travels as a String.
					Intent intent = new Intent(mContext, BookSeatMsgActivity.class);
					intent.putExtra("seat", (BookingSeatsItem) v.getTag(R.string.key_tag));
					intent.putExtra("timestamp", String.valueOf(timestamp));
					intent.putExtra("restaurantID", restaurantID);
					intent.putExtra("RestaurantDetail", mRestaurantDetail);
					
					((Activity) mContext).setResult(Activity.RESULT_OK, intent);
					((Activity) mContext).finish();
				}
			});

		} else if (isBook.equals("0")) {
			holder.isView.setBackgroundResource(R.drawable.button_red);
			holder.isView.setTextColor(Color.WHITE);
			holder.isView.setText("打电话");
			holder.isView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// 统计点击
					AQuery aq = new AQuery(mContext);
					// The listener methods are empty, so the response is ignored and dialing goes
					// ahead without waiting for the post.
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("behaviorName", "telephone");
					HttpUtil<Object> httpUtil = new HttpUtil<Object>(aq,new TypeToken<Object>() {}.getType());
					httpUtil.setOnHttpListener(new HttpListener<Object>() {
						@Override
						public void callback(String url, String data,Object res, AjaxStatus status) {
						}
						@Override
						public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
						}
						@Override
						public void abort() {
						}
						}).post(Constants.getUrl(aq.getContext(),"/index.php/Version/clientBehavior"), params);

					// Falls back to res_tel2 when res_tel is empty.
					String tel = mRestaurantDetail.getMember_rs().get(0).getRes_tel();
					if (TextUtils.isEmpty(tel)) {
						tel = mRestaurantDetail.getMember_rs().get(0).getRes_tel2();
					}
					Intent intent = new Intent();
					intent.setAction("android.intent.action.DIAL");
					intent.setData(Uri.parse("tel:" + tel));
					// FLAG_ACTIVITY_NEW_TASK is added here, as it is for the detail screen in
					// onItemClick.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			});

		}

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		Intent intent = new Intent(mContext, BookingSeatDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("isBook", isBook);
		intent.putExtra("index", position);
		// Casting the list to Serializable requires the concrete List passed in to be
		// serializable; otherwise this throws ClassCastException.
		intent.putExtra("Seats", (Serializable) mList);
		intent.putExtra("restaurantID", restaurantID);
		intent.putExtra("RestaurantDetail", mRestaurantDetail);
		intent.putExtra("timestamp", String.valueOf(timestamp));
		mContext.startActivity(intent);
	}

	private static class ViewHolder {
		public ImageView imageView;
		public TextView nameView;
		public TextView descView;
		public TextView isView;
	}
}
