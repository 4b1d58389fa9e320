/*
 * Displays the logged-in member's identification code, read once from the stored preference
 * key_user_id when the screen is created; an empty string is shown when nothing is stored.
 */
package cn.beltalia.ui;

import android.os.Bundle;

import cn.beltalia.R;
import cn.beltalia.util.PreferencesUtil;

/**
 * 我的识别码：显示登录会员的识别码（用户id）
 */
public class UserCodeActivity extends BaseActivity {
	private PreferencesUtil mPreferencesUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_code);
		setTitle("我的识别码");

		mPreferencesUtil = PreferencesUtil.getInstance(this);
		aQuery.id(R.id.txt_user_code).text(mPreferencesUtil.getValue("key_user_id", ""));
	}
}
