/*
 * Hosts the shop and food child screens in the activity's R.id.content container and switches
 * between them by hiding and showing, so each keeps its state. Both children are created once in
 * onActivityCreated and given this parent for navigation, and the shop screen is shown first. When
 * this fragment becomes visible and the stored login token differs from the one read at creation,
 * the shop screen reloads page 1.
 */
package cn.beltalia.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.beltalia.R;
import cn.beltalia.util.PreferencesUtil;

public class MeishiFragment extends Fragment {
	private FoodFragment foodFragment;
	private PryShopFragment pryShopFragment;
	private Fragment curFragment;
	private PreferencesUtil mPreferencesUtil;
	private String mToken;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPreferencesUtil = PreferencesUtil
				.getInstance(getActivity());

		// A snapshot compared in onHiddenChanged; it is not updated afterwards.
		mToken = mPreferencesUtil.getValue("key_login_token", "");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_meishi, container, false);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			String token = mPreferencesUtil.getValue("key_login_token", "");
			if (!token.equals(mToken)) {
				if (pryShopFragment != null) {
					pryShopFragment.requestData(1);
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (foodFragment == null) {
			foodFragment = (FoodFragment) Fragment.instantiate(getActivity(), FoodFragment.class.getName());
			foodFragment.setParentFragment(this);
		}

		if (pryShopFragment == null) {
			pryShopFragment = (PryShopFragment) Fragment.instantiate(getActivity(), PryShopFragment.class.getName());
			pryShopFragment.setParentFragment(this);
		}

		// Shows the child that was current before on re-entry, otherwise the shop screen.
		switchFragment(curFragment == null ? pryShopFragment : curFragment);
	}


	/**
	 * 0 selects the shop screen and 1 the food screen; other values are ignored.
	 */
	public void switchFragment(int position) {
		switch (position) {
			case 0:
				switchFragment(pryShopFragment);
				break;
			case 1:
				switchFragment(foodFragment);

				break;
			default:
				break;
		}
	}

	public void switchFragment(Fragment fragment) {
		// Switching to the current child does nothing, which avoids adding it a second time.
		if (curFragment != fragment) {
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

// Hide  current fragment
			if (curFragment != null) {
				fragmentTransaction.hide(curFragment);
			}

// Show  new fragment
			if (fragment.isAdded()) {
				fragmentTransaction.show(fragment);
			} else {
				// The first display adds the child; later displays only show it.
				fragmentTransaction.add(R.id.content, fragment);
			}

			curFragment = fragment;
			fragmentTransaction.commit();
		}
	}

}
