/*
 * Hosts a restaurant's detail screen with three tab fragments switched by the tab buttons.
 * onCreate reads the RestaurantDetail and coordinates from the launching Intent, takes the id and
 * title from its first member and opens tab 0; the fragments can read this state back through the
 * public getters.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.beltalia.R;
import cn.beltalia.bean.RestaurantDetail;
import cn.beltalia.bean.RestaurantMember;

import com.androidquery.AQuery;

/**
 * 商家详情：简介、相册、资讯三个标签页
 */
public class BusinessDetailFragmentTabs extends FragmentActivity {

	private AQuery aQuery;
	private RestaurantDetail mRestaurantDetail;
	private String restaurantId = "";
	private String latitude;// 纬度
	private String longitude;// 经度

	/**
	 * TAB_CLASSES and TAB_IDS are parallel: index i names both a fragment class and its tab
	 * button, so both arrays must keep the same length and order.
	 */
	private static final Class<?>[] TAB_CLASSES = { BusinessSummaryFragment.class, BusinessAlbumFragment.class,
			BusinessInformationFragment.class };
	private static final int[] TAB_IDS = { R.id.summaryTab, R.id.albumTab, R.id.informationTab };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_detail_tabs);
		aQuery = new AQuery(this);

		Intent intent = getIntent();
		mRestaurantDetail = (RestaurantDetail) intent.getSerializableExtra("RestaurantDetail");
		longitude = intent.getStringExtra("longitude");
		latitude = intent.getStringExtra("latitude");
		// 商家ID和名称取自详情的第一个商家信息
		RestaurantMember member = mRestaurantDetail.getMember_rs().get(0);
		restaurantId = member.getRes_id();
		aQuery.id(R.id.titleView).text(member.getRes_name());

		aQuery.id(R.id.backButton).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		for (int i = 0; i < TAB_IDS.length; i++) {
			final int index = i;
			aQuery.id(TAB_IDS[i]).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentTab(index);
				}
			});
		}
		setCurrentTab(0);
	}

	/**
	 * 显示第index个标签页，其余隐藏；页面第一次显示时才创建
	 */
	public void setCurrentTab(int index) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < TAB_CLASSES.length; i++) {
			// The simple class name serves as the fragment tag, so each tab is added once and
			// found again on later switches.
			String tag = TAB_CLASSES[i].getSimpleName();
			Fragment fragment = fm.findFragmentByTag(tag);
			if (i == index) {
				if (fragment == null) {
					ft.add(R.id.tabcontent, Fragment.instantiate(this, TAB_CLASSES[i].getName(), null), tag);
				} else {
					ft.show(fragment);
				}
				aQuery.id(TAB_IDS[i]).textColor(getResources().getColor(R.color.text_color_red));
			} else {
				if (fragment != null) {
					// Hidden, not removed, so a tab keeps its views and state when the user
					// returns to it.
					ft.hide(fragment);
				}
				aQuery.id(TAB_IDS[i]).textColor(Color.DKGRAY);
			}
		}
		// Lets a switch made after onSaveInstanceState go through instead of throwing; that change
		// may be lost if the activity is restored.
		ft.commitAllowingStateLoss();
	}

	public RestaurantDetail getmRestaurantDetail() {
		return mRestaurantDetail;
	}

	public String getRestaurantId() {
		return restaurantId;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
