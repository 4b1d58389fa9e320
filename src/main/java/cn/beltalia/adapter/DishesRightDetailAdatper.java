/*
 * Binds the dishes of one menu group to order rows with picture, badges, chilli level, cook time,
 * member price and a quantity stepper, and routes quantity changes into the shared Price state.
 * Per-row counts live in priceCounts by position, and each change is also stored in
 * Price.PriceCountTempArray under mainIndex. Because of this, the caller must set mainIndex and
 * size priceCounts with refreshPrices or setCachePrices before the list is drawn. A minus press on
 * a dish with cook types or attributes opens a dialog to choose which ordered entry to remove;
 * other presses go straight to Price.setOrdered. Subclasses receive the array that setOrdered
 * returns through setPriceCount.
 */
package cn.beltalia.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.DishesDetail;
import cn.beltalia.bean.cookAttrBean;
import cn.beltalia.bean.cookAttrOptionBean;
import cn.beltalia.bean.cookTypeBean;
import cn.beltalia.util.AnimateFirstDisplayListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.Price;
import cn.beltalia.util.PriceWdiget;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public abstract class DishesRightDetailAdatper extends BaseAdapter {
	private final LayoutInflater mLayoutInflater;

	private List<DishesDetail> mList;

	private Context mContext;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Quantity shown for each row, read by position in getView; an empty list makes the first
	 * getView throw IndexOutOfBoundsException.
	 */
	private List<Integer> priceCounts = new ArrayList<Integer>();

	/**
	 * Index of the menu group this list shows; it keys every Price call and the
	 * PriceCountTempArray entry.
	 */
	private int mainIndex = 0;
	/**
	 * Held in a field so the dialog's item click handler can dismiss it; each showMinuDialog call
	 * replaces it.
	 */
	private Dialog minusListDialog;
	private EditText numEditText;

	/** 是否是扫描点餐 */
	private boolean isScan = false;

	private Gson mGson = null;

	public DishesRightDetailAdatper(Context context, List<DishesDetail> list, Boolean isScan) {
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		mList = list;
		this.isScan = isScan;
		mGson = new Gson();
	}

	public void setMainIndex(int mainIndex) {
		this.mainIndex = mainIndex;
	}

	/**
	 * With true, counts are reset to mList.size()+1 zeros. With false, existing counts are kept
	 * and zeros are appended. Example: 3 entries for 2 dishes and the list now has 5 dishes; one
	 * add makes 4, then size = 5-4+1 = 2 more, ending at 6 = 5+1. If the list did not grow, the
	 * loop does not run but the first add still appends one slot.
	 */
	public void refreshPrices(boolean isRefreshAll) {
		if (isRefreshAll) {
			priceCounts.clear();
			priceCounts.add(0);
			for (int i = 0; i < mList.size(); i++) {
				priceCounts.add(0);
			}
		} else {
			priceCounts.add(0);
			int size = mList.size() - priceCounts.size() + 1;
			for (int i = 0; i < size; i++) {
				priceCounts.add(0);
			}

		}

	}

	/**
	 * Copies the given values into priceCounts; the list needs at least getCount() entries or
	 * getView throws.
	 */
	public void setCachePrices(List<Integer> prices) {
		priceCounts.clear();
		priceCounts.addAll(prices);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = mLayoutInflater.inflate(R.layout.order_dishes_rightlist_item, parent, false);
			// Hidden only at inflate time. This holds because isScan is set once in the
			// constructor, and INVISIBLE keeps the button's space in the layout.
			if (isScan) {
				view.findViewById(R.id.btn_add_dishes).setVisibility(View.INVISIBLE);
			}
			holder = new ViewHolder();
			holder.imageView = (ImageView) view.findViewById(R.id.imageView);
			holder.isNewImageView = (ImageView) view.findViewById(R.id.image_is_new);
			holder.isJianImageView = (ImageView) view.findViewById(R.id.image_is_recom);
			holder.chiliLevelImageView = (ImageView) view.findViewById(R.id.img_chilli);
			
			holder.btnCookTime = (Button) view.findViewById(R.id.btn_cook_time);
			holder.memberPricView = (TextView) view.findViewById(R.id.txt_member_price);
			
			
			holder.nameView = (TextView) view.findViewById(R.id.nameView);
			holder.priceView = (TextView) view.findViewById(R.id.priceView);
			holder.minusButton = (ImageButton) view.findViewById(R.id.minusButton);
			holder.plusButton = (ImageButton) view.findViewById(R.id.plusButton);
			holder.priceEdit = (EditText) view.findViewById(R.id.priceEdit);
			numEditText = holder.priceEdit;
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final DishesDetail detail = mList.get(position);
		final String picUrl = detail.getPic_url();
		final String name = detail.getDish_name();
		final String recommend = detail.getRecommend();
		final String weight = detail.getDish_weight();
		final String chiliLevel = detail.getDish_spicy();
		
		final String cookTime = detail.getDish_waittime();
		final String memberPrice = detail.getDish_vipprice();
		
		final String price = detail.getDish_price();
		final List<cookTypeBean> cookTypeList = detail.getCookList();
		final List<cookAttrBean> cookAttrBeans = detail.getAttrList();

		holder.nameView.setText(name + " ");
		// An empty or "0" price shows a blank line; "28" with weight "plate" shows "28元/plate".
		if (!TextUtils.isEmpty(price) && !price.equals("0")) {
			holder.priceView.setText(price + "元/" + weight);
		} else {
			holder.priceView.setText(" ");
		}
		// A market-price dish ("1") replaces the text just set and hides plus, so it cannot be
		// added from this row.
		if (!TextUtils.isEmpty(detail.getIsPriceNow()) && "1".equals(detail.getIsPriceNow())) {
			holder.priceView.setText(" 时价");
			holder.plusButton.setVisibility(View.GONE);
		} else {
			holder.plusButton.setVisibility(View.VISIBLE);
		}

		imageLoader.displayImage(picUrl, holder.imageView, Constants.IMAGE_OPTIONS, animateFirstListener);

		if ("1".equals(recommend)) {
			holder.isJianImageView.setVisibility(View.VISIBLE);
		} else {
			holder.isJianImageView.setVisibility(View.GONE);
		}
		
		// Levels 1 to 3 pick a drawable. Any other value, empty included, hides the icon.
		if (!TextUtils.isEmpty(chiliLevel)) {
			if ("1".equals(chiliLevel)) {
				holder.chiliLevelImageView.setVisibility(View.VISIBLE);
				holder.chiliLevelImageView.setBackgroundResource(R.drawable.ic_chilli_1);
			} else if ("2".equals(chiliLevel)) {
				holder.chiliLevelImageView.setVisibility(View.VISIBLE);
				holder.chiliLevelImageView.setBackgroundResource(R.drawable.ic_chilli_2);
			} else if ("3".equals(chiliLevel)) {
				holder.chiliLevelImageView.setVisibility(View.VISIBLE);
				holder.chiliLevelImageView.setBackgroundResource(R.drawable.ic_chilli_3);
			} else {
				holder.chiliLevelImageView.setVisibility(View.GONE);
			}
		} else {
			holder.chiliLevelImageView.setVisibility(View.GONE);
		}
		//set cook time
		if("0".equals(cookTime)||cookTime == null){
			holder.btnCookTime.setVisibility(View.GONE);
		} else {
			holder.btnCookTime.setVisibility(View.VISIBLE);
			holder.btnCookTime.setText(" "+cookTime+"分钟");
		}
		if("0".equals(memberPrice)||memberPrice == null){
			holder.memberPricView.setVisibility(View.GONE);
		} else {
			holder.memberPricView.setVisibility(View.VISIBLE);
			holder.memberPricView.setText("会员特享价："+memberPrice+"元");
		}
		// A zero count hides minus and the count field, so a dish that has not been ordered shows
		// only plus.
		if (priceCounts.get(position) == 0) {
			holder.minusButton.setVisibility(View.GONE);
			holder.priceEdit.setVisibility(View.GONE);
		} else {
			holder.minusButton.setVisibility(View.VISIBLE);
			holder.priceEdit.setVisibility(View.VISIBLE);
		}
		holder.priceEdit.setText(String.valueOf(priceCounts.get(position)));
		// Captured so the callback looks up this row's own edit field and minus button when a
		// press happens.
		final View itemView = view;
		// A PriceWdiget is created over this row's buttons and edit field on every bind. Its
		// setCount override gets the new count, the chosen cook types and attribute options, and
		// whether the press was plus.
		new PriceWdiget(mContext, holder.minusButton, holder.plusButton, holder.priceEdit, cookTypeList, cookAttrBeans) {
			public void setCount(int count, List<cookTypeBean> cookTypeBeans, List<cookAttrOptionBean> cookAttrOptionBeans, Boolean isPlus) {
				try {
					// A minus press cannot tell which ordered entry of such a dish to remove, so
					// the user picks one in the dialog. The method returns before priceCounts is
					// touched because the dialog updates the count itself.
					if (!isPlus && (cookTypeList != null || cookAttrBeans != null)) {
						// 都是null的情况为最后一道做法下之后点击－
						List<Price.OrderedBean> orderedBeans = Price.getItemAt(mainIndex, position);
						EditText nEditText = (EditText) itemView.findViewById(R.id.priceEdit);
						ImageButton muButton = (ImageButton) itemView.findViewById(R.id.minusButton);
						showMinuDialog(orderedBeans, position, nEditText, muButton);
						return;
					} else {
						int priceInt = 0;
						// The price comes from the first chosen cook type, else the dish price. A
						// price that is not an integer orders nothing, and the row is bound again
						// with its stored count.
						if (cookTypeBeans.size() > 0) {
							priceInt = Integer.parseInt(cookTypeBeans.get(0).getCook_price());
						} else {
							priceInt = Integer.parseInt(price);
						}
						// The returned array goes straight to the subclass through setPriceCount.
						int[] args = Price.setOrdered(mainIndex, position, detail, priceInt, count, cookTypeBeans, cookAttrOptionBeans,isPlus);
						setPriceCount(args);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					notifyDataSetChanged();
					return;
				}

				// Reached only after setOrdered succeeded; it records the count and stores
				// priceCounts under this group's index.
				priceCounts.set(position, count);
				Price.PriceCountTempArray.put(mainIndex, priceCounts);
			}
		};

		return view;
	}

	/**
	 * Builds a new centred dialog on each call that lists orderedBeans through DishesMinusAdatper.
	 * Picking an entry removes it via Price, lowers the shown count by one and closes the dialog.
	 * position, nEditText and minuButton belong to the dish row that was pressed, not to the
	 * dialog row.
	 */
	private void showMinuDialog(List<Price.OrderedBean> orderedBeans, final int position, final EditText nEditText, final ImageButton minuButton) {
		minusListDialog = new Dialog(mContext, R.style.clearDialog);
		Window window = minusListDialog.getWindow();
		window.getAttributes().gravity = Gravity.CENTER;
		window.setContentView(R.layout.dishes_minu_list_dialog);

		ListView cookTypeListView = (ListView) window.findViewById(R.id.dishes_minus_list);
		DishesMinusAdatper dishesMinusAdatper = new DishesMinusAdatper(mContext, orderedBeans);
		cookTypeListView.setAdapter(dishesMinusAdatper);

		cookTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position2, long id) {
				// The row's tag is the ordered entry itself, as Price.getItemAt returned it.
				Object obj = view.getTag(R.string.key_tag);
				Price.OrderedBean orderedBean = (Price.OrderedBean) obj;
				List<cookTypeBean> cookTypeBeans = orderedBean.cookTypeBeans;
				List<cookAttrOptionBean> cookAttrOptionBeans = orderedBean.cookAttrOptionBeans;

				// Passes the entry's own detail, stored priceInt, cook types and options with
				// count 0 and isPlus false, so no price parsing happens on this path.
				int[] args = Price.setOrdered(mainIndex, position, orderedBean.detail, orderedBean.priceInt, 0, cookTypeBeans, cookAttrOptionBeans,false);
				setPriceCount(args);
				// The count is read back from the edit field: "3" becomes 2. Below 1, the field
				// and minus button turn INVISIBLE here, rather than GONE as in getView, until the
				// row is bound again.
				int cur_number = Integer.parseInt(nEditText.getText().toString()) - 1;
				nEditText.setText(String.valueOf(cur_number));

				if (cur_number < 1) {
					nEditText.setVisibility(View.INVISIBLE);
					minuButton.setVisibility(View.INVISIBLE);
				}

				priceCounts.set(position, cur_number);
				Price.PriceCountTempArray.put(mainIndex, priceCounts);

				minusListDialog.dismiss();
			}
		});

		minusListDialog.show();
	}

	/**
	 * Called with the array Price.setOrdered returns, after every plus, direct minus or dialog
	 * removal made through this adapter.
	 */
	public abstract void setPriceCount(int[] args);

	private static class ViewHolder {
		private ImageView imageView;
		private ImageView isNewImageView;
		private ImageView isJianImageView;
		private ImageView chiliLevelImageView;
		private Button btnCookTime;
		private TextView memberPricView;
		
		
		private TextView nameView;
		private TextView priceView;
		private ImageButton minusButton;
		private ImageButton plusButton;
		private EditText priceEdit;
	}

}
