/*
 * Collects feedback text and posts it to the feedBack endpoint, together with the stored user id
 * and a feedback type. submit rejects empty text and checks the login flag in preferences. If the
 * user is not logged in, it opens the login screen instead of posting. get shows the progress
 * dialog and posts. Its callback dismisses the dialog, reports an HTTP or server error, or
 * finishes the activity on success.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.beltalia.R;
import cn.beltalia.bean.RestaurantDetail;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.ToastUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;

import java.net.HttpURLConnection;
import java.util.HashMap;

public class SuggestActivity extends BaseActivity {
    /**
     * Extra key for the feedback type; when the extra is absent, the type stays 1.
     */
    public static final String KEY_SUGGEST_TYPE = "key_suggest_type"; // 意见类型
    private PreferencesUtil mPreferencesUtil;
    private ErrorCode mErrorCode;
    private int feedback_type = 1;
    private ProgressDialogUtil mProgressDialogUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suggest);
        feedback_type = getIntent().getIntExtra(KEY_SUGGEST_TYPE, 1);
        mPreferencesUtil = PreferencesUtil.getInstance(this);
        mErrorCode = ErrorCode.getInstance(this);
        mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
        mProgressDialogUtil.setOnDismissListener(new ProgressDialogUtil.DismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    public void submit(View v) {
        // The text is read at tap time; the empty check happens before the login check.
        String suggest = aQuery.id(R.id.suggestEdit).getEditText().getText().toString();
        if (TextUtils.isEmpty(suggest)) {
            ToastUtil.showToast(this, "建议呢?");
            return;
        }
        // A missing preference counts as logged out because the default is false.
        boolean isLogin = mPreferencesUtil.getValue("key_login_true", false);

        if (!isLogin) {
            ToastUtil.showToast(this, "请选登录");
            // Nothing is posted on this path; the user has to tap submit again after logging in.
            Intent intent = new Intent(this, MineLoginActvity.class);
            startActivity(intent);
        } else {
            get(suggest);
        }
    }

    public void get(String suggest) {
        mProgressDialogUtil.show();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", mPreferencesUtil.getValue("key_user_id", ""));
        params.put("content", suggest);
        params.put("feedback_type", feedback_type);
        HttpUtil<RestaurantDetail> httpUtil = new HttpUtil<RestaurantDetail>(aQuery,
                new TypeToken<RestaurantDetail>() {
                }.getType());

        httpUtil.setOnHttpListener(new HttpListener<RestaurantDetail>() {
            @Override
            public void callback(String url, String jsonString,
                                 RestaurantDetail o, AjaxStatus status) {
                mProgressDialogUtil.dismiss();

                // 首先判断有没有http错误
                int notHttpCode = status.getCode();
                // This counts as an HTTP failure only when the code is not 200 and there is no
                // body. A non-200 reply that has a body goes on to ErrorCode.show.
                if (notHttpCode != HttpURLConnection.HTTP_OK
                        && jsonString == null) {
                    mErrorCode.showHttpError(notHttpCode);
                    return;
                }

                if (mErrorCode.show(jsonString)) {
                    return;
                }

                // The screen closes only after both error checks pass.
                finish();
            }

            @Override
            public void initAjaxCallback(AjaxCallback<?> cb) {
            }

            @Override
            public void abort() {
            }
        }).post(Constants.getUrl(getApplicationContext(), "/index.php/ModifyData133/feedBack"), params);
    }

    @Override
    public void letItEnd(View view) {
        // Ending this screen just finishes the activity.
        finish();
    }
}
