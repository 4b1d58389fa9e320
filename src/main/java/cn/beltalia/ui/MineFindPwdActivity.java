/*
 * First step of password recovery: reads the phone number and, only if InputMethodUtil accepts it
 * as a mobile number, has MsgUtil send a verification code with type 2; otherwise it shows a
 * toast.
 */
package cn.beltalia.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.beltalia.R;
import cn.beltalia.util.InputMethodUtil;
import cn.beltalia.util.MsgUtil;
import cn.beltalia.util.ToastUtil;

public class MineFindPwdActivity extends BaseActivity {
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_find_pwd);
		context = this;
		
		setTitle("找回密码");
		
		
		aQuery.id(R.id.commitFindPwdButton).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String user_phone = aQuery.id(R.id.find_pwd_phoneEdit).getText().toString();
				if(InputMethodUtil.isMobileNum(user_phone)){
					// The 2 is passed unchanged to MsgUtil.sendCode along with the phone number.
					new MsgUtil(aQuery).sendCode(user_phone, 2);	
				}else{
					ToastUtil.showToast(context, "请输入正确的手机号！");
				}
			}
		});
	
	}
}
