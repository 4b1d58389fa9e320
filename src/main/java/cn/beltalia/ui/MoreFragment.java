/*
 * Builds the "更多" settings tab: a switch for push messages, a choice of cache size and the app
 * version, plus tappable rows for dialing, feedback, an update notice and clearing the cache. Both
 * controls keep their state in PreferencesUtil and are restored from it in onCreateView. Their
 * listeners are attached before the restore, so restoring writes the same value back. Tapping the
 * message row stops or resumes JPush on a worker thread, then flips the checkbox on the UI thread,
 * which makes the listener store the new choice.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import cn.jpush.android.api.JPushInterface;
import cn.beltalia.R;
import cn.beltalia.util.AppManager;
import cn.beltalia.util.CacheUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ToastUtil;

import com.androidquery.AQuery;

public class MoreFragment extends Fragment implements View.OnClickListener {

	private PreferencesUtil mPreferencesUtil;
	private CheckBox showMsgBox;
	private PackageManager mPackageManager;
	AQuery aQuery = null;

	private void setTitle() {
		aQuery.id(R.id.backButton).gone();
		aQuery.id(R.id.titleView).text("更多");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.more_fragment, container, false);
		aQuery = new AQuery(getActivity(), view);
		setTitle();
		mPreferencesUtil = PreferencesUtil.getInstance(getActivity());
		aQuery.id(R.id.showMsgLayout).clicked(this);
		aQuery.id(R.id.shareLayout).clicked(this);
		aQuery.id(R.id.suggestLayout).clicked(this);
		aQuery.id(R.id.updateLayout).clicked(this);
		aQuery.id(R.id.telLayout).clicked(this);
		aQuery.id(R.id.aboutLayout).clicked(this);
		aQuery.id(R.id.cleanCacheView).clicked(this);
		showMsgBox = aQuery.id(R.id.showMsgBox).getCheckBox();
		showMsgBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Like MineSettingActivity, key_isPushStopped holds the box itself: checked means messages are shown.
				mPreferencesUtil.setValue("key_isPushStopped", isChecked);
			}
		});
		// Without a stored value the box starts checked, meaning messages are shown.
		boolean isPushStopped = mPreferencesUtil.getValue("key_isPushStopped", true);
		showMsgBox.setChecked(isPushStopped);
		
		RadioGroup cacheGroup = (RadioGroup) aQuery.id(R.id.cacheGroup).getView();
		cacheGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 52428800 is 50 × 1024 × 1024, and the other two values are 100 and 200 times
				// 1024 × 1024, matching the ids of the three buttons.
				switch (checkedId) {
				case R.id.cache50mView:
					mPreferencesUtil.setValue("key_cache_size", 52428800L);
					break;
				case R.id.cache100mView:
					mPreferencesUtil.setValue("key_cache_size", 104857600L);
					break;
				case R.id.cache200mView:
					mPreferencesUtil.setValue("key_cache_size", 209715200L);
					break;

				default:
					break;
				}
			}

		});
		// A stored value matching none of the three leaves no button checked. check() also fires
		// the listener above, which rewrites the same value.
		long cache = mPreferencesUtil.getValue("key_cache_size", 52428800L);
		if (cache == 52428800L) {
			cacheGroup.check(R.id.cache50mView);
		}else if (cache == 104857600L) {
			cacheGroup.check(R.id.cache100mView);
		}else if (cache == 209715200L) {
			cacheGroup.check(R.id.cache200mView);
		}
		
		mPackageManager = getActivity().getPackageManager();
		aQuery.id(R.id.versionView).text("(当前版本："+ AppManager.getVersionName(getActivity(), mPackageManager,getActivity().getPackageName())+")");
		return view;
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.telLayout:
			Intent intent1 = new Intent();
			intent1.setAction(Intent.ACTION_DIAL);
			intent1.setData(Uri.parse("tel:0123456789"));
			startActivity(intent1);
			break;
		case R.id.updateLayout:
			ToastUtil.showToast(getActivity(), "未提供更新功能");
			break;
		case R.id.suggestLayout:
			Intent intent = new Intent(getActivity(),
					SuggestActivity.class);
			startActivity(intent);
			break;
		case R.id.showMsgLayout:
			/**
			 * 如果勾选显示提示，则重启推送
			 */
			
			showMsgBox.setEnabled(false);
			v.setEnabled(false);
			ToastUtil.showToast(getActivity(), "请稍候...");
			// The activity is captured here so the worker thread and its UI-thread callback use it
			// directly instead of calling getActivity() later.
			final android.app.Activity activity = getActivity();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The box still shows the old state here. Unchecked means messages were off,
					// so push is resumed; checked means they were on, so push is stopped. Each
					// call is skipped when JPush is already in the target state.
					if (!showMsgBox.isChecked()) {
						if (JPushInterface.isPushStopped(activity)) {
							JPushInterface.resumePush(activity);
						}
					}else{
						if (!JPushInterface.isPushStopped(activity)) {
							JPushInterface.stopPush(activity);
						}
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showMsgBox.setEnabled(true);
							v.setEnabled(true);
							// Flipping the box makes it match the new push state, and through its
							// listener saves the choice in key_isPushStopped.
							showMsgBox.setChecked(!showMsgBox.isChecked());
						}
					});
				}
			}).start();
			break;
		case R.id.cleanCacheView:
			ToastUtil.showToast(getActivity(), "请稍候...");
			// CacheUtil reports through this callback whether anything was deleted, and the
			// callback toasts success or failure.
			CacheUtil.clearCache(getActivity(), new CacheUtil.ClearCache() {
				
				@Override
				public void clear(boolean deleted) {
					if (deleted) {
						ToastUtil.showToast(getActivity(), "已清空缓存");
					}else{
						ToastUtil.showToast(getActivity(), "清除失败.");
					}
				}
			});
				
			break;

		default:
			break;
		}
	}

	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	

}
