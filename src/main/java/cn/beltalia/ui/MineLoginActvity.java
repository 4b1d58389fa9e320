/*
 * Hosts the shared login screen as a standalone activity, passing no tab host so that a successful
 * login finishes this activity with RESULT_OK.
 */
package cn.beltalia.ui;

import android.content.Context;
import android.os.Bundle;

import cn.beltalia.R;

public class MineLoginActvity extends BaseActivity {
	MineLogin mineLogin = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_login_fragment);
		setTitle("美食易会员登录");

		mineLogin = new MineLogin() {

			@Override
			protected Context getActivity() {

				return MineLoginActvity.this;
			}
		};
		mineLogin.init(aQuery, null);
	}

}
