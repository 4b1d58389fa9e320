/*
 * Drives the SMS code flow. sendCode and validateCode build their parameters and call request,
 * which shows a progress dialog, posts through HttpUtil and registers the callback in
 * CallbackManager group -103 so the group can be cancelled together. On HTTP 200 the trimmed body
 * goes to ErrorCode.show, and the success step that opens the next screen runs only when show
 * returns false. A request aborted through that group is ignored when its final callback arrives.
 */
package cn.beltalia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.beltalia.impl.HttpListener;
import cn.beltalia.ui.MineChangeLoginActivity;
import cn.beltalia.ui.MineFindPwdSecondActivity;
import cn.beltalia.ui.MineRegSecondActivity;
import cn.beltalia.ui.MineShowCodeActivity;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * 短信验证码：发送、校验，成功后进入下一步。
 * tag：1 注册，2 找回密码，3 更换手机。请求登记在CallbackManager的-103组，关闭提示框即取消
 */
public class MsgUtil {
	/**
	 * Every request of this class is registered in CallbackManager under this group id; code that
	 * cancels the group must use the same value.
	 */
	private static final int CALLBACK_103 = -103;

	private AQuery aQuery;
	private Context mContext;
	private ErrorCode mErrorCode;
	private ProgressDialogUtil mProgressDialogUtil;
	private CallbackManager mCallbackManager;

	public MsgUtil(AQuery aQuery) {
		this.aQuery = aQuery;
		mContext = aQuery.getContext();
		mErrorCode = ErrorCode.getInstance(mContext);
		mProgressDialogUtil = ProgressDialogUtil.getInstance(mContext);
		mCallbackManager = CallbackManager.getInstance(mContext);
	}

	/**
	 * 发送验证码，成功（4000）后打开输入验证码的界面（已在该界面时只提示）
	 */
	public void sendCode(final String phone, final int tag) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("tag", tag);
		request("/index.php/User133/sendCode", params, "正在发送验证码", new Runnable() {
			@Override
			public void run() {
				// When the current screen is already the code entry screen, for example on a
				// resend, no second copy is started.
				if (!(mContext instanceof MineShowCodeActivity)) {
					Intent intent = new Intent(mContext, MineShowCodeActivity.class);
					intent.putExtra("user_phone", phone);
					intent.putExtra(MineShowCodeActivity.VALI_TAG_STRING, tag);
					mContext.startActivity(intent);
				}
			}
		});
	}

	/**
	 * 校验验证码，成功（4100）后按tag进入注册第二步、重设密码或更换手机后的重新登录，并关闭当前界面
	 */
	public void validateCode(final String phone, String code, final int tag) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("code", code);
		params.put("tag", tag);
		// Only the change-phone flow sends the stored user id and login password along with the
		// code.
		if (tag == 3) {
			// 更换手机：带上当前登录的用户，服务器把该帐号改到新号码
			PreferencesUtil mPreferencesUtil = PreferencesUtil.getInstance(mContext);
			params.put("userId", mPreferencesUtil.getValue("key_user_id", ""));
			params.put("password", mPreferencesUtil.getValue("key_login_password", ""));
		}
		request("/index.php/User133/validateCode", params, "正在验证", new Runnable() {
			@Override
			public void run() {
				Intent intent = null;
				if (tag == 1) {
					intent = new Intent(mContext, MineRegSecondActivity.class);
				} else if (tag == 2) {
					intent = new Intent(mContext, MineFindPwdSecondActivity.class);
				} else if (tag == 3) {
					intent = new Intent(mContext, MineChangeLoginActivity.class);
					// The old phone is read from the stored login username at the moment of
					// success.
					intent.putExtra("old_phone",
							PreferencesUtil.getInstance(mContext).getValue("key_login_username", ""));
				}
				// An unknown tag starts nothing and leaves the current screen open.
				if (intent != null) {
					intent.putExtra("user_phone", phone);
					mContext.startActivity(intent);
					// The next screen has already been started, so finishing here takes the code
					// screen off the back stack; a non-Activity context is not finished.
					if (mContext instanceof Activity) {
						((Activity) mContext).finish();
					}
				}
			}
		});
	}

	/**
	 * POST请求，服务器返回的代码由ErrorCode提示，成功时执行onSuccess
	 */
	private void request(String path, HashMap<String, Object> params, String message, final Runnable onSuccess) {
		mProgressDialogUtil.setMessage("提示", message);
		mProgressDialogUtil.show();
		HttpUtil<Object> httpUtil = new HttpUtil<Object>(aQuery, new TypeToken<Object>() {
		}.getType());
		httpUtil.setOnHttpListener(new HttpListener<Object>() {
			// 关闭提示框取消的请求不再提示错误
			private boolean aborted = false;

			@Override
			public void initAjaxCallback(AjaxCallback<?> cb) {
				mCallbackManager.add(cb, CALLBACK_103);
			}

			@Override
			public void callback(String url, String json, Object object, AjaxStatus status) {
				// Dismissed first on every path, aborted requests included, so the dialog never
				// stays open after the final callback.
				mProgressDialogUtil.dismiss();
				if (aborted) {
					return;
				}
				int code = status.getCode();
				// A non-200 status or a missing body is shown as an HTTP error by its code, and
				// the success step is skipped.
				if (code != 200 || json == null) {
					mErrorCode.showHttpError(code);
					return;
				}
				if (!mErrorCode.show(json.trim())) {
					onSuccess.run();
				}
			}

			@Override
			public void abort() {
				// HttpUtil's abort calls this before AQuery cancels the request, so the callback
				// that follows only closes the dialog and returns.
				aborted = true;
			}
		}).post(Constants.getUrl(mContext, path), params);
	}
}
