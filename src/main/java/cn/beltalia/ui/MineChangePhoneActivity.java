/*
 * Lets the user request a verification code for a new phone number and shows the current number
 * from preferences. A valid number sends the code with type 3 and registers this activity with
 * FoodApp, whose killAllAc is called by MineChangeLoginActivity. Dismissing the progress dialog
 * aborts the callback registered under CALLBACK_103.
 */
package cn.beltalia.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.beltalia.FoodApp;
import cn.beltalia.R;
import cn.beltalia.util.CallbackManager;
import cn.beltalia.util.InputMethodUtil;
import cn.beltalia.util.MsgUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.ToastUtil;

/**
 * 类描述：更换手机号码
 */
public class MineChangePhoneActivity extends BaseActivity {
	private CallbackManager mCallbackManager;
	/**
	 * The key passed to CallbackManager.abort when the progress dialog is dismissed.
	 */
	public static int CALLBACK_103 = -103;
	private String change_phone;
	private Context context;
	private ProgressDialogUtil mProgressDialogUtil = null;
	private PreferencesUtil mPreferencesUtil = null;
	private String current_phone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_change_phone);

		context = this;

		setTitle("更换手机");
		mPreferencesUtil = PreferencesUtil
				.getInstance(this);
		current_phone = mPreferencesUtil.getValue("key_login_username", "");

		aQuery.id(R.id.now_user_phone).text(current_phone);
		aQuery.id(R.id.reg_phoneEdit).text("");
		aQuery.id(R.id.comChangePhoneButton).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				change_phone = aQuery.id(R.id.change_phoneEdit).getText().toString();
				// An invalid number only shows a message: no code is sent and the activity is not
				// registered.
				if (InputMethodUtil.isMobileNum(change_phone)) {
					MsgUtil msgUtil = new MsgUtil(aQuery);
					msgUtil.sendCode(change_phone, 3);
					FoodApp foodApp = (FoodApp) getApplication();
					foodApp.addActivity(MineChangePhoneActivity.this);
				} else {
					ToastUtil.showToast(context, "请输入正确的手机号！");
				}
			}
		});
		mCallbackManager = CallbackManager
				.getInstance(this);
		mProgressDialogUtil = ProgressDialogUtil
				.getInstance(this);
		// Dismissing the progress dialog cancels the pending callback for this screen's request.
		mProgressDialogUtil.setOnDismissListener(new ProgressDialogUtil.DismissListener() {
			@Override
			public void onDismiss() {
				mCallbackManager.abort(CALLBACK_103);
			}
		});
	}

}
