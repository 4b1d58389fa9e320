/*
 * Shows one food item at a time from a list passed in the launching Intent, and opens the
 * restaurant page, the order screen or the large picture. The user moves through the list with
 * next and previous or by swiping horizontally. currentPosition indexes mList, and setPage clamps
 * it and draws mList.get(currentPosition). next and previous move the index and then call setPage,
 * or getFood near the end, which appends a server page and calls setPage from its callback. When
 * opened from the home page, the paging buttons are hidden and next never fetches.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.beltalia.R;
import cn.beltalia.bean.FoodBean;
import cn.beltalia.bean.RestaurantInfo;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.AnimateFirstDisplayListener;
import cn.beltalia.util.CacheUtil;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.NoDoubleClick;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.StringCheck;
import cn.beltalia.util.ToastUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class FoodDetailActivity extends BaseActivity {
    /**
     * currentPosition indexes mList; currentPage is the last server page requested and is rolled
     * back whenever a fetch fails.
     */
    private int currentPosition, currentPage;
	private ProgressDialogUtil mProgressDialogUtil;
	private Boolean isComeHome = false;// 是否从首页跳转过来
	private ErrorCode mErrorCode;
	private String  typeId,order_type;
	private FoodBean currentFood;
	/**
	 * Holds the items from the Intent plus any pages appended by getFood.
	 */
	private LinkedList<FoodBean> mList;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.food_detail);
		
		Intent intent = getIntent();
		// If the extra is missing, list is null and nothing is drawn, because setPage runs only
		// for a non-empty list.
		List<FoodBean> list = (List<FoodBean>) intent.getSerializableExtra("List");
		mList = new LinkedList<FoodBean>();
		typeId=intent.getStringExtra("typeId");
		order_type = intent.getStringExtra("order_type");
		// Defaults are page 1 and position 0 when the extras are absent.
		currentPage = intent.getIntExtra("currentPage", 1);
		currentPosition = intent.getIntExtra("position", 0);
		isComeHome = intent.getBooleanExtra("isComeHome", false);
		mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
		mProgressDialogUtil.setOnDismissListener(new ProgressDialogUtil.DismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		mErrorCode = ErrorCode.getInstance(this);
		if (list != null && list.size() > 0) {
			mList.addAll(list);
			setPage();
		}
		// Replaces the paging buttons with the restaurant home button.
		if(isComeHome){
			aQuery.id(R.id.lastButton).visibility(View.GONE);
			aQuery.id(R.id.nextButton).visibility(View.GONE);
			aQuery.id(R.id.resHomeBtn).visibility(View.VISIBLE);
		}
	}



	private void setPage() {
		// Clamps the index: below zero it resets to 0 with a toast, and past the end it becomes
		// the last index silently; in both cases it returns without redrawing.
		if (currentPosition < 0) {
			currentPosition = 0;
			ToastUtil.showToast(this, "已经是第一个美食了.");
			return;
		}
		if (currentPosition >= mList.size()) {
			currentPosition = mList.size() - 1;
			return;
		}
		currentFood = mList.get(currentPosition);

		ImageLoader.getInstance().displayImage(currentFood.getPic_url(), aQuery.id(R.id.picView).getImageView(), Constants.IMAGE_OPTIONS, animateFirstListener);
		String foodname = currentFood.getFood_name();
		String resName = currentFood.getRes_name();
		// A price of "0" shows only the weight; otherwise it shows the price with 元, plus
		// "/weight" when a weight exists, e.g. price "12" and weight "500g" give "12元/500g".
		if(!currentFood.getFood_price().equals("0")){
			if(TextUtils.isEmpty(currentFood.getWeight())){
				aQuery.id(R.id.priceView).text(currentFood.getFood_price() + "元");
			} else {
				aQuery.id(R.id.priceView).text(currentFood.getFood_price() + "元/" + currentFood.getWeight());
			}
		} else {
			aQuery.id(R.id.priceView).text(currentFood.getWeight());
		}
		
		// Prefixes a main-ingredient line only when one exists, so the description starts directly
		// otherwise.
		String baseFood = currentFood.getBaseFood();
		if (TextUtils.isEmpty(baseFood)) {
			baseFood = "";
		} else {
			baseFood = "主料:" + baseFood + "\n";
		}
		String desc = baseFood + currentFood.getFood_desc();
		aQuery.id(R.id.nameView).text(foodname);
		aQuery.id(R.id.addressView).text(currentFood.getRes_address());
		aQuery.id(R.id.descView).text(desc);
		aQuery.id(R.id.resnameView).text(resName);
		// The handlers read currentFood when clicked, so they follow later page changes; each
		// setPage call sets them again.
		aQuery.id(R.id.resnameView).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getResInfoById(currentFood.getRes_id());
			}
		});
		aQuery.id(R.id.resHomeBtn).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getResInfoById(currentFood.getRes_id());
			}
		});
		LinearLayout picImageView = (LinearLayout) findViewById(R.id.linear_imgaes);
		// 左右滑动切换美食，点击查看大图
		picImageView.setOnTouchListener(new View.OnTouchListener() {
			private int lastX = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {						
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						lastX = (int)event.getX();
						break;
					case MotionEvent.ACTION_UP:
						// A leftward drag over 200 px goes to the next item and a rightward one to
						// the previous; anything shorter counts as a tap that opens the picture
						// detail, and the fast-click guard is checked before each branch.
						if (!NoDoubleClick.isFastClick() && lastX - event.getX() > 200) {
							next(v);
						}
						else if (!NoDoubleClick.isFastClick() && lastX - event.getX() < -200) {
							previous(v);
						}
						else if (!NoDoubleClick.isFastClick()){
							//点击图片查看大图
							Intent intent = new Intent(FoodDetailActivity.this, DishPicDetailActivity.class);
							intent.putExtra("dishesId", currentFood.getFood_id());
							startActivity(intent);
						}
						break;
				}				
				return true;
			}
		});
	}
	

	public void goToOrderDishes(View v) {
		Intent intent = new Intent(this, OrderDishesActivity.class);
		intent.putExtra("restaurantID", currentFood.getRes_id());
		intent.putExtra("isJustScan", true);
		startActivity(intent);
	}
	/**
	 * Sends res_id with a progress dialog; on a non-empty result it opens the restaurant home with
	 * the first entry, and on a null or empty one it only dismisses the dialog.
	 */
	public void getResInfoById(String resId){
		HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("res_id", resId);
        mProgressDialogUtil.show();
        HttpUtil<LinkedList<RestaurantInfo>> httpUtil = new HttpUtil<LinkedList<RestaurantInfo>>(aQuery, 
                new TypeToken<LinkedList<RestaurantInfo>>() {}.getType());
        httpUtil.setOnHttpListener(new HttpListener<LinkedList<RestaurantInfo>>() {

            @Override
            public void callback(String url, String response, LinkedList<RestaurantInfo> t, AjaxStatus status) {
            	mProgressDialogUtil.dismiss();
            	if (t == null || t.isEmpty()) {
            		return;
            	}
            	Intent intentRes =new Intent();
				intentRes.putExtra("RestaurantInfo", t.get(0));
				intentRes.setClass(FoodDetailActivity.this, RestaurantHomeActivity.class);
				startActivity(intentRes);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }

            @Override
            public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {}

            @Override
            public void abort() {}
            
        }).get(Constants.getUrl(getApplicationContext(), "/index.php/GetData133/getResById_2"), param);

	}
	/**
	 * Only decrements; setPage handles stepping below the first item.
	 */
	public void previous(View view) {
		if (!NoDoubleClick.isFastClick()) {
			currentPosition -= 1;
			setPage();
		}
	}
	/**
	 * Becomes true once a fetched page has fewer than 10 items, after which next stops requesting
	 * more.
	 */
	boolean lastPageLoaded = false;
	public void next(View view) {
		if (!NoDoubleClick.isFastClick()) {
			currentPosition += 1;
			if(isComeHome){
				setPage();
			}else {
				// Reaching the last index triggers a fetch while more pages may exist, e.g. with
				// 10 items, moving from 8 to 9 requests the next page. After the last page, index
				// 10 is pulled back to 9 with a toast, and index 9 simply draws.
				if(currentPosition >= mList.size() - 1){//最后一个美食
					if(!lastPageLoaded){
						currentPage++;
						getFood();
					} else if (currentPosition > mList.size() - 1) {
						currentPosition = mList.size() - 1;
						ToastUtil.showToast(this, "已经是最后一个美食了.");
					} else {
						setPage();
					}
				} else {
					setPage();
				}
			}
		}
	}
	
	private void getFood() {
		mProgressDialogUtil.show();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("current_page", currentPage);
		// An empty typeId or "unlimited" leaves the type filter out of the request.
		if (!TextUtils.isEmpty(typeId) && !typeId.equals("unlimited")) {
			params.put("typeId", typeId);
		}
		params.put("order_type", order_type);
		HttpUtil<LinkedList<FoodBean>> httpUtil = new HttpUtil<LinkedList<FoodBean>>(aQuery,
				new TypeToken<LinkedList<FoodBean>>() {

				}.getType());
		httpUtil.setOnHttpListener(new HttpListener<LinkedList<FoodBean>>() {

			@Override
			public void callback(String url, String response, LinkedList<FoodBean> t, AjaxStatus status) {
				mProgressDialogUtil.dismiss();
				// A non-200 code with no body is treated as a network failure.
				int notHttpCode = status.getCode();
				if (notHttpCode != 200 && response == null) {
					// 网络错误
					mErrorCode.showHttpError(notHttpCode);
					// Every failure path decrements currentPage, so the next attempt asks for the
					// same page again.
					currentPage--;
					return;
				}
				if (mErrorCode.show(response)) {
					currentPage--;
					return;
				}
				if (StringCheck.isEmpty(response)) {
					currentPage--;
					return;
				}
				
				if (t == null) {
					mErrorCode.show("-10");
					currentPage--;
					return;
				}
				
				// Appends the page, then drops the last element of the combined list, e.g. 10 old
				// plus 10 new leaves 19.
				mList.addAll(t);
				mList.removeLast();
				if(t.size() < 10){
					lastPageLoaded = true;
				}
				setPage();
				// Caches the raw response under the request URL after drawing; a write failure is
				// only logged.
				try {
					CacheUtil.setJsonCache(FoodDetailActivity.this, url, response);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
			}

			@Override
			public void abort() {
			}
		}).get(Constants.getUrl(getApplicationContext(), "/index.php/GetData133/getFineFood"), params);
	}
}
