/*
 * Confirms a finished post for users with a non-zero role. Its checkbox writes the
 * don't-show-again preference that PryShopNewActivity reads before opening this screen, and the
 * confirm button only closes it.
 */
package cn.beltalia.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.beltalia.R;
import cn.beltalia.util.PreferencesUtil;

public class PryShopSuccessExemptActivity extends BaseActivity {

    private Button btnConfirm;
    private PreferencesUtil mPreferencesUtil;
    private CheckBox cbTandianDarenDontShowAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pry_shop_success_exempt);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        cbTandianDarenDontShowAgain = (CheckBox) findViewById(R.id.cb_tandian_daren_dont_show_again);
        mPreferencesUtil = PreferencesUtil.getInstance(this);
        cbTandianDarenDontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once, so unchecking before closing shows this screen
                // again after the next post.
                mPreferencesUtil.setValue("key_user_tandian_daren_dont_show_again", isChecked);
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
