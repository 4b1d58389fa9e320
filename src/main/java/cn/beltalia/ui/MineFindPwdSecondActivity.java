/*
 * Second step of password recovery. It takes the phone number from the "user_phone" intent extra
 * and shows a four-bar strength meter while a new password is typed. On submit it requires both
 * fields to be non-empty and equal, then posts mobile and pwd to the reset endpoint. On success it
 * opens MainActivity on the tab named after MineFragment and finishes this screen.
 */
package cn.beltalia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.beltalia.MainActivity;
import cn.beltalia.R;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.InputMethodUtil;
import cn.beltalia.util.StringCheck;
import cn.beltalia.util.ToastUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class MineFindPwdSecondActivity extends BaseActivity {
	private Context context;
	private ErrorCode mErrorCode;
	/**
	 * Set once from the intent; every reset request sends it as mobile.
	 */
	private String user_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_find_pwd_second);
		context = this;
		
		setTitle("找回密码");
		
		mErrorCode = ErrorCode.getInstance(context);
		//获取手机号码
		user_phone=getIntent().getStringExtra("user_phone");
		// Without a phone number only a toast is shown and no listeners are bound, so the submit
		// button does nothing.
		if(TextUtils.isEmpty(user_phone)){
			ToastUtil.showToast(context, "手机号码失效！");
		}else {
			EditText newpwEdit = (EditText)findViewById(R.id.find_passwordEdit);
			newpwEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The meter is hidden whenever the field is empty, and shown as soon as it has
					// any text.
					if (s.length() > 0) {
						aQuery.id(R.id.linear_pwd_safety).visible();
					}else {
						aQuery.id(R.id.linear_pwd_safety).visibility(View.GONE);
					}
					// The testSafe result sets how many bars are coloured: 0 colours one bar red,
					// 1 two yellow, 2 three green, 3 all four. Any other value greys all bars and
					// clears the label. Example: result 2 colours safe_view_0 to safe_view_2 and
					// leaves safe_view_3 grey.
					int result = InputMethodUtil.testSafe(s.toString());
					switch (result) {
						case 0:
							aQuery.id(R.id.safe_view_0).background(R.color.red_bg);
							aQuery.id(R.id.safe_view_1).background(R.color.gray_bg_2);
							aQuery.id(R.id.safe_view_2).background(R.color.gray_bg_2);
							aQuery.id(R.id.safe_view_3).background(R.color.gray_bg_2);
							aQuery.id(R.id.safe_textView).text("低");
							break;
						case 1:
							aQuery.id(R.id.safe_view_0).background(R.color.yellow_bg_3);
							aQuery.id(R.id.safe_view_1).background(R.color.yellow_bg_3);
							aQuery.id(R.id.safe_view_2).background(R.color.gray_bg_2);
							aQuery.id(R.id.safe_view_3).background(R.color.gray_bg_2);
							aQuery.id(R.id.safe_textView).text("中");
							break;
						case 2:
							aQuery.id(R.id.safe_view_0).background(R.color.green_bg);
							aQuery.id(R.id.safe_view_1).background(R.color.green_bg);
							aQuery.id(R.id.safe_view_2).background(R.color.green_bg);
							aQuery.id(R.id.safe_view_3).background(R.color.gray_bg_2);
							aQuery.id(R.id.safe_textView).text("安全");
							break;
						case 3:
							aQuery.id(R.id.safe_view_0).background(R.color.green_bg_2);
							aQuery.id(R.id.safe_view_1).background(R.color.green_bg_2);
							aQuery.id(R.id.safe_view_2).background(R.color.green_bg_2);
							aQuery.id(R.id.safe_view_3).background(R.color.green_bg_2);
							aQuery.id(R.id.safe_textView).text("很安全");
							break;
						default:
							aQuery.id(R.id.safe_view_0).background(R.color.gray_bg_2);
							aQuery.id(R.id.safe_view_1).background(R.color.gray_bg_2);
							aQuery.id(R.id.safe_view_2).background(R.color.gray_bg_2);
							aQuery.id(R.id.safe_view_3).background(R.color.gray_bg_2);
							aQuery.id(R.id.safe_textView).text("");
							break;
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}@Override
				public void afterTextChanged(Editable s) {
				}
			});
					
			aQuery.id(R.id.btn_commit_findpwd).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Holds at most one validation message; it stays empty when the request is
					// sent, so no toast follows a valid submit.
					String badTip = "";
					// Both values are trimmed, so input made of spaces counts as empty.
					String password = aQuery.id(R.id.find_passwordEdit).getText().toString().trim();
					String comfirmPwd = aQuery.id(R.id.find_confirmpwEdit).getText().toString().trim();
					if(StringCheck.isEmpty(password) || StringCheck.isEmpty(comfirmPwd) ){
						 badTip = "新密码与确认密码不能为空！";
					}else{
						// The comparison is exact and case-sensitive, done after trimming.
						if(password.equals(comfirmPwd)){
							HashMap<String, Object> params = new HashMap<String, Object>();
							
							params.put("mobile",  user_phone);
							params.put("pwd", password);
							
							HttpUtil<Object> httpUtil = new HttpUtil<Object>(aQuery, new TypeToken<Object>(){}.getType());
							httpUtil.setOnHttpListener(new HttpListener<Object>() {
								@Override
								public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
								}
					
								@Override
								public void callback(String url, String response, Object t, AjaxStatus status) {
									int notHttpCode = status.getCode();
									// Success needs HTTP 200 and a body, and then mErrorCode.show
									// must report no error before the screen moves on.
									if (notHttpCode == 200 && response != null) {
										if (!mErrorCode.show(response)) {
											ToastUtil.showToast(context, "修改密码成功！");
											Intent intent = new Intent(aQuery.getContext(), MainActivity.class);
											// MainActivity receives the simple class name of
											// MineFragment as current_tab.
											intent.putExtra("current_tab", MineFragment.class.getSimpleName());
											startActivity(intent);
											overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
											// Finishing removes this screen, so back navigation
											// does not return to the reset form.
											finish();
										}
									} else {
										// Any other status, or a missing body, shows the HTTP
										// error and leaves the user on this screen to retry.
										mErrorCode.showHttpError(notHttpCode);
									}
								}
							  
								@Override
								public void abort() {  
								}
								
							}).post(Constants.getUrl(getApplicationContext(), "/index.php/User133/do_resetpwd"), params);
							
						} else{
							badTip = "新密码与确认密码必须一致！";
						}	
					}
					
					if(!StringCheck.isEmpty(badTip)){
						ToastUtil.showToast(context, badTip);
					}
				}
			});
		}
	}
}
