package cn.beltalia.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.beltalia.MainActivity;
import cn.beltalia.R;

import com.androidquery.AQuery;

/**
 * Hosts the shared login screen inside MainActivity's tabs; passing the host makes a successful
 * login swap this fragment for the message fragment. The host activity must be a MainActivity or
 * the cast fails.
 */
public class MineLoginFragment extends Fragment {

	private AQuery aQuery = null;

	private MainActivity mMainFragmentTabs = null;

	private MineLogin mineLogin = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mine_login_fragment, container,
				false);
		aQuery = new AQuery(getActivity(), view);
		mMainFragmentTabs = (MainActivity) getActivity();
		mineLogin = new MineLogin() {

			@Override
			protected Context getActivity() {

				// Returns the fragment's current activity at each call rather than a reference
				// captured when the view was created.
				return MineLoginFragment.this.getActivity();
			}
		};
		mineLogin.init(aQuery, mMainFragmentTabs);

		return view;
	}

}
