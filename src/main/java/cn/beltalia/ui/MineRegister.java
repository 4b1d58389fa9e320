/*
 * Drives a member registration form whose host supplies the Context through getActivity(); the
 * form can run inside MainActivity's fragment tabs or in a standalone Activity. init() must run
 * first: it stores the AQuery, the host and the phone number, then wires the buttons. A submit
 * validates the fields and posts the registration. On success it logs in with the same phone and
 * password, saves the returned profile and token in preferences, binds the JPush alias and fetches
 * a subject list into the local database. The request in progress and the dismiss flag are shared
 * between the progress dialog and the callbacks, so a request the user cancels is not reported as
 * an error.
 */
package cn.beltalia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.beltalia.MainActivity;
import cn.beltalia.R;
import cn.beltalia.bean.SubjectBean;
import cn.beltalia.bean.UserInfo;
import cn.beltalia.db.SubjectDBHelper;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.InputMethodUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.StringCheck;
import cn.beltalia.util.ToastUtil;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public abstract class MineRegister {
	private AQuery aQuery = null;
	private ErrorCode mErrorCode = null;
	private ProgressDialogUtil mProgressDialogUtil = null;
	/**
	 * Holds the registration request in progress so that dismissing the progress dialog can abort
	 * it; initAjaxCallback sets it.
	 */
	private AjaxCallback<?> mAjaxCallback;
	/**
	 * Set when the user dismisses the progress dialog. The next callback with a null response
	 * reads it, re-enables the register button instead of showing an error, and clears it.
	 */
	private boolean dismiss = false;
	private MainActivity mMainFragmentTabs = null;
	private PreferencesUtil mPreferencesUtil = null;
	/**
	 * user_phone is given to init and is the phone sent to both register and login; it is never
	 * read from the form.
	 */
	private String password,user_phone;

	
	
	private void setTitle() {
		aQuery.id(R.id.titleView).text("会员注册");
	}
	
	/**
	 * Hides the keyboard, then either swaps this screen for the login fragment inside the tab host
	 * or, when there is no host, finishes the hosting Activity.
	 */
	private void backLogin(View v) {
		InputMethodUtil.hideSoftInput(getActivity(), v);
		if (mMainFragmentTabs != null) {
			MineFragment.remove(mMainFragmentTabs, MineRegister.class.getSimpleName());
			MineFragment.attach(mMainFragmentTabs, MineLoginFragment.class.getName(), MineLoginFragment.class.getSimpleName());
		} else
			((Activity) aQuery.getContext()).finish();
	}
	/**
	 * mainFragmentTabs may be null, and then success and back navigation act on the Activity
	 * instead of the tab host.
	 */
	public void init(final AQuery aQuery, MainActivity mainFragmentTabs,String user_phone) {
		this.aQuery = aQuery;
		this.mMainFragmentTabs = mainFragmentTabs;
		this.user_phone=user_phone;
		
		setTitle();
		
		
		
		this.mErrorCode = ErrorCode.getInstance(getActivity());
		this.mPreferencesUtil = PreferencesUtil.getInstance(getActivity());

		mProgressDialogUtil = ProgressDialogUtil.getInstance(getActivity());
		mProgressDialogUtil.setOnDismissListener(new ProgressDialogUtil.DismissListener() {

			@Override
			public void onDismiss() {
				// Cancels the running request and flags the dismissal, so its callback skips the
				// error message.
				mAjaxCallback.abort();
				dismiss = true;
			}
		});

		/* 注册 */
		aQuery.id(R.id.regButton).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				subimt(v);
			}
		});
		
		aQuery.id(R.id.confirmpwEdit).getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				subimt(v);
				// Returning false leaves the editor action unconsumed, so the keyboard's default
				// action still runs after the submit.
				return false;
			}
		});
		

		/* 已有帐号去登陆 */
		aQuery.id(R.id.cancelButton).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backLogin(v);

			}
		});
		/**
		 * 服务协议
		 */
		aQuery.id(R.id.termsView).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the service agreement page, passes the msyservice type extra and slides it
				// in from the right.
				Intent it = new Intent();
				it.setClass(getActivity(), MsyServiceActivity.class);
				it.putExtra("type", "msyservice");
				getActivity().startActivity(it);
				((Activity) getActivity())
						.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			}
		});
	}

	/**
	 * Proceeds only when check() passes. The keyboard is hidden and the dialog shown before the
	 * request starts, so the dialog's dismiss listener can cancel it.
	 */
	private void subimt(View v) {
		if (check()) {
			InputMethodUtil.hideSoftInput(getActivity(), v);
			mProgressDialogUtil.setMessage("提示", "正在注册");
			mProgressDialogUtil.show();
			register();
		}

	}

	/**
	 * Reads the form again instead of reusing check()'s values, and the phone comes from init
	 * rather than from the form.
	 */
	private void register() {
		final String password = aQuery.id(R.id.passwordEdit).getText()
				.toString().trim();
		String family_name = aQuery.id(R.id.surnameEdit).getText().toString()
				.trim();
		String name = aQuery.id(R.id.nameEdit).getText().toString().trim();
		// Sex is sent as a string code, "0" when the male button is checked and "1" otherwise;
		// login() maps "1" to the 女士 suffix.
		String sex = "1";
		if (aQuery.id(R.id.maleButton).isChecked()) {
			sex = "0";
		}
		String employeeId = aQuery.id(R.id.waiterNumberEdit).getText().toString().trim();
		this.password = password;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("phone", user_phone);
		params.put("password", password);
		params.put("family_name", family_name);
		params.put("name", name);
		params.put("sex", sex);
		params.put("employeeId", employeeId);
		HttpUtil<Object> httpUtil = new HttpUtil<Object>(aQuery,
				new TypeToken<Object>() {
				}.getType());
		httpUtil.setOnHttpListener(
				new HttpListener<Object>() {

					@Override
					public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
						// Aborts any earlier registration that is still running, so after a second
						// submit only one request is left to act.
						if (mAjaxCallback != null)
							mAjaxCallback.abort();
						mAjaxCallback = ajaxCallback;
					}

					@Override
					public void callback(String url, String response,
							Object result, AjaxStatus status) {
						// A null response after a user dismissal counts as a cancellation: the
						// button is re-enabled and the flag is reset. Any other null response
						// shows error code -10. In both cases the dialog closes and nothing more
						// happens.
						if (response == null && dismiss) {
							aQuery.id(R.id.regButton).enabled(true);
							dismiss = false;
						} else if (response == null) {
							mErrorCode.show("-10");
						}
						mProgressDialogUtil.dismiss();
						if (response == null)
							return;

						// The body is read as a plain integer code. "200" goes on to log in with
						// the same phone and password. "204" means the phone already has an
						// account, so the screen returns to login. Any other code, such as "500",
						// goes to ErrorCode for display.
						switch (Integer.parseInt(response)) {
						case 200:
							login(user_phone, password);

							break;
						case 204:
							ToastUtil.showToast(getActivity(), "该手机已经被注册过帐号,登录即可！");
							backLogin(aQuery.id(R.id.regButton).getView());
							break;
						default:
							mErrorCode.show(response);
						}

					}

					@Override
					public void abort() {
					}
				}).post(Constants.getUrl(getActivity(), "/index.php/User133/register"), params);
	}

	/**
	 * UserInfo_NAME_KEY carries the phone number. The dialog is shown again because the register
	 * callback closed it before calling here.
	 */
	private void login(final String UserInfo_NAME_KEY, final String password) {

		mProgressDialogUtil.show();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("phone", UserInfo_NAME_KEY);
		params.put("password", password);
		HttpUtil<List<UserInfo>> httpUtil = new HttpUtil<List<UserInfo>>(
				aQuery, new TypeToken<List<UserInfo>>() {
				}.getType());

		httpUtil.setOnHttpListener(
				new HttpListener<List<UserInfo>>() {

					@Override
					public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
					}

					@Override
					public void callback(String url, String response,
							List<UserInfo> result, AjaxStatus status) {
						// Only a non-empty list with a non-null first element counts as a
						// logged-in user; otherwise a toast asks the user to log in. In both cases
						// MainActivity is started at the end.
						if (result != null && result.size() > 0
								&& result.get(0) != null) {
							SubjectDBHelper db = new SubjectDBHelper(
									aQuery.getContext());
							// initConsume runs and listeners are told to refresh before the new
							// user's subject is fetched. initSubjectList broadcasts the same
							// action again once it has stored its subject.
							db.initConsume();
							aQuery.getContext().sendBroadcast(
									new Intent("cn.beltalia.main.subjectchange.action"));
							initSubjectList(result.get(0).getId());
							// Inside the tab host, the login fragment is replaced by the message
							// fragment, tagged with its full class name. A tab saved under
							// key_last_interface is reopened once and then cleared. Without a
							// host, the Activity reports RESULT_OK, finishes and broadcasts the
							// login action.
							if (mMainFragmentTabs != null) {
								MineFragment.remove(mMainFragmentTabs, MineLoginFragment.class
										.getSimpleName());
								MineFragment.attach(mMainFragmentTabs, MineMessageFragment.class
										.getName(), MineMessageFragment.class
										.getName());
							String interfaceClassSimpleName = mPreferencesUtil.getValue("key_last_interface", "");
							if (!TextUtils.isEmpty(interfaceClassSimpleName)) {
								mMainFragmentTabs
										.setCurrentTabByTag(interfaceClassSimpleName);
								mPreferencesUtil.setValue("key_last_interface", "");
								}
							} else {
								((Activity) aQuery.getContext()).setResult(Activity.RESULT_OK);
								((Activity) aQuery.getContext()).finish();
								aQuery.getContext()
										.sendBroadcast(
												new Intent(
														"cn.beltalia.not.main.login.action"));
							}
							// These preferences are written before the ErrorCode check below, so
							// the session data is kept even if that check then ends the callback.
							mPreferencesUtil.setValue("key_user_id", result.get(0).getId());
							mPreferencesUtil.setValue("key_login_token", result.get(0).getAccess_token());
							mPreferencesUtil.setValue("key_login_user_avatar", result.get(0).getAvatar());
							mPreferencesUtil.setValue("key_nick_name", result.get(0).getNickname());
							mPreferencesUtil.setValue("key_user_tandian_role", Integer.valueOf(result.get(0).getTandian_role()));
							mPreferencesUtil.setValue("key_login_username", UserInfo_NAME_KEY);
							mPreferencesUtil.setValue("key_login_password", password);
							mPreferencesUtil.setValue("key_login_true", Boolean.valueOf(true));

							JPushInterface.resumePush(aQuery.getContext());
						// The push alias is the phone number. A nonzero result code only shows a
						// toast asking the user to log in again.
						JPushInterface
								.setAlias(aQuery.getContext(),
										UserInfo_NAME_KEY,
										new TagAliasCallback() {

											@Override
											public void gotResult(int rs,
													String alias,
													Set<String> tags) {
												if (rs != 0)
													ToastUtil.showToast(
															aQuery.getContext(),
															"绑定推送消息失败,请重新登录!");
											}
										});
						// A stored false stops push, matching MineSettingActivity, where an
						// unchecked box stores false; a missing value counts as true.
						if (!mPreferencesUtil.getValue("key_isPushStopped",true))
							JPushInterface.stopPush(aQuery.getContext());
						
						
						
						if (mErrorCode.show(response))
							return;
						// Builds the stored family name with an honorific. For family name 王, sex
						// "1" gives 王女士 and any other sex gives 王先生.
						String sex_name = "先生";
						if ("1".equals(result.get(0).getSex()))
							sex_name = "女士";
						mPreferencesUtil.setValue("key_family_name", result
								.get(0).getFamily_name() + sex_name);

						// Nulls count as empty, so family name 王 with no given name stores 王.
						String loginlongname = ((result.get(0).getFamily_name() == null) ? "": result.get(0).getFamily_name())+ ((result.get(0).getName() == null) ? "": result.get(0).getName());
						mPreferencesUtil.setValue("key_login_long_name", loginlongname);
						
					ToastUtil.showToast(getActivity(), "恭喜您,成为美食易的会员!");
				} else
					ToastUtil.showToast(getActivity(), "注册成功，请登录");

					// Runs on both branches: it closes the dialog and restarts MainActivity with
					// CLEAR_TOP, which removes the activities stacked above it.
					mProgressDialogUtil.dismiss();
				Intent intent = new Intent(aQuery.getContext(),
						MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				aQuery.getContext().startActivity(intent);
			}

			@Override
			public void abort() {
			}
		}).post(Constants.getUrl(getActivity(),
				"/index.php/MsyUser/login"), params,
				true);

	}

	/**
	 * 获取栏目列表，并将第一个保存到本地数据库
	 */
	private void initSubjectList(String id) {
		// Requests type 0 for the new user's id. The response is parsed as a LinkedList so that
		// its last element can be dropped.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", 0);
		params.put("user_id", id);
		
		HttpUtil<LinkedList<SubjectBean>> httpUtil = new HttpUtil<LinkedList<SubjectBean>>(
				aQuery, new TypeToken<LinkedList<SubjectBean>>() {
				}.getType());
		
		httpUtil.setOnHttpListener(new HttpListener<LinkedList<SubjectBean>>() {

			@Override
			public void callback(String url, String response,
					LinkedList<SubjectBean> result, AjaxStatus status) {
				// Accepts either an HTTP 200 or any non-null body.
				if (status.getCode() == 200 || response != null) {
					if (result != null && result.size() > 0) {
						// A last element with a non-empty news_total is removed before the pick.
						// With three items whose last has news_total set, two remain and the first
						// is stored. If the removal empties the list, nothing is stored.
						if(!StringCheck.isEmpty(result.getLast().getNews_total())){
							result.removeLast();
						}
						if (result.isEmpty())
							return;
						SubjectDBHelper db = new SubjectDBHelper(aQuery.getContext());
						SubjectBean subject=result.get(0);
						db.insertSubject(subject);
						aQuery.getContext().sendBroadcast(new Intent("cn.beltalia.main.subjectchange.action"));
					}
				}

			}

			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
			}

			@Override
			public void abort() {
			}
		}).get(
				Constants.getUrl(getActivity()
						,"/index.php/News/getNewsList"), params);
	}

	/**
	 * Checks surname, password and confirmation in that order and stops at the first empty one;
	 * the given name and employee number are not required. The trimmed passwords must then match
	 * and the agreement box must be checked. Every failure shows a toast and returns false.
	 */
	private boolean check() {
		boolean result = false;
		if (isFill(R.id.surnameEdit) && isFill(R.id.passwordEdit)
				&& isFill(R.id.confirmpwEdit)) {
			String password = aQuery.id(R.id.passwordEdit).getText().toString()
					.trim();
			String password_confirm = aQuery.id(R.id.confirmpwEdit).getText()
					.toString().trim();
			if (!password.equals(password_confirm)) {
				ToastUtil.showToast(getActivity(), "两次密码不一致");
				aQuery.id(R.id.passwordEdit).getEditText().requestFocus();
			} else {
				result = aQuery.id(R.id.agreementBox).isChecked();
				if (!result) {
					ToastUtil.showToast(getActivity(), "请阅读并接受《美食易会员协议》");
				}

			}
		}
		return result;
	}

	/**
	 * 检测是否填写
	 */
	private boolean isFill(int id) {
		// Only the ids listed below are checked; any other id returns true without reading a
		// field. An empty trimmed value shows the matching hint, focuses the field and returns
		// false.
		String tip = null;
		switch (id) {
		case R.id.phoneEdit:
			tip = "请填写手机";
			break;
		case R.id.passwordEdit:
			tip = "请填写密码";
			break;
		case R.id.confirmpwEdit:
			tip = "请确认密码";
			break;
		case R.id.surnameEdit:
			tip = "请填写姓";
			break;
		case R.id.nameEdit:
			tip = "请填写名";
			break;
		case R.id.verifyEdit:
			tip = "请填写验证码";
			break;
		default:
			return true;
		}
		String str = aQuery.id(id).getText().toString().trim();
		
		if (TextUtils.isEmpty(str)) {
			ToastUtil.showToast(getActivity(), tip);
			aQuery.id(id).getEditText().requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * Fetches the profile with the stored login phone and password, then refreshes the family name
	 * and user id. A non-200 status or a null body shows the HTTP error instead.
	 */
	private void gerUserInfo() {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("phone", mPreferencesUtil.getValue("key_login_username", ""));
		params.put("password", mPreferencesUtil.getValue("key_login_password",""));
		HttpUtil<List<UserInfo>> httpUtil = new HttpUtil<List<UserInfo>>(
				aQuery, new TypeToken<List<UserInfo>>() {
				}.getType());
		httpUtil.setOnHttpListener(
				new HttpListener<List<UserInfo>>() {

					@Override
					public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
					}

					@Override
					public void callback(String url, String response,
							List<UserInfo> result, AjaxStatus status) {
						int notHttpCode = status.getCode();
						if (notHttpCode != 200 || response == null) {
							mErrorCode.showHttpError(notHttpCode);
							return;
						} else if (mErrorCode.show(response))
							return;
						String sex_name = "先生";
						if ("1".equals(result.get(0).getSex()))
							sex_name = "女士";
						mPreferencesUtil.setValue("key_family_name", result
								.get(0).getFamily_name() + sex_name);
						mPreferencesUtil.setValue("key_user_id", result.get(0).getId());
					}

					@Override
					public void abort() {
					}
				}).post(Constants.getUrl(getActivity(),
				"/index.php/User133/get_user_msg"), params);
	}

	/**
	 * Supplies the Context used for toasts, dialogs, intents and URLs; the host implements it.
	 */
	protected abstract Context getActivity();

}
