/*
 * Shows the posting rules: onCreate wires the back button, and getRule then fetches the rules as
 * HTML from the server and renders them into tvRule. Until a non-empty response arrives, the text
 * view keeps the content and gravity set in its layout.
 */
package cn.beltalia.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.HttpUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;

public class PryShopRuleActivity extends BaseActivity {

    private ImageView btnBack;
    private TextView tvRule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pry_shop_rule);
        btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvRule = (TextView) findViewById(R.id.tv_rule);
        getRule();
    }

    private void getRule() {
        // aQuery is not declared here, so it comes from BaseActivity; no query parameters are sent
        // with the request.
        HttpUtil<Object> httpUtil = new HttpUtil<>(aQuery, new TypeToken<Object>(){}.getType());
        httpUtil.setOnHttpListener(new HttpListener<Object>() {
            @Override
            public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {

            }

            @Override
            public void callback(String url, String response, Object o, AjaxStatus status) {
                // An empty or null body leaves the view as laid out, and no error is shown to the
                // user.
                if (!TextUtils.isEmpty(response)) {
                    // Gravity switches to start only when real text arrives, so the layout's own
                    // gravity applies until then.
                    tvRule.setGravity(Gravity.START);
                    tvRule.setText(Html.fromHtml(response));
                }
            }

            @Override
            public void abort() {

            }
        }).get(cn.beltalia.util.Constants.getUrl(PryShopRuleActivity.this, "/index.php/Tandian/rule"), null);
    }
}
