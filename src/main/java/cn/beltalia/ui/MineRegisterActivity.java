/*
 * Hosts the registration form as a standalone screen by running MineRegister with itself as the
 * Context and no tab host, so a successful login finishes this Activity with RESULT_OK.
 */
package cn.beltalia.ui;

import android.content.Context;
import android.os.Bundle;

import cn.beltalia.R;

public class MineRegisterActivity extends BaseActivity{
	
	private MineRegister mineRegister = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_register_fragment);
		
		mineRegister = new MineRegister() {
			
			@Override
			protected Context getActivity() {
				return MineRegisterActivity.this;
			}
		};
		mineRegister.init(aQuery, null,null);
	}
}
