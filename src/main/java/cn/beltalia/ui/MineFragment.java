/*
 * Chooses which child screen fills the detailView container from a stored login flag: the login
 * fragment when the flag is false, the message fragment when it is true. The choice is made when
 * the view is created and again on every resume. A broadcast receiver registered in onCreateView
 * switches straight to the message fragment when a login notice arrives. The static attach and
 * remove helpers each commit their own transaction with commitAllowingStateLoss, so they do not
 * throw when called after the activity has saved its state.
 */
package cn.beltalia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.beltalia.R;
import cn.beltalia.util.PreferencesUtil;

public class MineFragment extends Fragment {
	private PreferencesUtil mPreferencesUtil = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps this fragment instance across configuration changes, so fields such as
		// mPreferencesUtil and the receiver object survive a rotation.
		setRetainInstance(true);
		final View view = inflater.inflate(R.layout.mine_fragment, container,
				false);

		// Must be set here because onResume reads it without a null check.
		mPreferencesUtil = PreferencesUtil.getInstance(getActivity());
		/**
		 * 注册登录广播
		 */
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.beltalia.not.main.login.action");
		// The receiver is registered on the activity, not the fragment, so onDestroyView must
		// unregister it; each new view registers it again.
		getActivity().registerReceiver(notMainUIloginReceiver, intentFilter);

		// The flag defaults to false, so a missing key shows the login screen.
		boolean isLogin = mPreferencesUtil.getValue(
				"key_login_true", false);
		if (!isLogin) {
			attach(getActivity(), MineLoginFragment.class.getName(),
					MineLoginFragment.class.getSimpleName());
		} else {
			attach(getActivity(), MineMessageFragment.class.getName(),
					MineMessageFragment.class.getName());
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		boolean isLogin = mPreferencesUtil.getValue(
				"key_login_true", false);
		if (!isLogin) {
			attach(getActivity(), MineLoginFragment.class.getName(),
					MineLoginFragment.class.getSimpleName());
		} else {
			attach(getActivity(), MineMessageFragment.class.getName(),
					MineMessageFragment.class.getName());
		}
	}

	/**
	 * 在 detailView 中替换为指定的 Fragment
	 */
	public static void attach(FragmentActivity activity, String classname,
			String classSimpleNameTag) {
		// Detaches and removes any fragment already holding the tag, then builds a new instance
		// from the class name with no arguments and puts it in detailView. For example, attaching
		// the login fragment drops an earlier login fragment before a fresh one is shown.
		remove(activity, classSimpleNameTag);
		Fragment fragment = Fragment.instantiate(activity, classname, null);

		FragmentTransaction ft = activity.getSupportFragmentManager()
				.beginTransaction();
		ft.replace(R.id.detailView, fragment, classSimpleNameTag);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commitAllowingStateLoss();
	}

	public static void remove(FragmentActivity activity, String tag) {
		Fragment f = activity.getSupportFragmentManager().findFragmentByTag(
				tag);
		// Does nothing when no fragment has the tag or it is already detached.
		if (f != null && !f.isDetached()) {
			FragmentTransaction ft = activity.getSupportFragmentManager()
					.beginTransaction();
			ft.detach(f);
			ft.remove(f);
			ft.commitAllowingStateLoss();
		}
	}

	BroadcastReceiver notMainUIloginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the login broadcast: drops the login fragment by its simple-name tag, then
			// shows the message fragment.
			MineFragment.remove(getActivity(), MineLoginFragment.class.getSimpleName());
			MineFragment.attach(getActivity(),
					MineMessageFragment.class.getName(),
					MineMessageFragment.class.getName());
		}

	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView.
		getActivity().unregisterReceiver(notMainUIloginReceiver);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
