/*
 * Second registration step that takes the phone number from the launching Intent and sets up
 * password entry with a live strength meter. A MineRegister bound to this activity is initialised
 * with the phone number. A text watcher rates each edit with InputMethodUtil.testSafe and colours
 * four bars plus a label to match. If no "user_phone" extra arrives, only the layout is shown.
 */
package cn.beltalia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.beltalia.R;
import cn.beltalia.util.InputMethodUtil;

public class MineRegSecondActivity extends BaseActivity {

	private MineRegister mineRegister = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_reg_second);

		// The anonymous subclass supplies this activity as MineRegister's context.
		mineRegister = new MineRegister() {
			@Override
			protected Context getActivity() {
				return MineRegSecondActivity.this;
			}
		};

		Intent intent = getIntent();
		String user_phone = intent.getStringExtra("user_phone");
		// Without the phone extra, neither the register helper nor the password watcher is set up.
		if (user_phone != null) {
			mineRegister.init(aQuery, null, user_phone);

			EditText newpwEdit = (EditText) findViewById(R.id.passwordEdit);
			newpwEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The strength panel shows only while the field has text and hides when it is
					// cleared.
					if (s.length() > 0) {
						aQuery.id(R.id.linear_pwd_safety).visible();
					} else {
						aQuery.id(R.id.linear_pwd_safety).visibility(View.GONE);
					}
					// The score sets how many of the four bars are filled: 0 fills one red bar
					// ("low"), 1 two yellow ("medium"), 2 three green ("safe"), 3 all four ("very
					// safe").
					int result = InputMethodUtil.testSafe(s.toString());
					switch (result) {
						case 0:
							//低
							aQuery.id(R.id.safe_view_0).background(R.color.red_bg);
							aQuery.id(R.id.safe_view_1).background(R.color.gray_bg_2);
							aQuery.id(R.id.safe_view_2).background(R.color.gray_bg_2);
							aQuery.id(R.id.safe_view_3).background(R.color.gray_bg_2);

							aQuery.id(R.id.safe_textView).text("低");
							break;
						case 1:
							//中
							aQuery.id(R.id.safe_view_0).background(R.color.yellow_bg_3);
							aQuery.id(R.id.safe_view_1).background(R.color.yellow_bg_3);
							aQuery.id(R.id.safe_view_2).background(R.color.gray_bg_2);
							aQuery.id(R.id.safe_view_3).background(R.color.gray_bg_2);

							aQuery.id(R.id.safe_textView).text("中");
							break;
						case 2:
							//安全
							aQuery.id(R.id.safe_view_0).background(R.color.green_bg);
							aQuery.id(R.id.safe_view_1).background(R.color.green_bg);
							aQuery.id(R.id.safe_view_2).background(R.color.green_bg);
							aQuery.id(R.id.safe_view_3).background(R.color.gray_bg_2);

							aQuery.id(R.id.safe_textView).text("安全");
							break;
						case 3:
							//很安全
							aQuery.id(R.id.safe_view_0).background(R.color.green_bg_2);
							aQuery.id(R.id.safe_view_1).background(R.color.green_bg_2);
							aQuery.id(R.id.safe_view_2).background(R.color.green_bg_2);
							aQuery.id(R.id.safe_view_3).background(R.color.green_bg_2);

							aQuery.id(R.id.safe_textView).text("很安全");
							break;
						// Any other score greys all four bars and clears the label.
						default:
							aQuery.id(R.id.safe_view_0).background(R.color.gray_bg_2);
							aQuery.id(R.id.safe_view_1).background(R.color.gray_bg_2);
							aQuery.id(R.id.safe_view_2).background(R.color.gray_bg_2);
							aQuery.id(R.id.safe_view_3).background(R.color.gray_bg_2);

							aQuery.id(R.id.safe_textView).text("");
							break;
					}

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}

	}
}
