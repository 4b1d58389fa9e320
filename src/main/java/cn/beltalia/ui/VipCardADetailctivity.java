/*
 * Shows one membership card's details and lets the user claim it. onCreate reads the stored user
 * id from preferences and the card id from the launching intent. getDetailById then posts both to
 * the card-detail endpoint and fills the layout from the first element of the returned list. When
 * the card has neither balance nor score and is flagged auto-claimable, a claim button appears;
 * getVipCard posts the claim and, on success, reloads the details and hides the button. Both
 * requests read the shared userId and cardId fields.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.beltalia.R;
import cn.beltalia.bean.VipCard;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.AnimateFirstDisplayListener;
import cn.beltalia.util.CallbackManager;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.ToastUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;

public class VipCardADetailctivity extends BaseActivity {
	// 领取会员卡请求在 CallbackManager 中的回调标识
	public static int CALLBACK_103 = -103;

	private CallbackManager mCallbackManager;
	private ErrorCode mErrorCode = null;
	private ProgressDialogUtil mProgressDialogUtil = null;
	private PreferencesUtil mPreferencesUtil = null;
	private String userId;
	private String cardId;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_card);

		Intent intent = getIntent();
		setTitle(null);
		aQuery.id(R.id.allCardButton).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mCallbackManager = CallbackManager.getInstance(this);
		mErrorCode = ErrorCode.getInstance(this);
		mPreferencesUtil = PreferencesUtil.getInstance(this);
		mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
		mProgressDialogUtil.setOnDismissListener(new ProgressDialogUtil.DismissListener() {

			public void onDismiss() {
				
			}
		});

		// Read before the request below because getDetailById adds it to the parameters as
		// user_id.
		userId = mPreferencesUtil.getValue("key_user_id", "");

		cardId = intent.getStringExtra("cardId");
		// A missing "cardId" extra gives null, which is passed straight on as the card_id
		// parameter.
		getDetailById(cardId);
	}
	
	
	
	
	public void getDetailById(String card_id){
		// The dialog is dismissed as the first step of the callback, whatever the outcome.
		mProgressDialogUtil.show();
				
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("card_id", card_id);
		// user_id is left out only when userId is null; an empty string is still sent.
		if(userId != null){
		params.put("user_id",userId);
		}

		HttpUtil<List<VipCard>> httpUtil = new HttpUtil<List<VipCard>>(aQuery, new TypeToken<List<VipCard>>() {
		}.getType());
		httpUtil.setOnHttpListener(new HttpListener<List<VipCard>>() {
			
			@Override
			public void initAjaxCallback(AjaxCallback<?> cb) {
				
			}
			
			@Override
			public void callback(String url, String result, List<VipCard> data, AjaxStatus status) {
				mProgressDialogUtil.dismiss();
				int httpCode = status.getCode();
				// A non-200 status with no body is reported as an HTTP error, and the callback
				// stops only if no list was decoded; otherwise it falls through to the error-code
				// check below.
				if(httpCode != 200 && result == null){
					mErrorCode.showHttpError(httpCode);
					if(data == null){
						return;
					}

				}
				// Rendering continues only when mErrorCode.show(result) returns false; if the
				// decoded list is then null, error code "-10" is shown instead.
				if (!mErrorCode.show(result)) {
					if (data == null) {
						mErrorCode.show("-10");
					} else {
						String username = mPreferencesUtil.getValue("key_login_username", "");
						
						aQuery.id(R.id.userPhoneView).text(username);

						// Only the first card in the returned list is rendered.
						aQuery.id(R.id.cardNameView).text(data.get(0).getCardName());
						
						// A card with both balance and score empty gets the claim branch, and its
						// button appears only when getAutoGetCardId is "1". Otherwise the intro
						// text and phone show, and the score and balance panels each appear only
						// when their flag is "1". For example, isScore "1" with isDeposit "0"
						// shows only the score panel, even if a balance value came back.
						if(TextUtils.isEmpty(data.get(0).getBalance()) && TextUtils.isEmpty(data.get(0).getScore())){
							if("1".equals(data.get(0).getAutoGetCardId())){
								aQuery.id(R.id.btn_get_vipCard).visibility(View.VISIBLE).clicked(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// Claiming requires login: a null userId or a false
										// "key_login_true" flag opens MineLoginActvity and closes
										// this screen instead of sending the claim.
										if (userId == null  || !mPreferencesUtil.getValue("key_login_true", false)) {
											ToastUtil.showToast(aQuery.getContext(), "请先登录再领取！");
											startActivity(new Intent(VipCardADetailctivity.this, MineLoginActvity.class));
											finish();
										}else{
											getVipCard();
										}
									}
								});
								
							}
						}else {
							aQuery.id(R.id.vipcard_detail_instro_txt).visibility(View.VISIBLE); 
  					        aQuery.id(R.id.userPhoneView).visibility(View.VISIBLE);
  					        if("1".equals(data.get(0).getIsScore())){
  					        	aQuery.id(R.id.linear_vipcard_score).visible();
  								aQuery.id(R.id.txt_vipCard_score).text(data.get(0).getScore());
  					        }
  					        if("1".equals(data.get(0).getIsDeposit())){
  					        	aQuery.id(R.id.linear_vipcard_balance).visible();
  								aQuery.id(R.id.txt_vipCard_money).text("￥"+data.get(0).getBalance());
  					        }
						}
						
						imageLoader.displayImage(data.get(0).getRes_logo(),
								aQuery.id(R.id.img_res_logo).getImageView(), Constants.IMAGE_OPTIONS,
								animateFirstListener);
						
						// Empty service or description text is replaced by a single space before
						// display.
						String use_condition=TextUtils.isEmpty(data.get(0).getCardService())?" ":data.get(0).getCardService();
						String benefits=TextUtils.isEmpty(data.get(0).getDescription())?" ":data.get(0).getDescription();
						 
						aQuery.id(R.id.txt_vipCard_condition).text(use_condition);
						aQuery.id(R.id.txt_res_name).text(data.get(0).getRes_name());
						aQuery.id(R.id.txt_vipCard_benefits).text(benefits);
						
					}
				}
			}
			
			@Override
			public void abort() {
				
			}
		});
		// The post is asynchronous; the views are filled by the callback above when the response
		// arrives.
		httpUtil.post(Constants.getUrl(getApplicationContext(), "/index.php/GetData133/getCardDetail"),params);
	}
	
	private void getVipCard() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The claim request uses camelCase userId and cardId keys, unlike the card_id and user_id
		// of the detail request.
		params.put("userId", userId);
		params.put("cardId", cardId);

		mProgressDialogUtil.show();

		HttpUtil<Object> httpUtil = new HttpUtil<Object>(aQuery,new TypeToken<Object>() {}.getType());
		httpUtil.setOnHttpListener(new HttpListener<Object>() {

			@Override
			public void initAjaxCallback(AjaxCallback<?> cb) {
				// Registers this claim's AjaxCallback with CallbackManager under CALLBACK_103.
				mCallbackManager.add(cb, CALLBACK_103);
			}

			@Override
			public void callback(String url, String result, Object data,
					AjaxStatus status) {
				int httpCode = status.getCode();
				// Unlike the detail callback, success here needs both status 200 and a non-null
				// body; any other case goes to showHttpError.
				if(httpCode == 200 && result != null){
					if (!mErrorCode.show(result)) {
						mProgressDialogUtil.dismiss();
						// 成功
						getDetailById(cardId);
						// 8 is View.GONE. The claim button is hidden once the claim succeeds,
						// while the getDetailById call just before it reloads the card data.
						aQuery.id(R.id.btn_get_vipCard).visibility(8);
					}else{
						mProgressDialogUtil.dismiss();
					}
				}else{
					mErrorCode.showHttpError(httpCode);
					mProgressDialogUtil.dismiss();
				}
			}

			@Override
			public void abort() {

			}
		});
		httpUtil.post(Constants.getUrl(getApplicationContext(), "/index.php/ModifyData133/getMemberCard"),params);
	}
	
}
