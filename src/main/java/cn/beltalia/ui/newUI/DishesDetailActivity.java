/*
 * Lists the restaurants that offer one dish, whose id arrives in the dish_id extra, under a header
 * with the dish image, its description and a restaurant count. initView binds the adapter to
 * mList, adds the header and listeners, then starts a pull-down refresh, which runs setList(true,
 * 1); pulling up increments mPage and runs setList(false, mPage). Each setList posts the dish id,
 * and its callback closes both refresh indicators, reports errors, clears mList on a refresh,
 * appends the restaurants of the first returned record and fills the header. Tapping a row reads
 * the RestaurantInfo stored on the row view and opens the member or non-member restaurant screen.
 */
package cn.beltalia.ui.newUI;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.beltalia.R;
import cn.beltalia.adapter.RestaurantListAdatper;
import cn.beltalia.bean.RestaurantInfo;
import cn.beltalia.bean.newBean.NewDisheDetail;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.ui.BaseActivity;
import cn.beltalia.ui.NonMemberResHomeActivity;
import cn.beltalia.ui.RestaurantHomeActivity;
import cn.beltalia.util.Constants;
import cn.beltalia.util.DateTimeUtil;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.ImageUtil;
import cn.beltalia.util.Price;
import cn.beltalia.util.StringCheck;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.lee.pullrefresh.PullToRefreshBase;
import com.lee.pullrefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class DishesDetailActivity extends BaseActivity {

    /**
     * Intent extra key under which callers pass the dish id as a String; it is read once in
     * onCreate and sent as "dishid" on every request.
     */
    public static final String DISH_ID = "dish_id";

    private PullToRefreshListView mPullListView = null;

    private RestaurantListAdatper mListAdatper = null; // 适配器

    private ListView mListView; // 列表

    /**
     * Backing list shared with the adapter. It is changed in place and never replaced, so
     * notifyDataSetChanged is enough after each change.
     */
    private LinkedList<RestaurantInfo> mList = null;

    private ErrorCode mErrorCode; // 错误管理

    /**
     * Page counter that starts at 1. It is incremented before each pull-up request, stepped back
     * by backPage when a request fails, and reset to 1 on a pull-down refresh.
     */
    private int mPage = 1;// 分页

    private String dishId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dishes_detail);
        Intent mIntent = getIntent();
        dishId = mIntent.getStringExtra(DISH_ID);
        initView();
    }

    private void initView() {
        mErrorCode = ErrorCode.getInstance(this);

        mPullListView = (PullToRefreshListView) aQuery.id(R.id.mainListView).getView();
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);

        mListView = mPullListView.getRefreshableView();
        mList = new LinkedList<RestaurantInfo>();
        mListAdatper = new RestaurantListAdatper(this, mList);
        mListView.setAdapter(mListAdatper);

        // The header inflated from listview_top holds iv_top_img, tv_top_content and totalView,
        // which setList fills. It is added before any data arrives.
        LinearLayout hearderViewLayout = (LinearLayout) LayoutInflater.from(aQuery.getContext()).inflate(R.layout.listview_top, null);
        mListView.addHeaderView(hearderViewLayout);

        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                setList(true, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPage++;
                setList(false, mPage);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int poistion, long arg3) {
                jumpResHome(view);
            }
        });

        // Shows the refresh indicator and fires onPullDownToRefresh, which performs the first
        // load.
        doPullRefreshing();
    }

    private void doPullRefreshing() {
        setLastUpdateTime();
        mPullListView.doPullRefreshing(true, 100);
    }

    private void setLastUpdateTime() {
        String text = DateTimeUtil.getNowDateTime();
        mPullListView.setLastUpdatedLabel(text);
    }

    /**
     * Undoes the increment made by a failed pull-up and keeps the page at 1 or above: 3 becomes 2,
     * and 1 becomes 0 and is then set back to 1.
     */
    private void backPage() {
        mPage--;
        if (mPage <= 0) {
            mPage = 1;
        }
    }

    private void jumpResHome(View view) {
        // Rows without a RestaurantInfo tag under this key are ignored.
        Object o = view.getTag(R.string.key_restaurant_info);
        if (o != null) {
            RestaurantInfo res = (RestaurantInfo) o;
            String is_member = res.getIs_member();
            // Opening a different restaurant from the last one drops advance-order state, the
            // chosen table and the price tallies, so they do not carry over. Reopening the same
            // restaurant keeps them.
            if (!res.getRes_id().trim().equals(foodApp.getLastRestaunrantId().trim())) {// 清空全局变量

                foodApp.setAdvanceOrder(false);

                foodApp.setAvailableTable(null);
                Price.clear();
                Price.PriceCountTempArray.clear();

            }

            // 前往非会员门店页面
            if (is_member != null && !is_member.equals("1")) {
                foodApp.setLastRestaunrantId(res.getRes_id());
                Intent mIntent = new Intent(this, NonMemberResHomeActivity.class);
                mIntent.putExtra("RestaurantInfo", res);
                // Both screens receive the restaurant under the "RestaurantInfo" extra and are
                // started with request code 10.
                startActivityForResult(mIntent, 10);
            } else {
                // 前往会员门店页面
                foodApp.setLastRestaunrantId(res.getRes_id());
                Intent mIntent = new Intent(this, RestaurantHomeActivity.class);
                mIntent.putExtra("RestaurantInfo", res);
                startActivityForResult(mIntent, 10);
            }
        }
    }

    // 获取列表信息
    private void setList(final boolean refresh, int page) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("dishid", dishId);
        HttpUtil<LinkedList<NewDisheDetail>> httpUtil = new HttpUtil<LinkedList<NewDisheDetail>>(aQuery, new TypeToken<LinkedList<NewDisheDetail>>() {
        }.getType());
        httpUtil.setOnHttpListener(new HttpListener<LinkedList<NewDisheDetail>>() {
            @Override
            public void initAjaxCallback(AjaxCallback<?> arg0) {
            }

            @Override
            public void abort() {
            }

            @Override
            public void callback(String url, String response, LinkedList<NewDisheDetail> data, AjaxStatus status) {
                mPullListView.onPullDownRefreshComplete();
                mPullListView.onPullUpRefreshComplete();
                setLastUpdateTime();
                int notHttpCode = status.getCode();// 得到http协议错误
                // Only a non-200 status with a null body counts as a transport failure and rolls
                // back the page. Any other response body is passed to mErrorCode.show.
                if (notHttpCode != 200 && response == null) {
                    mErrorCode.showHttpError(notHttpCode);
                    backPage();// 请求失败,将Page-1
                } else {
                    mErrorCode.show(response);
                }
                // Clearing waits for the response, so the old rows stay visible while a refresh is
                // in flight. Setting mPage to 1 here also overrides any rollback that backPage
                // just made.
                if (refresh) {
                    mList.clear();
                    mPage = 1;
                }
                int total = 0;
                String content = null;
                String dishUrl = null;
                if (data != null && data.size() > 0) {
                    // Only the first record is read. It carries the total count, the description,
                    // the image URL and this load's restaurants.
                    NewDisheDetail newDetail = data.get(0);
                    total = newDetail.getCount();
                    content = newDetail.getDescription();
                    dishUrl = newDetail.getImage_url();
                    List<RestaurantInfo> restaurants = newDetail.getRestaurants();
                    if (restaurants != null && restaurants.size() > 0) {
                        mList.addAll(restaurants);
                    }
                }
                if (dishUrl != null) {
                    ImageView iv_top_img = (ImageView) aQuery.id(R.id.iv_top_img).getView();
                    ImageLoader.getInstance().displayImage(dishUrl, iv_top_img, Constants.NEW_IMAGE_OPTIONS, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            if (bitmap != null) {
                                // The header height becomes the bitmap height times the returned
                                // scale. For example, a 300 px tall bitmap with scale 2.0 gives
                                // 600 px, and a scale of exactly 1 leaves the height unchanged.
                                float scale = ImageUtil.getWidthScale(view.getWidth(), bitmap.getWidth());
                                if (scale != 1) {
                                    int toAquiredH = (int) (bitmap.getHeight() * scale);
                                    aQuery.id(R.id.iv_top_img).height(toAquiredH, false);
                                }
                                // Redraws the list so it lays out again around the resized header.
                                mListAdatper.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                    aQuery.id(R.id.iv_top_img).visibility(View.VISIBLE);
                }
                if (!StringCheck.isEmpty(content)) {
                    aQuery.id(R.id.tv_top_content).text(content);
                    aQuery.id(R.id.tv_top_content).visibility(View.VISIBLE);
                }
                // Shows "共有N家餐馆" with the server's count. total stays 0 when no data came back.
                aQuery.id(R.id.totalView).text("共有" + total + "家餐馆");
                aQuery.id(R.id.totalView).visibility(View.VISIBLE);
                mListAdatper.notifyDataSetChanged();
                // Paging stops once the loaded rows match the server count, for example total 25
                // with 25 rows in mList. On an empty or failed response total is 0, so an empty
                // list also stops paging.
                if (total == mList.size()) {
                    mPullListView.setHasMoreData(false);
                } else {
                    mPullListView.setHasMoreData(true);
                }
            }
        });
        httpUtil.post(Constants.getUrl(getApplicationContext(), "/index.php/GetData146/getDishGroupDetail"), params);
    }
}
