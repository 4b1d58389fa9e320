/*
 * Shows the restaurants that offer one dish, with a header image, description and total count
 * taken from the server. onCreate reads the dish id from the Intent, then initView builds a
 * pull-to-refresh list with a header and starts the first load. setList posts the dish id, takes
 * the first element of the reply for count, description, image and restaurant rows, and appends
 * those rows to mList, which the adapter displays. mPage moves forward on scroll loading, back on
 * a failed request, and is reset to 1 on refresh. Tapping a row opens either the member or the
 * non-member restaurant home screen.
 */
package cn.beltalia.ui;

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
     * Intent extra key for the dish id; callers must put it as a String, because onCreate reads it
     * with getStringExtra.
     */
    public static final String DISH_ID= "dish_id";
    private ErrorCode mErrorCode;
    private ListView mListView;
    private PullToRefreshListView mPullListView = null;
    private RestaurantListAdatper mListAdatper = null;
    /**
     * The same list object is handed to the adapter, so setList changes it in place and then calls
     * notifyDataSetChanged.
     */
    private LinkedList<RestaurantInfo> mList = null;
    /**
     * One-based page counter shared by the refresh listener, backPage and the response callback.
     */
    private int mPage = 1;
    private String dishId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dishes_detail);

        // Read before initView because the first load started there posts this id.
        dishId = getIntent().getStringExtra(DISH_ID);
        initView();

    }

    private void initView(){
        mErrorCode = ErrorCode.getInstance(this);
        mPullListView = (PullToRefreshListView) aQuery.id(R.id.mainListView).getView();
        // Loading more is triggered by scrolling to the end instead of by pulling from the bottom.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        mListView = mPullListView.getRefreshableView();

        mList = new LinkedList<RestaurantInfo>();
        mListAdatper = new RestaurantListAdatper(this, mList);
        mListView.setAdapter(mListAdatper);

        LinearLayout hearderViewLayout = (LinearLayout) LayoutInflater.from(
                aQuery.getContext()).inflate(R.layout.listview_top, null);
        mListView.addHeaderView(hearderViewLayout);

        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always asks for page 1; mPage itself is reset to 1 only when the
                // response arrives.
                setList(true, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request; backPage undoes this if the request
                // fails.
                ++mPage;
                setList(false, mPage);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int poistion, long arg3) {
                jumpResHome(view);
            }
        });

        // The first load runs as a programmatic pull-down refresh, so it uses the same path as a
        // manual one.
        doPullRefreshing();
    }

    private void doPullRefreshing(){
        setLastUpdateTime();
        mPullListView.doPullRefreshing(true, 100);
    }

    private void setLastUpdateTime() {

        mPullListView.setLastUpdatedLabel(DateTimeUtil.getNowDateTime());
    }
    /**
     * Steps the page back after a failed request, never going below 1; for example a failed page 1
     * goes to 0 and is clamped back to 1.
     */
    private void backPage() {
        --mPage;
        if (mPage <= 0) {
            mPage = 1;
        }
    }

    /**
     * Rows without a RestaurantInfo tag under key_restaurant_info are ignored.
     */
    private void jumpResHome(View view) {

        Object o = view.getTag(R.string.key_restaurant_info);
        if (o != null) {
            RestaurantInfo info = (RestaurantInfo) o;
            String is_member = info.getIs_member();

            // Moving to a different restaurant than the last one clears the advance order flag,
            // the available table and both price stores; the ids are trimmed first, so "12 " and
            // "12" count as the same restaurant.
            if (!info.getRes_id().trim().equals(foodApp.getLastRestaunrantId().trim())) {
                foodApp.setAdvanceOrder(false);
                foodApp.setAvailableTable(null);
                Price.clear();
                Price.PriceCountTempArray.clear();
            }
            // A null or "1" is_member opens RestaurantHomeActivity, and any other value opens
            // NonMemberResHomeActivity; both record the restaurant id and use request code 10.
            if (is_member == null || is_member.equals("1")) {
                foodApp.setLastRestaunrantId(info.getRes_id());
                Intent intent = new Intent(this, RestaurantHomeActivity.class);
                intent.putExtra("RestaurantInfo", info);
                startActivityForResult(intent, 10);
            } else {
                foodApp.setLastRestaunrantId(info.getRes_id());
                Intent intent = new Intent(this, NonMemberResHomeActivity.class);
                intent.putExtra("RestaurantInfo", info);
                startActivityForResult(intent, 10);
            }
        }


    }
    /**
     * When refresh is true, mList is cleared only inside the callback, so the old rows stay
     * visible until the reply arrives.
     */
    private void setList(final boolean refresh, int page) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("dishid", dishId);

        HttpUtil<LinkedList<NewDisheDetail>> httpUtil =
                new HttpUtil<>(aQuery, new TypeToken<LinkedList<NewDisheDetail>>() {
                }.getType());
        httpUtil.setOnHttpListener(new HttpListener<LinkedList<NewDisheDetail>>() {
            @Override
            public void initAjaxCallback(AjaxCallback<?> callback) {

            }

            @Override
            public void callback(String url, String response, LinkedList<NewDisheDetail> newDisheDetails, AjaxStatus status) {

                // Both completion calls are made because the request may have come from either
                // gesture.
                mPullListView.onPullDownRefreshComplete();
                mPullListView.onPullUpRefreshComplete();
                setLastUpdateTime();
                int notHttpCode = status.getCode();
                // A 200 status or any non-null body goes to mErrorCode.show; otherwise the HTTP
                // error is shown and the page is rolled back.
                if (notHttpCode == 200 || response != null) {
                    mErrorCode.show(response);
                } else {
                    mErrorCode.showHttpError(notHttpCode);
                    backPage();
                }

                // This runs after the error handling whatever the outcome, so a failed refresh
                // still empties the list and resets the page.
                if (refresh) {
                    mList.clear();
                    mPage = 1;
                }
                String description = null;
                String reurl = null;
                int count = 0;
                // Only the first element of the reply is used; an empty or null reply leaves the
                // count at 0 and adds no rows.
                if (newDisheDetails != null && newDisheDetails.size() > 0) {
                    NewDisheDetail detail = newDisheDetails.get(0);
                    count = detail.getCount();
                    description = detail.getDescription();
                    reurl = detail.getImage_url();
                    List<RestaurantInfo> restaurants = detail.getRestaurants();
                    if (restaurants != null && restaurants.size() > 0) {
                        mList.addAll(restaurants);
                    }
                }

                // The header image is loaded and shown only when the reply carried an image URL.
                if (reurl != null) {
                    ImageView iv_img = (ImageView) aQuery.id(R.id.iv_top_img).getView();
                    ImageLoader.getInstance().displayImage(reurl, iv_img, Constants.NEW_IMAGE_OPTIONS, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            if (bitmap != null) {
                                // The image view's height becomes the bitmap height times the
                                // factor from ImageUtil.getWidthScale, and only when that factor
                                // is not 1; for example, a factor of 2 and a bitmap height of 300
                                // set a height of 600.
                                float w = ImageUtil.getWidthScale(view.getWidth(), bitmap.getWidth());
                                if (w != 1) {
                                    int height = (int) (bitmap.getHeight() * w);
                                    aQuery.id(R.id.iv_top_img).height(height, false);
                                }
                                mListAdatper.notifyDataSetChanged();
                            }

                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                    aQuery.id(R.id.iv_top_img).visibility(View.VISIBLE);
                }
                if (!StringCheck.isEmpty(description)) {
                    aQuery.id(R.id.tv_top_content).text(description);
                    aQuery.id(R.id.tv_top_content).visibility(View.VISIBLE);
                }

                // Shows the server's total count, which is not the number of rows loaded so far.
                aQuery.id(R.id.totalView).text("共有" + count + "家餐馆");
                aQuery.id(R.id.totalView).visibility(View.VISIBLE);
                mListAdatper.notifyDataSetChanged();
                // Scroll loading stops once the loaded rows equal the server count; for example, a
                // count of 25 with 25 rows disables it, while 20 rows keep it enabled.
                if (count == mList.size()) {
                    mPullListView.setHasMoreData(false);
                } else {
                    mPullListView.setHasMoreData(true);
                }
            }

            @Override
            public void abort() {

            }
        });
        // Posts the dishid parameter to the path resolved by Constants.getUrl, and the reply is
        // parsed as a list of NewDisheDetail.
        httpUtil.post(Constants.getUrl(getApplicationContext(), "/index.php/GetData146/getDishGroupDetail"), params);
    }


}
