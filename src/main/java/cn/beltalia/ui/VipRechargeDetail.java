/*
 * Shows one recharge record passed in intent extras: the part of VIP_TIME before the first space,
 * the operator, the deposit, the present, and their sum. Each amount is drawn in red after its
 * label. onCreate calls initView before setData, because setData writes into the views initView
 * looks up.
 */
package cn.beltalia.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.beltalia.R;

public class VipRechargeDetail extends BaseActivity {
    private TextView tvtime;
    private TextView tvdeposit;
    private TextView tvpresent;
    private TextView tvsum;
    private TextView tvoperation;
    private String time;
    private String operation;
    private float deposit;
    private float present;
    private float sun;
     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_recharge_detail);
        initView();
        setData();
    }
    protected void initView() {
        tvtime = (TextView) findViewById(R.id.tv_vip_time);
        tvdeposit = (TextView) findViewById(R.id.tv_deposit);
        tvpresent = (TextView) findViewById(R.id.tv_present);
        tvsum = (TextView) findViewById(R.id.tv_sum);
        tvoperation = (TextView) findViewById(R.id.tv_operation);
    }

    protected void setData() {
        time = getIntent().getStringExtra("VIP_TIME");
        operation = getIntent().getStringExtra("VIP_OPERATION");
        // Missing float extras default to 0, so only the extras that are present count toward sun.
        deposit = getIntent().getFloatExtra("VIP_DEPOSIT", 0);
        present = getIntent().getFloatExtra("VIP_PRESENT", 0);
        // For example, a deposit of 100 and a present of 20 give 120.0, printed by Float.toString
        // as "120.0".
        sun = deposit + present;

        // strs[0] is the text before the first space, so "A B" gives "A".
        String[] strs = time.split(" ");          //字符串分割
        tvtime.setText("会员卡开通日期:" + strs[0]);
        tvoperation.setText("操作人：" + operation);

        tvdeposit.setText(setRedText("存款 (元)：", Float.toString(deposit)));
        tvpresent.setText(setRedText("赠送 (元)：", Float.toString(present)));
        tvsum.setText(setRedText("合计 (元)：", Float.toString(sun)));

        // 标题栏返回按钮
        aQuery.id(R.id.backButton).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Joins the label and the value, then colors from the end of st1 to the end of the string red.
     * For "存款 (元)：" (7 chars) plus "120.0", the span covers indexes 7 to 12. With
     * SPAN_EXCLUSIVE_INCLUSIVE, text later appended at the end would also turn red.
     */
    private SpannableStringBuilder setRedText(String st1, String st2) {
        String str = st1 + st2;
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
        builder.setSpan(redSpan, st1.length(), str.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

}
