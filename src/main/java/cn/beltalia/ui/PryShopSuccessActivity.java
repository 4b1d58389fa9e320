/*
 * Shows the screen an ordinary user sees after submitting a shop-visit post that now awaits
 * review; the single confirm button just finishes the activity, returning to whatever screen
 * started it.
 */
package cn.beltalia.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.beltalia.R;

/**
 * 普通用户发布探店成功，等待审核
 */
public class PryShopSuccessActivity extends BaseActivity {

    private Button btnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pry_shop_success);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
