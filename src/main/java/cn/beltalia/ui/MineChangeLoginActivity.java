/*
 * Shows the old and new phone numbers passed in the intent and calls killAllAc on FoodApp. It then
 * sets up the login form with this activity as its context.
 */
package cn.beltalia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.beltalia.FoodApp;
import cn.beltalia.R;

public class MineChangeLoginActivity extends BaseActivity {
	MineLogin mineLogin = null;

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.mine_change_login);

		Intent getIntent = getIntent();
		String old_phone = getIntent.getStringExtra("old_phone");
		String new_phone = getIntent.getStringExtra("user_phone");
		aQuery.id(R.id.change_old_phone).text(old_phone);
		aQuery.id(R.id.change_new_phone).text(new_phone);

		//方法作用：结束activity
		FoodApp foodApp = (FoodApp) getApplication();
		foodApp.killAllAc();

		mineLogin = new MineLogin() {

			@Override
			protected Context getActivity() {
				return MineChangeLoginActivity.this;
			}
		};
		// The form is bound through this activity's AQuery, with no second argument.
		mineLogin.init(aQuery, null);

	}

}
