/*
 * Lets the user choose ordering or menu browsing, then opens OrderDishesActivity with the
 * RestaurantDetail and restaurantID extras it received. With isFinish set it never shows its
 * layout: it forwards at once, using isScan as the browse flag, and finishes.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.beltalia.R;
import cn.beltalia.bean.RestaurantDetail;

/**
 * 点菜方式：开始点菜，或只看菜单；未登录时(isFinish)不用选，直接看菜单
 */
public class OrderDishesModeActivity extends BaseActivity {
	private RestaurantDetail mRestaurantDetail;
	private String restaurantID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mRestaurantDetail = (RestaurantDetail) intent.getSerializableExtra("RestaurantDetail");
		restaurantID = intent.getStringExtra("restaurantID");
		if (intent.getBooleanExtra("isFinish", false)) {
			goToOrderDishes(intent.getBooleanExtra("isScan", false));
			finish();
			return;
		}
		setContentView(R.layout.order_dishes_mode);
		// 点菜提交后killAllAc一起关闭
		foodApp.addActivity(this);
	}

	/**
	 * 开始点菜
	 */
	public void orderMode(View v) {
		goToOrderDishes(false);
	}

	/**
	 * 只看菜单
	 */
	public void browseMode(View v) {
		goToOrderDishes(true);
	}

	public void goToOrderDishes(Boolean isJustScan) {
		Intent intent = new Intent(this, OrderDishesActivity.class);
		intent.putExtra("RestaurantDetail", mRestaurantDetail);
		intent.putExtra("restaurantID", restaurantID);
		// The flag is put only when true, so when ordering OrderDishesActivity finds the extra
		// absent rather than false.
		if (isJustScan)
			intent.putExtra("isJustScan", isJustScan);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
}
