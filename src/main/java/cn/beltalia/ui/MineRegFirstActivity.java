/*
 * Registration step that asks for a phone number and requests a verification code for it. The
 * button handler checks the number's format, then calls MsgUtil.sendCode or shows a toast. A
 * progress-dialog dismiss listener aborts any pending callback registered under CALLBACK_103.
 */
package cn.beltalia.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.beltalia.R;
import cn.beltalia.util.CallbackManager;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.InputMethodUtil;
import cn.beltalia.util.MsgUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.ToastUtil;

public class MineRegFirstActivity extends BaseActivity {

    private Context context;

    private String user_phone;

    private ErrorCode mErrorCode = null;
    private ProgressDialogUtil mProgressDialogUtil = null;

    private CallbackManager mCallbackManager;

    /**
     * Callback key shared with CallbackManager; the progress dialog's dismiss handler aborts by
     * this key.
     */
    public static int CALLBACK_103 = -103;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_reg_first);
        context = MineRegFirstActivity.this;

        setTitle("会员注册");

        // Clears the phone field when the screen opens.
        aQuery.id(R.id.reg_phoneEdit).text("");
        aQuery.id(R.id.comRegPhoneButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user_phone = aQuery.id(R.id.reg_phoneEdit).getText().toString();
                // The field is read only at click time, so what is checked and sent is what is
                // typed then; a bad format stops the send and shows a "enter a valid phone number"
                // toast.
                if (InputMethodUtil.isMobileNum(user_phone)) {
                    MsgUtil msgUtil = new MsgUtil(aQuery);
                    msgUtil.sendCode(user_phone, 1);
                } else {
                    ToastUtil.showToast(context, "请输入正确的手机号！");
                }
            }
        });

        mCallbackManager = CallbackManager.getInstance(this);

        mErrorCode = ErrorCode.getInstance(this);

        mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
        // Closing the progress dialog cancels the pending -103 request, so its result is not
        // handled after the user dismisses the wait.
        mProgressDialogUtil.setOnDismissListener(new ProgressDialogUtil.DismissListener() {

            @Override
            public void onDismiss() {
                mCallbackManager.abort(CALLBACK_103);
            }
        });

    }

}
