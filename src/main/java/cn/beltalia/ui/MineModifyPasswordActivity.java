/*
 * Changes the account password. onCreate wires the submit button to submit. It also adds a watcher
 * on the new-password field that colours a four-bar strength meter by the level
 * InputMethodUtil.testSafe returns. submit runs check, which requires the old, new and confirm
 * fields to be non-empty and new to equal confirm, then posts the stored phone with the old and
 * confirm passwords. On success it clears the saved login flag, password and username, opens the
 * login screen and finishes.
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

import cn.beltalia.R;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.InputMethodUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.ToastUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class MineModifyPasswordActivity extends BaseActivity{
	private PreferencesUtil mPreferencesUtil = null;
	private ProgressDialogUtil mProgressDialogUtil = null;
	/**
	 * Assigned only in submit, before the request is posted; the callback relies on that order.
	 */
	private ErrorCode mErrorCode = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_modifypassword);
		
		mPreferencesUtil = PreferencesUtil.getInstance(MineModifyPasswordActivity.this);
		mProgressDialogUtil = ProgressDialogUtil.getInstance(MineModifyPasswordActivity.this);
		mProgressDialogUtil.setOnDismissListener(new ProgressDialogUtil.DismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		aQuery.id(R.id.titleView).text("修改密码");
		aQuery.id(R.id.submitButton).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		EditText newpwEdit = (EditText) findViewById(R.id.newpwEdit);
		newpwEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The meter row shows for any non-empty text and is hidden when the field is
				// cleared.
				if(s.length() > 0){
					aQuery.id(R.id.linear_pwd_safety).visible();
				}else{
					aQuery.id(R.id.linear_pwd_safety).visibility(View.GONE);
				}
				// Levels 0 to 3 light one, two, three or four bars in red, yellow, green and
				// darker green; any other value greys every bar and clears the label.
				int safeLevel = InputMethodUtil.testSafe(s.toString());
				switch(safeLevel){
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
				
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	private void submit(){
		if(check()){
			
			mErrorCode = ErrorCode.getInstance(MineModifyPasswordActivity.this);

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("phone", mPreferencesUtil.getValue("key_login_username", ""));
			// The old password is sent untrimmed, although check trims it when testing for
			// emptiness.
			params.put("oldPsd", aQuery.id(R.id.oldpwEdit).getText().toString());
			// newPsd is taken from the confirm field, which check has already matched against the
			// new field after trimming.
			params.put("newPsd", aQuery.id(R.id.confirmpwEdit).getText().toString());
			
			HttpUtil<Object> httpUtil = new HttpUtil<Object>(aQuery, new TypeToken<Object>(){}.getType());
			httpUtil.setOnHttpListener(new HttpListener<Object>() {
				@Override
				public void callback(String url, String result, Object obj, AjaxStatus status) {
					int httpCode = status.getCode();
					if(httpCode == 200 || obj != null)  {
						// A false result from show means success; only then is the session
						// cleared.
						boolean error = mErrorCode.show(result);
						if(!error){
							// Clearing the stored flag, password and username means the user must
							// sign in again with the new password; the login screen then replaces
							// this one.
							mPreferencesUtil.setValue("key_login_true", false);
							mPreferencesUtil.setValue("key_login_password", "");
							mPreferencesUtil.setValue("key_login_username", "");
							Intent intent = new Intent();
							intent.setClass(MineModifyPasswordActivity.this, MineLoginActvity.class);
							startActivity(intent);
							MineModifyPasswordActivity.this.finish();
						}
					}else{
						mErrorCode.showHttpError(httpCode);
					}
				}
				@Override
				public void initAjaxCallback(AjaxCallback<?> ajaxCb) {
					
				}
				@Override
				public void abort() {}
			});
			Context ctx = getApplicationContext();
			httpUtil.post(Constants.getUrl(ctx, "/index.php/User133/modifyPsd"), params);
		}
	}

	private boolean check() {
		boolean bool = true;
		
		String oldpwString = aQuery.id(R.id.oldpwEdit).getText().toString().trim();
		// Checks run in field order and stop at the first failure, showing a toast and focusing
		// that field.
		if (TextUtils.isEmpty(oldpwString)) {
			ToastUtil.showToast(this, "请填写原密码");
			aQuery.id(R.id.oldpwEdit).getEditText().requestFocus();
			return false;
		}
		
		String newpwString = aQuery.id(R.id.newpwEdit).getText().toString().trim();
		if (TextUtils.isEmpty(newpwString)) {
			ToastUtil.showToast(this, "请填写新密码.");
			aQuery.id(R.id.newpwEdit).getEditText().requestFocus();
			return false;
		}
		
		String confirmpwString = aQuery.id(R.id.confirmpwEdit).getText().toString().trim();
		if (TextUtils.isEmpty(confirmpwString)) {
			ToastUtil.showToast(this, "请确认密码.");
			aQuery.id(R.id.confirmpwEdit).getEditText().requestFocus();
			return false;
		}
		
		// The comparison uses trimmed values, so "abc " and "abc" count as matching.
		if ( !confirmpwString.equals(newpwString) ) {
			ToastUtil.showToast(this, "两次密码不一致");
			aQuery.id(R.id.confirmpwEdit).getEditText().requestFocus();
			return false;
		}
		
		return bool;
	}

}
