/*
 * Shows one restaurant's home page: header, phone, news and offer lines, table counts, opening
 * hours, membership card and this restaurant's most recent order history from the local database.
 * setup picks the restaurant from the launching Intent, then draws any cached detail JSON at once
 * and requests fresh detail from the server. Both results go through setText, which fills the
 * shared fields (mRestaurantDetail, tel, newsBean, favourBean, cardId, workTimeStr) that the click
 * handlers read later. Most handlers only show a "网络不给力." toast until mRestaurantDetail is set.
 * onDestroy stops the opening-hours rotation and aborts the requests collected in ack.
 */
package cn.beltalia.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import cn.beltalia.R;
import cn.beltalia.bean.OrderBean;
import cn.beltalia.bean.RestaurantDetail;
import cn.beltalia.bean.RestaurantInfo;
import cn.beltalia.bean.RestaurantMember;
import cn.beltalia.bean.RestaurantNews;
import cn.beltalia.bean.RestaurantTableCount;
import cn.beltalia.bean.RestaurantTime;
import cn.beltalia.bean.RestaurantVipCardBean;
import cn.beltalia.db.OrderDBHelper;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.AnimateFirstDisplayListener;
import cn.beltalia.util.CacheUtil;
import cn.beltalia.util.CallbackManager;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.StringCheck;
import cn.beltalia.util.ToastUtil;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.animtextview.AutoTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beltalia.baidu.map.BaiduMapLocation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商家首页面
 */
public class RestaurantHomeActivity extends BaseActivity {

    /**
     * Filled in setup from either the RestaurantInfo extra or the plain restaurantID extra; sent
     * as res_id in every request and used as the key for the local order history.
     */
    private String restaurantID;//商家ID
    /**
     * Null when the page was opened with only an ID; getDetailById and subbranch check this to
     * decide where the header data comes from.
     */
    private RestaurantInfo restaurantInfo;
    /**
     * Null until cached or network detail is parsed; booking, orderDishes, businessDetail,
     * evaluate, vipcard and subbranch refuse to proceed while it is null.
     */
    private RestaurantDetail mRestaurantDetail;
    /**
     * Latitude and longitude are only ever taken from RestaurantInfo; getDetailById blanks them
     * when the page was opened by ID alone.
     */
    private String latitude;//纬度
    private String longitude;//经度
    /**
     * Holds only the first phone number, which is the one tel() dials, even though both numbers
     * are displayed.
     */
    private String tel;
    private OrderDBHelper mDbHelper;
    /**
     * Order ID of the last row read by setHistory, passed to ReviewActivity when the history line
     * is tapped.
     */
    private String lastOrderId;

    private ProgressDialogUtil mProgressDialogUtil;
    private ErrorCode mErrorCode;
    private PreferencesUtil mPreferencesUtil;
    private CallbackManager mCallbackManager;
    /**
     * Every request callback from getDetailById and collect is added here so onDestroy can abort
     * requests still in flight.
     */
    private List<AjaxCallback<?>> ack;
    /**
     * Set by setText from news entries of type "1" and "3"; both stay null until detail has been
     * shown, and news() and favour() read their IDs.
     */
    private RestaurantNews newsBean;
    private RestaurantNews favourBean;
    private String cardId;
    /**
     * One or two entries: the formatted opening hours and, if present, the rest-time text; the
     * runnable alternates between them.
     */
    private ArrayList<String> workTimeStr;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private AutoTextView workTimeView;

    /**
     * mDbHelper starts null and is only created in setTitle, so any database access must come
     * after that call.
     */
    public RestaurantHomeActivity() {
        ack = new ArrayList<AjaxCallback<?>>();
        restaurantID = "";
        mDbHelper = null;
    }

    private void setTitle() {
        aQuery.id(R.id.backButton).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        aQuery.id(R.id.titleView).clicked(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                subbranch();
            }
        });
        // The history database helper is created here, which is why onCreate calls setTitle before
        // setHistory.
        mDbHelper = new OrderDBHelper(this);
    }


    public void doShare(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restaurant_home);

        // The singletons are fetched before setup because setup already reads preferences and
        // shows the progress dialog through getDetailById.
        mCallbackManager = CallbackManager.getInstance(this);
        mPreferencesUtil = PreferencesUtil.getInstance(this);
        mErrorCode = ErrorCode.getInstance(this);

        mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
        mProgressDialogUtil.setOnDismissListener(new ProgressDialogUtil.DismissListener() {

            @Override
            public void onDismiss() {
            }
        });
        mProgressDialogUtil.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                // Pressing any key, such as Back, while the loading dialog is up closes the whole
                // page; returning false leaves the key event unconsumed.
                if (mProgressDialogUtil.isShowing()) {
                    RestaurantHomeActivity.this.finish();
                }
                return false;
            }
        });

        // Order matters: setup sets restaurantID and starts loading, setTitle creates mDbHelper,
        // and only then can setHistory query orders for that ID.
        setup();
        setTitle();//设置标题
        setHistory();//本店点菜记录
        // The detail layout starts visible and the error layout hidden; the request callback swaps
        // them on HTTP failure, and tapping the error layout retries the request.
        aQuery.id(R.id.neterrorLayout).gone();
        aQuery.id(R.id.detailLayout_______).visible();
        aQuery.id(R.id.neterrorLayout).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getDetailById();
            }
        });
    }

    private void setup() {
        Intent intent = getIntent();

        // Two ways in: a full serialized RestaurantInfo lets the header be drawn right away, while
        // a bare restaurantID leaves the header to be filled by the network response.
        restaurantInfo = (RestaurantInfo) intent.getSerializableExtra("RestaurantInfo");
        if (restaurantInfo == null) {
            restaurantID = intent.getStringExtra("restaurantID");
        } else {

            /**
             * 获取其他商家信息
             */
            restaurantID = restaurantInfo.getRes_id();
            String logoURL = restaurantInfo.getRes_logo();
            String address = restaurantInfo.getRes_address();
            longitude = restaurantInfo.getRes_lx();
            latitude = restaurantInfo.getRes_ly();
            String slogan = restaurantInfo.getRes_kh();
            String favour = restaurantInfo.getNew_title();

            aQuery.id(R.id.nameView).text(restaurantInfo.getRes_name());
            aQuery.id(R.id.addressView).text("地址：" + address);

            aQuery.id(R.id.favourView).text(favour);
            aQuery.id(R.id.sloganView).text(slogan);

            // An isInvite value of "1" gives the logo a red border and makes it open
            // WebPageActivity with come_in_type 2 for this restaurant; setText repeats this check
            // using the detail's member data.
            if ("1".equals(restaurantInfo.getIsInvite())) {
                ImageView imageView = (ImageView) findViewById(R.id.iconView);
                imageView.setBackgroundResource(R.drawable.bg_red_border);
                imageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(RestaurantHomeActivity.this, WebPageActivity.class);
                        intent.putExtra("come_in_type", 2);
                        intent.putExtra("RestaurantInfo", restaurantInfo);
                        startActivity(intent);
                    }
                });
            }
            imageLoader.displayImage(logoURL, aQuery.id(R.id.iconView).getImageView(), Constants.IMAGE_OPTIONS, animateFirstListener);
        }
        // Cache first, network second: cached JSON is drawn immediately, then getDetailById
        // replaces it with fresh data and refreshes the cache.
        initCache();
        getDetailById();

    }

    /**
     * Rebuilds the same request URL that getDetailById uses and looks up its cached response; a
     * hit only happens if this URL matches the URL the network callback later stores under. Any
     * failure is printed and ignored, leaving mRestaurantDetail null.
     */
    private void initCache() {
        try {
            String userId = mPreferencesUtil.getValue("key_user_id", "");
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("res_id", restaurantID);
            // The preference default is "", so userId is normally present as an empty value rather
            // than left out; the params must stay the same as in getDetailById or the cache key
            // will not match.
            if (userId != null) {
                params.put("userId", userId);
            }
            HttpUtil<Object> httpUtil = new HttpUtil<Object>(this);
            String completeURL = httpUtil.getCompleteURL(Constants.getUrl(getApplicationContext(), "/index.php/GetData133/getResById"), params);
            String repString = CacheUtil.getJsonCache(this, completeURL);
            // Gson returns null for a null JSON string, so a cache miss leaves mRestaurantDetail
            // null and nothing is drawn.
            RestaurantDetail t = new Gson().fromJson(repString, new TypeToken<RestaurantDetail>() {
            }.getType());
            mRestaurantDetail = t;
            if (mRestaurantDetail != null) {
                // Passing true keeps the member-card banner hidden, since that banner is only
                // shown from fresh network data.
                setText(t, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param t
     * @param isCache 是否是缓存数据
     */
    private void setText(RestaurantDetail t, boolean isCache) {
        // Requires member_rs to hold at least one entry; its first element supplies the phone
        // numbers and the invite flag. Both callers assign mRestaurantDetail = t before calling,
        // so the field and t are the same object here.
        RestaurantMember restaurantMember = mRestaurantDetail.getMember_rs().get(0);
        String tel = restaurantMember.getRes_tel() + " " + restaurantMember.getRes_tel2();
        aQuery.id(R.id.tel1View).text("电话：" + tel);
        this.tel = restaurantMember.getRes_tel();

        List<RestaurantNews> restaurantNewsArray = t.getNews_rs();
        List<RestaurantTableCount> restaurantTableCountArray = t.getTable_count();

        // Only type "1" (news) and type "3" (offer) are used; other types are ignored, and a later
        // entry of the same type replaces an earlier one in newsBean or favourBean.
        for (RestaurantNews nnn : restaurantNewsArray) {
            String typenew = nnn.getType();
            String news = nnn.getTitle();
            if (typenew.equals("1")) {
                newsBean = nnn;
                if (!TextUtils.isEmpty(news)) {
                    aQuery.id(R.id.newLayout).visible();
                    // Long titles are cut for the single-line view: a 25-character title keeps its
                    // first 20 characters followed by "......".
                    if (news.length() > 20) {
                        news = news.substring(0, 20) + "......";
                    }
                    aQuery.id(R.id.newView).text(news);
                }
            } else if (typenew.equals("3")) {
                favourBean = nnn;
                if (!TextUtils.isEmpty(news)) {
                    aQuery.id(R.id.favourLayout).visible();
                    aQuery.id(R.id.favourView).text(news);
                }
            }
        }
        // Hides the rows whose text is still empty after the loop, so a restaurant with no offer
        // or no news shows no empty row.
        if (TextUtils.isEmpty(aQuery.id(R.id.favourView).getText())) {
            aQuery.id(R.id.favourLayout).gone();
        }
        if (TextUtils.isEmpty(aQuery.id(R.id.newView).getText())) {
            aQuery.id(R.id.newLayout).gone();
        }

        // Builds the seat summary in list order; for example, entries (type "1", 3) and (type "2",
        // 10) give "3个包间  10个大厅桌子  ". Other table types add nothing.
        StringBuilder stringBuffer = new StringBuilder(255);
        for (RestaurantTableCount rtt : restaurantTableCountArray) {
            String number = rtt.getNumber();
            String type = rtt.getTable_type();

            if (type.equals("1")) {
                stringBuffer.append(number).append("个包间  ");
            } else if (type.equals("2")) {
                stringBuffer.append(number).append("个大厅桌子  ");
            }
        }
        aQuery.id(R.id.countView).text(stringBuffer.toString());

        //vip 卡
        Object uc = mRestaurantDetail.getUser_card();
        // user_card has no fixed type: it is null or "false" when the user holds no card here, and
        // in that case the VIP card button is disabled and hidden.
        if ((uc != null && uc.toString().equals("false")) || uc == null) {
            aQuery.id(R.id.vipCardView).background(R.drawable.btn_restaurant_vipcard_none);
            aQuery.id(R.id.vipCardView).clickable(false);
            aQuery.id(R.id.vipCardView).visibility(View.INVISIBLE);
        }

		/*
         * 读取分店信息
		 * */
        String branCount = t.getBran_count();
        // The title button, which opens the branch list, only shows a branch count when bran_count
        // is not "0".
        if (!branCount.equals("0")) {
            aQuery.id(R.id.titleView).text("分店" + t.getBran_count() + "家");
        }

		/*
		 * 获取营业时间
		 * */
        String restTime = mRestaurantDetail.getRestTime();
		/*
         * 处理营业时间
		 * */
        if (t.getTimes() != null) {
            // Each slot with a non-blank begin time adds "begin-end，". For example, 10:00-14:00
            // and 17:00-21:00 give "营业时间：10:00-14:00，17:00-21:00，", and the last "，" is cut off
            // below. With no usable slots there is no separator, so just "营业时间：" is shown.
            StringBuilder timeString = new StringBuilder();
            timeString.append("营业时间：");
            for (RestaurantTime time : t.getTimes()) {
                if (!StringCheck.isEmpty(time.getTime_begin().trim())) {
                    timeString.append(time.getTime_begin());
                    timeString.append("-");
                    timeString.append(time.getTime_end());
                    timeString.append("，");
                }
            }
            int lastSeparator = timeString.lastIndexOf("，");
            String timeString2 = lastSeparator >= 0 ? timeString.substring(0, lastSeparator) : timeString.toString();
            workTimeView = (AutoTextView) findViewById(R.id.work_time_view);
            workTimeView.setText(timeString2);
            workTimeStr = new ArrayList<String>();
            workTimeStr.add(timeString2);
            // The rest-time text becomes a second entry only when non-empty; with one entry the
            // view stays static.
            if (!TextUtils.isEmpty(restTime)) {
                workTimeStr.add(restTime);
            }
            if (workTimeStr.size() > 1) {
                // setText runs once for cached data and again for network data, so any pending
                // rotation is removed first to keep only one loop running.
                handler.removeCallbacks(runnable);// 缓存和网络各设置一次，只保留一个轮换
                handler.postDelayed(runnable, switch_time);
            }
            aQuery.id(R.id.linear_times).visible();
        }

        if ("1".equals(restaurantMember.getIsInvite())) {
            ImageView imageView = (ImageView) findViewById(R.id.iconView);
            imageView.setBackgroundResource(R.drawable.bg_red_border);
            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RestaurantHomeActivity.this, WebPageActivity.class);
                    intent.putExtra("come_in_type", 2);
                    intent.putExtra("RestaurantInfo", restaurantInfo);
                    startActivity(intent);
                }
            });
        }

        // The video entry only appears when isVideo is "1"; it opens the video list for this
        // restaurant ID.
        if ("1".equals(mRestaurantDetail.getIsVideo())) {
            aQuery.id(R.id.videoView).visibility(View.VISIBLE);
            aQuery.id(R.id.videoView).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(RestaurantHomeActivity.this, VideoListActivity.class);
                    intent.putExtra("resId", restaurantID);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
            });
        }

        // The member-card banner needs fresh data and a first card_member entry with a non-null
        // card_id; cardId is kept in a field for the click handler.
        if (!isCache && t.getUser_card_member() != null && t.getUser_card_member().size() > 0) {
            if (t.getUser_card_member().get(0) != null) {
                RestaurantVipCardBean user_card_member = (RestaurantVipCardBean) t.getUser_card_member().get(0);
                if (user_card_member.getCard_id() != null) {
                    aQuery.id(R.id.userVipCardView).visible();
                    cardId = user_card_member.getCard_id();
                    aQuery.id(R.id.userVipCardText).text("您是本店的" + user_card_member.getCardName() + "会员,点此了解详情");
                    aQuery.id(R.id.userVipCardView).clicked(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(RestaurantHomeActivity.this, VipCardADetailActivity.class);
                            intent.putExtra("cardId", cardId);
                            startActivity(intent);
                            ((Activity) aQuery.getContext()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        }
                    });
                }
            }

        }

    }

    /**
     * 分店列表
     */
    public void subbranch() {
        // The branch list needs the loaded detail, because without the RestaurantInfo extra the
        // restaurant name comes from the detail's first member.
        if (mRestaurantDetail == null) {
            ToastUtil.showToast(this, "网络不给力.");
        } else {
            Intent intent = new Intent(this, SubbranchActivity.class);
            intent.putExtra("restaurantID", restaurantID);
            // 只传入商家ID打开时没有 restaurantInfo，改用详情中的商家名
            String restaurantName = restaurantInfo != null ? restaurantInfo.getRes_name()
                    : mRestaurantDetail.getMember_rs().get(0).getRes_name();
            intent.putExtra("restaurantName", restaurantName);
            startActivity(intent);
        }
    }

    /**
     * 打电话
     *
     * @param view
     */
    public void tel(View view) {
        // Opens the dialer with the number already filled in and does not place the call; nothing
        // happens until setText has set tel.
        if (!TextUtils.isEmpty(tel)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + tel));
            startActivity(intent);
        }
    }

    /**
     * 地图
     *
     * @param view
     */
    public void address(View view) {

        // Reports a "map" behavior event with a listener that ignores the result; the map opens
        // whether or not this request succeeds.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("behaviorName", "map");
        HttpUtil<Object> httpUtil = new HttpUtil<Object>(aQuery, new TypeToken<Object>() {
        }.getType());
        httpUtil.setOnHttpListener(new HttpListener<Object>() {
            @Override
            public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
            }

            @Override
            public void callback(String url, String response, Object t, AjaxStatus status) {
            }

            @Override
            public void abort() {
            }
        }).post(Constants.getUrl(getApplicationContext(), "/index.php/Version/clientBehavior"), params);

        // The map only opens when both coordinates are non-empty; they come from RestaurantInfo,
        // which also supplies the name and address passed along.
        if (!StringCheck.isEmpty(latitude) && !StringCheck.isEmpty(longitude)) {
            Intent intent = new Intent(this, BaiduMapLocation.class);
            intent.putExtra("longitude", longitude);
            intent.putExtra("latitude", latitude);
            intent.putExtra("resName", restaurantInfo.getRes_name());
            intent.putExtra("resAddress", restaurantInfo.getRes_address());
            startActivity(intent);
        } else {
            ToastUtil.showToast(this, "没有该商家地图坐标");
        }
    }

    /**
     * 优惠
     *
     * @param view
     */
    public void favour(View view) {
        // Opens the offer article whose ID setText stored from the type "3" news entry.
        Intent intent = new Intent(this, NewsDetail2Activity.class);
        intent.putExtra("newId", favourBean.getId());
        startActivity(intent);
    }

    /**
     * 新闻
     *
     * @param view
     */
    public void news(View view) {
        // Opens the news article whose ID setText stored from the type "1" news entry.
        Intent intent = new Intent(this, NewsDetail2Activity.class);
        intent.putExtra("newId", newsBean.getId());
        startActivity(intent);
    }

    /**
     * 商家详情
     *
     * @param view
     */
    public void businessDetail(View view) {
        // Passes the whole detail object, along with the coordinates, to the tabbed detail screen.
        if (mRestaurantDetail == null) {
            ToastUtil.showToast(this, "网络不给力.");
        } else {
            Intent intent = new Intent(this, BusinessDetailFragmentTabs.class);
            intent.putExtra("RestaurantDetail", mRestaurantDetail);
            intent.putExtra("longitude", longitude);//经度
            intent.putExtra("latitude", latitude);//纬度
            startActivity(intent);
        }
    }

    /**
     * 即使预订
     *
     * @param view
     */
    public void booking(View view) {
        if (mRestaurantDetail == null) {
            ToastUtil.showToast(this, "网络不给力.");
        } else {
            RestaurantMember rs = mRestaurantDetail.getMember_rs().get(0);

            // An is_book value of "0" goes to seat booking without a login check; any other value
            // requires login first and then opens BookingNowActivity.
            if (rs.getIs_book().equals("0")) {//即使预订
                Intent intent = new Intent(this, BookingSeatsActivity.class);
                intent.putExtra("RestaurantDetail", mRestaurantDetail);
                intent.putExtra("restaurantID", restaurantID);
                startActivity(intent);
            } else {
                if (!isLogin()) {
                    Intent intent = new Intent();
                    intent.setClass(aQuery.getContext(), MineLoginActvity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                } else {
                    Intent intent = new Intent(this, BookingNowActivity.class);
                    intent.putExtra("RestaurantDetail", mRestaurantDetail);
                    intent.putExtra("restaurantID", restaurantID);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * 点单主页
     *
     * @param view
     */
    public void orderDishes(View view) {
        if (mRestaurantDetail == null) {
            ToastUtil.showToast(this, "网络不给力.");
        } else {
            Intent intent = new Intent(this, OrderDishesModeActivity.class);
            intent.putExtra("RestaurantDetail", mRestaurantDetail);
            intent.putExtra("restaurantID", restaurantID);
            // Logged-out users still reach the ordering screen, but with isFinish and isScan set
            // to true.
            if (!isLogin()) {
                intent.putExtra("isFinish", true);
                intent.putExtra("isScan", true);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    // 是否登录
    private boolean isLogin() {
        // Login state is a stored boolean flag that defaults to false when it has never been
        // written.
        return mPreferencesUtil.getValue("key_login_true", false);
    }

    /**
     * 评价
     *
     * @param view
     */
    public void evaluate(View view) {
        // Login is checked before the detail, so a logged-out user is sent to login even if the
        // data is still loading.
        if (!isLogin()) {
            ToastUtil.showToast(aQuery.getContext(), "请先登录再进行操作！");
            Intent intent = new Intent();
            intent.setClass(aQuery.getContext(), MineLoginActvity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        } else {
            if (mRestaurantDetail == null) {
                ToastUtil.showToast(this, "网络不给力.");
            } else {
                Intent intent = new Intent(this, ReviewSelectActivity.class);
                intent.putExtra("restaurantID", restaurantID);
                intent.putExtra("RestaurantDetail", mRestaurantDetail);
                startActivity(intent);
            }
        }
    }

    /**
     * VIP卡
     *
     * @param view
     */
    public void vipcard(View view) {
        if (mRestaurantDetail == null) {
            ToastUtil.showToast(this, "网络不给力.");
        } else {

            Intent intent = new Intent(this, VipCardActivity.class);
            Object uc = mRestaurantDetail.getUser_card();
            // After Gson parsing, a card list arrives as a list of string maps; the list is copied
            // only to read its size.
            if (uc != null) {
                @SuppressWarnings("unchecked")
                ArrayList<HashMap<String, String>> ucMapList = (ArrayList<HashMap<String, String>>) uc;
                ArrayList<HashMap<String, String>> ucMapListTemp = new ArrayList<HashMap<String, String>>();
                ucMapListTemp.addAll(ucMapList);
                // With exactly one card the list screen is skipped and that card's detail opens
                // directly; with any other count, including zero, VipCardActivity gets the whole
                // list.
                if (ucMapListTemp.size() == 1) {
                    String vipCardId = ((Map<String, String>) ucMapList.get(0)).get("card_id");
                    if (vipCardId != null) {
                        Intent intent2 = new Intent(this, VipCardADetailActivity.class);
                        intent2.putExtra("cardId", vipCardId);
                        startActivity(intent2);
                    }
                } else {
                    intent.putExtra("userCardList", ucMapList);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Adds up quantity and quantity times amount for this restaurant's recent orders and shows one
     * summary line that links to the last order's review page. Database errors leave the history
     * hidden.
     */
    private void setHistory() {
        List<OrderBean> recentHistory = null;
        try {
            recentHistory = mDbHelper.selectRecent(restaurantID);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String buildDate = "";
        if (recentHistory != null) {

            int count = 0;
            int priceTotal = 0;
            // For example, rows (qty 2, amount 15) and (qty 1, amount 30) give count 3 and total
            // 60. A row whose numbers fail to parse adds nothing but still updates the date and
            // order ID.
            for (OrderBean ob : recentHistory) {
                try {
                    int c = Integer.parseInt(ob.getQty());
                    int price = Integer.parseInt(ob.getAmount());
                    count += c;
                    priceTotal += c * price;
                } catch (NumberFormatException e) {
                    e.printStackTrace();

                }

                // Each row overwrites these, so the date and order ID shown come from the last row
                // in the list.
                buildDate = ob.getCreate_time();
                lastOrderId = ob.getOrdersId();
            }


            if (count > 0) {
                try {
                    // Keeps only the part of create_time before the first space, so "2-part"
                    // date-time text shows just the date part.
                    String date = buildDate.split(" ")[0];
                    aQuery.id(R.id.historyView).visible();
                    aQuery.id(R.id.orderHistoryView).text(date + " 您在本店点了" + count + "个菜，合计" + priceTotal + "元");
                    aQuery.id(R.id.orderHistoryView).clicked(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(aQuery.getContext(), ReviewActivity.class);
                            intent.putExtra("restaurantID", restaurantID);
                            intent.putExtra("orderId", lastOrderId);
                            startActivity(intent);
                            ((Activity) aQuery.getContext()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request code 100 reloads the history line; a RESULT_OK for that code also
        // returns RESULT_OK to this page's caller and closes it.
        if (requestCode == 100) {
            setHistory();
        }
        if (resultCode == RESULT_OK && requestCode == 100) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the runnable stops the opening-hours rotation from running against a destroyed
        // page.
        handler.removeCallbacks(runnable);

        // Aborts every request registered through initAjaxCallback, plus the branch-list callback
        // held by CallbackManager.
        for (AjaxCallback<?> ajaxCallback : ack) {
            ajaxCallback.abort();
        }

        mCallbackManager.abort(SubbranchActivity.CALLBACK_102);
    }

    /**
     * 取商家详情数据
     */
    public void getDetailById() {
        // The dialog stays up until a callback dismisses it; pressing a key meanwhile closes the
        // page through the key listener set in onCreate.
        mProgressDialogUtil.show();
        String userId = mPreferencesUtil.getValue("key_user_id", "");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("res_id", restaurantID);
        if (userId != null) {
            params.put("userId", userId);
        }
        HttpUtil<RestaurantDetail> httpUtil = new HttpUtil<RestaurantDetail>(aQuery, new TypeToken<RestaurantDetail>() {
        }.getType());
        httpUtil.setOnHttpListener(new HttpListener<RestaurantDetail>() {

            @Override
            public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
                // Registered so onDestroy can abort the request if the page closes first.
                ack.add(ajaxCallback);
            }

            @Override
            public void callback(String url, String response, RestaurantDetail t, AjaxStatus status) {
                // Each response first resets the layout to the detail view, so a retry after an
                // error restores the page.
                aQuery.id(R.id.neterrorLayout).gone();
                aQuery.id(R.id.detailLayout_______).visible();
                int notHttpCode = status.getCode();
                // A non-200 status shows the HTTP error, switches to the tappable retry layout and
                // keeps the old mRestaurantDetail.
                if (notHttpCode != 200) {
                    mErrorCode.showHttpError(notHttpCode);
                    aQuery.id(R.id.neterrorLayout).visible();
                    aQuery.id(R.id.detailLayout_______).gone();
                    mProgressDialogUtil.dismiss();
                    return;
                }

                // A true return from mErrorCode.show means the body carried an error; only the
                // dialog is dismissed and the previous data stays in place.
                if (mErrorCode.show(response)) {
                    mProgressDialogUtil.dismiss();
                    return;
                } else {
                    mRestaurantDetail = t;
                    // Opened by ID alone, the header is filled from the first member entry and the
                    // coordinates are set to empty strings, since the detail supplies none here.
                    if (restaurantInfo == null) {
                        RestaurantMember member = mRestaurantDetail.getMember_rs().get(0);
                        imageLoader.displayImage(member.getRes_logo(), aQuery.id(R.id.iconView).getImageView(), Constants.IMAGE_OPTIONS, animateFirstListener);

                        String address = member.getRes_address();
                        longitude = "";
                        latitude = "";

                        aQuery.id(R.id.nameView).text(member.getRes_name());
                        aQuery.id(R.id.addressView).text("地址：" + address);

                        aQuery.id(R.id.sloganView).text(member.getRes_kh());
                    }
                    mProgressDialogUtil.dismiss();

                    // The raw response is cached under the request URL so initCache can draw it on
                    // the next visit; a write failure is only printed.
                    try {
                        //设置缓存
                        CacheUtil.setJsonCache(RestaurantHomeActivity.this, url, response);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Passing false lets the member-card banner appear, since this is fresh
                    // network data.
                    setText(t, false);
                }
            }

            @Override
            public void abort() {
            }
        }).get(Constants.getUrl(getApplicationContext(), "/index.php/GetData133/getResById"), params);
    }

    /**
     * 收藏
     *
     * @param view
     */
    public void collect(View view) {
        if (!isLogin()) {
            ToastUtil.showToast(aQuery.getContext(), "请先登录再进行操作！");
            Intent intent = new Intent();
            intent.setClass(aQuery.getContext(), MineLoginActvity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        } else {
            // Sends the stored user ID, stored password and res_id to the add-favorite endpoint,
            // and the response message is shown to the user.
            mProgressDialogUtil.show();
            HashMap<String, Object> params = new HashMap<String, Object>();
            String userId = mPreferencesUtil.getValue("key_user_id", "");
            String password = mPreferencesUtil.getValue("key_login_password", "");
            params.put("userId", userId);
            params.put("password", password);
            params.put("res_id", restaurantID);
            HttpUtil<Object> httpUtil = new HttpUtil<Object>(aQuery, new TypeToken<Object>() {
            }.getType());
            httpUtil.setOnHttpListener(new HttpListener<Object>() {

                @Override
                public void callback(String url, String response, Object t, AjaxStatus status) {
                    mProgressDialogUtil.dismiss();

                    // A null response is replaced with an empty string before it is passed to the
                    // error display.
                    mErrorCode.show(response == null ? "" : response, true);
                }

                @Override
                public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
                    ack.add(ajaxCallback);
                }

                @Override
                public void abort() {
                }
            }).post(Constants.getUrl(getApplicationContext(), "/index.php/ModifyData133/addStore"), params);
        }
    }

    /**
     * Delay in milliseconds between opening-hours switches, used both for the first post in
     * setText and for every repeat.
     */
    private int switch_time = 3000;// 切换时间
    /**
     * Index into workTimeStr that only flips between 0 and 1; it starts at 0, so the first switch
     * shows the rest-time entry.
     */
    private int cur_timeStr = 0;

    Handler handler = new Handler();
    /**
     * Toggles the index (0 to 1, 1 to 0), animates the view to that entry and posts itself again
     * after switch_time, looping until onDestroy removes it. Exceptions are printed, and the loop
     * stops because the re-post is skipped.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (cur_timeStr > 0) {
                    cur_timeStr = 0;
                } else {
                    cur_timeStr++;
                }
                String count_str = workTimeStr.get(cur_timeStr);
                workTimeView.next();
                workTimeView.setText(count_str);
                // 每个多少秒执行一次runnable
                handler.postDelayed(this, switch_time);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

}
