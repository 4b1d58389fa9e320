/*
 * Lists the signed-in user's VIP cards in a pull-to-refresh list, fetching them page by page with
 * an optional search key from the intent. Pull-down resets currentPage to 1 and replaces the list,
 * and scrolling to the end appends the next page. The last element of each reply carries the total
 * card count. The callback shows that total in the header, removes the element, and compares the
 * remaining size with the total to decide whether more pages exist. Tapping a row opens the detail
 * screen for its card, and the search button opens the search screen.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.beltalia.R;
import cn.beltalia.adapter.MineVipUserCardAdatper;
import cn.beltalia.bean.UserVipCard;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.DateTimeUtil;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.StringCheck;
import cn.beltalia.util.ToastUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.lee.pullrefresh.PullToRefreshBase;
import com.lee.pullrefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.LinkedList;

public class MineVipCardActivity extends BaseActivity{
	
	/**
	 * Intent extra key for the search text. If the extra is missing, search_content is null and
	 * getList sends an empty key.
	 */
	public static final String SEARCH_TAG = "search_content";
	private ErrorCode mErrorCode = null;
	private PreferencesUtil mPreferencesUtil;
	private ProgressDialogUtil mProgressDialogUtil = null;
	private String userId;
	private LinkedList<UserVipCard> mList;
	private PullToRefreshListView mPullListView = null;
	private MineVipUserCardAdatper mMineVipUserCardAdatper;
	/**
	 * Next page to request. It is reset to 1 on pull-down and increased after every page that
	 * arrives with data.
	 */
	private int currentPage = 1;
	private ListView mListView;
	private String search_content="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_vip_card);
		setTitle("我的会员卡");
		search_content = getIntent().getStringExtra(SEARCH_TAG);
		mPreferencesUtil = PreferencesUtil.getInstance(this);
		mErrorCode = ErrorCode.getInstance(this);
		mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
		mProgressDialogUtil.setOnDismissListener(new ProgressDialogUtil.DismissListener() {
			
			@Override
			public void onDismiss() {
				
			}
		});
		userId = mPreferencesUtil.getValue("key_user_id", "");
        if (userId == null) {
        	ToastUtil.showToast(this, "登录失效,请重新失效！");
        } else {
        	mPullListView = (PullToRefreshListView)aQuery.id(R.id.cardListView).getView();
        	// Pull-up gestures are off; further pages load automatically when the list scrolls to
        	// its end.
        	mPullListView.setPullLoadEnabled(false);
        	mPullListView.setScrollLoadEnabled(true);
        	mListView = mPullListView.getRefreshableView();
        	mList = new LinkedList<UserVipCard>();
        	mMineVipUserCardAdatper = new MineVipUserCardAdatper(this,mList);
        	mListView.setAdapter(mMineVipUserCardAdatper);
        	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int arg2,
						long arg3) {
					// The card comes from the row view's tag under key_tag, and rows without that
					// tag are ignored.
					Object o = v.getTag(R.string.key_tag);
					if (o != null) {
						UserVipCard card = (UserVipCard)o;
						Intent intent=new Intent(MineVipCardActivity.this,VipCardADetailActivity.class);
						intent.putExtra("cardId",card.getCard_id());
						startActivity(intent);
					}
				}
			});
			mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					currentPage = 1;
					getList(true);
				}
				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					getList(false);
				}
				
			});
			aQuery.id(R.id.searchVipButton).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(MineVipCardActivity.this, SearchVipCardActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			});
        	doPullRefreshing();
        }
	}

	private void getList(final boolean refresh) {
		/**
		 *.这里调用去得到数据，在json做异步获取,返回数据,再更新适配器
		 */
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		// TextUtils.isEmpty treats null as empty, so both a missing and a blank search send key
		// "".
		if (!TextUtils.isEmpty(search_content)) {
			params.put("key", search_content);
		}else{
			params.put("key", "");
		}
		params.put("current_page", currentPage);
		HttpUtil<LinkedList<UserVipCard>> httpUtil = new HttpUtil<LinkedList<UserVipCard>>(aQuery, new TypeToken<LinkedList<UserVipCard>>() {}.getType());
		httpUtil.setOnHttpListener(new HttpListener<LinkedList<UserVipCard>>() {
			
			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
				
			}
			
			@Override
			public void callback(String url, String response, LinkedList<UserVipCard> t, AjaxStatus status) {
				// Both indicators are completed whichever kind of load started the request, so
				// neither stays spinning.
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				setLastUpdateTime();
				mProgressDialogUtil.dismiss();
				int notHttpCode = status.getCode();
				// A transport failure shows the HTTP error. Processing continues only if a parsed
				// list still came back, and then with response set to null.
				if (notHttpCode != 200 && response == null) {
					mErrorCode.showHttpError(notHttpCode);
					response = null;
					if (t == null) {
						return;
					}
				}
				if (!mErrorCode.show(response)) {
					// An empty body marks the list as having no more pages.
					if (StringCheck.isEmpty(response)) {
						mPullListView.setHasMoreData(false);
					}else{
						if (t == null) {
							// A body that did not parse into a list is reported as error code
							// "-10".
							mErrorCode.show("-10");
						}else{
							// Old rows are cleared only after the new page has arrived, so a
							// failed refresh keeps the current list.
							if (refresh) {
								mList.clear();
							}
							mList.addAll(t);
							mMineVipUserCardAdatper.notifyDataSetChanged();
							currentPage++;
							if (mList.getLast() == null) {
								ToastUtil.showToast(MineVipCardActivity.this, "数据出错了！");
								return;
							}else {
								try {
									// Example: a total of "25" with a first page of 10 cards plus
									// the marker gives 11 rows. Removing the marker leaves 10,
									// which differs from 25, so more data is flagged; loading
									// stops once later pages bring the size to 25. A non-numeric
									// total is caught and logged, which leaves the header set and
									// the more-data flag unchanged.
									String total = mList.getLast().getTotal();
									aQuery.id(R.id.totalView).text("共有"+total+"张卡");
									mList.removeLast();
									int totalInt =  Integer.parseInt(total);
									if (mList.size() == totalInt ) {
										mPullListView.setHasMoreData(false);
									}else{
										mPullListView.setHasMoreData(true);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
						}
					}
				}
			}
			
			@Override
			public void abort() {
				
			}
		}).post(Constants.getUrl(aQuery.getContext(), "/index.php/User133/getUserCard"), params);
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	private void doPullRefreshing() {
		setLastUpdateTime();
		// Starts a programmatic pull-down after 100 ms. The label is set first so the header
		// already shows a time.
		mPullListView.doPullRefreshing(true, 100);
	}
	private void setLastUpdateTime() {
		mPullListView.setLastUpdatedLabel(DateTimeUtil.getNowDateTime());
	}
}
