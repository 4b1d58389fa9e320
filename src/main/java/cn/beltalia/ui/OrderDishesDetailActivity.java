/*
 * Shows the dishes of one restaurant one group at a time and lets the user add or remove them from
 * the order. A tab indicator picks a group, and each pick resets the dish pager and calls
 * setContent, which loads pages of dishes from the temporary cache or the server and passes them
 * to doList. Each page ends with a marker entry that carries total_count, which doList reads and
 * removes. Swiping past the last loaded dish loads the next page. Per-dish counts live in
 * priceCounts, copied to Price.PriceCountTempArray per group, while Price holds the order and its
 * totals.
 */
package cn.beltalia.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.adapter.DishesDetailAdatper;
import cn.beltalia.adapter.DishesDetailItemAdatper;
import cn.beltalia.adapter.DishesMinusAdatper;
import cn.beltalia.bean.DishesDetail;
import cn.beltalia.bean.DishesGroup;
import cn.beltalia.bean.RestaurantDetail;
import cn.beltalia.bean.cookAttrBean;
import cn.beltalia.bean.cookAttrOptionBean;
import cn.beltalia.bean.cookTypeBean;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.CacheUtil;
import cn.beltalia.util.CallbackManager;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.Price;
import cn.beltalia.util.PriceWdiget;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.ToastUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.viewpagerindicator.TabPageIndicator;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Uses a second pager with tabs for the groups and a lower pager for the dishes of the selected
 * group.
 */
public class OrderDishesDetailActivity extends BaseActivity {
	private TabPageIndicator indicator;
	private ViewPager mViewPager;
	private DishesDetailItemAdatper detailItemAdatper;
	private List<DishesGroup> dishesGroups;
	/**
	 * currentPage is the next page to request, starting at 1 and raised by doList after each page.
	 * The other two fields index the selected group and dish.
	 */
	private int currentPage, currentGroupIndex, currentItemIndex;
	/**
	 * Holds the loaded dishes of the current group, with each page's marker entry already removed.
	 */
	private LinkedList<DishesDetail> itemList;
	/**
	 * When true, the screen is browse-only: the plus, submit and ordered-summary views are hidden.
	 */
	private Boolean isJustScan;
	private String restaurantID;
	private ImageButton minusButton, plusButton;
	private EditText priceEdit;
	private Context mContext;
	private Dialog minusListDialog;
	/**
	 * Holds ordered counts for the current group by dish index, kept one slot longer than itemList
	 * so index lookups stay in range.
	 */
	private List<Integer> priceCounts = new ArrayList<Integer>();
	/**
	 * Set once a page has been applied; the swipe handler only requests another page while it is
	 * true, and clears it before doing so.
	 */
	private boolean loadFinish = false;
	/**
	 * Records that the order changed here, so onDestroy can broadcast it.
	 */
	private boolean orderChange = false;
	/**
	 * The group's dish count taken from the last page's marker entry; it stops swipe loading at
	 * the final dish.
	 */
	private int totalcount = 0;
	private CallbackManager mCallbackManager;
	private ErrorCode mErrorCode;
	private ProgressDialogUtil mProgressDialogUtil;
	private RestaurantDetail mRestaurantDetail;

	/**
	 * Both branches leave priceCounts at itemList.size() + 1 entries, as long as it was not
	 * already longer. For example, with 10 dishes and an empty list, reset adds 0 plus 10 zeros,
	 * giving 11. Without reset, one 0 is added first, making the size 1, then am = 10 - 1 + 1 = 10
	 * more are added. Existing counts are kept, so this is called after a page is appended.
	 */
	public void refreshPrices(boolean reset) {
		if (reset) {
			priceCounts.clear();
			priceCounts.add(0);
			for (int i = 0; i < itemList.size(); i++) {
				priceCounts.add(0);
			}
		} else {
			priceCounts.add(0);
			int am = itemList.size() - priceCounts.size() + 1;
			for (int i = 0; i < am; i++) {
				priceCounts.add(0);
			}
		}
	}

	/**
	 * Opens the ordered-dishes screen with request code 100, which onActivityResult matches to
	 * refresh totals and counts.
	 */
	public void subimtButton(View v) {
		Intent intent = new Intent(this, OrderedDishesActivity.class);
		intent.putExtra("RestaurantDetail", mRestaurantDetail);
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_dishes_detail);
		mContext = this;
		foodApp.addActivity(this);
		minusButton = (ImageButton) findViewById(R.id.minusButton);
		plusButton = (ImageButton) findViewById(R.id.plusButton);
		priceEdit = (EditText) findViewById(R.id.priceEdit);
		// The callback manager, error helper and progress dialog come from getInstance calls tied
		// to this activity.
		mCallbackManager = CallbackManager.getInstance(this);
		mErrorCode = ErrorCode.getInstance(this);
		mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
		mProgressDialogUtil.setOnDismissListener(new ProgressDialogUtil.DismissListener() {
			
			@SuppressWarnings({ "rawtypes", "unchecked" })
			@Override
			public void onDismiss() {
				// Closing the progress dialog aborts every request registered under this key by
				// setContent's initAjaxCallback.
				mCallbackManager.abort(OrderDishesActivity.CALLBACK_100);
			}
		});
		// Each extra has a default: page 1 and group 0. The group list and restaurant detail
		// arrive as serialized objects.
		Intent intent = getIntent();
		currentPage = intent.getIntExtra("currentPage", 1);
		currentGroupIndex = intent.getIntExtra("currentGroupIndex", 0);
		currentItemIndex = intent.getIntExtra("currentItemIndex", -1);
		restaurantID = intent.getStringExtra("restaurantID");
		isJustScan = intent.getBooleanExtra("isJustScan", false);
		dishesGroups = (List<DishesGroup>) intent.getSerializableExtra("dishesGroups");
		mRestaurantDetail = (RestaurantDetail) intent.getSerializableExtra("RestaurantDetail");
		ViewPager mViewPager1 = (ViewPager) findViewById(R.id.picViewPagerTemp);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		DishesDetailAdatper detailAdatper = new DishesDetailAdatper(this, dishesGroups);
		mViewPager1.setAdapter(detailAdatper);
		indicator.setViewPager(mViewPager1);
		// The start group is chosen before the page-change listener below is attached, so its
		// reset does not run while itemList is still null.
		indicator.setCurrentItem(currentGroupIndex);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentGroupIndex = position;
				currentItemIndex = 0;
				currentPage = 1;
				itemList.clear();
				refreshPrices(true);
				detailItemAdatper = new DishesDetailItemAdatper(OrderDishesDetailActivity.this, itemList);
				mViewPager.setAdapter(detailItemAdatper);
				loadFinish = false;
				aQuery.id(R.id.ic_is_new).visibility(View.GONE);
				minusButton.setVisibility(View.GONE);
				priceEdit.setVisibility(View.GONE);
				setContent(currentGroupIndex,false);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		itemList = new LinkedList<DishesDetail>();
		detailItemAdatper = new DishesDetailItemAdatper(this, itemList);
		// With itemList empty, this leaves priceCounts with a single 0, so index 0 is valid before
		// the first page arrives.
		refreshPrices(false);
		mViewPager = (ViewPager) findViewById(R.id.picViewPager);
		mViewPager.setAdapter(detailItemAdatper);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentItemIndex = position;
				setMenu(position);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Detects a leftward drag on the last loaded dish and loads the next page. It returns
		// false so the pager still handles the gesture itself.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			private int lastX = 0;
			private long time = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastX = (int) event.getX();
					time = System.currentTimeMillis();
					break;

				case MotionEvent.ACTION_MOVE:
					// A move counts only once more than 100 ms have passed since the touch went
					// down or since the last load began. A drag of over 50 px to the left on the
					// last loaded item is needed.
					if (System.currentTimeMillis() - time > 100) {
						if (lastX - event.getX() > 50
								&& currentItemIndex == itemList.size() - 1) {
							if (loadFinish) {
								// Restarting the timer means a continued drag cannot fire a second
								// load straight away.
								time = System.currentTimeMillis();
								// When the dish is the last of totalcount, a toast says there are
								// no more dishes instead of a request being made.
								if(currentItemIndex!=totalcount-1){
								loadFinish = false;
								setContent(currentGroupIndex, true);
								}else{
									ToastUtil.showToast(OrderDishesDetailActivity.this, "没有更多菜品了，请看其他类别的菜品.");	
								}
							} else {
								loadFinish = false;
							}
						}
					}
					break;
				case MotionEvent.ACTION_UP:

					break;

				default:
					break;
				}
				return false;
			}
		});

		setContent(currentGroupIndex,false);
		// Price.getCount returns the order totals in the form setPrice expects.
		setPrice(Price.getCount());
		// JUST SCAN
		if (isJustScan) {
			plusButton.setVisibility(View.INVISIBLE);
			findViewById(R.id.subimtButton).setVisibility(View.INVISIBLE);
			findViewById(R.id.orderedView).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shown when the minus button is pressed on a dish that has cook types or attributes, so the
	 * user picks which ordered variant to remove. position is the dish index that setMenu was
	 * built for.
	 */
	private void showMinuDialog(final List<Price.OrderedBean> orderedBeans,
			final int position, final EditText nEditText,
			final ImageButton minuButton) {
		minusListDialog = new Dialog(mContext, R.style.clearDialog);
		Window window = minusListDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.CENTER;
		window.setContentView(R.layout.dishes_minu_list_dialog);
		ListView cookTypeListView = (ListView) window
				.findViewById(R.id.dishes_minus_list);
		DishesMinusAdatper dishesMinusAdatper = new DishesMinusAdatper(mContext,
				orderedBeans);
		cookTypeListView.setAdapter(dishesMinusAdatper);
		cookTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
					long id) {
				// Each row carries its OrderedBean as a tag under R.string.key_tag.
				Object obj = view.getTag(R.string.key_tag);
				Price.OrderedBean orderedBean = (Price.OrderedBean) obj;
				List<cookTypeBean> cookTypeBeans = orderedBean.cookTypeBeans;
				List<cookAttrOptionBean> cookAttrOptionBeans = orderedBean.cookAttrOptionBeans;
				// A count of 0 with isPlus false removes this variant from the order through
				// Price. The returned totals then update the summary.
				int arr[] = Price.setOrdered(currentGroupIndex,
						currentItemIndex, orderedBean.detail, orderedBean.priceInt, 0,
						cookTypeBeans, cookAttrOptionBeans, false);
				setPrice(arr);
				orderChange = true;

				// The shown count drops by one. Below 1, the count field and minus button are
				// hidden.
				int cur_number = Integer.parseInt(nEditText.getText()
						.toString()) - 1;
				nEditText.setText(String.valueOf(cur_number));
				if (cur_number < 1) {
					nEditText.setVisibility(View.INVISIBLE);
					minuButton.setVisibility(View.INVISIBLE);
				}
				priceCounts.set(position, cur_number);
				// Stores the group's counts so they can be restored after a group change or
				// return, then closes the dialog.
				Price.PriceCountTempArray.put(currentGroupIndex, priceCounts);
				minusListDialog.dismiss();
			}
		});
		minusListDialog.show();
	}

	/**
	 * arr[0] is the total in yuan and arr[1] the number of dishes. For example, {36, 2} gives
	 * "已点2个菜    36元". A total of 0 shows only "已点0个菜".
	 */
	private void setPrice(int[] arr) {
		String count = "已点" + arr[1] + "个菜    " + arr[0] + "元";
		if (arr[0] == 0) {
			count = "已点0个菜";
		}

		aQuery.id(R.id.orderedView).text(count);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sends the broadcast only if something was added or removed while this screen was open.
		if (orderChange) {
			sendBroadcast(new Intent("cn.beltalia.order.change.tag.action"));
		}
	}

	/**
	 * Builds the page the way getCompleteUrl does, so cache keys match requests. It first joins
	 * cached pages 1..currentPage, dropping the marker entry from every page except the current
	 * one, because doList removes the last entry itself.
	 */
	private void setContent(final int position,final boolean loadNextPage) {
		mProgressDialogUtil.show();
		DishesGroup dishesGroup = dishesGroups.get(position);
		String group_id = dishesGroup.getGroup_id();
		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("res_id", restaurantID);
		params.put("group_id", group_id);
		params.put("current_page", currentPage);

		Type type = new TypeToken<List<DishesDetail>>() {
		}.getType();
		HttpUtil<List<DishesDetail>> httpUtil = new HttpUtil<List<DishesDetail>>(aQuery,type);
		final String completeUrl = getCompleteUrl(httpUtil,group_id,currentPage);
		
		List<DishesDetail> temp = new ArrayList<DishesDetail>();
		for(int i = 1;i <= currentPage;i++){
			String url = getCompleteUrl(httpUtil,group_id, i);
			List<DishesDetail> list = getCache(url, type, position);
			if(list != null && list.size() > 0){
				if(i != currentPage){
					int size = list.size()-1;
					list.remove(size);//去掉total_count
				}
				temp.addAll(list);
			}
		}

		// The cache is used only if it holds more than the shown dishes plus one marker. For
		// example, with 10 shown, pages of 10+1 and 5+1 cached give 10 + 6 = 16 > 11, so all 16
		// are re-applied and become 15 dishes.
		if (temp.size() > itemList.size() + 1) {
			loadFinish = true;
			final List<Integer> cachePrices = Price.PriceCountTempArray.get(position);
			itemList.clear();
			doList(null, false, temp,cachePrices,loadNextPage);
		} else {
			// Otherwise the current page is fetched from the server.
			httpUtil.setOnHttpListener(new HttpListener<List<DishesDetail>>() {
				boolean showToast = true;
				
				@Override
				public void callback(String url, String json,
						List<DishesDetail> object, AjaxStatus status) {
					// Any reply ends the wait and re-enables swipe loading.
					loadFinish = true;
					mProgressDialogUtil.dismiss();
					currentGroupIndex = position;
					int code = status.getCode();
					if(code == 200 && json != null){
						// An error from the server is shown as "no more dishes". Only a successful
						// page is written to the temporary cache under completeUrl.
						boolean b = doList(json,showToast,object,null,loadNextPage);
						if(b){
							ToastUtil.showToast(OrderDishesDetailActivity.this, "没有更多菜品了，请看其他类别的菜品.");
						}else{
							try {
								CacheUtil.setTemporaryJsonCache(
										OrderDishesDetailActivity.this, completeUrl, json);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}else{
						// For a non-200 status, showToast is false after an abort, so a cancelled
						// request shows no error toast.
						mErrorCode.showHttpError(code, showToast);
					}
				}

				@SuppressWarnings({ "rawtypes", "unchecked" })
				@Override
				public void initAjaxCallback(AjaxCallback<?> ajaxCb) {
					// Registers the request so that dismissing the progress dialog can abort it.
					mCallbackManager.add(ajaxCb, OrderDishesActivity.CALLBACK_100);
				}

				@Override
				public void abort() {
					showToast = false;
				}
			}).get(Constants.getUrl(getApplicationContext(), "/index.php/GetData133/getDishes"), params);
		}
	}

	/**
	 * Produces the full request URL for a given page. setContent uses it as the cache key for both
	 * reading and writing.
	 */
	private String getCompleteUrl(HttpUtil<List<DishesDetail>> httpUtil,String group_id,int currentPage){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("res_id", restaurantID);
		params.put("group_id", group_id);
		params.put("current_page", currentPage);
		return httpUtil.getCompleteURL(Constants.getUrl(getApplicationContext(), "/index.php/GetData133/getDishes"), params);
	}
	
	/**
	 * Returns the cached page as parsed by Gson, or null if nothing is stored or reading fails. A
	 * cache entry that parses to null is removed so it is not read again.
	 */
	private List<DishesDetail> getCache(String completeUrl, Type type,int position){
		Gson gson = new Gson();
		String json = null;
		try {
			json = CacheUtil.getTemporaryJsonCache(this,completeUrl);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(json != null){
			List<DishesDetail> list = gson.fromJson(json, type);
			if(list != null){
				return list;
			}else{
				CacheUtil.remove(this, completeUrl, true);
			}
		}
		return null;
	}
	
	/**
	 * Restores the group's stored counts if there are any. It shows the minus button and count
	 * field only when the current dish has a slot with a count above 0. The count text is updated
	 * only when such a slot exists.
	 */
	public void setPriceButton(){
		List<Integer> cachePrices = Price.PriceCountTempArray.get(currentGroupIndex);
		if (cachePrices != null) {
			priceCounts.clear();
			priceCounts.addAll(cachePrices);
		}
		
		if (priceCounts.size() == 0 || priceCounts.size() <= currentItemIndex) {
			minusButton.setVisibility(View.GONE);
			priceEdit.setVisibility(View.GONE);
		} else {
			int i = priceCounts.get(currentItemIndex);
			if (i == 0) {
				minusButton.setVisibility(View.GONE);
				priceEdit.setVisibility(View.GONE);
			} else {
				minusButton.setVisibility(View.VISIBLE);
				priceEdit.setVisibility(View.VISIBLE);
			}
			priceEdit.setText(String.valueOf(priceCounts.get(currentItemIndex)));
		}
	}

	/**
	 * Returns true only for a server error in json. Otherwise it appends the dishes and returns
	 * false.
	 */
	private boolean doList(String json,boolean showToast, List<DishesDetail> object,List<Integer> cachePrices,boolean loadNextPage) {
		mProgressDialogUtil.dismiss();
		// A true result means the server reported an error; nothing is added and the caller treats
		// it as "no more dishes". A null json comes from the cache and is not checked.
		boolean b = json != null && mErrorCode.show(json,false);
		if(b){
			return true;
		}else{
			if (cachePrices != null) {
				priceCounts.clear();
				priceCounts.addAll(cachePrices);
			}
			// This runs before the new dishes are appended, so it uses the counts as they were.
			setPriceButton();
			itemList.addAll(object);
			// The last entry of each page is a marker whose total_count becomes totalcount. It is
			// removed right after, and refreshPrices then adds count slots for the new dishes.
			totalcount = Integer.parseInt((itemList.getLast()).getTotal_count());
			aQuery.id(R.id.countView).text(currentItemIndex+1+"/"+totalcount);
			itemList.removeLast();
			refreshPrices(false);
			detailItemAdatper.notifyDataSetChanged();
			// After a next-page load the pager moves one dish forward onto the first new one.
			if (loadNextPage) {
				mViewPager.setCurrentItem(currentItemIndex + 1);
			} else {
				mViewPager.setCurrentItem(currentItemIndex);
				// Selecting the page already shown does not fire onPageSelected, so dish 0 is
				// drawn directly.
				if (currentItemIndex == 0) {
					setMenu(0);
				}
			}
			// JUST SCAN
			if (isJustScan) {
				plusButton.setVisibility(View.INVISIBLE);
			}
			// Advancing here makes the next request ask for the following page.
			currentPage++;
			aQuery.id(R.id.priceEdit).text(String.valueOf(priceCounts.get(currentItemIndex)));
			return false;
		}
	}

	/**
	 * Fills the detail views for the dish at position and attaches a PriceWdiget to handle plus
	 * and minus for that dish.
	 */
	private void setMenu(final int position) {
		DishesDetail dishesDetail = itemList.get(position);
		String name = dishesDetail.getDish_name();
		String desc = dishesDetail.getDish_desc();
		String taste = dishesDetail.getDish_Taste();
		String base = dishesDetail.getDish_base();
		String weight = dishesDetail.getDish_weight();
		String isNew = dishesDetail.getNewDish();
		String price = dishesDetail.getDish_price();
		final List<cookTypeBean> cookTypeList = dishesDetail.getCookList();
		final List<cookAttrBean> attrList = dishesDetail.getAttrList();

		aQuery.id(R.id.nameView).text(name + " ");
		// A price of "0" leaves the price view unchanged. A dish whose isPriceNow is "1" shows
		// "时价" instead and cannot be added.
		if(!price.equals("0")){
			aQuery.id(R.id.priceView).text(price + "元/" + weight);
		}
		if(!TextUtils.isEmpty(dishesDetail.getIsPriceNow()) && "1".equals(dishesDetail.getIsPriceNow())){
			aQuery.id(R.id.priceView).text(" 时价");
			plusButton.setVisibility(View.GONE);
		}else{
			plusButton.setVisibility(View.VISIBLE);
		}
		if (isJustScan) {
			plusButton.setVisibility(View.INVISIBLE);
		}
		aQuery.id(R.id.priceEdit).text(String.valueOf(priceCounts.get(position)));
		aQuery.id(R.id.countView).text(currentItemIndex + 1 + "/" + totalcount);
		
		String chiliLevel = dishesDetail.getDish_spicy();
		String cookTime = dishesDetail.getDish_waittime();
		String memberPrice = dishesDetail.getDish_vipprice();
		ImageView chiliLevelImageView = (ImageView) findViewById(R.id.img_chilli);
		Button btnCookTime = (Button) findViewById(R.id.btn_cook_time);
		TextView memberPricView = (TextView) findViewById(R.id.txt_member_price);
		
		// Levels 1 to 3 pick a drawable. Any other value, empty included, hides the chili image.
		if(!TextUtils.isEmpty(chiliLevel)){
			if("1".equals(chiliLevel)){
				chiliLevelImageView.setVisibility(View.VISIBLE);
				chiliLevelImageView.setBackgroundResource(R.drawable.ic_chilli_1);
			}else if("2".equals(chiliLevel)){
				chiliLevelImageView.setVisibility(View.VISIBLE);
				chiliLevelImageView.setBackgroundResource(R.drawable.ic_chilli_2);
			}else if("3".equals(chiliLevel)){
				chiliLevelImageView.setVisibility(View.VISIBLE);
				chiliLevelImageView.setBackgroundResource(R.drawable.ic_chilli_3);
			}else{
				chiliLevelImageView.setVisibility(View.GONE);
			}
		}else{
			chiliLevelImageView.setVisibility(View.GONE);
		}
		
		// Cook time and member price are shown unless they are null or "0".
		if(!"0".equals(cookTime) && cookTime != null){
			btnCookTime.setVisibility(View.VISIBLE);
			btnCookTime.setText(" " + cookTime + "分钟");
		}else{
			btnCookTime.setVisibility(View.GONE);
		}
		
		if(!"0".equals(memberPrice) && memberPrice != null){
			memberPricView.setVisibility(View.VISIBLE);
			memberPricView.setText("会员特享价：" + memberPrice + "元");
		}else{
			memberPricView.setVisibility(View.GONE);
		}
		if ("1".equals(isNew)) {
			aQuery.id(R.id.ic_is_new).visible();
		} else {
			aQuery.id(R.id.ic_is_new).visibility(View.GONE);
		}
		// Empty fields become a single space; others get their labels. For example, base "牛肉" with
		// empty taste gives "主料：牛肉 \n " followed by the description.
		base = TextUtils.isEmpty(base) ? " " : "主料：" + base;
		taste = TextUtils.isEmpty(taste) ? " " : "\n口感：" + taste;
		desc = base + taste + "\n " + desc;
		aQuery.id(R.id.descView).text(" " + desc);
		new PriceWdiget(mContext, minusButton,
				plusButton, priceEdit, cookTypeList, attrList) {

			@Override
			public void setCount(final int count,
					final List<cookTypeBean> cookTypeBeans,
					final List<cookAttrOptionBean> cookAttrOptionBeans,
					final Boolean isPlus) {
				DishesDetail detail = itemList.get(currentItemIndex);
				String price = detail.getDish_price();
				try {
					// Removing a dish that has cook types or attributes goes through the variant
					// dialog. That dialog stores the counts itself, which is why this branch
					// returns early.
					if (!isPlus && (cookTypeList != null || attrList != null)) {
						List<Price.OrderedBean> orderedBeans = Price.getItemAt(
								currentGroupIndex, currentItemIndex);
						final EditText nEditText = (EditText) findViewById(R.id.priceEdit);
						final ImageButton minuButton = (ImageButton) findViewById(R.id.minusButton);
						showMinuDialog(orderedBeans, position, nEditText,
								minuButton);
						return;
					} else {
						int priceInt;
						// The unit price comes from the first chosen cook type if there is one,
						// otherwise from the dish's own price.
						if(cookTypeBeans.size() > 0){
							priceInt = Integer.parseInt(cookTypeBeans.get(0).getCook_price());
						}else{
							priceInt = Integer.parseInt(price);
						}
						int arr[] = Price.setOrdered(currentGroupIndex,
								currentItemIndex, detail, priceInt, count,
								cookTypeBeans, cookAttrOptionBeans, isPlus);
						setPrice(arr);
						orderChange = true;
						// The count is stored only once the dish is priced and ordered.
						priceCounts.set(currentItemIndex, count);
					}

				} catch (NumberFormatException e) {
					e.printStackTrace();
					// A price that is not an integer orders nothing: the stored count shows again.
					Price.PriceCountTempArray.put(currentGroupIndex, priceCounts);
					setPriceButton();
				}
				// Saves the group's counts after every plus, plain minus or failed parse.
				Price.PriceCountTempArray.put(currentGroupIndex, priceCounts);
			}

		};
	}

	/**
	 * Moves to the previous or next group through the indicator, which fires the group listener
	 * and reloads. The group index stops at 0, and moving past the last group is undone with a
	 * toast.
	 */
	public void changeButton(View v) {
		if (v.getId() == R.id.lastButton) {
			currentGroupIndex--;
			if (currentGroupIndex <= 0) {
				currentGroupIndex = 0;
			}
			indicator.setCurrentItem(currentGroupIndex);
		} else if (v.getId() == R.id.nextButton) {
			currentGroupIndex++;
			if (currentGroupIndex < dishesGroups.size()) {
				indicator.setCurrentItem(currentGroupIndex);
			} else {
				currentGroupIndex--;
				ToastUtil.showToast(this, "没有更多菜品分组！");
			}
		}
	}

	public void close(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the ordered-dishes screen returns OK, the totals, pages and count controls are
		// refreshed, since the order may have changed there.
		if (resultCode == RESULT_OK && requestCode == 100) {
			setPrice(Price.getCount());
			detailItemAdatper.notifyDataSetChanged();
			mViewPager.setCurrentItem(currentItemIndex);
			setPriceButton();
		}
	}

}
