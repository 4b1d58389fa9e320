/*
 * Explains why a scanned bill cannot be paid by member card, using the key_no_order flag to pick
 * the message. In the non-member case the button looks the restaurant up by key_restaurant_id over
 * HTTP, then opens RestaurantHomeActivity with the first result and closes this screen.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.beltalia.R;
import cn.beltalia.bean.RestaurantInfo;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.HttpUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * 扫码结账查不到账单时显示：不是本店会员，或没有该订单（key_no_order）。
 * 非会员可从这里进入餐厅主页领取会员卡。
 */
public class NotVipActivity extends BaseActivity {

    private String restaurantId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_vip);
        setTitle("会员卡支付");
        restaurantId = getIntent().getStringExtra("key_restaurant_id");
        // When no order was found the button is hidden, so gotoRestaurant can run only in the
        // non-member case.
        if (getIntent().getBooleanExtra("key_no_order", false)) {
            aQuery.id(R.id.txt_not_vip).text("没有找到该订单，请向服务员确认");
            aQuery.id(R.id.btn_goto_restaurant).gone();
        } else {
            aQuery.id(R.id.txt_not_vip).text("您还不是本店的会员，不能使用会员卡支付");
            aQuery.id(R.id.btn_goto_restaurant).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoRestaurant();
                }
            });
        }
    }

    // 按餐厅id取餐厅，进入餐厅主页（可在那里领取会员卡）
    private void gotoRestaurant() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("res_id", restaurantId);
        // The anonymous TypeToken passes the full generic type LinkedList<RestaurantInfo> to
        // HttpUtil, which erasure would otherwise lose.
        HttpUtil<LinkedList<RestaurantInfo>> httpUtil = new HttpUtil<LinkedList<RestaurantInfo>>(aQuery,
                new TypeToken<LinkedList<RestaurantInfo>>() {
                }.getType());
        httpUtil.setOnHttpListener(new HttpListener<LinkedList<RestaurantInfo>>() {
            @Override
            public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
            }

            @Override
            public void callback(String url, String response, LinkedList<RestaurantInfo> t, AjaxStatus status) {
                // A null or empty result leaves the user here with no message; only the first
                // restaurant in the list is used.
                if (t == null || t.isEmpty()) {
                    return;
                }
                Intent intent = new Intent(NotVipActivity.this, RestaurantHomeActivity.class);
                intent.putExtra("RestaurantInfo", t.get(0));
                startActivity(intent);
                // Finishing after startActivity means Back from the restaurant page skips this
                // screen.
                finish();
            }

            @Override
            public void abort() {
            }
        }).get(Constants.getUrl(getApplicationContext(), "/index.php/GetData133/getResById_2"), param);
    }
}
