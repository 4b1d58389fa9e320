/*
 * Shows one held coupon and lets the user present part or all of it through a share flow. The
 * coupon id, expiry date and expired flag arrive as intent extras. initData posts a detail request
 * whose callback fills the screen and the shared fields that later handlers read: curCouponBean,
 * res_id, totalNumber, sendNumber, telNumber and the coordinates. initView then wires the amount
 * stepper and the present buttons. When the coupon is flagged expired, the content area is hidden
 * and a list of feedback options is loaded instead; the chosen option is posted by commitQuestion.
 * Amounts move in steps of 10, and each coupon counts as 10.
 */
package cn.beltalia.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.adapter.QuestionItemAdatper;
import cn.beltalia.bean.CouponBean;
import cn.beltalia.bean.QuestionBean;
import cn.beltalia.bean.RestaurantInfo;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.AnimateFirstDisplayListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.PersonalOnekeyShare;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.StringCheck;
import cn.beltalia.util.ToastUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.beltalia.baidu.map.BaiduMapLocation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.HashMap;
import java.util.LinkedList;

public class MineCouDetailActivity extends BaseActivity{

	private ImageButton minuBtn, plusBtn;
	private ProgressDialogUtil mProgressDialogUtil;
	private TextView sendNumberTxt;
	private Button coupon_cancel_zhuan;
	private ImageButton coupon_btn_zhuan;
	private Context context;
	/**
	 * Amount currently chosen to present, counted in units of 10 per coupon and kept between 10
	 * and totalNumber by the stepper buttons.
	 */
	private int sendNumber;
	/**
	 * Full amount of the coupon, set by the detail callback as qty times 10; it stays 0 until that
	 * response is handled.
	 */
	private int totalNumber;
	private String coupon_id;
	private PreferencesUtil mPreferencesUtil;
	private String userId;
	private ErrorCode mErrorCode;
	private String res_id;
	private ListView questionListView;
	private LinkedList<QuestionBean> questionBeansList;
	private QuestionItemAdatper questionItemAdatper;
	private Button btn_question_commit;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = 
			new AnimateFirstDisplayListener();
	private LinearLayout linear_number_content;
	/**
	 * Intent extra keys read in onCreate; KEY_EXP_DATE is also the request key for the expiry
	 * date, and an expired-flag value of "1" switches the screen to the feedback layout.
	 */
	public static final String  KEY_COU_ID = "coupon_id",
				KEY_EXP_DATE = "expDate",
				KEY_IS_OVERDATE = "isoverdate";
	private String expDate;
	private String isOverDure;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_coupon_detail);   
		foodApp.addActivity(this);
		context = this;
		Intent get_intent = getIntent();
		coupon_id = get_intent.getStringExtra(KEY_COU_ID);
		expDate = get_intent.getStringExtra(KEY_EXP_DATE);
		isOverDure = get_intent.getStringExtra(KEY_IS_OVERDATE);
		mPreferencesUtil = PreferencesUtil.getInstance(this);
		mErrorCode = ErrorCode.getInstance(this);
		mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
		// The check below stops only on a null id; an empty string still goes on to load the
		// coupon.
		userId = mPreferencesUtil.getValue("key_user_id", "");
		if(userId == null){
			ToastUtil.showToast(this, "登录失效,请重新失效！");
			return;
		}
		
		// These views are bound before initData because its response callback writes to
		// sendNumberTxt, and initView attaches listeners to the zhuan buttons.
		sendNumberTxt = (TextView) findViewById(R.id.coupon_txt_send_number);
		linear_number_content = (LinearLayout) findViewById(R.id.linear_number_content);
		coupon_btn_zhuan = (ImageButton) findViewById(R.id.coupon_btn_zhuan);
		coupon_cancel_zhuan = (Button) findViewById(R.id.coupon_cancel_zhuan);
		btn_question_commit = (Button) findViewById(R.id.btn_question_commit);
		initData();		
		initView();
		
		// For an expired coupon the detail content and the zhuan button are hidden, and the
		// feedback options are fetched in place of the present flow.
		if("1".equals(isOverDure)){
			findViewById(R.id.linear_overdure_wrap).setVisibility(View.VISIBLE);
			findViewById(R.id.img_isoverdure).setVisibility(View.VISIBLE);
			findViewById(R.id.linear_content_wrap).setVisibility(View.GONE);
			aQuery.id(R.id.coupon_btn_zhuan).visibility(View.GONE);
			
			getQuestionOption();
		}

	}
	
	private void initView() {
		minuBtn = (ImageButton) findViewById(R.id.coupon_minusButton);
		plusBtn = (ImageButton) findViewById(R.id.coupon_plusButton);
		
		questionListView = (ListView) findViewById(R.id.questionnaireListView);
		questionBeansList = new LinkedList<QuestionBean>();
		// The adapter holds this same list, so anything added to questionBeansList shows after
		// notifyDataSetChanged.
		questionItemAdatper = new QuestionItemAdatper(context, questionBeansList);
		questionListView.setAdapter(questionItemAdatper);
		questionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter keeps the selected row, and commitQuestion later reads its id.
				questionItemAdatper.setCurrentSelect(position);
				questionItemAdatper.notifyDataSetChanged();
			}
		});
		
		// This copies whatever totalNumber holds when initView runs, right after initData has only
		// started its request; the detail callback sets both values again.
		sendNumber = totalNumber;
		// sendNumber-- totalNumber == 10不变暗
		coupon_btn_zhuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				linear_number_content.setVisibility(View.VISIBLE);
			}
		});
		coupon_cancel_zhuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				linear_number_content.setVisibility(View.GONE);
			}
		});
		minuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value never drops below 10. Example: with a total of 30, presses go 30, 20,
				// 10 and then stop.
				if (sendNumber > 10) {
					sendNumber -= 10;
					sendNumberTxt.setText(String.valueOf(sendNumber));
				}
				showHideBtn();
			}
		});

		plusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value rises by 10 only while it is under the total. Example: 10, 20, 30 with
				// a total of 30.
				if (sendNumber < totalNumber) {
					sendNumber += 10;
					sendNumberTxt.setText(String.valueOf(sendNumber));
				}
				showHideBtn();
			}
		});

		// This checks only the total known at setup time; once the user presses a stepper button,
		// showHideBtn takes over the visibility.
		if (totalNumber == 10) {
			minuBtn.setVisibility(View.INVISIBLE);
		}
		
		btn_question_commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				commitQuestion();
			}
		});
		findViewById(R.id.btn_present_one).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The coupon count is read from the displayed text, not from sendNumber, and
				// divided by 10. Example: "20" gives 2.
				int qty = Integer.parseInt(sendNumberTxt.getText().toString())/10;			
				//分享赠送代金券一张
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("qty", qty);
				params.put("userId", mPreferencesUtil.getValue("key_user_id", ""));
				params.put("res_id", res_id);
				params.put(KEY_EXP_DATE, expDate);
				// The third argument of doCouponShare is 2 here and 1 for present-all; both calls
				// pass the same qty from the displayed amount.
				new PersonalOnekeyShare(aQuery, curCouponBean).doCouponShare(false,qty,2,params);
			}
		});
		findViewById(R.id.btn_present_all).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Present-all also takes its count from the displayed amount, so it equals the
				// whole coupon only when the stepper is at the total.
				int qty = Integer.parseInt(sendNumberTxt.getText().toString())/10;
				//分享赠送代金券全部
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("qty",  qty);
				params.put("userId", mPreferencesUtil.getValue("key_user_id", ""));
				params.put("res_id",  res_id);
				params.put(KEY_EXP_DATE, expDate);
				new PersonalOnekeyShare(aQuery, curCouponBean).doCouponShare(false, qty, 1, params);
			}
		});
		
	}
	
	/**
	 * Posts the coupon id with the selected feedback option id; on success it closes this screen
	 * and broadcasts the refresh-list action for any registered receiver.
	 */
	private void commitQuestion(){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", coupon_id);
		params.put("feedbackId", questionItemAdatper.getCurrentSelectId());
		@SuppressWarnings("serial")
		HttpUtil<Object> httpUtil = new HttpUtil<Object>(aQuery, new TypeToken<Object>(){}.getType()); 
		httpUtil.setOnHttpListener(new HttpListener<Object>() {
			
			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
				
			}
			
			@Override
			public void callback(String url, String response, Object t, AjaxStatus status) {
				mProgressDialogUtil.dismiss();
				int notHttpCode = status.getCode();
				// The HTTP error is shown only when the status is not 200 and there is also no
				// body; a non-200 reply that has a body goes on to mErrorCode.show.
				if (notHttpCode != 200 && response == null) {
					mErrorCode.showHttpError(notHttpCode);
					return;
				}
				// A false result from mErrorCode.show is treated as success; a true result means
				// it has already reported the server's error.
				if(!mErrorCode.show(response)){
					//succ
					MineCouDetailActivity.this.finish();
					sendBroadcast(new Intent("cn.beltalia.coupon.refreshList.action"));
					
				}
			}
			
			@Override
			public void abort() {
				
			}
		}).post(Constants.getUrl(getApplicationContext(), "/index.php/Feedback/couponFeedback"), params);
		
	}
	
	/**
	 * Fetches the feedback options with no parameters and appends them to the adapter's list; it
	 * is called only from onCreate, so the list starts empty.
	 */
	private void getQuestionOption(){

		@SuppressWarnings("serial")
		HttpUtil<LinkedList<QuestionBean>> httpUtil = new HttpUtil<LinkedList<QuestionBean>>(aQuery, new TypeToken<LinkedList<QuestionBean>>(){}.getType()); 
		httpUtil.setOnHttpListener(new HttpListener<LinkedList<QuestionBean>>() {
			
			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
				
			}
			
			@Override
			public void callback(String url, String response, LinkedList<QuestionBean> t, AjaxStatus status) {
				mProgressDialogUtil.dismiss();
				int notHttpCode = status.getCode();
				if (notHttpCode != 200 && response == null) {
					mErrorCode.showHttpError(notHttpCode);
					// On a transport failure it returns only if nothing was parsed; a parsed list
					// is still checked and shown.
					if(t == null){
						return;
					}
				}
				if(!mErrorCode.show(response)){
					//succ
					if(t == null){
						// A success reply that yields no list is reported with the "-10" code.
						mErrorCode.show("-10");
					}else{
						questionBeansList.addAll(t);
						questionItemAdatper.notifyDataSetChanged();
					}
				}
			}
			
			@Override
			public void abort() {
				
			}
		}).post(Constants.getUrl(getApplicationContext(), "/index.php/Feedback/getCouponFeedbacks"), null);
	
	
	}
	
	/**
	 * Updates the visibility of each stepper button independently. Example: total 30 and send 20
	 * shows both; total 10 and send 10 hides both.
	 */
	private void showHideBtn() {
		if (sendNumber < totalNumber) {
			plusBtn.setVisibility(View.VISIBLE);
		}
		if (sendNumber > 10) {
			minuBtn.setVisibility(View.VISIBLE);
		}
		if (sendNumber == 10) {
			minuBtn.setVisibility(View.INVISIBLE);
		}
		if (sendNumber == totalNumber) {
			plusBtn.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Stays null until the detail response is handled, and both present buttons pass it to the
	 * share helper.
	 */
	private CouponBean curCouponBean;
	/**
	 * Requests the coupon detail by id, user id and expiry date, then fills the shared fields used
	 * by the stepper, the present, tel and address handlers.
	 */
	private void initData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", coupon_id);
		params.put("userId", mPreferencesUtil.getValue("key_user_id", ""));
		
		params.put("expDate", expDate);
		
		mProgressDialogUtil.show();
		@SuppressWarnings("serial")
		HttpUtil<LinkedList<CouponBean>> httpUtil = new HttpUtil<
		LinkedList<CouponBean>>(aQuery, new TypeToken<LinkedList<CouponBean>>(){}.getType()); 
		httpUtil.setOnHttpListener(new HttpListener<LinkedList<CouponBean>>() {
			
			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
			}
			
			@Override
			public void callback(String url, String response, LinkedList<CouponBean> t,
					AjaxStatus status) {
				mProgressDialogUtil.dismiss();
				int notHttpCode = status.getCode();
				if (notHttpCode != 200 && response == null) {
					mErrorCode.showHttpError(notHttpCode);
					if(t == null){
						return;
					}
				}
				if(!mErrorCode.show(response)){
					//succ
					if(t == null || t.isEmpty()){
						mErrorCode.show("-10");
					}else{
						
						curCouponBean = t.get(0);
						
						aQuery.id(R.id.coupon_res_name).text(t.get(0).getRes_name());
						aQuery.id(R.id.cou_address).text(t.get(0).getAddress());
						
						ImageView couImageView = (ImageView)findViewById(R.id.img_res_logo);
						if(t.get(0).getRes_logo() != null){
							imageLoader.displayImage(t.get(0).getRes_logo(), 
									couImageView,Constants.IMAGE_OPTIONS,animateFirstListener);
						
						}
						
						aQuery.id(R.id.txt_res_name).text(t.get(0).getRes_name());
						// A missing expiry date is shown as "无限制".
						String s = t.get(0).getExpDate() == null ?"无限制" :t.get(0).getExpDate() ;
						aQuery.id(R.id.cou_qty).text("有效期至："+s);
						String userPhone = mPreferencesUtil.getValue("key_login_username","");
						aQuery.id(R.id.cou_user_phone).text("手机号码："+userPhone);
						// 每张代金券10元钱
						int coupon_money = Integer.parseInt(t.get(0).getQty())*10;
						aQuery.id(R.id.txt_coupon_money).text("￥"+coupon_money);
						res_id = t.get(0).getRes_id();
						totalNumber = Integer.parseInt(t.get(0).getQty())*10;
						sendNumber = Integer.parseInt(t.get(0).getQty())*10;
						sendNumberTxt.setText(String.valueOf(Integer.parseInt(t.get(0).getQty())*10));
						aQuery.id(R.id.cou_desc_txt).text(t.get(0).getDescription());
						aQuery.id(R.id.cou_tel_view).text("餐馆电话："+t.get(0).getTel());
						
						locationX = t.get(0).getLocationX();
						locationY = t.get(0).getLocationY();
						telNumber = t.get(0).getTel();
					}
				}
			}
			
			@Override
			public void abort() {
				
			}
		}).post(Constants.getUrl(getApplicationContext(), "/index.php/Coupon133/getCouponDetail"), params);
	
	
		// This listener is set right away, but it reads res_id only at click time, so it uses
		// whatever the detail response has stored by then.
		aQuery.id(R.id.coupon_res_name).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("res_id", res_id);
				@SuppressWarnings("serial")
				HttpUtil<LinkedList<RestaurantInfo>> httpUtil = new HttpUtil<LinkedList<RestaurantInfo>>(aQuery, 
						new TypeToken<LinkedList<RestaurantInfo>>(){}.getType()); 
				httpUtil.setOnHttpListener(new HttpListener<LinkedList<RestaurantInfo>>() {
					
					@Override
					public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
					}
					
					@Override
					public void callback(String url, String response, LinkedList<RestaurantInfo> t,
							AjaxStatus status) {
						// An empty or failed lookup ends quietly, with no message shown.
						if (t == null || t.isEmpty()) {
							return;
						}
						RestaurantInfo rsInfo = t.get(0);	
						// Opens the restaurant page with the first match and a slide animation.
						Intent intent = new Intent(MineCouDetailActivity.this, RestaurantHomeActivity.class);
						intent.putExtra("RestaurantInfo", rsInfo);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
					}
					
					@Override
					public void abort() {
					}
				}).get(Constants.getUrl(getApplicationContext(), "/index.php/GetData133/getResById_2"), param);
			
			}
		});
	
	}
	
	private String telNumber,locationX,locationY;
	/**
	 * Opens the dialer with the number filled in rather than placing the call, and does nothing
	 * while telNumber is empty.
	 */
	public void tel(View view){
		if(!TextUtils.isEmpty(telNumber)){	
	        Intent intent=new Intent();
		    intent.setAction("android.intent.action.DIAL");
		    intent.setData(Uri.parse("tel:"+telNumber));
		   	startActivity(intent);
		}
	}
	/**
	 * address:跳到百度地图
	 */
	public void address(View view){
		// Both coordinates must be present; locationX is sent as the longitude and locationY as
		// the latitude.
		if(StringCheck.isEmpty(locationY) || StringCheck.isEmpty(locationX) ){
			ToastUtil.showToast(this, "没有该商家地图坐标");
		}else{
			Intent intent = new Intent(this, BaiduMapLocation.class);
			intent.putExtra("longitude",locationX);
			intent.putExtra("latitude", locationY);
			startActivity(intent);
		}
	
	}

}
