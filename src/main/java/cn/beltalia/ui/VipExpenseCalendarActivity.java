/*
 * Lists the records of one member card and opens a detail screen for the row the user taps.
 * setData reads USER_CARD_ID and MEMOY from the intent, shows MEMOY as the first balance and
 * attaches an adapter over the shared mList. It then posts user_card_id to the record endpoint.
 * The response replaces mList's contents and, if any record comes back, the first record's balance
 * replaces the shown balance.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.adapter.VipExpenseAdatper;
import cn.beltalia.bean.ExpenseCalendarBean;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.OnListClickListener;
import cn.beltalia.util.ProgressDialogUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VipExpenseCalendarActivity extends BaseActivity {
    private ProgressDialogUtil mProgressDialogUtil = null;
    private RecyclerView rlContext;
    private VipExpenseAdatper adatper;
    private TextView tvTime;
    private TextView tvMemoy;
    /**
     * The same list instance is handed to VipExpenseAdatper. The callback changes it in place and
     * notifies the adapter, so the field must not be reassigned once the adapter exists.
     */
    private List<ExpenseCalendarBean> mList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_calendar);
        // initView has to run first, because setData uses tvMemoy and rlContext.
        initView();
        setData();
    }

    protected void initView() {
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvMemoy = (TextView) findViewById(R.id.tv_money);
        rlContext = (RecyclerView) findViewById(R.id.rl_context);
        mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
        mProgressDialogUtil.setOnDismissListener(new ProgressDialogUtil.DismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    protected void setData() {
        String userCardID = getIntent().getStringExtra("USER_CARD_ID");
        String memoy = getIntent().getStringExtra("MEMOY");
        // A missing or empty balance shows "-元". For example, "12.5" shows "12.5元".
        if (TextUtils.isEmpty(memoy)){
            tvMemoy.setText("-"+"元");
        }else {
            tvMemoy.setText(memoy+"元");
        }
        mList = new ArrayList<>();
        adatper = new VipExpenseAdatper(this,mList);
        adatper.setOnListClickListener(mClick);
        //使用RecyclerView，所以需要设置 LayoutManger
        // 先声明管理器 ，再声明RecycleView通用中需要 数据集 Adapter
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rlContext.setLayoutManager(mLayoutManager);//设置为垂直布局
        rlContext.setHasFixedSize(true);
        rlContext.setNestedScrollingEnabled(false);
        rlContext.setAdapter(adatper);
        // 标题栏返回按钮
        aQuery.id(R.id.backButton).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The request is sent only after the adapter is attached, so the callback's
        // notifyDataSetChanged reaches a bound RecyclerView.
        getExpenseCalendarByCardId(userCardID);
    }

    //获取消费日历
    public void getExpenseCalendarByCardId(String user_card_id) {
        mProgressDialogUtil.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_card_id", user_card_id);
        HttpUtil<List<ExpenseCalendarBean>> http = new HttpUtil<List<ExpenseCalendarBean>>(aQuery,
                new TypeToken<List<ExpenseCalendarBean>>() {}.getType());
        http.setOnHttpListener(new HttpListener<List<ExpenseCalendarBean>>() {
            @Override
            public void callback(String url, String json, List<ExpenseCalendarBean> backdata, AjaxStatus status) {
              // Clearing before addAll means each response replaces the earlier rows, and a null
              // response leaves the list empty.
              VipExpenseCalendarActivity.this.mList.clear();
                if (backdata != null) {
                    VipExpenseCalendarActivity.this.mList.addAll(backdata);
                }
                adatper.notifyDataSetChanged();
                // The first record's balance overrides the value from the intent. With no records,
                // the intent value stays.
                if (mList.size() > 0){
                    ExpenseCalendarBean vipBalanceBean = mList.get(0);
                    tvMemoy.setText(vipBalanceBean.getBalance() + "元");
                }
                mProgressDialogUtil.dismiss();
            }
            @Override
            public void initAjaxCallback(AjaxCallback<?> cb) {
            }
            @Override
            public void abort() {
            }
        });
        http.post(Constants.getUrl(getApplicationContext(),
                "/index.php/Deposit/getCardRecord"), params);
    }
    private OnListClickListener mClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            // position indexes mList, the same list the adapter draws.
            ExpenseCalendarBean bean = mList.get(position);
            // Type 0 opens VipRechargeDetail with time, employee name, deposit and bonus under the
            // keys it reads. Any other type opens VipBillDatailActivity with MARKFOROK 0 and the
            // record id as a string.
            if (bean.getType() == 0){
                Intent intent = new Intent(VipExpenseCalendarActivity.this,VipRechargeDetail.class);
                intent.putExtra("VIP_TIME",bean.getCreate_time());
                intent.putExtra("VIP_OPERATION",bean.getEmployeeName());
                intent.putExtra("VIP_DEPOSIT",bean.getDeposit());
                intent.putExtra("VIP_PRESENT",bean.getBonus());
                startActivity(intent);
            }else {
                Intent intent = new Intent(VipExpenseCalendarActivity.this,VipBillDatailActivity.class);
                intent.putExtra("MARKFOROK",0);
                intent.putExtra("RECORDID",String.valueOf(bean.getId()));
                startActivity(intent);
            }
        }
        @Override
        public void onTagClick(int tag, int position) {
        }
    };
}
