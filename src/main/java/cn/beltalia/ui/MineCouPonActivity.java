/*
 * Shows the signed-in user's coupons in a pull-to-refresh list that is loaded from the server one
 * page at a time, with a drop-down menu that picks the sort order. Two fields drive every request:
 * currentPage and order_type. A pull-down, whether started by the user, the sort menu or the
 * refresh broadcast, resets the page to 1 and replaces the list. Scrolling to the end appends the
 * next page. Each successful page ends with a summary record that carries the total count; it is
 * shown as a label, removed from the list, and compared with the list size to decide whether more
 * pages remain.
 */
package cn.beltalia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import cn.beltalia.R;
import cn.beltalia.adapter.MineCouponAdatper;
import cn.beltalia.bean.CouponBean;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.DateTimeUtil;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.StringCheck;
import cn.beltalia.util.ToastUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.lee.pullrefresh.PullToRefreshBase;
import com.lee.pullrefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.LinkedList;

public class MineCouPonActivity extends BaseActivity{
	
	private PullToRefreshListView mPullListView = null;
	private ListView mListView;
	/**
	 * Shared with couponItemAdatper, which reads it directly, so every change here must be
	 * followed by notifyDataSetChanged.
	 */
	private LinkedList<CouponBean> mList;
	private MineCouponAdatper couponItemAdatper = null;
	
	/**
	 * Next page to request; set to 1 before a pull-down and incremented after each page is added.
	 */
	private int currentPage = 1;
	/**
	 * 0 when coupon_time_btn is checked, 1 when coupon_res_btn is checked; sent as the sort
	 * parameter.
	 */
	private int order_type = 0;//排序类型
	
	private PreferencesUtil mPreferencesUtil;
	private ProgressDialogUtil mProgressDialogUtil;
	private ErrorCode mErrorCode;
	private String userId;
	
	
	private ToggleButton sortMenuButton;
	private PopupWindow sortPopupWindow;
	private RadioGroup  sortTypeGroup;		//排序方式菜单
	private View typeLineView; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_coupon);
		
		mPreferencesUtil = PreferencesUtil.getInstance(this);
		mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
		mErrorCode = ErrorCode.getInstance(this);
		
		mPullListView = (PullToRefreshListView) aQuery.id(R.id.couponListView).getView();
		// The pull-up gesture is off; reaching the end of the list by scrolling is what calls
		// onPullUpToRefresh.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mListView = mPullListView.getRefreshableView();
		
		mList = new LinkedList<CouponBean>();
		couponItemAdatper = new MineCouponAdatper(this, mList);
		mListView.setAdapter(couponItemAdatper);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The adapter stores each row's CouponBean as a tag under key_tag, and its id,
				// expiry date and overdue flag are passed to the detail screen.
				CouponBean couponBean = (CouponBean)view.getTag(R.string.key_tag);
				Intent intent = new Intent();
				intent.setClass(MineCouPonActivity.this, MineCouDetailActivity.class);
				intent.putExtra("coupon_id", couponBean.getId());
				intent.putExtra("expDate", couponBean.getExpDate());
				intent.putExtra("isoverdate", couponBean.getIsOverdure());
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				
			}
		});
		
		// The refresh listener, sort menu, first load and broadcast receiver are all set up only
		// in the else branch.
		userId = mPreferencesUtil.getValue("key_user_id", "");
		if (userId == null) {
			ToastUtil.showToast(this, "登录失效,请重新失效！");
		}else {
			mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Resetting before the call makes the request fetch page 1, and refresh=true
					// makes the callback clear the old rows.
					currentPage = 1;
					getCouponList(true);
				}
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					getCouponList(false);
				}
			});
			
			typeLineView = findViewById(R.id.coupon_typeLineView);
			//排序菜单
			sortMenuButton = (ToggleButton) findViewById(R.id.typeMenuButton);
			sortMenuButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// The popup drops down below typeLineView; unchecking the toggle is the
						// single path that closes it.
						sortPopupWindow.showAsDropDown(typeLineView, 0, 0);
					}else {
						sortPopupWindow.dismiss();
					}
				}
			});
			
			sortMenu();
			// The first load goes through the same pull-down path, so it fetches page 1 with the
			// current sort.
			doPullRefreshing();
			
			//注册广播
			registerReceiver(refreshList, new IntentFilter("cn.beltalia.coupon.refreshList.action"));
		}
	}

	
	/**
	 * 获取优惠卷列表
	 * @param refresh 是否清空已有列表
	 */
	private void getCouponList(final boolean refresh) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("sort", order_type);
		params.put("current_page", currentPage);
		HttpUtil<LinkedList<CouponBean>> httpUtil = new HttpUtil<LinkedList<CouponBean>>(aQuery, new TypeToken<LinkedList<CouponBean>>(){}.getType());
		httpUtil.setOnHttpListener(new HttpListener<LinkedList<CouponBean>>() {
			@Override
			public void callback(String url, String response, LinkedList<CouponBean> t, AjaxStatus status) {
				// Both completion calls run whichever gesture started the request, and the
				// progress dialog is dismissed, before any error check can return.
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				setLastUpdateTime();
				mProgressDialogUtil.dismiss();
				int notHttpCode = status.getCode();
				
				// When the request failed and returned no body, the HTTP error is shown;
				// processing continues only if a parsed list still exists, with response kept
				// null.
				if (notHttpCode != 200 && response == null) {
					mErrorCode.showHttpError(notHttpCode);
					response = null;
					if(t == null) return;
				}
				
				// A page is processed only when mErrorCode.show reports false for the response.
				if (!mErrorCode.show(response, true)) {
					// An empty body means there is nothing left to load, so paging stops.
					if (StringCheck.isEmpty(response)) {
						mPullListView.setHasMoreData(false);
					} else {
						// A body that could not be parsed into a list is reported with code "-10".
						if (t == null) {
							mErrorCode.show("-10");
						} else {
							if (refresh) {
								mList.clear();
							}
							mList.addAll(t);
							// The page number advances only after a parsed list has been added.
							currentPage++;
							
							// The last element of each page is a summary record rather than a
							// coupon. Example: total "25" and a page of 10 coupons plus the
							// summary. The summary is removed, leaving 10 rows, and since 10 != 25
							// more pages are allowed. Loading stops once the list holds exactly
							// 25.
							CouponBean bCoupon =  t.isEmpty() ? null : t.getLast();
							
							if(bCoupon ==null){
								ToastUtil.showToast(MineCouPonActivity.this, "数据出错了！");
							}else{
								try {
									//总计卡券数量
									String total=bCoupon.getTotal();
									aQuery.id(R.id.totalCouponView).text("共有"+total+"张卡");
									// This removes the summary record just appended from t, so it
									// never reaches the adapter.
									mList.removeLast();
									
									//获取卡券总数量
									int size=Integer.parseInt(total);
									if(mList.size() == size){
										mPullListView.setHasMoreData(false);
									}else{
										mPullListView.setHasMoreData(true);
									}
								}
								catch (Exception e) {
									e.printStackTrace();
								}
							}
							// The adapter is refreshed even when the summary record was missing,
							// so the rows just added still appear.
							couponItemAdatper.notifyDataSetChanged();
						}
					}
				}
			}
			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
			}
			@Override
			public void abort() {
			}
		}).post(Constants.getUrl(getApplicationContext(), "/index.php/Coupon133/getCouponList"), params);
	}
	


	
	/**
	 * 排序菜单
	 */
	private void sortMenu() {
        View showView = LayoutInflater.from(this).inflate(R.layout.sort_coupon_menu, null);
        // The popup fills the screen and takes focus, so touches reach only the menu until it
        // closes.
        sortPopupWindow = new PopupWindow(showView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        sortPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        sortPopupWindow.setOutsideTouchable(true);
        sortPopupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable();
		sortPopupWindow.setBackgroundDrawable(dw);//添加此行代码点击外部消失popwindow 
        sortPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Every way the popup closes unchecks the toggle, which keeps the toggle's state
				// in step with the popup.
				sortMenuButton.setChecked(false);
			}
		});
        showView.findViewById(R.id.typeBottomBackView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unchecking the toggle fires its listener, which dismisses the popup.
				sortMenuButton.setChecked(false);
			}
		});
        showView.findViewById(R.id.bgView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sortMenuButton.setChecked(false);
			}
		});
		sortTypeGroup = (RadioGroup) showView.findViewById(R.id.typeGroup);
		sortTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other checked id leaves order_type as it was.
				switch (checkedId) {
					case R.id.coupon_time_btn:
						order_type = 0;
						break;
					case R.id.coupon_res_btn:
						order_type = 1;
						break;
				}
				sortMenuButton.setChecked(false);
        		// The reload goes through the pull-down path, so the new sort starts again from
        		// page 1 with a cleared list.
        		doPullRefreshing();
			}
		});
		
    }
	
	
	/**
	 * 刷新结果
	 */
	private void doPullRefreshing(){
		setLastUpdateTime();
		// 马上进入刷新状态
		mPullListView.doPullRefreshing(true, 100);
	}
	
	
	/**
	 * 设置最后刷新日期
	 */
	private void setLastUpdateTime() {
		String date = DateTimeUtil.getNowDateTime();
		mPullListView.setLastUpdatedLabel(date);
	}
	
	//刷新列表的广播
	BroadcastReceiver refreshList=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			doPullRefreshing();
		}
	};
	
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(refreshList);
		super.onDestroy();
	}
	
}
