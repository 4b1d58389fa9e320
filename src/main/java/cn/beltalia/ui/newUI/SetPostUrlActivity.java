/*
 * Debug screen that shows the current server base address and stores a new one under key_post_url.
 * Constants.getUrl reads that key on every call, so requests made after saving use the new address
 * at once.
 */
package cn.beltalia.ui.newUI;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.beltalia.R;
import cn.beltalia.ui.BaseActivity;
import cn.beltalia.util.Constants;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ToastUtil;

/**
 * 调试用：切换服务器地址（key_post_url）
 */
public class SetPostUrlActivity extends BaseActivity {
	private PreferencesUtil mPreferencesUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_post_url);
		setTitle("服务器地址");

		mPreferencesUtil = PreferencesUtil.getInstance(this);
		// 当前地址 = getUrl 不加路径
		String postUrl = Constants.getUrl(this, "");
		aQuery.id(R.id.txt_post_url).text(postUrl);
		aQuery.id(R.id.et_post_url).text(postUrl);

		aQuery.id(R.id.btn_save_post_url).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The input is trimmed, so a value of only spaces counts as empty and is rejected
				// below without saving.
				String url = aQuery.id(R.id.et_post_url).getText().toString().trim();
				if (TextUtils.isEmpty(url)) {
					ToastUtil.showToast(SetPostUrlActivity.this, "请输入服务器地址");
					return;
				}
				mPreferencesUtil.setValue("key_post_url", url);
				// RESULT_OK tells the caller the address was saved; leaving with Back never calls
				// setResult, so the caller gets the default cancelled result.
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
