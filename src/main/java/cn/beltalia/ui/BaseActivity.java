/*
 * Base for the app's activities. onCreate creates the shared AQuery helper and caches FoodApp,
 * which subclasses use for views and HTTP calls. setTitle writes into the layout's R.id.titleView
 * and wires R.id.backButton to finish, so it relies on the layout providing both ids. logout posts
 * the stored credentials to the logout endpoint, then wipes the saved login and clears the push
 * alias whatever the response.
 */
package cn.beltalia.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.beltalia.FoodApp;
import cn.beltalia.R;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ToastUtil;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Set;

public class BaseActivity extends Activity {
	/**
	 * Created in onCreate, so it is null until a subclass has called super.onCreate;
	 * BarCodeActivity builds its HttpUtil with it.
	 */
	public AQuery aQuery;
	public FoodApp foodApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(getLocalClassName());
		aQuery = new AQuery(this);
		foodApp = (FoodApp) this.getApplication();
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// super receives the original title, while the title view shows a single space in place of
		// null.
		if (null == title)
			title = " ";
		aQuery.id(R.id.titleView).text(title);

		aQuery.id(R.id.backButton).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Public and taking a View, which is the signature a layout's android:onClick attribute needs;
	 * it only closes the activity.
	 */
	public void letItEnd(View v) {
		finish();
	}

	protected void logout() {
		final PreferencesUtil mPreferencesUtil = PreferencesUtil
				.getInstance(this);
		String userId = mPreferencesUtil.getValue(
				"key_user_id", "");
		String password = mPreferencesUtil.getValue(
				"key_login_password", "");
		// Initial capacity 2, sized for the two credential entries.
		HashMap<String, Object> params = new HashMap<String, Object>(2);
		params.put("userId", userId);
		params.put("password", password);
		HttpUtil<Object> httpUtil = new HttpUtil<Object>(aQuery,
				new TypeToken<Object>() {
				}.getType());
		httpUtil.setOnHttpListener(new HttpListener<Object>() {
			@Override
			public void initAjaxCallback(AjaxCallback<?> cb) {
			}

			// The status is not checked, so the local login is wiped even when the request failed
			// or returned an error.
			@Override
			public void callback(String url, String json,
					Object object, AjaxStatus status) {
				mPreferencesUtil.setValue("key_login_true",
						Boolean.valueOf(false));
				mPreferencesUtil.setValue(
						"key_login_username", "");
				mPreferencesUtil.setValue(
						"key_login_token", "");
				mPreferencesUtil.setValue(
						"key_login_password", "");
				mPreferencesUtil.setValue(
						"key_family_name", "");
				mPreferencesUtil.setValue(
						"key_user_id", "");
				// resumePush runs first, then the alias is replaced with an empty one. Only a
				// non-zero result code is reported, as a toast.
				JPushInterface.resumePush(aQuery.getContext());
				JPushInterface.setAlias(aQuery.getContext(), "",
						new TagAliasCallback() {
							@Override
							public void gotResult(int code, String alias,
									Set<String> tags) {
								if (code != 0) {
									ToastUtil.showToast(
											aQuery.getContext(),
											"注销推送消息失败!");
								}
							}
						});
				// finish does not wait for the alias callback; only the preferences are certain to
				// be cleared by now.
				finish();
			}

			@Override
			public void abort() {
			}
		}).post(Constants.getUrl(getApplicationContext(),
				"/index.php/User133/do_logout"), params);
	}
}
