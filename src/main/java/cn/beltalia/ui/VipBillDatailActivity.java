/*
 * Shows the bill of a membership-card order in one of two modes, chosen by the "MARKFOROK" extra.
 * In mode 1 it loads a pending order from Card/getOrderDetail and offers a pay button. In any
 * other mode it loads a finished payment record by record_id and shows it read-only. Both loaders
 * pass the parsed VipPayBean to refreshData, which fills the labels and keeps the card id. They
 * then append the dishes, plus an optional packing line, to the list the adapter shows. getVipPay
 * posts the payment and, on success, opens the expense calendar for the card id stored by the last
 * load.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.adapter.MenuDatailAdatper;
import cn.beltalia.bean.VipFoodBean;
import cn.beltalia.bean.VipPayBean;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.Stringutils;
import cn.beltalia.util.ToastUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VipBillDatailActivity extends BaseActivity {

    private ProgressDialogUtil mProgressDialogUtil = null;
    private PreferencesUtil mPreferencesUtil;
    private ErrorCode mErrorCode = null;
    private String token;
    private int mark; //1为美味结算详情 0为用户点餐详情
    private String eid, long_order_id, memberId, record_id; //eid_bundle_id 餐厅id long_order_id 点餐凭证 recode_id 详情id
    private TextView tvDeposit, tvLocation, tvExplain, tvDiscounts, tvTime, tvReplace, tvPaymentVip, tvSum, btnOk,tvMenu;
    /**
     * Voucher amount from the "VOUCHERS" extra, 0 when absent; it is subtracted from the total for
     * the deduction text and sent as "coupon" when paying.
     */
    private int vouchers;
    private NestedScrollView nsvDetail;
    /**
     * The adapter holds this same list, so the loaders add to it and then call
     * notifyDataSetChanged instead of handing over a new list.
     */
    private List<VipFoodBean> data = new ArrayList<>();
    private RecyclerView rlContext;
    private MenuDatailAdatper adatper;
    /**
     * Stays null until a record has loaded, because only refreshData sets it; getVipPay forwards
     * it to the calendar screen.
     */
    private String mUserCardId;


    /**
     * initView must run before setData, because setData uses the views and mPreferencesUtil that
     * initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_bill_datail);
        initView();
        setData();


    }

    protected void initView() {
        nsvDetail = (NestedScrollView) findViewById(R.id.nsv_detail);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        tvExplain = (TextView) findViewById(R.id.tv_explain);
        tvDiscounts = (TextView) findViewById(R.id.tv_discounts);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvReplace = (TextView) findViewById(R.id.tv_replace);
        tvPaymentVip = (TextView) findViewById(R.id.tv_payment_vip);
        tvSum = (TextView) findViewById(R.id.tv_sum);
        tvMenu = (TextView) findViewById(R.id.tv_menu);
        btnOk = (TextView) findViewById(R.id.btn_ok);
        tvDeposit = (TextView) findViewById(R.id.tv_deposit);
        rlContext = (RecyclerView) findViewById(R.id.rl_context);
        mPreferencesUtil = PreferencesUtil.getInstance(this);


    }

    protected void setData() {
        adatper = new MenuDatailAdatper(this, data); // adapter

        // A missing extra gives 0, which selects the read-only record mode below.
        mark = getIntent().getIntExtra("MARKFOROK", 0);
        eid = getIntent().getStringExtra("EID");
        long_order_id = getIntent().getStringExtra("LONGORDERID");
        memberId = getIntent().getStringExtra("MEMBERID");
        record_id = getIntent().getStringExtra("RECORDID");
        vouchers=getIntent().getIntExtra("VOUCHERS",0);

        rlContext.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rlContext.setHasFixedSize(true);
        rlContext.setNestedScrollingEnabled(false);
        rlContext.setAdapter(adatper);

        aQuery.id(R.id.backButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVipPay();

            }
        });

        mErrorCode = ErrorCode.getInstance(this);
        mProgressDialogUtil = ProgressDialogUtil.getInstance(this);

        mProgressDialogUtil.setOnDismissListener(new ProgressDialogUtil.DismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        // An empty string is used when no login token is stored; getDeductRecord and getVipPay
        // both send this value.
        token = mPreferencesUtil.getValue("key_login_token", "");

        // Only mark 1 shows the pay button and the balance line; every other value hides them and
        // loads by record_id instead.
        if (mark == 1) {
            getDeductRecord();
            btnOk.setVisibility(View.VISIBLE);
            tvDeposit.setVisibility(View.VISIBLE);
        } else {
            btnOk.setVisibility(View.GONE);
            tvDeposit.setVisibility(View.GONE);
            getPayRecordDetail();
        }


    }

    /**
     * Runs on each successful load. It makes the detail view visible, keeps the user card id for
     * paying, and writes the labels for the current mode.
     */
    private void refreshData(VipPayBean model) {
        nsvDetail.setVisibility(View.VISIBLE);
        mUserCardId = model.getUser_card_id();
        // The server discount is divided by ten before it is shown as a 折 figure.
        String discount = String.valueOf(model.getDiscount() / 10);
        String tableCount = String.valueOf(model.getTable_count());
        String dishNumber = String.valueOf(model.getDish_number());


        // The upper-case %S conversion upper-cases the table name in the output.
        tvLocation.setText(String.format("餐位：%S", model.getTablename()));
        tvMenu.setText(model.getOrderRemark());
        if (mark == 1) {
            String eName = model.getEname();
            String datetime = model.getDatetime();
            String cardDeposit = model.getCard_deposit();
            String totalPrice = String.valueOf(model.getTotal_price());
            // The amount taken from the card is the total minus vouchers, floored at zero. For
            // example, a total of 120 with vouchers of 20 gives 100, and a total of 120 with
            // vouchers of 150 gives -30, which becomes 0.
            int deductionNumber = model.getTotal_price() - vouchers;
            if (deductionNumber <= 0 )deductionNumber=0;
            String deduction =String.valueOf(deductionNumber);

            tvExplain.setText(String.format("一式%1$s桌 %2$s个菜 合计：%3$s元", tableCount, dishNumber, totalPrice));
            tvDiscounts.setText(String.format("折扣/免单：%1$s折 本单最终价格：%2$s元", discount, totalPrice));
            tvTime.setText(String.format("点菜员：%1$s  结账时间：%2$s", eName, datetime));
            // The voucher line is shown only when a voucher amount was passed in.
            if (vouchers != 0) {
                tvReplace.setVisibility(View.VISIBLE);
                tvReplace.setText(String.format("已用代金卷支付：%s元", String.valueOf(vouchers)));
            } else {
                tvReplace.setVisibility(View.GONE);

            }
            tvDeposit.setText(String.format("当前会员卡存款余额：%s", cardDeposit));
            tvPaymentVip.setText(setRedText("将扣除会员卡存款: ", String.format("%s元", deduction)));
            tvSum.setText(setRedText(String.format("一式%1$s桌 %2$s个菜 合计：", tableCount, dishNumber), String.format("%s元", totalPrice)));
        } else {
            // Record mode shows server-supplied strings as they are; the cash coupon goes through
            // Stringutils.getRMBString. tvReplace keeps its layout visibility here.
            String cashCoupon = Stringutils.getRMBString(model.getCash_coupon());
            String waiter = model.getWaiter();
            String payTime = model.getPay_time();
            String discountCost = model.getDiscount_cost();
            String cardpay = model.getCardpay();
            tvExplain.setText(String.format("一式%1$s桌 %2$s个菜 合计：%3$s元", tableCount, dishNumber, cardpay));
            tvDiscounts.setText(String.format("折扣/免桌：%1$s折 本单最终价格：%2$s元", discount, discountCost));
            tvTime.setText(String.format("点菜员：%1$s  结账时间：%2$s", waiter, payTime));
            tvReplace.setText(String.format("已用代金卷支付：%s元", cashCoupon));
            tvPaymentVip.setText(setRedText("使用会员卡存款支付:", String.format("%s元", cardpay)));
            tvSum.setText(setRedText(String.format("一式%1$s桌 %2$s个菜 合计：", tableCount, dishNumber), String.format("%s元", discountCost)));

        }

    }

    /**
     * 设置红字
     *
     * @param head
     * @param red
     * @return
     */
    private SpannableStringBuilder setRedText(String head, String red) {
        // Only the part from head.length() to the end is coloured red. With head "将扣除会员卡存款: " and
        // red "100元", only "100元" turns red. SPAN_EXCLUSIVE_INCLUSIVE also extends the colour to
        // any text later inserted at the end.
        String context = head + red;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(context);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
        spannableStringBuilder.setSpan(foregroundColorSpan, head.length(), context.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * Loads a finished payment record by record_id, which comes from the "RECORDID" extra.
     */
    public void getPayRecordDetail() {
        mProgressDialogUtil.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("record_id", record_id);
        HttpUtil<VipPayBean> httpUtil = new HttpUtil<>(aQuery, new
                TypeToken<VipPayBean>() {
                }.getType());
        httpUtil.setOnHttpListener(new HttpListener<VipPayBean>() {
            @Override
            public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {

            }

            @Override
            public void callback(String url, String response, VipPayBean model, AjaxStatus status) {
                // The dialog is dismissed before the result is checked, so it closes on failure
                // too.
                mProgressDialogUtil.dismiss();
                if (model != null) {
                    refreshData(model);
                    // Items are appended without clearing first, so the list grows with every
                    // call.
                    data.addAll(model.getDishes());
                    // A packing line is appended after the dishes unless total_packs is exactly
                    // "0". A null total_packs skips this branch.
                    if (model.getTotal_packs() != null && !"0".equals(model.getTotal_packs())){
                        VipFoodBean vipFoodBean=new VipFoodBean();
                        vipFoodBean.setName("打包饭盒");
                        // Both total_packs and pack_price must hold whole numbers for
                        // Integer.parseInt; they become the quantity and unit price of the packing
                        // line.
                        vipFoodBean.setQty(Integer.parseInt(model.getTotal_packs()));
                        vipFoodBean.setDish_price(Integer.parseInt(model.getPack_price()));
                        data.add(vipFoodBean);
                    }

                    adatper.notifyDataSetChanged();


                } else {
                    // A null model means no usable detail, so the user is asked to go back and the
                    // screen stays open.
                    ToastUtil.showToast(VipBillDatailActivity.this, "获取详情失败，请返回重试");
                }

            }

            @Override
            public void abort() {

            }
        }).post(Constants.getUrl(getApplicationContext(), "/index.php/WSOrdersCancel/getPayRecordDetail"), params);
    }

    /**
     * Loads the unpaid order for this restaurant and member. This endpoint takes the key
     * "memberid", while getVipPay sends "memberId".
     */
    public void getDeductRecord() {
        mProgressDialogUtil.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("eid", eid);
        params.put("long_order_id", long_order_id);
        params.put("user_token", token);
        params.put("memberid", memberId);
        HttpUtil<VipPayBean> httpUtil = new HttpUtil<>(aQuery, new TypeToken<VipPayBean>() {
        }.getType());
        httpUtil.setOnHttpListener(new HttpListener<VipPayBean>() {
            @Override
            public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {

            }


            @Override
            public void callback(String url, String response, VipPayBean model, AjaxStatus status) {
                mProgressDialogUtil.dismiss();
                if (model!= null) {

                    refreshData(model);
                    data.addAll(model.getDishes());
                    if (model.getTotal_packs() != null && !"0".equals(model.getTotal_packs())){
                        VipFoodBean vipFoodBean=new VipFoodBean();
                        vipFoodBean.setName("打包饭盒");
                        vipFoodBean.setQty(Integer.parseInt(model.getTotal_packs()));
                        vipFoodBean.setDish_price(Integer.parseInt(model.getPack_price()));
                        data.add(vipFoodBean);
                    }

                    adatper.notifyDataSetChanged();


                }else{
                    Intent intent =new Intent();
                    intent.setClass(VipBillDatailActivity.this,NotVipActivity.class);
                    intent.putExtra("key_restaurant_id",memberId);
                    if (("3304").equals(response)) {
                        intent.putExtra("key_no_order", true);
                    }
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();

                }

            }

            @Override
            public void abort() {

            }
        }).post(Constants.getUrl(getApplicationContext(), "/index.php/Card/getOrderDetail"), params);
    }

    /**
     * Pays the order from the card. The voucher amount is sent as a string, and only the raw
     * response is checked, since the body is parsed as a plain Object.
     */
    public void getVipPay() {
        mProgressDialogUtil.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("eid", eid);
        params.put("long_order_id", long_order_id);
        params.put("memberId", memberId);
        params.put("user_token", token);
        params.put("coupon", String.valueOf(vouchers));
        HttpUtil<Object> httpUtil = new HttpUtil<>(aQuery, Object.class);
        httpUtil.setOnHttpListener(new HttpListener<Object>() {
            @Override
            public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {

            }

            @Override
            public void callback(String url, String response, Object result, AjaxStatus status) {
                mProgressDialogUtil.dismiss();
                // Only the response "20000" counts as success; it opens VipExpenseCalendarActivity
                // with the stored card id and closes this screen.
                if ("20000".equals(response)) {
                    Intent intent = new Intent();
                    intent.setClass(VipBillDatailActivity.this, VipExpenseCalendarActivity.class);
                    intent.putExtra("USER_CARD_ID", mUserCardId);
                    startActivity(intent);
                    finish();

                } else {
                    ToastUtil.showToast(VipBillDatailActivity.this, "支付失败，请重试");
                }
            }

            @Override
            public void abort() {

            }
        }).post(Constants.getUrl(getApplicationContext(), "/index.php/Card/pay"), params);
    }
}
