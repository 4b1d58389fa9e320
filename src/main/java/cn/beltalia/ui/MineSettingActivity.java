/*
 * Settings screen where a checkbox turns push messages on and off and saves the choice. The other
 * rows open the pages for changing details, password, phone or code, or log out.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.jpush.android.api.JPushInterface;
import cn.beltalia.R;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.PreferencesUtil;

public class MineSettingActivity extends BaseActivity implements View.OnClickListener{
	
	private PreferencesUtil mPreferencesUtil;
	private ErrorCode mErrorCode;
	private CheckBox showMsgBox;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_setting);
		mPreferencesUtil = PreferencesUtil.getInstance(this);
		showMsgBox = aQuery.id(R.id.showMsgBox).getCheckBox();
		// Checked means push on: a checked box stores true under key_isPushStopped and resumes
		// JPush, and an unchecked box stores false and stops it.
		showMsgBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mPreferencesUtil.setValue("key_isPushStopped", Boolean.valueOf(isChecked));
		        if(isChecked)
		        	JPushInterface.resumePush(MineSettingActivity.this);
		        else
		        	JPushInterface.stopPush(MineSettingActivity.this);
				
			}
		});
		// The listener is attached before the saved state is applied. If the saved value differs
		// from the box's current state, the listener runs and applies it again. A missing value
		// counts as true, which means push is on.
		boolean isPushStopped = mPreferencesUtil.getValue("key_isPushStopped", true);
		showMsgBox.setChecked(isPushStopped);
		
		mErrorCode = ErrorCode.getInstance(this);
		aQuery.id(R.id.logout_layout).clicked(this);
		aQuery.id(R.id.mine_modify_msg).clicked(this);
		aQuery.id(R.id.linear_modify_pwd).clicked(this);
		aQuery.id(R.id.linear_modify_phone).clicked(this);
		aQuery.id(R.id.linear_setting_code).clicked(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/* 用户注销 */
		case R.id.logout_layout:
			logout();
			break;
		/* 修改识别码 */ 
		case R.id.linear_setting_code:
			 Intent intent = new Intent(this,UserCodeActivity.class);
			 startActivity(intent);
			 this.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			break;
		/* 修改资料 */
		case R.id.mine_modify_msg:
			Intent it = new Intent();
			it.setClass(this, MineModifyMsgActivity.class);
			startActivity(it);
			this.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			break;
		/* 修改密码*/
		case R.id.linear_modify_pwd:
			Intent modifypwd = new Intent();
			modifypwd.setClass(this, MineModifyPasswordActivity.class);
			startActivity(modifypwd);
			this.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			// Only the password page finishes this screen, so returning from it does not land back
			// here.
			finish();
			break;
		/* 修改手机*/
		case R.id.linear_modify_phone:
			Intent modifyphone = new Intent();
			modifyphone.setClass(this, MineChangePhoneActivity.class);
			startActivity(modifyphone);
			this.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			break;
	}
	}
}
