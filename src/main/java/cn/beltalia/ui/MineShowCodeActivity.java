/*
 * Shows the phone number a verification code was sent to, runs a 60-second countdown before a new
 * code may be requested, and submits the typed code. A handler reposts one runnable every second.
 * The runnable updates the countdown label and, once the count reaches zero, swaps the label for
 * the resend button. Resend restarts that cycle and asks MsgUtil for a new code. Submitting passes
 * the phone, the code and vali_tag to MsgUtil, and dismissing the shared progress dialog aborts
 * callback -103.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.util.CallbackManager;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.MsgUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.StringCheck;
import cn.beltalia.util.ToastUtil;


public class MineShowCodeActivity extends BaseActivity {
	/**
	 * Intent extra key carrying vali_tag; when the extra is absent, onCreate uses 1.
	 */
	public static final String VALI_TAG_STRING = "vali_tag";
	public static int CALLBACK_103 = -103;
	private CallbackManager mCallbackManager;
	private ErrorCode mErrorCode = null;
	private ProgressDialogUtil mProgressDialogUtil = null;

	private Button resend_code;
	private TextView count_text;
	private EditText code_text;
	/**
	 * Seconds left. Ticks take it from 60 down to 0, so the resend button reappears about 61
	 * seconds after the countdown starts: the 60th tick shows zero and the next tick hides the
	 * label.
	 */
	private int total_time = 60;
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// At zero the countdown text hides and the resend button shows. The tick stops
			// there and is posted again only when a resend resets the count.
			if (total_time == 0) {
				handler.removeCallbacks(runnable);
				count_text.setVisibility(View.GONE);
				resend_code.setVisibility(View.VISIBLE);
				return;
			} else {
				total_time--;
				String count_str = total_time + "秒后重新获取";
				count_text.setText(count_str);
			}
			handler.postDelayed(this, 1000);
		}
	};
	private String user_phone;

	private int vali_tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_validate_code);
		setTitle("短信验证");
		Intent intent = getIntent();
		user_phone = intent.getStringExtra("user_phone");
		vali_tag = intent.getIntExtra(VALI_TAG_STRING, 1);
		aQuery.id(R.id.user_phone_text).text(user_phone);
		resend_code = (Button) findViewById(R.id.resend_code);
		count_text = (TextView) findViewById(R.id.count_text);
		code_text = (EditText) findViewById(R.id.code_text);

		handler.postDelayed(runnable, 1000);

		resend_code.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Removing the pending tick first keeps a single chain running. Without it, a
				// resend mid-count would add a second chain and the label would drop two seconds
				// every second.
				handler.removeCallbacks(runnable);
				total_time = 60;
				count_text.setVisibility(View.VISIBLE);
				resend_code.setVisibility(View.GONE);
				handler.postDelayed(runnable, 1000);
				// 重新获取验证码
				MsgUtil msgUtil = new MsgUtil(aQuery);
				msgUtil.sendCode(user_phone, vali_tag);
			}
		});
		// 验证提交
		aQuery.id(R.id.btn_commit_validate).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String code = code_text.getText().toString();
				// Empty input only raises a toast, and nothing is sent.
				if (StringCheck.isEmpty(code)) {
					ToastUtil.showToast(MineShowCodeActivity.this, "请输入验证码");
				} else {
					// 验证
					MsgUtil msgUtil = new MsgUtil(aQuery);
					msgUtil.validateCode(user_phone, code, vali_tag);
				}
			}
		});

		mCallbackManager = CallbackManager.getInstance(this);

		mErrorCode = ErrorCode.getInstance(this);
		mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
		mProgressDialogUtil.setOnDismissListener(new ProgressDialogUtil.DismissListener() {

			@Override
			public void onDismiss() {
				// Dismissing the progress dialog aborts the pending request registered under -103.
				mCallbackManager.abort(CALLBACK_103);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Stops the tick so it does not touch this activity's views after destruction.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
}
