/*
 * Shows a table booking's details, loaded from the server, and lets the user cancel it or, when
 * launched with the "ismodify" extra, edit the contact, phone, party size and remark and submit
 * them. onCreate takes the MyOrderDetail passed in the intent, and every request reads its order
 * id from it: initData fills the screen, submit posts the edits, and set posts the cancellation.
 * The cancel button goes through cancel(), which asks for confirmation only when the order status
 * is "2" before calling set(). Each request shows the shared progress dialog before it is sent and
 * dismisses it in its callback.
 */
package cn.beltalia.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.beltalia.FoodApp;
import cn.beltalia.R;
import cn.beltalia.bean.CancelOrder;
import cn.beltalia.bean.MyOrderDetail;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.AnimateFirstDisplayListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.InputMethodUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.ToastUtil;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.HashMap;
import java.util.LinkedList;

public class ValidTableCancelActivity extends BaseActivity {

    /**
     * Read by submit for the login flag and by set for the stored user id and password.
     */
    private PreferencesUtil mPreferencesUtil = null;

    /**
     * The callbacks treat a false return from show(json) as success and a true return as an error
     * already shown to the user.
     */
    private ErrorCode mErrorCode = null;

    private ProgressDialogUtil mProgressDialogUtil = null;

    private FoodApp foodApp;

    /**
     * Deserialized from the "orderInfo" extra; initData runs during onCreate and reads the order
     * id at once, so the extra must be supplied.
     */
    private MyOrderDetail orderInfo;

    /**
     * Used only by initData to load the booking's picture into pciView.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cancel_table_confirm);
        setTitle("取消预订");
        foodApp = (FoodApp) getApplication();
        Intent intent = getIntent();
        orderInfo = (MyOrderDetail) intent.getSerializableExtra("orderInfo");

        // Without the extra (default false) the screen stays in cancel mode, and the edit fields
        // keep their layout state.
        Boolean ismodify = intent.getBooleanExtra("ismodify", false);
        if (ismodify) {
            setTitle("修改预订");
            aQuery.id(R.id.modifyConfirmButton).visible();
            // A visibility of 8 is View.GONE, so the cancel button is removed and takes no space
            // while editing.
            aQuery.id(R.id.cancelButton).visibility(8);
            aQuery.id(R.id.contactEdit).enabled(true);
            aQuery.id(R.id.phoneEdit).enabled(true);
            aQuery.id(R.id.peopleEdit).enabled(true);
            aQuery.id(R.id.remarkEdit).enabled(true);
            aQuery.id(R.id.modifyConfirmButton).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit(v);
                }
            });
        }
        // These helpers must be fetched before initData, which shows the progress dialog straight
        // away.
        mPreferencesUtil = PreferencesUtil.getInstance(this);
        mErrorCode = ErrorCode.getInstance(this);
        mProgressDialogUtil = ProgressDialogUtil.getInstance(this);

        initData();
        // Registering with the application lets foodApp.killAllAc(), called after a successful
        // cancel, close this screen.
        foodApp.addActivity(this);

        aQuery.id(R.id.cancelButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /**
     * Checks contact, phone and people in that order; the first empty one shows a toast and stops,
     * so nothing is sent. If the user is not logged in it opens the login screen and sends
     * nothing, so the user has to tap confirm again afterwards.
     */
    private void submit(View v) {
        InputMethodUtil.hideSoftInput(this, v);
        String contact = aQuery.id(R.id.contactEdit).getText().toString();
        if (TextUtils.isEmpty(contact)) {
            ToastUtil.showToast(this, "请填写联系人.");
            return;
        }

        String phone = aQuery.id(R.id.phoneEdit).getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(this, "请填写联系人手机号码.");
            return;
        }

        String people = aQuery.id(R.id.peopleEdit).getText().toString();
        if (TextUtils.isEmpty(people)) {
            ToastUtil.showToast(this, "请填写到达人数.");
            return;
        }

        boolean isLogin = mPreferencesUtil.getValue("key_login_true", false);
        if (!isLogin) {
            Intent intent = new Intent(ValidTableCancelActivity.this, MineLoginActvity.class);
            startActivity(intent);
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("orderId", orderInfo.getOrderId());
            params.put("con_name", contact);
            params.put("con_phone", phone);
            params.put("con_number", people);
            // The remark is not checked and may be sent as an empty string.
            params.put("remark", aQuery.id(R.id.remarkEdit).getText().toString());

            mProgressDialogUtil.show();
            HttpUtil<Object> httpUtil = new HttpUtil<Object>(aQuery, new TypeToken<Object>() {
            }.getType());

            httpUtil.setOnHttpListener(new HttpListener<Object>() {

                @Override
                public void callback(String url, String json, Object object, AjaxStatus status) {
                    mProgressDialogUtil.dismiss();
                    int notHttpCode = status.getCode();
                    // Counts as success only with code 200 and a body. If show(json) reports no
                    // error, the screen closes with a slide animation. Otherwise it stays open so
                    // the user can correct the fields and retry.
                    if (notHttpCode == 200 && json != null) {
                        if (!mErrorCode.show(json)) {
                            finish();
                            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        }
                    } else {
                        mErrorCode.showHttpError(notHttpCode);
                    }
                }

                @Override
                public void initAjaxCallback(AjaxCallback<?> cb) {
                }

                @Override
                public void abort() {
                }
            }).post(Constants.getUrl(this.getApplicationContext(), "/index.php/ModifyData133/updateOrder"),
                    params);
        }
    }

    /**
     * Posts the order id and expects a list of CancelOrder; only the first element fills the
     * views.
     */
    private void initData() {
        mProgressDialogUtil.show();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", orderInfo.getOrderId());
        HttpUtil<LinkedList<CancelOrder>> httpUtil = new HttpUtil<LinkedList<CancelOrder>>(aQuery,
                new TypeToken<LinkedList<CancelOrder>>() {
                }.getType());

        httpUtil.setOnHttpListener(new HttpListener<LinkedList<CancelOrder>>() {

            @Override
            public void callback(String url, String json, LinkedList<CancelOrder> object, AjaxStatus status) {

                int notHttpCode = status.getCode();
                // A non-200 code shows the HTTP error, and a 200 with a null or empty list shows
                // the error carried by the body, if there is one; in both cases the fields keep
                // their layout defaults.
                if (notHttpCode != 200 || object == null || object.isEmpty()) {
                    mProgressDialogUtil.dismiss();
                    if (notHttpCode != 200) {
                        mErrorCode.showHttpError(notHttpCode);
                    } else if (json != null) {
                        mErrorCode.show(json);
                    }
                    return;
                }

                CancelOrder cancelOrder = object.get(0);
                // Builds the table description, e.g. seats "10", toilet "1" and lowcost "500" give
                // "10有套间,最低消费：500"; with toilet "0" and no lowcost it is just "10".
                String desc = "";
                desc += cancelOrder.getSeats();
                if ("1".equals(cancelOrder.getToilet())) {
                    desc += "有套间";
                }
                if (cancelOrder.getLowcost() != null) {
                    desc += ",最低消费：" + cancelOrder.getLowcost();
                }

                aQuery.id(R.id.tableView).text(desc);
                // Date and time are joined with a single space.
                aQuery.id(R.id.datetimeView).text(cancelOrder.getOrder_time() + " " + cancelOrder.getReceive_time());
                aQuery.id(R.id.contactEdit).text(cancelOrder.getCustomerName());
                aQuery.id(R.id.phoneEdit).text(cancelOrder.getMobile());
                aQuery.id(R.id.peopleEdit).text(cancelOrder.getNumbers());
                aQuery.id(R.id.remarkEdit).text(cancelOrder.getRemark());

                // This line comes from the order passed in the intent, not from the server: remark
                // if non-empty, otherwise remark2 after the "期望的餐位：" prefix, otherwise a fixed
                // fallback text.
                if (orderInfo.getRemark() != null && !TextUtils.isEmpty(orderInfo.getRemark()))
                    aQuery.id(R.id.table_desc).text(orderInfo.getRemark());
                else {
                    if (orderInfo.getRemark2() != null && !TextUtils.isEmpty(orderInfo.getRemark2()))
                        aQuery.id(R.id.table_desc).text("期望的餐位：" + orderInfo.getRemark2());
                    else
                        aQuery.id(R.id.table_desc).text("期望的餐位：无所谓。");
                }
                imageLoader.displayImage(cancelOrder.getPicURL(), (ImageView) findViewById(R.id.pciView), Constants.IMAGE_OPTIONS, animateFirstListener);

                // On success the progress dialog is dismissed here, after every view has been filled.
                mProgressDialogUtil.dismiss();
            }

            @Override
            public void initAjaxCallback(AjaxCallback<?> cb) {
            }

            @Override
            public void abort() {
            }
        }).post(Constants.getUrl(getApplicationContext(), "/index.php/User133/get_cancel_order_detail"),
                params);
    }


    /**
     * Only status "2" brings up the dialog; any other status, including null, cancels at once.
     */
    private void cancel() {

        if (orderInfo.getStatus() != null && "2".equals(orderInfo.getStatus())) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("您已到达现场，确定取消？");
            builder.setCancelable(true);
            // The button labelled "确定" sits in the negative slot and performs the cancellation,
            // while the "取消" button in the positive slot only closes the dialog.
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    set();
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("取消", null);
            AlertDialog dialog = builder.create();
            dialog.show();

        } else {
            set();
        }
    }

    /**
     * Sends the order id with the stored user id and password; if either is missing from
     * preferences, an empty string is sent for it.
     */
    private void set() {
        mProgressDialogUtil.show();
        String password = mPreferencesUtil.getValue("key_login_password", "");
        String userId = mPreferencesUtil.getValue("key_user_id", "");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("password", password);
        params.put("orderId", orderInfo.getOrderId());

        HttpUtil<Object> httpUtil = new HttpUtil<Object>(aQuery, new TypeToken<Object>() {
        }.getType());

        httpUtil.setOnHttpListener(new HttpListener<Object>() {

            @Override
            public void callback(String url, String json, Object object, AjaxStatus status) {
                mProgressDialogUtil.dismiss();
                int notHttpCode = status.getCode();
                // The body check runs when either the code is 200 or a body arrived, so only a
                // non-200 response with no body reaches showHttpError.
                if (notHttpCode == 200 || json != null) {
                    if (!mErrorCode.show(json)) {
                        // On success it flags that a new booking can be made, closes every
                        // activity registered with the application, and broadcasts the
                        // order-change action so receivers can refresh.
                        foodApp.setBookNewTable(true);
                        foodApp.killAllAc();
                        sendBroadcast(new Intent("cn.beltalia.order.change.tag.action"));
                    }
                } else {
                    mErrorCode.showHttpError(notHttpCode);
                }
            }

            @Override
            public void initAjaxCallback(AjaxCallback<?> cb) {
            }

            @Override
            public void abort() {
            }
        }).post(Constants.getUrl(getApplicationContext(), "/index.php/User133/cancel_order"), params);
    }
}
