/*
 * Drives the member login screen that is shared by a standalone activity and a tab fragment, both
 * of which supply the context through getActivity(). init() wires every button, and a login tap
 * goes through submit(), check() and login(). A successful login resets and refetches subject
 * data, moves on to the next screen and writes the user's details to preferences. The progress
 * dialog and the login request are linked through CALLBACK_103: registered callbacks under that
 * tag are aborted whenever the dialog is dismissed.
 */
package cn.beltalia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.beltalia.FoodApp;
import cn.beltalia.MainActivity;
import cn.beltalia.R;
import cn.beltalia.bean.SubjectBean;
import cn.beltalia.bean.UserInfo;
import cn.beltalia.db.SubjectDBHelper;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.ui.newUI.SetPostUrlActivity;
import cn.beltalia.util.AppManager;
import cn.beltalia.util.CallbackManager;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.InputMethodUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.StringCheck;
import cn.beltalia.util.ToastUtil;
import cn.beltalia.util.UpdateManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public abstract class MineLogin {
    /**
     * Tag under which the login request's AjaxCallback is registered, so the dialog's dismiss
     * listener can abort it.
     */
    public static int CALLBACK_103 = -103;
    private CallbackManager mCallbackManager;

    private AQuery aQuery = null;
    private MainActivity mMainFragmentTabs = null;
    private ErrorCode mErrorCode = null;
    private ProgressDialogUtil mProgressDialogUtil = null;
    private PreferencesUtil mPreferencesUtil = null;
    private PackageManager mPackageManager;
    private String msy_hotline;


    /**
     * Tap counter and last tap time used only by setPostUrl() to detect a fast series of title
     * taps.
     */
    private int clickTimes = 0;
    private long exitTime = 0;

    /**
     * Only called when a MainActivity host exists; the standalone activity sets its own title.
     */
    private void setTitle() {
        aQuery.id(R.id.backButton).gone();
        aQuery.id(R.id.titleView).text("美食易会员登录");

        // The hidden server URL screen can only be reached from a debuggable build.
        if (FoodApp.isApkDebugable()) {
            aQuery.id(R.id.titleView).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setPostUrl();
                }
            });
        }

    }

    /**
     * Must run before any button can work, because every field used by the click handlers is set
     * here; a null mainFragmentTabs selects the standalone activity behaviour in login().
     */
    public void init(final AQuery aQuery, MainActivity mainFragmentTabs) {
        this.mMainFragmentTabs = mainFragmentTabs;
        this.aQuery = aQuery;
        if (mainFragmentTabs != null) {
            setTitle();
        }
        // These helpers are created from getActivity(), so the subclass must already be able to
        // return a live context when init is called.
        mCallbackManager = CallbackManager.getInstance(getActivity());
        mErrorCode = ErrorCode.getInstance(getActivity());
        mPreferencesUtil = PreferencesUtil.getInstance(getActivity());
        mProgressDialogUtil = ProgressDialogUtil.getInstance(getActivity());
        // Any dismiss aborts the pending login request, including the dismiss calls inside the
        // login callback.
        mProgressDialogUtil.setOnDismissListener(new ProgressDialogUtil.DismissListener() {

            @Override
            public void onDismiss() {
                mCallbackManager.abort(CALLBACK_103);
            }
        });
        aQuery.id(R.id.loginButton).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit(v);
            }
        });
        aQuery.id(R.id.aboutLayout).clicked(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent_about = new Intent(getActivity(), MsyServiceActivity.class);
                intent_about.putExtra("type", "msydescription");
                aQuery.getContext().startActivity(intent_about);
            }
        });
        aQuery.id(R.id.findPwdButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(aQuery.getContext(), MineFindPwdActivity.class);
                // The new-task flag lets the start work from a context that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                aQuery.getContext().startActivity(intent);
            }
        });
        aQuery.id(R.id.regButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =
                        new Intent(aQuery.getContext(), MineRegFirstActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                aQuery.getContext().startActivity(intent);
            }
        });
        mPackageManager = getActivity().getPackageManager();
        aQuery.id(R.id.versionView)
                .text("(当前版本：" + AppManager.getVersionName(getActivity(), mPackageManager, getActivity().getPackageName()) + ")");
        // The keyboard's action key submits just like the button; returning false leaves the
        // editor's default action handling in place.
        aQuery.id(R.id.passwordEdit).getEditText()
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        submit(v);
                        return false;
                    }
                });

        // When no hotline is stored in preferences, a built-in number is shown and dialled
        // instead.
        msy_hotline = mPreferencesUtil.getValue("key_msy_hotline", "");
        if (TextUtils.isEmpty(msy_hotline)) {
            msy_hotline = "0757-00000000";
        }

        aQuery.id(R.id.txt_msy_hotline).text("服务电话：" + msy_hotline);
        aQuery.id(R.id.telLayout).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + msy_hotline));

                aQuery.getContext().startActivity(intent);

            }
        });

        // A new UpdateManager is created on every tap.
        aQuery.id(R.id.updateLayout).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateManager mUpdateManager = new UpdateManager(aQuery.getContext());
                mUpdateManager.checkUpdateInfo();

            }
        });


    }


    /**
     * Hides the keyboard first, and shows the dialog and sends the request only when both fields
     * pass check().
     */
    private void submit(View view) {
        InputMethodUtil.hideSoftInput(getActivity(), view);

        if (check()) {
            mProgressDialogUtil.setMessage("提示", "正在登录");
            mProgressDialogUtil.show();

            login();
        }
    }

    /**
     * Posts the trimmed phone and password and parses the reply as a list of UserInfo; only the
     * first element is ever used.
     */
    private void login() {
        final String phoneText = aQuery.id(R.id.phoneEdit).getText().toString().trim();
        final String passwordText = aQuery.id(R.id.passwordEdit).getText().toString().trim();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phoneText);
        params.put("password", passwordText);
        HttpUtil<List<UserInfo>> httpUtil = new HttpUtil<List<UserInfo>>(aQuery, new TypeToken<List<UserInfo>>() {
        }.getType());
        httpUtil.setOnHttpListener(
                new HttpListener<List<UserInfo>>() {

                    @Override
                    public void callback(String url, String response, List<UserInfo> t, AjaxStatus status) {
                        // A non-200 status or an absent body shows the HTTP error and stops before
                        // any body code is checked.
                        int notHttpCode = status.getCode();
                        if (notHttpCode != 200 || response == null) {
                            mErrorCode.showHttpError(notHttpCode);
                            mProgressDialogUtil.dismiss();
                            return;
                        }
                        // The server can answer with a bare code instead of JSON: "301" shows the
                        // wrong-password toast and "310" the no-account toast, each with
                        // surrounding whitespace ignored.
                        if ("301".equals(response.trim())) {
                            ToastUtil.showToast(aQuery.getContext(), "用户密码错误！");
                            mProgressDialogUtil.dismiss();
                            return;
                        }
                        if ("310".equals(response.trim())) {
                            ToastUtil.showToast(aQuery.getContext(), "账户不存在！");
                            mProgressDialogUtil.dismiss();
                            return;
                        }
                        // An empty or unparsable list hands the raw body to ErrorCode for display.
                        if (t == null || t.isEmpty()) {
                            mErrorCode.show(response);
                            mProgressDialogUtil.dismiss();
                            return;
                        }
                        // Local subject data is reset and listeners are notified before the new
                        // user's subject is fetched asynchronously, so the refetched subject is
                        // inserted after the reset.
                        SubjectDBHelper subjectDBHelper = new SubjectDBHelper(aQuery.getContext());
                        subjectDBHelper.initConsume();
                        aQuery.getContext().sendBroadcast(new Intent("cn.beltalia.main.subjectchange.action"));
                        initSubjectList(t.get(0).getId());
                        mProgressDialogUtil.dismiss();
                        // In the tab host, the login fragment is swapped for the message fragment;
                        // in the standalone activity, the activity returns RESULT_OK and finishes,
                        // then a broadcast announces the login.
                        if (mMainFragmentTabs != null) {
                            MineFragment.remove(mMainFragmentTabs, MineLoginFragment.class
                                    .getSimpleName());
                            MineFragment.attach(mMainFragmentTabs, MineMessageFragment.class
                                    .getName(), MineMessageFragment.class
                                    .getName());
                            // A tab tag saved before login is reopened once and then cleared, so
                            // later logins stay on the current tab.
                            String interfaceClassSimpleName = mPreferencesUtil.getValue("key_last_interface", "");
                            if (!TextUtils.isEmpty(interfaceClassSimpleName)) {
                                mMainFragmentTabs.setCurrentTabByTag(interfaceClassSimpleName);
                                mPreferencesUtil.setValue("key_last_interface", "");
                            }
                        } else {
                            ((Activity) aQuery.getContext()).setResult(Activity.RESULT_OK);
                            ((Activity) aQuery.getContext()).finish();
                            aQuery.getContext().sendBroadcast(new Intent("cn.beltalia.not.main.login.action"));
                        }
                        // User id, token, avatar, nickname, role and the entered credentials are
                        // stored after navigation has started; key_login_true marks the user as
                        // logged in.
                        mPreferencesUtil.setValue("key_user_id", t.get(0).getId());
                        mPreferencesUtil.setValue("key_login_token", t.get(0).getAccess_token());
                        mPreferencesUtil.setValue("key_login_user_avatar", t.get(0).getAvatar());
                        mPreferencesUtil.setValue("key_nick_name", t.get(0).getNickname());
                        mPreferencesUtil.setValue("key_user_tandian_role", t.get(0).getTandian_role());
                        mPreferencesUtil.setValue("key_login_username", phoneText);
                        mPreferencesUtil.setValue("key_login_password", passwordText);
                        mPreferencesUtil.setValue("key_login_true", true);


                        // Push delivery is resumed and the phone number is bound as the alias; a
                        // non-zero result code only shows a toast asking the user to log in again.
                        JPushInterface.resumePush(aQuery.getContext());
                        JPushInterface.setAlias(aQuery.getContext(), phoneText, new TagAliasCallback() {
                            @Override
                            public void gotResult(int code, String arg1, Set<String> arg2) {
                                if (code != 0) {

                                    ToastUtil.showToast(aQuery.getContext(), "绑定推送消息失败,请重新登录!");
                                }

                            }
                        });
                        // Push is stopped again when key_isPushStopped is stored as false; when
                        // the key is absent, the default of true keeps push running.
                        if (!mPreferencesUtil.getValue("key_isPushStopped", true)) {
                            JPushInterface.stopPush(aQuery.getContext());
                        }
                        // The display names are stored only when ErrorCode.show(response) returns
                        // false for this body.
                        if (!mErrorCode.show(response)) {

                            // The suffix is picked from sex: "1" selects the second suffix, and
                            // any other value, including null, keeps the first.
                            String sex_name = "先生";
                            if ("1".equals(t.get(0).getSex())) {
                                sex_name = "女士";
                            }

                            mPreferencesUtil.setValue("key_family_name", t.get(0).getFamily_name() + sex_name);

                            // Null parts become empty strings, so a family name "Li" with a null
                            // name is stored as "Li".
                            mPreferencesUtil.setValue("key_login_long_name", (t.get(0).getFamily_name() == null ? "" : t.get(0).getFamily_name())
                                    + (t.get(0).getName() == null ? "" : t.get(0).getName()));
                        }
                    }

                    @Override
                    public void abort() {

                    }

                    @Override
                    public void initAjaxCallback(AjaxCallback<?> cb) {
                        // Registering the callback under the tag lets the dismiss listener abort
                        // this request.
                        mCallbackManager.add(cb, CALLBACK_103);
                    }

                }).post(Constants.getUrl(getActivity(), "/index.php/MsyUser/login"), params, true);

    }

    /**
     * Fetches the type 0 news list for the user and stores only its first subject locally, then
     * broadcasts the subject change again.
     */
    private void initSubjectList(String userId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", 0);
        params.put("user_id", userId);
        HttpUtil<LinkedList<SubjectBean>> httpUtil = new HttpUtil<LinkedList<SubjectBean>>(aQuery, new TypeToken<LinkedList<SubjectBean>>() {
        }.getType());
        httpUtil.setOnHttpListener(
                new HttpListener<LinkedList<SubjectBean>>() {

                    @Override
                    public void callback(String url, String response, LinkedList<SubjectBean> t, AjaxStatus status) {
                        int notHttpCode = status.getCode();
                        if (notHttpCode == 200 || response != null) {
                            if (t != null && t.size() > 0) {
                                // When the last element carries a non-empty news_total, it is
                                // dropped before use; for example, three elements with that field
                                // set on the last leave two.
                                if (!StringCheck.isEmpty(t.getLast().getNews_total())) {
                                    t.removeLast();
                                }
                                // If that removal empties the list, nothing is inserted and no
                                // broadcast is sent.
                                if (t.isEmpty()) {
                                    return;
                                }

                                SubjectDBHelper subjectDBHelper = new SubjectDBHelper(aQuery.getContext());
                                // Only the first remaining subject is inserted.
                                SubjectBean subjectBean = t.get(0);
                                subjectDBHelper.insertSubject(subjectBean);
                                aQuery.getContext().sendBroadcast(new Intent("cn.beltalia.main.subjectchange.action"));
                            }
                        }
                    }

                    @Override
                    public void abort() {


                    }

                    @Override
                    public void initAjaxCallback(AjaxCallback<?> cb) {

                    }

                }
        ).get(Constants.getUrl(
                getActivity(), "/index.php/News/getNewsList"), params);
    }

    /**
     * Returns false at the first empty field after trimming, so input of only spaces counts as
     * empty, and it focuses that field so the user can correct it.
     */
    private boolean check() {
        boolean flag = false;
        String phoneText = aQuery.id(R.id.phoneEdit).getText().toString()
                .trim();
        if (TextUtils.isEmpty(phoneText)) {
            ToastUtil.showToast(getActivity(), "请填写手机.");
            aQuery.id(R.id.phoneEdit).getEditText().requestFocus();
            return flag;
        }

        String passwordText = aQuery.id(R.id.passwordEdit).getText()
                .toString().trim();
        if (TextUtils.isEmpty(passwordText)) {
            ToastUtil.showToast(getActivity(), "请填写密码.");
            aQuery.id(R.id.passwordEdit).getEditText().requestFocus();
            return flag;
        }
        flag = true;
        return flag;
    }

    /**
     * The first tap finds exitTime at 0 or stale and resets the counter; each later tap within 500
     * ms adds one.
     */
    private void setPostUrl() {

        // more than five taps within 500 ms of each other open the server URL settings
        if (System.currentTimeMillis() - exitTime <= 500) {

            clickTimes++;

        } else {

            clickTimes = 0;

        }

        exitTime = System.currentTimeMillis();

        // Seven quick taps are needed, because the first only resets the counter to 0 and six more
        // are needed to pass 5; both fields are then cleared so the next series starts fresh.
        if (clickTimes > 5) {
            clickTimes = 0;
            exitTime = 0;


            // The cast requires getActivity() to return an Activity; 10001 is the request code
            // returned to that activity's result handler.
            Intent intent = new Intent(getActivity(),
                    SetPostUrlActivity.class);

            ((Activity) getActivity()).startActivityForResult(intent, 10001);
        }
    }

    /**
     * Supplies the context for every helper, intent and toast; the two hosts return the activity
     * itself or the fragment's current activity.
     */
    protected abstract Context getActivity();
}
