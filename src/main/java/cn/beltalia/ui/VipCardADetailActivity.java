/*
 * Loads one membership card's details from the server and fills the screen from the first record
 * returned, and lets the user claim the card. onCreate reads the user id from preferences and the
 * card id from the intent, then calls getDetailById. Its callback either shows the claim button or
 * the balance and score panels, depending on the record's user card id. The claim button calls
 * getVipCard when the login flag is set and otherwise sends the user to login. A successful claim
 * calls getDetailById again to rebuild the screen. Both requests share userId, cardId and the
 * progress dialog.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.beltalia.R;
import cn.beltalia.bean.VipCard;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.AnimateFirstDisplayListener;
import cn.beltalia.util.CallbackManager;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.ToastUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

public class VipCardADetailActivity extends BaseActivity{
    //拉起接口回调
    public static int CALLBACK_103 = -103;
    private CallbackManager mCallbackManager;
    private ErrorCode mErrorCode = null;
    private ProgressDialogUtil mProgressDialogUtil = null;
    private PreferencesUtil mPreferencesUtil = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Read from preferences in onCreate and sent with both the detail request and the claim
     * request.
     */
    private String userId;
    /**
     * Card id from the "cardId" intent extra, kept so getVipCard and the refresh after a claim can
     * reuse it.
     */
    private String cardId;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_vip_card_detail);
        Intent intent = getIntent();
        setTitle(null);
        // 返回按钮
        aQuery.id(R.id.allCardButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            finish();
            }
        });

        mCallbackManager = CallbackManager.getInstance(this);
        mErrorCode = ErrorCode.getInstance(this);
        mPreferencesUtil = PreferencesUtil.getInstance(this);
        mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
        mProgressDialogUtil.setOnDismissListener(new ProgressDialogUtil.DismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // Must be set before getDetailById runs, because that method reads userId to decide
        // whether to send user_id.
        this.userId = mPreferencesUtil.getValue("key_user_id", "");
        cardId = intent.getStringExtra("cardId");
        getDetailById(cardId);
    }
    /**
     * Posts card_id, and user_id when userId is non-null, to the card detail endpoint. The
     * response is parsed as a list of VipCard, and only the element at index 0 is used. A null or
     * empty list only shows a toast.
     */
    public void getDetailById(String cardID) {
        mProgressDialogUtil.show();
        HashMap<String, Object> params = new HashMap<>();
        //cardId
        params.put("card_id", cardID);
        if (userId != null){
            params.put("user_id", userId);
        }
        // The anonymous TypeToken subclass keeps the generic type List<VipCard>, so HttpUtil can
        // parse the JSON into that list.
        HttpUtil<List<VipCard>> http = new HttpUtil<List<VipCard>>(aQuery, new TypeToken<List<VipCard>>() {
        }.getType());
        http.setOnHttpListener(new HttpListener<List<VipCard>>() {
            @Override
            public void callback(String url, String json, List<VipCard> data, AjaxStatus status) {
               // Dismissed before any branch, so the dialog closes on success and on failure
               // alike.
               mProgressDialogUtil.dismiss();
                if (data != null && data.size() > 0) {
                  final VipCard vipCard = data.get(0);
                    final String memoy = vipCard.getBalance();
                    final  String score = vipCard.getScore();
                    // An empty user card id takes the claim path, which shows the button only when
                    // autoGetCardId is "1". Otherwise the button keeps its layout default. A
                    // non-empty id hides the button and fills the balance and score panels.
                    if (TextUtils.isEmpty(vipCard.getUser_card_id())){
                        final String  autoGetCardId = vipCard.getAutoGetCardId();
                        if ("1".equals(autoGetCardId)) {
                            //显示领取会员卡按钮
                            aQuery.id(R.id.btn_get_vipCard).visibility(View.VISIBLE).clicked(new View.OnClickListener() {
                                 @Override
                                public void onClick(View v) {
                                     // Claiming needs both a non-null userId and the boolean
                                     // "key_login_true" preference. Otherwise the user gets a
                                     // toast and the login screen, and this activity finishes, so
                                     // going back from login does not return here.
                                     if (userId != null && mPreferencesUtil.getValue("key_login_true", false)){
                                         getVipCard();
                                      }else {
                                         ToastUtil.showToast(aQuery.getContext(),"请先登录再领取！");
                                         startActivity(new Intent(VipCardADetailActivity.this, MineLoginActvity.class));
                                         finish();
                                      }
                                }
                            });
                        }
                        }else {
                        //会员卡已领取，隐藏领取按钮
                        aQuery.id(R.id.btn_get_vipCard).visibility(View.GONE);
                        //向头部显示登陆账号
                        String userPhoneString = mPreferencesUtil.getValue("key_login_username", "");
                        aQuery.id(R.id.userPhoneView).text(userPhoneString);
                          // The deposit panel appears only when isDeposit is "1". Tapping it opens
                          // VipExpenseCalendarActivity with USER_CARD_ID and MEMOY, the same keys
                          // that activity reads.
                          if ("1".equals(vipCard.getIsDeposit())){
                              aQuery.id(R.id.linear_vipcard_balance).visible();
                              aQuery.id(R.id.txt_vipCard_money).text("您的会员卡现有存款余额："+memoy+"元");
                              aQuery.id(R.id.linear_vipcard_balance).visible().clicked(new View.OnClickListener() {
                                  @Override
                                  public void onClick(View v) {
                                      Intent intent = new Intent(VipCardADetailActivity.this, VipExpenseCalendarActivity.class);
                                      intent.putExtra("USER_CARD_ID",vipCard.getUser_card_id());
                                      intent.putExtra("MEMOY",memoy);
                                      startActivity(intent);
                                  }
                              });
                          }
                        // The score panel is independent of the deposit panel and appears only
                        // when isScore is "1".
                        if ("1".equals(vipCard.getIsScore())){
                            aQuery.id(R.id.linear_vipcard_score).visible();
                            aQuery.id(R.id.txt_vipCard_score).text("您的会员卡现有积分："+score+"分");
                        }
                      }
                    // Name, logo, service text, restaurant name and benefits are set on both the
                    // claimed and unclaimed paths.
                    aQuery.id(R.id.cardNameView).text(vipCard.getCardName());
                    imageLoader.displayImage(vipCard.getRes_logo(), aQuery.id(R.id.img_res_logo).getImageView(),
                            Constants.IMAGE_OPTIONS, animateFirstListener);
                    // A null or empty service text becomes a single space, so "" is shown as " ".
                    // The description for benefits gets the same treatment below.
                    String condition = "";
                    if (TextUtils.isEmpty(vipCard.getCardService())){
                         condition = " ";
                    }else {
                         condition = vipCard.getCardService();
                    }
                    String benefits = "";
                    if (TextUtils.isEmpty(vipCard.getDescription())){
                        benefits = " ";
                    }else {
                          benefits = vipCard.getDescription();
                        }
                    //优惠条件/使用方式
                    aQuery.id(R.id.txt_vipCard_condition).text(condition);
                    aQuery.id(R.id.txt_res_name).text(vipCard.getRes_name());
                    //专属优惠
                    aQuery.id(R.id.txt_vipCard_benefits).text(benefits);
                } else {
                    ToastUtil.showToast(VipCardADetailActivity.this, "获取会员卡信息失败，请重试");
                }
            }
            @Override
            public void initAjaxCallback(AjaxCallback<?> cb) {
            }

            @Override
            public void abort() {
            }
        });
        // The server path is turned into a full URL by Constants.getUrl.
        http.post(Constants.getUrl(getApplicationContext(),
                "/index.php/GetData133/getCardDetail"), params);
    }
    /**
     * 领取会员卡
     */
    private void getVipCard() {
        //地址
        String url = "/index.php/ModifyData133/getMemberCard";
        //请求参数
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId",userId);
        params.put("cardId",cardId);
        mProgressDialogUtil.show();
        HttpUtil<Object> http = new HttpUtil<Object>(aQuery,
                new TypeToken<Object>() {
                }.getType());
        http.setOnHttpListener(new HttpListener<Object>() {
            @Override
            public void initAjaxCallback(AjaxCallback<?> cb) {
                // 将回调接口存入Manager
                mCallbackManager.add(cb, CALLBACK_103);
            }

            @Override
            public void callback(String url, String json, Object data, AjaxStatus status) {
                int code = status.getCode();
                // Only an HTTP 200 status with a non-null body is passed to mErrorCode.show. A
                // true result is handled as failure and only closes the dialog. A false result
                // refreshes the details and hides the claim button.
                if (code == HttpURLConnection.HTTP_OK && json != null) {
                    boolean flag = mErrorCode.show(json);
                    if (flag) {
                        // 处理失败
                        mProgressDialogUtil.dismiss();
                    } else {
                        // 处理 成功
                        mProgressDialogUtil.dismiss();
                        //刷新，领取卡按钮
                        getDetailById(cardId);
                        //会员卡已领取，隐藏领取按钮
                        aQuery.id(R.id.btn_get_vipCard).visibility(View.GONE);
                    }
                } else {
                    // A non-200 status or a null body is reported through showHttpError with the
                    // status code.
                    mErrorCode.showHttpError(code);
                    mProgressDialogUtil.dismiss();
                }
            }

            @Override
            public void abort() {
            }
        });

        // 提交表单
        http.post(Constants.getUrl(getApplicationContext(), url), params);
    }
}
