/*
 * Drives the app's home screen: a pull-to-refresh list whose single header holds an ad banner, a
 * recommended restaurant, a recommended-dishes grid, five meal-time shortcuts, a city button and a
 * search box with a type popup. At creation it starts network requests for the banner, the
 * restaurant and the dishes, fills the same views from cached JSON through initCache, and each
 * successful callback redraws its views and (apart from an empty reply) writes its response back
 * to that cache. Shared fields link the steps: homeAdvertBeans backs both the banner and its click
 * listener, mList backs the grid and the detail screen, resId is set by the restaurant load and
 * read by its click, and search_type is set by the popup and read by search. A city-change
 * receiver is registered in onCreateView and unregistered in onDestroy.
 */
package cn.beltalia.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.beltalia.FoodApp;
import cn.beltalia.MainActivity;
import cn.beltalia.R;
import cn.beltalia.adapter.HomeFoodItemAdatper;
import cn.beltalia.bean.DishesDetail;
import cn.beltalia.bean.FoodBean;
import cn.beltalia.bean.HomeAdvertBean;
import cn.beltalia.bean.RestaurantInfo;
import cn.beltalia.bean.RobGiftInfoBean;
import cn.beltalia.imageviewpaper.ImageCycleView;
import cn.beltalia.imageviewpaper.ImageCycleView.ImageCycleViewListener;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.ui.newUI.DishesGridListActivity;
import cn.beltalia.ui.newUI.TodayEatWhatActivity;
import cn.beltalia.util.AnimateFirstDisplayListener;
import cn.beltalia.util.CacheUtil;
import cn.beltalia.util.ColorFilterTransformation;
import cn.beltalia.util.Constants;
import cn.beltalia.util.CropCircleTransformation;
import cn.beltalia.util.DateTimeUtil;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.PersonalUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.RoundedCornersTransformation;
import cn.beltalia.util.StringCheck;
import cn.beltalia.util.ToastUtil;
import cn.beltalia.util.UpdateManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lee.pullrefresh.PullToRefreshBase;
import com.lee.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.lee.pullrefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.zxing.activity.CaptureActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * @ClassName: HomeFragment
 * @Description: 主界面
 */
public class HomeFragment extends BaseFragment implements OnClickListener {

    /**
     * Bound to the inflated root in onCreateView; every callback and click handler looks views up
     * through it, so none of them may run before onCreateView.
     */
    private AQuery aQuery;
    private PopupWindow popupWindow;
    private LinearLayout searchtypelLayout;
    private PreferencesUtil mPreferencesUtil;
    private ErrorCode mErrorCode;
    private ProgressDialogUtil mProgressDialogUtil;
    /**
     * Starts as the restaurant type until the popup menu changes it; search() branches on this
     * value.
     */
    private int search_type = SearchBaseActivity.SEARCH_TYPE_RESTAURANT;
    private ImageCycleView adBanner;

    /**
     * Id of the recommended restaurant from the cache or the last load; an empty or null value
     * makes the recommendation click show a toast instead of querying.
     */
    private String resId;
    private RestaurantInfo restaurantInfo;
    /**
     * Kept as parallel lists with mImageName: index i of both comes from element i of
     * homeAdvertBeans, so a banner position is also an index into that list.
     */
    private ArrayList<String> mImageUrl;
    private ArrayList<String> mImageName;

    private PullToRefreshListView mPullListView;// 刷新控件
    private ListView mListView;// 列表

    private ImageView recomResImg;
    private GridView foodGridView;
    /**
     * Replaced, possibly with null, by each cache read or dishes load; grid clicks read it at
     * click time, not when the listener was set.
     */
    private LinkedList<FoodBean> mList = new LinkedList<FoodBean>();
    private HomeFoodItemAdatper homeFoodItemAdatper;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Maps the five shortcut images to a meal-time constant and opens the meal screen with it in
     * the MEAL_TIME extra.
     */
    private View.OnClickListener eatWhatOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent eatWhatIntent = new Intent(getActivity(), TodayEatWhatActivity.class);
            // -1 marks a view outside the five ids, so such a click starts nothing.
            int type = -1;
            switch (v.getId()) {
                case R.id.iv_1:
                    type = TodayEatWhatActivity.BREAKFAST;
                    break;
                case R.id.iv_2:
                    type = TodayEatWhatActivity.LUNCH;
                    break;
                case R.id.iv_3:
                    type = TodayEatWhatActivity.AFTERNOON_TEA;
                    break;
                case R.id.iv_4:
                    type = TodayEatWhatActivity.DINNER;
                    break;
                case R.id.iv_5:
                    type = TodayEatWhatActivity.NIGHT_SNACK;
                    break;
            }
            if (type != -1) {
                eatWhatIntent.putExtra(TodayEatWhatActivity.MEAL_TIME, type);
                startActivity(eatWhatIntent);
            }
        }
    };

    /**
     * 城市改变广播
     */
    private BroadcastReceiver cityChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Pads the name with two spaces on each side, the same form setCityChangeReceiver
            // writes at startup.
            String cityname = intent.getStringExtra("cityname");
            aQuery.id(R.id.cityButton).text("  " + cityname + "  ");
        }
    };

    // 广告条
    private LinkedList<HomeAdvertBean> homeAdvertBeans;

    /**
     * Builds the view, starts the three loads, fills from cache, wires every click, and opens city
     * selection on first run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        aQuery = new AQuery(getActivity(), view);

        mPullListView = (PullToRefreshListView) aQuery.id(R.id.home_fragment_pull).getView();
        // Both bottom-loading modes are off, so the only gesture left is pull-down refresh.
        mPullListView.setScrollLoadEnabled(false);
        mPullListView.setPullLoadEnabled(false);

        mListView = mPullListView.getRefreshableView();
        // The whole home content is this one header view; the list itself gets no adapter rows.
        LinearLayout pulllinearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(
                R.layout.home_fragment_pull, null);
        mListView.addHeaderView(pulllinearLayout);
        mListView.setAdapter(null);

        mPreferencesUtil = PreferencesUtil.getInstance(getActivity());
        mErrorCode = ErrorCode.getInstance(getActivity());
        mProgressDialogUtil = ProgressDialogUtil.getInstance(getActivity());
        recomResImg = (ImageView) view.findViewById(R.id.recomResImage);
        foodGridView = (GridView) view.findViewById(R.id.foodGridView);
        adBanner = (ImageCycleView) pulllinearLayout.findViewById(R.id.ad_view);

        searchtypelLayout = (LinearLayout) view.findViewById(R.id.home_linear_search_type);
        searchtypelLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopUp(v);
            }
        });

        mImageUrl = new ArrayList<String>();
        mImageName = new ArrayList<String>();

        // The banner request starts before the cache read; whichever of the two finishes later
        // decides what the banner shows.
        getPicUrl();
        initCache();

        initRecomRes();
        initRecomFood();

        aQuery.id(R.id.iv_1).clicked(eatWhatOnClickListener);
        aQuery.id(R.id.iv_2).clicked(eatWhatOnClickListener);
        aQuery.id(R.id.iv_3).clicked(eatWhatOnClickListener);
        aQuery.id(R.id.iv_4).clicked(eatWhatOnClickListener);
        aQuery.id(R.id.iv_5).clicked(eatWhatOnClickListener);

        // Each shortcut shows a local drawable cut to a circle and darkened by loadImage.
        loadImage(aQuery.id(R.id.iv_1).getImageView(), R.drawable.img_eatwhat_test1);
        loadImage(aQuery.id(R.id.iv_2).getImageView(), R.drawable.img_eatwhat_test2);
        loadImage(aQuery.id(R.id.iv_3).getImageView(), R.drawable.img_eatwhat_test3);
        loadImage(aQuery.id(R.id.iv_4).getImageView(), R.drawable.img_eatwhat_test4);
        loadImage(aQuery.id(R.id.iv_5).getImageView(), R.drawable.img_eatwhat_test5);
        aQuery.id(R.id.home_go_res).clicked(this);
        aQuery.id(R.id.home_go_food).clicked(this);
        aQuery.id(R.id.home_search_btn).clicked(this);
        aQuery.id(R.id.linear_home_recom_res).clicked(this);
        aQuery.id(R.id.cityButton).clicked(this);
        aQuery.id(R.id.btn_moreFood).clicked(this);
        aQuery.id(R.id.scanButton).clicked(this);

        // Registers the receiver that onDestroy later unregisters, and writes the saved city name
        // onto the button.
        setCityChangeReceiver();

        // The update check runs only when Wi-Fi is connected, never on mobile data.
        if (PersonalUtil.isWifiConnected(getActivity())) {
            checkUpdate();
        }

        // Pull-down reruns the same three loads as startup; only the dishes callback ends the
        // refresh, so the spinner stops when that reply arrives, whatever the other two do.
        mPullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getPicUrl();
                initRecomRes();
                initRecomFood();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

        });

        String cityLevel = mPreferencesUtil.getValue("key_global_level", "");
        if (StringCheck.isEmpty(cityLevel)) {// 未选择过城市：进入城市选择
            startCityActivity(true);
        }

        // The keyboard search action uses the same empty check and preference ids as the search
        // button.
        aQuery.id(R.id.home_edit_search_content).getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query_content = aQuery.id(R.id.home_edit_search_content).getText().toString();
                    if (TextUtils.isEmpty(query_content)) {
                        ToastUtil.showToast(getActivity(), "搜索内容不能为空！");
                        // Both paths return false, so the editor also runs its default handling
                        // for the action.
                        return false;
                    }
                    String provinceId = mPreferencesUtil.getValue("key_global_province_ID", "");
                    String cityId = mPreferencesUtil.getValue("key_global_city_id", "");
                    search(query_content, provinceId, cityId, "", "");// 调用搜索接口
                }
                return false;
            }
        });

        return view;
    }

    private void loadImage(ImageView imageView, int drawableId) {
        // The filter colour 0x66000000 is black with alpha 0x66 out of 0xFF, about 40 percent,
        // laid over the circle-cropped image.
        Glide.with(this).load(drawableId).bitmapTransform(new CropCircleTransformation(getActivity()), new ColorFilterTransformation(getActivity(), Color.parseColor("#66000000"))).into(imageView);
    }

    /**
     * Sends one search request of the kind in search_type with the query and region ids, and opens
     * SearchResultsActivity with the parsed list. Only the two types tested below send anything;
     * callers here pass empty district and town ids.
     */
    public void search(String queryString, String proID, String cityID, String calmID, String townId) {
        mProgressDialogUtil.show();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("query_str", queryString);
        params.put("type", search_type);
        params.put("pro_id", proID);
        params.put("city_id", cityID);
        params.put("calm_id", calmID);
        params.put("town_id", townId);

        // Both branches call the same endpoint with the same params; they differ in the type the
        // reply is parsed to and the extra name (DishesList or RestaurantList) used for it.
        if (search_type == SearchBaseActivity.SEARCH_TYPE_FOOD) {
            HttpUtil<LinkedList<DishesDetail>> httpUtil = new HttpUtil<LinkedList<DishesDetail>>(aQuery,
                    new TypeToken<LinkedList<DishesDetail>>() {
                    }.getType());
            httpUtil.setOnHttpListener(new HttpListener<LinkedList<DishesDetail>>() {
                @Override
                public void callback(String url, String response, LinkedList<DishesDetail> t, AjaxStatus status) {
                    mProgressDialogUtil.dismiss();
                    int notHttpCode = status.getCode();
                    // A failed status with no body shows the HTTP error; if a list was still
                    // parsed the checks below go on. Example: status 500, null response, null t
                    // shows error 500 and stops.
                    if (notHttpCode != HttpURLConnection.HTTP_OK && response == null) { // 网络异常：提示
                        mErrorCode.showHttpError(notHttpCode);
                        if (t == null) {
                            return;
                        }
                    }
                    // The checks run in order: the 40001 body shows the no-results toast, then any
                    // code mErrorCode recognises, then a null list shows the -10 error; only a
                    // non-null list reaches the results screen.
                    if ("40001".equals(response)) { // 没有搜索结果
                        ToastUtil.showToast(getActivity(), "对不起，没有相关的搜索结果！");
                        return;
                    } else if (mErrorCode.show(response)) {
                        return;
                    } else if (t == null) {// t为空
                        mErrorCode.show("-10");
                        return;
                    } else {
                        Intent intent = new Intent(getActivity(), SearchResultsActivity.class);
                        // An empty list leaves the extra out, so the results screen opens with no
                        // list at all.
                        if (t.size() > 0) { // 搜索结果不为空
                            intent.putExtra("DishesList", t);
                        }
                        startActivity(intent);
                    }
                }

                @Override
                public void initAjaxCallback(AjaxCallback<?> cb) {

                }

                @Override
                public void abort() {
                }
            }).get(Constants.getUrl(getActivity(), "/index.php/GetData133/do_search"), params);

        } else if (search_type == SearchBaseActivity.SEARCH_TYPE_RESTAURANT) {
            // Same flow as the food branch, parsed as restaurants.
            HttpUtil<LinkedList<RestaurantInfo>> httpUtil = new HttpUtil<LinkedList<RestaurantInfo>>(aQuery,
                    new TypeToken<LinkedList<RestaurantInfo>>() {
                    }.getType());
            httpUtil.setOnHttpListener(new HttpListener<LinkedList<RestaurantInfo>>() {
                @Override
                public void callback(String url, String response, LinkedList<RestaurantInfo> t, AjaxStatus status) {
                    mProgressDialogUtil.dismiss();
                    int notHttpCode = status.getCode();
                    if (notHttpCode != HttpURLConnection.HTTP_OK && response == null) { // 网络异常：提示
                        mErrorCode.showHttpError(notHttpCode);
                        if (t == null) {
                            return;
                        }
                    }
                    if ("40001".equals(response)) { // 没有搜索结果
                        ToastUtil.showToast(getActivity(), "对不起，没有相关的搜索结果！");
                        return;
                    } else if (mErrorCode.show(response)) {
                        return;
                    } else if (t == null) {// t为空
                        mErrorCode.show("-10");
                        return;
                    } else {
                        Intent intent = new Intent(getActivity(), SearchResultsActivity.class);
                        if (t.size() > 0) { // 搜索结果不为空
                            intent.putExtra("RestaurantList", t);
                        }
                        startActivity(intent);
                    }
                }

                @Override
                public void initAjaxCallback(AjaxCallback<?> cb) {

                }

                @Override
                public void abort() {
                }
            }).get(Constants.getUrl(getActivity(), "/index.php/GetData133/do_search"), params);

        }
    }

    /**
     * 初始化缓存的数据
     */
    private void initCache() {
        // Each cache key is the full request URL, the same address the network loads use when they
        // store their responses.
        String resRecomURL = Constants.getUrl(getActivity(), "/index.php/Recommend/getMemberRecomm");
        String dishRecomURL = Constants.getUrl(getActivity(), "/index.php/Recommend/getDishesRecomm");
        String adURL = Constants.getUrl(getActivity(), "/index.php/ADGetData/getHomeAdvert");
        String resJson, dishJson, adJson;
        // One try covers all three reads, so an IOException on the banner cache also skips the
        // restaurant and dishes caches.
        try {
            adJson = CacheUtil.getJsonCache(getActivity(), adURL);
            LinkedList<HomeAdvertBean> adList = new Gson().fromJson(adJson, new TypeToken<LinkedList<HomeAdvertBean>>() {
            }.getType());
            // Gson returns null for a null string, so a missing cache entry leaves the banner
            // untouched.
            if (adList != null) {
                homeAdvertBeans = adList;
                setAdBanner();
            }

            resJson = CacheUtil.getJsonCache(getActivity(), resRecomURL);
            LinkedList<RestaurantInfo> restaurantList = new Gson().fromJson(resJson,
                    new TypeToken<LinkedList<RestaurantInfo>>() {
                    }.getType());
            // Only the first cached restaurant is shown; unlike the network path, no invite border
            // or web-page click is set here.
            if (restaurantList != null && restaurantList.size() > 0) {
                RestaurantInfo t = restaurantList.get(0);
                if (t != null) {
                    Glide.with(this).load(t.getRes_logo()).bitmapTransform(new RoundedCornersTransformation(getActivity(), 40, 0)).error(R.drawable.ic_icon_2).into(recomResImg);
                    aQuery.id(R.id.recomResNameView).text(t.getRes_name());
                    aQuery.id(R.id.resKhView).text(t.getRes_kh());
                    aQuery.id(R.id.recomaddressView).text(t.getRes_address());
                    resId = t.getRes_id();
                    restaurantInfo = t;
                }
            }
            dishJson = CacheUtil.getJsonCache(getActivity(), dishRecomURL);
            // A cached body equal to 7900 skips the dishes grid entirely and leaves mList as it
            // was.
            if (!"7900".equals(dishJson)) {
                // A body that parses to null sets mList to null, which the check below then skips.
                mList = new Gson().fromJson(dishJson,
                        new TypeToken<LinkedList<FoodBean>>() {
                        }.getType());
                if (mList != null && mList.size() > 0) {
                    homeFoodItemAdatper = new HomeFoodItemAdatper(getActivity(), mList);
                    foodGridView.setAdapter(homeFoodItemAdatper);

                    homeFoodItemAdatper.notifyDataSetChanged();
                    foodGridView.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(getActivity(), FoodDetailActivity.class);
                            // Only item views that carry a tag under R.string.key_tag open the
                            // detail screen.
                            Object o = view.getTag(R.string.key_tag);
                            if (o != null) {
                                intent.putExtra("position", position);
                                // Passes the whole list plus the tapped position, with isComeHome
                                // true, so the detail screen can page through every recommended
                                // dish.
                                intent.putExtra("List", mList);
                                intent.putExtra("isComeHome", true);
                                startActivity(intent);
                            }
                        }
                    });
                }
            }

        } catch (IOException e) {
            // A failed cache read is only logged; the network loads still fill the views.
            e.printStackTrace();
        }
    }

    /**
     * 接口：/index.php/Recommend/getMemberRecomm
     */
    private void initRecomRes() {

        // Posts with no parameters and shows the first restaurant of the reply.
        HttpUtil<LinkedList<RestaurantInfo>> httpUtil = new HttpUtil<LinkedList<RestaurantInfo>>(aQuery,
                new TypeToken<LinkedList<RestaurantInfo>>() {
                }.getType());
        httpUtil.setOnHttpListener(new HttpListener<LinkedList<RestaurantInfo>>() {
            @Override
            public void initAjaxCallback(AjaxCallback<?> cb) {
            }

            // setBackground below needs API level 16, hence the target annotation.
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void callback(String url, final String response, LinkedList<RestaurantInfo> resinfoList, AjaxStatus status) {
                mProgressDialogUtil.dismiss();
                int notHttpCode = status.getCode();
                // The network error shows only when the status is not OK and nothing was parsed;
                // any parsed list continues even on a bad status.
                if (notHttpCode != HttpURLConnection.HTTP_OK && resinfoList == null) { // 网络异常：提示
                    mErrorCode.showHttpError(notHttpCode);
                } else if (!mErrorCode.show(response, false)) {
                    // An empty reply returns before the cache write, so the previous cached
                    // recommendation is kept.
                    if (resinfoList == null || resinfoList.isEmpty()) {// 没有推荐餐厅
                        return;
                    }
                    final RestaurantInfo t = resinfoList.get(0);
                    if (t != null) {
                        Glide.with(HomeFragment.this).load(t.getRes_logo()).bitmapTransform(new RoundedCornersTransformation(getActivity(), 40, 0)).error(R.drawable.ic_icon_2).into(recomResImg);
                        aQuery.id(R.id.recomResNameView).text(t.getRes_name());
                        aQuery.id(R.id.resKhView).text(t.getRes_kh());
                        aQuery.id(R.id.recomaddressView).text(t.getRes_address());
                        resId = t.getRes_id();
                        // An isInvite of "1" gets a red border and a click that opens
                        // WebPageActivity with this restaurant.
                        if ("1".equals(t.getIsInvite())) {
                            recomResImg.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_red_border));
                            recomResImg.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), WebPageActivity.class);
                                    intent.putExtra("RestaurantInfo", t);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            // Only the border is cleared here; a click listener set by an earlier
                            // load stays on the image.
                            recomResImg.setBackground(null);
                        }
                        restaurantInfo = t;
                    }
                    try {
                        // Stores the raw response under the callback's url for initCache to show
                        // on the next start.
                        CacheUtil.setJsonCache(getActivity(), url, response);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void abort() {
            }
        }).post(Constants.getUrl(getActivity(), "/index.php/Recommend/getMemberRecomm"), null);

    }

    /**
     * Labels the pull header with the current time from DateTimeUtil.
     */
    private void setLastUpdateTime() {
        String text = DateTimeUtil.getNowDateTime();
        mPullListView.setLastUpdatedLabel(text);
    }

    /**
     * 接口：/index.php/Recommend/getDishesRecomm
     */
    private void initRecomFood() {
        // Posts with no parameters; the reply replaces the whole dishes grid.
        HttpUtil<LinkedList<FoodBean>> httpUtil = new HttpUtil<LinkedList<FoodBean>>(aQuery,
                new TypeToken<LinkedList<FoodBean>>() {
                }.getType());
        httpUtil.setOnHttpListener(new HttpListener<LinkedList<FoodBean>>() {
            @Override
            public void initAjaxCallback(AjaxCallback<?> cb) {
            }

            @Override
            public void callback(String url, String response, LinkedList<FoodBean> refoodList, AjaxStatus status) {
                mProgressDialogUtil.dismiss();
                // Runs before any check, so the refresh ends and the label updates on every
                // outcome, errors included.
                mPullListView.onPullDownRefreshComplete();
                setLastUpdateTime();
                int notHttpCode = status.getCode();
                if (notHttpCode != HttpURLConnection.HTTP_OK && refoodList == null) { // 网络异常：提示
                    mErrorCode.showHttpError(notHttpCode);
                } else if (!mErrorCode.show(response, false)) {
                    // Assigned even when null or empty; in that case the old adapter stays but
                    // later clicks read the new value of mList.
                    mList = refoodList;
                    if (mList != null && mList.size() > 0) {
                        homeFoodItemAdatper = new HomeFoodItemAdatper(getActivity(), mList);
                        foodGridView.setAdapter(homeFoodItemAdatper);

                        homeFoodItemAdatper.notifyDataSetChanged();
                        foodGridView.setOnItemClickListener(new OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(getActivity(), FoodDetailActivity.class);
                                Object o = view.getTag(R.string.key_tag);
                                if (o != null) {
                                    intent.putExtra("position", position);
                                    intent.putExtra("List", mList);
                                    intent.putExtra("isComeHome", true);
                                    startActivity(intent);
                                }
                            }
                        });
                        // Written only for a non-empty list, so initCache never sees an empty
                        // dishes reply from this path.
                        try {
                            CacheUtil.setJsonCache(getActivity(), url, response);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void abort() {
            }
        }).post(Constants.getUrl(getActivity(), "/index.php/Recommend/getDishesRecomm"), null);
    }

    /**
     * 显示弹出菜单
     *
     * @param v
     */
    private void showPopUp(View v) {
        // A new popup is built on each tap from the home_search_type layout.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.home_search_type, null);
        int totalHeight = 0;
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            // measure(0, 0) passes UNSPECIFIED specs, so each child reports its natural height;
            // the sum plus 10 pixels sets the popup height.
            linearLayout.getChildAt(i).measure(0, 0);
            totalHeight += linearLayout.getChildAt(i).getMeasuredHeight();
            if (linearLayout.getChildAt(i) instanceof TextView) {
                linearLayout.getChildAt(i).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Each TextView tag must be a numeric string; parseInt throws on a missing
                        // or non-numeric tag. The label shows 美食 for the food type and 商家 for
                        // anything else.
                        search_type = Integer.parseInt((String) v.getTag());
                        if (search_type == SearchBaseActivity.SEARCH_TYPE_FOOD) {
                            aQuery.id(R.id.home_text_search_type).text("美食");
                        } else {
                            aQuery.id(R.id.home_text_search_type).text("商家");
                        }
                        popupWindow.dismiss();
                    }
                });
            }

        }
        // Width matches the anchor's measured width, so the menu lines up under the search-type
        // box.
        popupWindow = new PopupWindow(linearLayout, v.getMeasuredWidth(), totalHeight + 10);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set because PopupWindow needs one for outside touches to
        // dismiss it on older platform versions.
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.showAsDropDown(v);
    }

    /**
     * 根据餐厅ID查询餐厅
     */
    public void getResInfoById() {
        // Sends resId, set by a restaurant load, and opens the restaurant home page with the first
        // result.
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("res_id", resId);
        mProgressDialogUtil.show();
        HttpUtil<LinkedList<RestaurantInfo>> httpUtil = new HttpUtil<LinkedList<RestaurantInfo>>(
                aQuery, new TypeToken<LinkedList<RestaurantInfo>>() {
        }.getType());
        httpUtil.setOnHttpListener(new HttpListener<LinkedList<RestaurantInfo>>() {
            @Override
            public void initAjaxCallback(AjaxCallback<?> cb) {
            }

            @Override
            public void callback(String url, String response, LinkedList<RestaurantInfo> t, AjaxStatus status) {
                mProgressDialogUtil.dismiss();
                // No result closes the dialog and does nothing else, with no message shown.
                if (t == null || t.isEmpty()) {// 没有查到餐厅
                    return;
                }
                Intent intentRes = new Intent();
                // Only the first element is used, even if the reply holds more.
                intentRes.putExtra("RestaurantInfo", t.get(0));
                intentRes.setClass(getActivity(), RestaurantHomeActivity.class);
                getActivity().startActivity(intentRes);
                getActivity().overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_left_out);
            }

            @Override
            public void abort() {
            }
        }).get(Constants.getUrl(getActivity(), "/index.php/GetData133/getResById_2"), param);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫一扫的结果
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            // Request code 0 is the one the scan button uses with startActivityForResult; the scan
            // data goes to BarCodeActivity.scanResult.
            BarCodeActivity.scanResult(getActivity(), data, null);
        }
    }

    /**
     * 第一次启动应用程序
     *
     * @param flag true:第一次启动；false：非第一次启动
     */
    private void startCityActivity(boolean flag) {
        // The flag goes through as is_first_time; the first-run check passes true, the city button
        // passes false.
        Intent intentcity = new Intent(getActivity(), CityActivity.class);
        intentcity.putExtra("is_first_time", flag);
        getActivity().startActivity(intentcity);
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    @Override
    public void onClick(View v) {
        // Each case is one of the ids registered with clicked(this) in onCreateView, apart from
        // searchButton.
        switch (v.getId()) {
            case R.id.scanButton:
                // Scanning needs a login; without one the login screen opens with the slide
                // animation instead of the camera.
                if (!isLogin()) {
                    ToastUtil.showToast(aQuery.getContext(), "请先登录再进行操作！");
                    Intent intent = new Intent();
                    intent.setClass(aQuery.getContext(), MineLoginActvity.class);
                    startActivity(intent);
                    ((Activity) aQuery.getContext()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                } else {
                    Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
                    startActivityForResult(openCameraIntent, 0);
                }
                break;
            case R.id.searchButton:
                Intent intentSearch = new Intent(getActivity(), SearchRestaurantActivity.class);
                startActivityForResult(intentSearch, 1111);
                break;
            case R.id.cityButton:
                startCityActivity(false);
                break;
            case R.id.home_search_btn:
                String query_content = aQuery.id(R.id.home_edit_search_content).getText().toString();
                if (TextUtils.isEmpty(query_content)) {
                    ToastUtil.showToast(getActivity(), "搜索内容不能为空！");
                    return;
                }
                String provinceId = mPreferencesUtil.getValue("key_global_province_ID", "");
                String cityId = mPreferencesUtil.getValue("key_global_city_id", "");
                search(query_content, provinceId, cityId, "", "");// 调用搜索接口
                break;
            case R.id.home_go_res:
                //主页逛逛餐厅
                MainActivity.getInstance().setCurrentTabByTag(RestaurantFragment.class.getSimpleName());
                // After switching to the restaurant tab, the broadcast action is sent for that
                // screen to act on.
                getActivity().sendBroadcast(new Intent("cn.beltalia.res.aroundres.action"));
                break;
            case R.id.home_go_food:
                //主页逛逛美食
                MainActivity.getInstance().setCurrentTabByTag(MeishiFragment.class.getSimpleName());
                // Opens the food tab and then its sub-tab at index 1; btn_moreFood below does the
                // same.
                MainActivity.getInstance().setMeiShiFragmentTab(1);
                break;
            case R.id.linear_home_recom_res:
                // resId stays empty until a cached or loaded recommendation has set it.
                if (!TextUtils.isEmpty(resId)) {
                    getResInfoById();
                } else {
                    ToastUtil.showToast(getActivity(), "没有该推荐商家！");
                }
                break;
            case R.id.btn_moreFood:
                MainActivity.getInstance().setCurrentTabByTag(MeishiFragment.class.getSimpleName());
                MainActivity.getInstance().setMeiShiFragmentTab(1);
                break;

        }
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        // UpdateManager makes the decision and shows any prompt; this fragment only starts it.
        UpdateManager updateManager = new UpdateManager(getActivity());
        updateManager.oneDayCheckUpdateInfo();
    }

    /**
     * 判断用户是否已登录
     */
    private boolean isLogin() {
        // Defaults to false, so a missing preference counts as logged out.
        return mPreferencesUtil.getValue("key_login_true", false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with startImageCycle in onResume, so the banner only cycles while the fragment is
        // visible.
        if (adBanner != null)
            adBanner.pushImageCycle();
    }

    @Override
    public void onResume() {
        // Clears the search box whenever the fragment comes back, such as after returning from the
        // results screen.
        aQuery.id(R.id.home_edit_search_content).text("");
        super.onResume();
        if (adBanner != null) {
            adBanner.startImageCycle();
        }

    }

    @Override
    public void onDestroy() {
        // Undoes the registration done in setCityChangeReceiver during onCreateView.
        getActivity().unregisterReceiver(cityChangeReceiver);
        super.onDestroy();
        if (adBanner != null)
            adBanner.pushImageCycle();
    }

    /**
     * 设置城市名
     */
    private void setCityChangeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.beltalia.city.change.action");
        // Registered on the host activity, so it receives the city broadcast while the fragment
        // exists.
        getActivity().registerReceiver(cityChangeReceiver, filter);
        // With no saved name the button shows the default city 佛山.
        String cityname = mPreferencesUtil.getValue("key_global_city_name", "佛山");
        // Keeps only the text before the first "=", so a saved value "A=B" displays as "A".
        if (cityname.contains("=")) {
            cityname = cityname.split("=")[0];
        }
        aQuery.id(R.id.cityButton).text("  " + cityname + "  ");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * ui上设置广告条
     */

    private void setAdBanner() {
        // Rebuilds both lists from homeAdvertBeans, which both callers set to a non-null list
        // first; an empty list leaves the banner with no images.
        mImageUrl.clear();
        mImageName.clear();
        for (HomeAdvertBean hb : homeAdvertBeans) {
            mImageUrl.add(hb.getPic_url());
            mImageName.add(hb.getId());
        }
        // The listener gets positions that index straight into homeAdvertBeans.
        adBanner.setImageResources(mImageUrl, mImageName, mAdCycleViewListener);
    }

    /**
     * 接口：/index.php/ADGetData/getHomeAdvert
     */
    private void getPicUrl() {
        // GET with no parameters; a parsed reply replaces the banner list, including when the
        // reply is empty.
        HttpUtil<LinkedList<HomeAdvertBean>> httpUtil = new HttpUtil<LinkedList<HomeAdvertBean>>(aQuery,
                new TypeToken<LinkedList<HomeAdvertBean>>() {
                }.getType());
        httpUtil.setOnHttpListener(new HttpListener<LinkedList<HomeAdvertBean>>() {
            @Override
            public void callback(String url, String response, LinkedList<HomeAdvertBean> t, AjaxStatus status) {
                // Goes on only when a list was parsed, whatever the status. Any other outcome, a
                // body that is no list included, leaves the current banner unchanged.
                if (t == null) {
                    return;
                }
                // Set before the size check, so an empty reply also empties the banner.
                homeAdvertBeans = t;
                // Only a non-empty reply is cached, so the cached banner is kept across empty
                // replies.
                if (t != null && t.size() > 0) {
                    try {
                        CacheUtil.setJsonCache(getActivity(),
                                Constants.getUrl(getActivity(), "/index.php/ADGetData/getHomeAdvert"), response);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Also runs for an empty list, removing every banner image.
                setAdBanner();
            }

            @Override
            public void initAjaxCallback(AjaxCallback<?> cb) {

            }

            @Override
            public void abort() {

            }
        }).get(Constants.getUrl(getActivity(), "/index.php/ADGetData/getHomeAdvert"), null);
    }

    /**
     * Links the banner to homeAdvertBeans: taps pick an element by position and its jump type, and
     * image loading goes through Universal Image Loader.
     */
    private ImageCycleViewListener mAdCycleViewListener = new ImageCycleViewListener() {
        @Override
        public void onImageClick(int position, View imageView) {
            // The position indexes homeAdvertBeans, which setAdBanner used to build the images.
            HomeAdvertBean homeAdvertBeanview = homeAdvertBeans.get(position);
            String jumpType = homeAdvertBeanview.getJump_type();
            // Types "1" and "2" both open the news page with jump_newid; "3" and "4" open the gift
            // list; "6" opens the dish grid; any other type does nothing.
            if ("1".equals(jumpType)) {
                Intent intent = new Intent(aQuery.getContext(), NewsDetail2Activity.class);
                intent.putExtra("newId", homeAdvertBeanview.getJump_newid());
                aQuery.getContext().startActivity(intent);
            } else if ("2".equals(jumpType)) {
                Intent intent = new Intent(aQuery.getContext(), NewsDetail2Activity.class);
                intent.putExtra("newId", homeAdvertBeanview.getJump_newid());
                aQuery.getContext().startActivity(intent);
            } else if ("3".equals(jumpType)) {
                // The gift screen gets a new bean holding only the id; every other field is left
                // unset.
                RobGiftInfoBean robGiftInfoBean = new RobGiftInfoBean();
                robGiftInfoBean.setId(homeAdvertBeanview.getJump_newid());
                Intent intent = new Intent(aQuery.getContext(), RobGiftListActivity.class);
                intent.putExtra("gift_info", robGiftInfoBean);
                aQuery.getContext().startActivity(intent);
            } else if ("4".equals(jumpType)) {
                RobGiftInfoBean robGiftInfoBean = new RobGiftInfoBean();
                robGiftInfoBean.setId(homeAdvertBeanview.getJump_newid());
                Intent intent = new Intent(aQuery.getContext(), RobGiftListActivity.class);
                intent.putExtra("gift_info", robGiftInfoBean);
                aQuery.getContext().startActivity(intent);
            } else if ("6".equals(jumpType)) {
                Intent intent = new Intent(aQuery.getContext(), DishesGridListActivity.class);
                intent.putExtra("jump_newid", homeAdvertBeanview.getJump_newid());
                aQuery.getContext().startActivity(intent);
            }
        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            // Starts the image loader on first use if it has not been set up yet, then shows the
            // image with the shared options.
            if (!ImageLoader.getInstance().isInited()) {
                FoodApp.initImageLoader(getActivity());
            }
            ImageLoader.getInstance().displayImage(imageURL, imageView, Constants.IMAGE_OPTIONS);
        }
    };
}
