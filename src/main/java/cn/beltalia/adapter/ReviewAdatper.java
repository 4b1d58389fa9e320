/*
 * Binds each ordered dish to a review row that shows its name, quantity and total price, with 赞,
 * 点评 and 踩 buttons. getView fills a new or recycled row through ViewHolder and attaches fresh
 * listeners on every bind. ClickListener sends a like (1) or dislike (2) through Review.submit_2;
 * on success it marks the position in listboolean and passes the goal to OrderDBHelper.
 * ClickListener_2 opens, submits or closes the inline comment panel. On each later bind,
 * listboolean and the bean's review value decide which buttons are enabled or shown.
 */
package cn.beltalia.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.OrderBean;
import cn.beltalia.db.OrderDBHelper;
import cn.beltalia.util.Review;

import com.androidquery.AQuery;

import java.util.List;

public class ReviewAdatper extends BaseAdapter {

	private final LayoutInflater mLayoutInflater;

	private List<OrderBean> mList;
	private AQuery aQuery;

	private String restaurantID = "";

	private OrderDBHelper mHelper = null; // 数据库帮助类

	/**
	 * Indexed by list position and sized once from the list given to the constructor. A true entry
	 * disables all three buttons of that row on every later bind.
	 */
	private boolean[] listboolean; // 标记该货物是否已经评价

	public ReviewAdatper(final AQuery aQuery, final String restaurantID, List<OrderBean> mList) {
		this.aQuery = aQuery;
		this.restaurantID = restaurantID;

		mLayoutInflater = LayoutInflater.from(aQuery.getContext());
		this.mList = mList;
		mHelper = new OrderDBHelper(aQuery.getContext());

		// Java already fills a new boolean array with false; the loop restates that every row
		// starts unreviewed in this session.
		listboolean = new boolean[mList.size()];
		for (int i = 0; i < listboolean.length; i++) {
			listboolean[i] = false;
		}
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		if (convertView == null) {
			view = mLayoutInflater.inflate(R.layout.ordered_dishes123_review_item, parent, false);

			holder = new ViewHolder();

			holder.nameView = (TextView) view.findViewById(R.id.nameView);
			holder.piceView = (TextView) view.findViewById(R.id.piceView);
			holder.qtyView = (TextView) view.findViewById(R.id.qtyView);

			holder.zhanButton = (Button) view.findViewById(R.id.zhanButton);
			holder.pingButton = (Button) view.findViewById(R.id.pingButton);
			holder.tanButton = (Button) view.findViewById(R.id.tanButton);
			holder.linearDish = (LinearLayout) view.findViewById(R.id.linear_review_dish);
			holder.giveupBtn = (Button) view.findViewById(R.id.giveup_dish_comment);
			holder.commitDishBtn = (Button) view.findViewById(R.id.commit_dish_comment);
			holder.linearDish.setVisibility(View.GONE);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// ob is final so the listeners created below capture this bind's bean; each bind replaces
		// the previous listeners, so a recycled row never acts on an earlier item.
		final OrderBean ob = mList.get(position);

		holder.nameView.setText(ob.getDishes_name());
		holder.qtyView.setText("(×" + ob.getQty() + ")");
		// Total is amount times qty, both parsed as integers: amount "12" and qty "3" show "36元".
		// A non-integer string in either makes Integer.parseInt throw NumberFormatException.
		holder.piceView.setText(Integer.parseInt(ob.getAmount()) * Integer.parseInt(ob.getQty()) + "元");

		// 赞
		holder.zhanButton.setOnClickListener(
				new ClickListener(ob, position, holder.zhanButton, holder.pingButton, holder.tanButton));

		// 我要点评
		holder.pingButton.setOnClickListener(
				new ClickListener_2(ob, position, holder.pingButton, holder.linearDish));

		// 评价菜品的放弃
		holder.giveupBtn.setOnClickListener(
				new ClickListener_2(ob, position, holder.pingButton, holder.linearDish));
		// 评价菜品的提交
		holder.commitDishBtn.setOnClickListener(
				new ClickListener_2(ob, position, holder.pingButton, holder.linearDish));

		// 踩
		holder.tanButton.setOnClickListener(
				new ClickListener(ob, position, holder.zhanButton, holder.pingButton, holder.tanButton));

		// A recycled view may carry an open comment panel and the pressed look of 点评.
		holder.linearDish.setVisibility(View.GONE);
		holder.pingButton.setClickable(true);
		holder.pingButton.setBackgroundResource(R.drawable.button_red);
		holder.pingButton.setTextColor(Color.WHITE);

		// 已评价过的菜品，设置控件不可用，防止用户重复评价。
		if (listboolean[position]) {
			// A row reviewed in this session has all three buttons disabled. Otherwise all three
			// are re-enabled, since a recycled view may carry another row's disabled state.
			holder.zhanButton.setEnabled(false);
			holder.pingButton.setEnabled(false);
			holder.tanButton.setEnabled(false);
		} else {
			holder.zhanButton.setEnabled(true);
			holder.pingButton.setEnabled(true);
			holder.tanButton.setEnabled(true);
		}

		// 当用户已对某个菜品进行评价，将该菜品下对应的“赞”、“踩”其中的一个按钮置为不可按。
		// 并把相应的“赞”或“踩”的选项隐藏，使得该用户只能对某个菜品占一次“赞”或“踩”。
		// state = 1 表示赞；state = 3表示点评；state = 2表示踩；
		holder.zhanButton.setVisibility(View.VISIBLE);
		holder.tanButton.setVisibility(View.VISIBLE);
		// Both buttons are made visible first because a recycled row may have hidden one. Review
		// "1" disables 赞 and hides 踩, "2" does the reverse, and either overrides the enabling
		// above. Any other value, null included, leaves both shown.
		if ("1".equals(ob.getReview())) {
			holder.zhanButton.setEnabled(false);
			holder.tanButton.setVisibility(View.GONE);
		} else if ("2".equals(ob.getReview())) {
			holder.tanButton.setEnabled(false);
			holder.zhanButton.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Handles 赞 and 踩 for one row; the clicked view's id picks the goal code, and the Review
	 * callbacks update this row's buttons.
	 */
	class ClickListener implements View.OnClickListener {

		private OrderBean ob;
		private Button zhan, ping, tan;
		private int position, goal;

		public ClickListener(OrderBean ob, int position, Button zhan, Button ping, Button tan) {
			this.ob = ob;
			this.position = position;
			this.zhan = zhan;
			this.ping = ping;
			this.tan = tan;
		}

		@Override
		public void onClick(View v) {
			// gogal is the value passed to submit_2, and goal is the field the success callback
			// reads later; both get the same code. An unrecognised id sends 0.
			int gogal = 0;
			switch (v.getId()) {
			case R.id.zhanButton:
				gogal = 1;
				goal = 1;
				break;
			case R.id.pingButton:
				gogal = 3;
				goal = 3;
				break;
			case R.id.tanButton:
				gogal = 2;
				goal = 2;
				break;
			default:
				break;
			}
			new Review(aQuery, restaurantID) {
				@Override
				public void success() {
					// Recording the position keeps this row disabled on later binds, including 点评,
					// which this callback does not disable itself.
					listboolean[position] = true;
					zhan.setEnabled(false);
					tan.setEnabled(false);
					// Like hides 踩 and dislike hides 赞, matching what getView shows for a stored
					// review of "1" or "2".
					if (1 == goal)
						tan.setVisibility(View.GONE);
					if (2 == goal)
						zhan.setVisibility(View.GONE);
					// ob is not changed here, so on a rebind getView keeps this row disabled
					// through listboolean rather than through ob.getReview().
					mHelper.update(ob.get_id(), goal);
				}

				@Override
				public void failure() {
					// Re-enables all three buttons so the user can try again.
					zhan.setEnabled(true);
					ping.setEnabled(true);
					tan.setEnabled(true);
				}

			}.submit_2(Review.TYPE_DISHES, gogal, null, ob);
		}
	}

	/**
	 * One instance each is attached to 点评, 放弃 and 提交 of a row. All three share that row's 点评
	 * button and panel, and the clicked view's id picks the action.
	 */
	class ClickListener_2 implements View.OnClickListener {

		private OrderBean ob;
		private Button ping;
		private LinearLayout linearDish;
		@SuppressWarnings("unused")
		private int position;

		public ClickListener_2(OrderBean ob, int position, Button ping, LinearLayout linearDish) {
			this.ob = ob;
			this.position = position;
			this.ping = ping;
			this.linearDish = linearDish;
		}

		@Override
		public void onClick(View v) {
			EditText editText;
			switch (v.getId()) {
			case R.id.pingButton:
				// 点评 turns grey and unclickable while the panel is open; the 放弃 case restores its
				// red look and clickability.
				ping.setClickable(false);
				ping.setBackgroundColor(aQuery.getContext().getResources().getColor(R.color.gray_bg));
				ping.setTextColor(aQuery.getContext().getResources().getColor(R.color.red_font));
				editText = (EditText) linearDish.findViewById(R.id.review_dish_edit);
				editText.requestFocus();
				linearDish.setVisibility(View.VISIBLE);
				break;
			case R.id.commit_dish_comment:
				editText = (EditText) linearDish.findViewById(R.id.review_dish_edit);
				// The text is read at commit time and sent with goal code 3, the comment code.
				String content = editText.getText().toString();
				new Review(aQuery, restaurantID) {
					@Override
					public void success() {
						((EditText) linearDish.findViewById(R.id.review_dish_edit)).setText("");
						Button giveUpButton = (Button) linearDish.findViewById(R.id.giveup_dish_comment);
						// On success the field is cleared and the row's 放弃 button is clicked from
						// code, so its listener's giveup case closes the panel and restores 点评. On
						// failure the panel stays open with the text kept.
						giveUpButton.performClick();
					}

					@Override
					public void failure() {
					}

				}.submit_2(Review.TYPE_DISHES, 3, content, ob);
				break;
			case R.id.giveup_dish_comment:
				ping.setClickable(true);
				ping.setBackgroundResource(R.drawable.button_red);
				ping.setTextColor(Color.WHITE);
				linearDish.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Caches a row's child views in its tag so a recycled row skips findViewById.
	 */
	private static class ViewHolder {

		private TextView nameView;

		private TextView piceView;

		private TextView qtyView;

		private Button zhanButton;

		private Button pingButton;

		private Button tanButton;

		private LinearLayout linearDish;

		private Button commitDishBtn;

		private Button giveupBtn;

	}
}
