/*
 * Fetches the first page of the user's booking orders as soon as it is constructed. It drops
 * orders without an id, with a null status or with status "3", and keeps those for the given
 * restaurant or for all restaurants. The filtered list goes to an optional listener, and the
 * subclass's availableTable receives its first element or null. GetBookingInfo makes the request;
 * ErrorCode decides whether the reply is an error and shows network failures.
 */
package cn.beltalia.util;

import cn.beltalia.bean.OrderInfo;
import cn.beltalia.impl.GetAvailableTableListener;
import cn.beltalia.impl.GetBookingInfoListener;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 *  获取可用的桌子
 *
 */
public abstract class GetAvailableTable {
	private static final String TAG = "GetAvailableTable";
	/**
	 * Read when the request starts, and the constructor starts it, so only the default true
	 * applies to the first request.
	 */
	private boolean progress = true;
	/**
	 * Read inside the response callback, so setting it right after construction still affects the
	 * first result.
	 */
	private boolean isAllRestaurant = false;
	private String restaurantID = "";
	private String type = "";
	private AQuery aQuery;
	private ProgressDialogUtil mProgressDialogUtil;
	private ErrorCode mErrorCode;
	GetAvailableTableListener mGetAvailableTableListener;

	/**
	 * Orders bookings by book date plus receive time, parsed with DateTimeUtil.longDateFormat,
	 * earliest first; if either string fails to parse, the pair compares as equal (0).
	 */
	public class ComparatorBooking implements Comparator<OrderInfo> {

		@Override
		public int compare(OrderInfo object1, OrderInfo object2) {
			int order = 0;
			String bookDate1 = object1.getBook_date() + " "
					+ object1.getReceive_time();
			String bookDate2 = object2.getBook_date() + " "
					+ object2.getReceive_time();
			try {
				Date d1 = DateTimeUtil.longDateFormat.parse(bookDate1);
				Date d2 = DateTimeUtil.longDateFormat.parse(bookDate2);
				if (d1.after(d2)) {
					order = 1;
				} else if (d1.before(d2)) {
					order = -1;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return order;
		}

	}

	public void setGetAvailableTableListener(
			GetAvailableTableListener getAvailableTableListener) {
		this.mGetAvailableTableListener = getAvailableTableListener;
	}

	public void setProgress(boolean progress) {
		this.progress = progress;
	}

	public void setAllRestaurant(boolean isAllRestaurant) {
		this.isAllRestaurant = isAllRestaurant;
	}

	/**
	 * Starts the request as its last step, so no further call is needed; a null type becomes an
	 * empty string.
	 */
	public GetAvailableTable(AQuery aQuery, String restaurantID, String type) {
		this.aQuery = aQuery;
		this.restaurantID = restaurantID;
		if (type != null)
			this.type = type;
		mProgressDialogUtil = ProgressDialogUtil.getInstance(aQuery
				.getContext());
		mProgressDialogUtil
				.setOnDismissListener(new ProgressDialogUtil.DismissListener() {
					@Override
					public void onDismiss() {
					}
				});
		mErrorCode = ErrorCode.getInstance(aQuery.getContext());
		get(1);
	}

	private void get(int currentPage) {
		// Captured so the dialog is dismissed only if this call showed it, even if progress
		// changes before the reply.
		final boolean shown = progress;
		if (shown)
			mProgressDialogUtil.show();
		GetBookingInfo getbookingInfo = new GetBookingInfo(aQuery, type);
		getbookingInfo.get(currentPage);
		// The listener is set after get has posted the request; GetBookingInfo reads it only when
		// the reply arrives, so it is still seen.
		getbookingInfo
				.setOnGetBookingInfoListener(new GetBookingInfoListener() {
					@Override
					public void initAjaxCallback(AjaxCallback<?> cb) {
					}

					@Override
					public void callback(String url, String str, List<OrderInfo> t,
							AjaxStatus status) {
						if (shown)
							mProgressDialogUtil.dismiss();
						// 没网的时候..
						int notHttpCode = status.getCode();
						// No HTTP 200 and no body means the request itself failed, so the status
						// code is toasted through showHttpError.
						if (notHttpCode != 200 && str == null)
							mErrorCode.showHttpError(notHttpCode);
						else {
							// bean结果为空..
							if (mErrorCode.show(str, false)) {
								// show(str, false) checks the body without toasting; a short code
								// outside the success list lands here and reports no table.
								availableTable(null);
							} else {
								List<OrderInfo> availableBooking = new ArrayList<OrderInfo>();
								for (OrderInfo oi : t) {
									if (oi.getOrderId() != null) {
										String tableStatus = oi.getStatus();
										if (tableStatus != null
												&& !tableStatus.trim().equals(
														"3")) {
											String bookDate = oi.getBook_date()
													+ " "
													+ oi.getReceive_time();
											DateTimeUtil
													.contrastTime(bookDate);
											// An order is kept when its restaurant id equals
											// restaurantID, or unconditionally when
											// isAllRestaurant is set.
											if (restaurantID.equals(oi
													.getRes_id())
													&& !isAllRestaurant) {
												availableBooking.add(oi);
											} else if (isAllRestaurant)
												availableBooking.add(oi);
										}
									}
								}
								// The listener gets the whole filtered list, while availableTable
								// gets only its first element in server order, or null when the
								// list is empty.
								if (mGetAvailableTableListener != null)
									mGetAvailableTableListener
											.get(availableBooking);
								if (availableBooking.size() > 0) {
									availableTable(availableBooking.get(0));
								} else {
									availableTable(null);
								}
							}
						}
					}

					@Override
					public void abort() {
					}

				});
	}

	public abstract void availableTable(OrderInfo oi);
}
