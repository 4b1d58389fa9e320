/*
 * Shows the dishes of one dish group, whose id arrives in the jump_newid extra, in a
 * pull-to-refresh grid under a header with the group image. initView binds the adapter to list,
 * adds the header and listeners, then starts a pull-down refresh. Each setList posts the group id,
 * and its callback closes the refresh indicators, reports errors, clears list only for a
 * pull-down, appends the dishes of the first returned group and loads the header image. Tapping a
 * cell opens DishesDetailActivity for that dish.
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

import cn.beltalia.R;
import cn.beltalia.adapter.newAdapter.DishesGridListAdapter;
import cn.beltalia.bean.newBean.DishesGridList;
import cn.beltalia.bean.newBean.NewDishesGroup;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.ui.BaseActivity;
import cn.beltalia.util.Constants;
import cn.beltalia.util.DateTimeUtil;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.ImageUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.lee.pullrefresh.HeaderGridView;
import com.lee.pullrefresh.PullToRefreshBase;
import com.lee.pullrefresh.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class DishesGridListActivity extends BaseActivity {

	/**
	 * Intent extra key for the group id String, which is sent as "groupid" on every request.
	 */
	public static final String JUMP_NEWID = "jump_newid";

	private PullToRefreshGridView mPullRefreshListView;

	private HeaderGridView mGridView;
	private DishesGridListAdapter mAdapter;
	/**
	 * Backing list shared with the adapter and changed in place, so notifyDataSetChanged is enough
	 * after each change. onItemClick also indexes into it.
	 */
	private List<DishesGridList> list;
	private ErrorCode mErrorCode; // 错误管理
	private String jumpNewId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dishes_grid_list);
		Intent mIntent = getIntent();
		jumpNewId = mIntent.getStringExtra(JUMP_NEWID);
		initView();
	}

	private void initView() {
		mErrorCode = ErrorCode.getInstance(this);
		list = new ArrayList<DishesGridList>();
		mAdapter = new DishesGridListAdapter(this, list);
		LinearLayout hearderViewLayout = (LinearLayout) LayoutInflater.from(aQuery.getContext()).inflate(R.layout.listview_top, null);
		mPullRefreshListView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		mGridView = mPullRefreshListView.getRefreshableView();
		mGridView.addHeaderView(hearderViewLayout);
		mGridView.setAdapter(mAdapter);

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<HeaderGridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
				setList(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
				// A pull-up sends the same parameters as a refresh and appends the result to list
				// without clearing it.
				setList(false);
			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int poistion, long id) {
				// The row id serves as the index into list. Negative ids are skipped, so only
				// cells with a non-negative id open a detail screen.
				if (id >= 0) {
					Intent intent = new Intent(DishesGridListActivity.this, DishesDetailActivity.class);
					// The dish id is converted to a String because DishesDetailActivity reads it
					// with getStringExtra.
					intent.putExtra(DishesDetailActivity.DISH_ID, String.valueOf(list.get((int) id).getId()));
					startActivity(intent);
				}
			}
		});
		doPullRefreshing();
	}

	private void doPullRefreshing() {
		setLastUpdateTime();
		mPullRefreshListView.doPullRefreshing(true, 100);
	}

	private void setLastUpdateTime() {
		String text = DateTimeUtil.getNowDateTime();
		mPullRefreshListView.setLastUpdatedLabel(text);
	}

	private void setList(final boolean refresh) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("groupid", jumpNewId);
		HttpUtil<LinkedList<NewDishesGroup>> httpUtil = new HttpUtil<LinkedList<NewDishesGroup>>(aQuery, new TypeToken<LinkedList<NewDishesGroup>>() {
		}.getType());
		httpUtil.setOnHttpListener(new HttpListener<LinkedList<NewDishesGroup>>() {
			@Override
			public void initAjaxCallback(AjaxCallback<?> arg0) {
			}

			@Override
			public void abort() {
			}

			@Override
			public void callback(String url, String response, LinkedList<NewDishesGroup> data, AjaxStatus status) {
				mPullRefreshListView.onPullDownRefreshComplete();
				mPullRefreshListView.onPullUpRefreshComplete();
				setLastUpdateTime();
				int notHttpCode = status.getCode();// 得到http协议错误
				// Only a non-200 status with a null body goes to showHttpError. Every other
				// response, including a failed one that has a body, is passed to mErrorCode.show.
				if (notHttpCode != 200 && response == null) {
					mErrorCode.showHttpError(notHttpCode);
				} else {
					mErrorCode.show(response);
				}
				// Clearing waits for the response, so the old cells stay visible during a
				// pull-down.
				if (refresh) {
					list.clear();
				}
				if (data != null && data.size() > 0) {
					NewDishesGroup group = data.get(0);
					String imgUrl = group.getImage_url();
					if (imgUrl != null) {
						ImageView iv_top_img = (ImageView) aQuery.id(R.id.iv_top_img).getView();
						ImageLoader.getInstance().displayImage(imgUrl, iv_top_img, Constants.NEW_IMAGE_OPTIONS, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String s, View view) {

							}

							@Override
							public void onLoadingFailed(String s, View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String s, View view, Bitmap bitmap) {
								if (bitmap != null) {
									float scale = ImageUtil.getWidthScale(view.getWidth(), bitmap.getWidth());
									if (scale != 1) {
										// The height becomes the bitmap height times the returned
										// scale. For example, a 200 px tall bitmap at scale 1.5
										// gives 300 px, and a scale of 1 keeps the height.
										int toAquiredH = (int) (bitmap.getHeight() * scale);
										aQuery.id(R.id.iv_top_img).height(toAquiredH, false);
									}
									mAdapter.notifyDataSetChanged();
								}

							}

							@Override
							public void onLoadingCancelled(String s, View view) {

							}
						});
						// The image view is made visible at once, before the download finishes.
						aQuery.id(R.id.iv_top_img).visibility(View.VISIBLE);
					}
					List<DishesGridList> dishes = group.getDishes();
					if (dishes != null && dishes.size() > 0) {
						list.addAll(dishes);
					}

				}
				mAdapter.notifyDataSetChanged();
				// Paging is switched off after every load, whatever came back.
				mPullRefreshListView.setHasMoreData(false);
			}
		});
		httpUtil.post(Constants.getUrl(getApplicationContext(), "/index.php/GetData146/getDishGroup"), params);
	}
}
