/*
 * Launch guide screen that either waits for a tap or moves on to MainActivity by itself. The
 * choice comes from comparing the installed versionCode with the value stored under
 * key_last_version. When the app is newer than the stored value, the close button is shown;
 * tapping it stores the current version, opens MainActivity and posts a client-statistics record
 * while a progress dialog is shown. Otherwise the button is hidden and mHandler opens MainActivity
 * after one second, and the dialog is dismissed by the request callback or in onDestroy.
 */
package cn.beltalia.ui.newUI;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import cn.beltalia.MainActivity;
import cn.beltalia.R;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.ui.BaseActivity;
import cn.beltalia.util.AppManager;
import cn.beltalia.util.Constants;
import cn.beltalia.util.DateTimeUtil;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ProgressDialogUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class NewGuideActivity extends BaseActivity {

	private ImageView ivFindFood;
	private PreferencesUtil mPreferencesUtil;
	private ProgressDialogUtil mProgressDialogUtil;
	/**
	 * Stays 0 if the package lookup fails. The stored value defaults to 0, so unless a negative
	 * value is stored, the guide is skipped in that case.
	 */
	int currentVersion = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager_page3);
		initView();
		initData();
	}

	private void initView() {
		ivFindFood = (ImageView) findViewById(R.id.btn_close_guide);
	}

	private void initData() {
		mPreferencesUtil = PreferencesUtil.getInstance(this);
		mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
		int last_version = mPreferencesUtil.getValue("key_last_version", 0);
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			currentVersion = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// On a first launch the stored value is 0 and, say, versionCode is 12, so the button
		// shows. After a tap 12 is stored, and later launches of the same build take the timed
		// path.
		if (last_version < currentVersion) {
			ivFindFood.setVisibility(View.VISIBLE);
		} else {
			ivFindFood.setVisibility(View.GONE);
			// The message content is not read; any message sent to mHandler opens MainActivity and
			// finishes this screen.
			mHandler.sendEmptyMessageDelayed(0, 1000);
		}
		ivFindFood.setOnClickListener(Button_OnClickListener);
	}

	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Intent mIntent = new Intent();
			mIntent.setClass(NewGuideActivity.this, MainActivity.class);
			startActivity(mIntent);
			finish();
			super.handleMessage(msg);
		}
	};
	private View.OnClickListener Button_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The version is saved first, so the guide is not shown again for this build even if
			// the statistics request fails.
			mPreferencesUtil.setValue("key_last_version", currentVersion);
			mProgressDialogUtil.show();
			Intent mIntent = new Intent();
			mIntent.setClass(NewGuideActivity.this, MainActivity.class);
			startActivity(mIntent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			// The activity finishes before the statistics request is posted. The request is still
			// sent, and both its callback and onDestroy dismiss the dialog.
			finish();
			long curTime = System.currentTimeMillis();
			PackageManager packageManager = getPackageManager();
			String versonStr = AppManager.getVersionName(NewGuideActivity.this, packageManager, getPackageName());
			String systemStr = android.os.Build.VERSION.RELEASE; // 获取系统版本
			String modelStr = android.os.Build.MODEL; // 手机型号
			// The open time is built from the current millisecond timestamp passed as a String.
			String openTime = DateTimeUtil.timestampToString("" + curTime); // 打开时间
			// userId falls back to an empty string when none is stored.
			String userId = mPreferencesUtil.getValue("key_user_id", "");
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("appVersion", versonStr);
			map.put("system", systemStr);
			map.put("model", modelStr);
			map.put("openTime", openTime);
			map.put("userId", userId);
			map.put("phoneSystem", "Android");
			// Marks the statistics record as an install event.
			map.put("remark", "install");
			HttpUtil<Object> httpUtil = new HttpUtil<Object>(aQuery, new TypeToken<Object>() {
			}.getType());
			httpUtil.setOnHttpListener(new HttpListener<Object>() {
				@Override
				public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
				}

				@Override
				public void callback(String url, String response, Object data, AjaxStatus status) {
					mProgressDialogUtil.dismiss();
				}

				@Override
				public void abort() {

				}
			}).post(Constants.getUrl(NewGuideActivity.this.getApplicationContext(), "/index.php/Version/clientStatistics"), map);
		}
	};

	@Override
	protected void onDestroy() {
		// Skips the dismiss when the activity is destroyed before initData has created the dialog
		// helper.
		if (mProgressDialogUtil != null) {
			mProgressDialogUtil.dismiss();
		}
		super.onDestroy();
	}

}
