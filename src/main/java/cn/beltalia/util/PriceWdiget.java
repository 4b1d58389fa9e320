/*
 * Drives a quantity control made of a minus button, a plus button and a count field for one dish,
 * and hands each change to the subclass through setCount. For a dish with no taste list and no
 * attribute list, plus and minus edit the number in the field directly through setNum. When either
 * list is given, plus first opens a dialog where a taste and up to three attribute options are
 * chosen. Its confirm button calls setNum, which reads those choices back from the list position
 * and spinners. Minus in that case skips setNum and passes the last count with null lists to
 * setCount.
 */
package cn.beltalia.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.adapter.CookTypeAdatper;
import cn.beltalia.bean.cookAttrBean;
import cn.beltalia.bean.cookAttrOptionBean;
import cn.beltalia.bean.cookTypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：带有增减的textview，可以自动判断是否弹菜谱对话框<br>
 * 注意事项：使用此类将对两个按钮和编辑框造成影响<br>
 */
public abstract class PriceWdiget {
	private Context mContext;
	private ImageButton minusButton;
	private ImageButton plusButton;
	private EditText priceEdit;
	private Dialog cookTypeDialog;
	/**
	 * Count last computed by setNum; the minus button of a dish with options passes it to setCount
	 * unchanged.
	 */
	private int num;
	/**
	 * At GONE, the default, the minus button and count field hide when the count falls to 0; any
	 * other value set through setVisibility keeps them shown.
	 */
	private int visibility = View.GONE;
	private List<cookTypeBean> mcookTypeList;
	private List<cookAttrBean> mattrList;
	private CookTypeAdatper mcookTypeAdatper;
	/**
	 * Index into mcookTypeList of the chosen taste; initDialog sets it to 0, a list click moves it
	 * and cancel resets it to -1.
	 */
	private int cookTypePos = -1;
	private Spinner spin_attr1;
	private Spinner spin_attr2;
	private Spinner spin_attr3;

	/**
	 * @param context
	 *            上下文，一般为activity
	 * @param minusButton
	 *            减按钮
	 * @param plusButton
	 *            加按钮
	 * @param priceEdit
	 *            中间编辑框可修改数量
	 * @param cookTypeList
	 *            口味
	 * @param attrList
	 *            规格
	 */
	public PriceWdiget(Context context, ImageButton minusButton, ImageButton plusButton, EditText priceEdit,
			List<cookTypeBean> cookTypeList, List<cookAttrBean> attrList) {
		mContext = context;
		this.minusButton = minusButton;
		this.plusButton = plusButton;
		this.priceEdit = priceEdit;
		this.mcookTypeList = cookTypeList;
		this.mattrList = attrList;
		this.minusButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mcookTypeList == null && mattrList == null) {
					setNum(false);
				} else {
					// num and the count field are not changed here; only setCount is called, with
					// null lists.
					setCount(num, null, null, false);
				}
			}
		});
		plusButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mcookTypeList == null && mattrList == null) {
					setNum(true);
				} else {
					// The dialog is built anew on every press, so the taste resets to the first
					// entry and each spinner to its first option.
					initDialog();
					cookTypeDialog.show();
				}
			}
		});
	}

	private void initDialog() {
		cookTypeDialog = new Dialog(mContext, R.style.clearDialog);
		Window window = cookTypeDialog.getWindow();

		LayoutParams layoutParams = window.getAttributes();
		layoutParams.gravity = Gravity.CENTER;

		window.setContentView(R.layout.dishes_cooktype_dialog);
		ListView cookListView = (ListView) window.findViewById(R.id.dishes_cook_list);
		spin_attr1 = (Spinner) window.findViewById(R.id.spin_attr1);
		spin_attr2 = (Spinner) window.findViewById(R.id.spin_attr2);
		spin_attr3 = (Spinner) window.findViewById(R.id.spin_attr3);
		if (mcookTypeList != null) {
			window.findViewById(R.id.linear_cookType).setVisibility(View.VISIBLE);
			mcookTypeAdatper = new CookTypeAdatper(mContext, mcookTypeList);
			cookListView.setAdapter(mcookTypeAdatper);
			if (mcookTypeList != null) {
				cookTypePos = 0;
			}
			cookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mcookTypeAdatper.setCurrentSelect(position);
					mcookTypeAdatper.notifyDataSetChanged();
					cookTypePos = position;
				}
			});
		}
		if (mattrList != null) {
			// Only the first three attributes get a row and a spinner; further entries of
			// mattrList are neither shown nor read by setNum.
			if (mattrList.size() >= 1) {
				window.findViewById(R.id.linear_attr1).setVisibility(View.VISIBLE);
				List<String> array1 = new ArrayList<String>();
				TextView txt_attr1 = (TextView) window.findViewById(R.id.txt_attr1);
				txt_attr1.setText(mattrList.get(0).getAttr_name() + ":");
				for (cookAttrOptionBean bean : mattrList.get(0).getAttr_options()) {
					array1.add(bean.getAttr_name());
				}
				ArrayAdapter<String> attr1Adapter = new ArrayAdapter<String>(mContext,
						android.R.layout.simple_spinner_item, array1);
				attr1Adapter.setDropDownViewResource(R.layout.spiner_text);
				spin_attr1.setAdapter(attr1Adapter);
				// Selecting position 0 gives the spinner a defined choice that setNum reads after
				// confirm.
				spin_attr1.setSelection(0, true);
			}

			if (mattrList.size() >= 2) {
				window.findViewById(R.id.linear_attr2).setVisibility(View.VISIBLE);
				List<String> array2 = new ArrayList<String>();
				TextView txt_attr2 = (TextView) window.findViewById(R.id.txt_attr2);
				txt_attr2.setText(mattrList.get(1).getAttr_name() + ":");
				for (cookAttrOptionBean bean : mattrList.get(1).getAttr_options()) {
					array2.add(bean.getAttr_name());
				}
				ArrayAdapter<String> attr2Adapter = new ArrayAdapter<String>(mContext,
						android.R.layout.simple_spinner_item, array2);
				attr2Adapter.setDropDownViewResource(R.layout.spiner_text);
				spin_attr2.setAdapter(attr2Adapter);
				spin_attr2.setSelection(0, true);
			}

			if (mattrList.size() >= 3) {
				window.findViewById(R.id.linear_attr3).setVisibility(View.VISIBLE);
				List<String> array3 = new ArrayList<String>();
				TextView txt_attr3 = (TextView) window.findViewById(R.id.txt_attr3);
				txt_attr3.setText(mattrList.get(2).getAttr_name() + ":");
				for (cookAttrOptionBean bean : mattrList.get(2).getAttr_options()) {
					array3.add(bean.getAttr_name());
				}
				ArrayAdapter<String> attr3Adapter = new ArrayAdapter<String>(mContext,
						android.R.layout.simple_spinner_item, array3);
				attr3Adapter.setDropDownViewResource(R.layout.spiner_text);
				spin_attr3.setAdapter(attr3Adapter);
				spin_attr3.setSelection(0, true);
			}

		}

		window.findViewById(R.id.cancelCookType).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel sends nothing, so the count is unchanged.
				cookTypePos = -1;
				cookTypeDialog.dismiss();
			}
		});
		window.findViewById(R.id.comfirmCookType).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm counts as one plus press carrying the current taste and spinner choices.
				setNum(true);
				cookTypeDialog.dismiss();
			}
		});
	}

	/**
	 * Parses the count field, so its text must be an integer or parseInt throws
	 * NumberFormatException. The result is the new count, passed to setCount with the chosen
	 * options.
	 */
	private void setNum(boolean plus) {
		String number = priceEdit.getText().toString().trim();
		num = Integer.parseInt(number);
		if (plus) {
			num += 1;
		} else {
			num -= 1;
		}
		List<cookTypeBean> cookTypeBeans = new ArrayList<cookTypeBean>();
		List<cookAttrOptionBean> cookAttrOptionBeans = new ArrayList<cookAttrOptionBean>();
		// A minus press at or below zero clamps to 0: field text "1" gives 0, and text "0" gives
		// -1 and then 0. This path sends empty lists instead of the options.
		if (num <= 0 && !plus) {
			num = 0;
			if (visibility == View.GONE) {
				minusButton.setVisibility(View.GONE);
				priceEdit.setVisibility(View.GONE);
			}
			priceEdit.setText(String.valueOf(num));
			setCount(num, cookTypeBeans, cookAttrOptionBeans, plus);
		} else {
			minusButton.setVisibility(View.VISIBLE);
			priceEdit.setVisibility(View.VISIBLE);
			priceEdit.setText(String.valueOf(num));

			if (mcookTypeList != null && !mcookTypeList.isEmpty()) {
				// Reached with tastes only from confirm, where cookTypePos is at least 0. An empty
				// taste list adds no taste.
				cookTypeBeans.add(mcookTypeList.get(cookTypePos));
			}
			if (mattrList != null) {
				// An attribute with no options gets an empty spinner and is left out; otherwise
				// the spinner position indexes that attribute's option list.
				if (mattrList.size() >= 1 && mattrList.get(0).getAttr_options().size()>0) {
					int pos1 = spin_attr1.getSelectedItemPosition();
					cookAttrOptionBean cookAttrOptionBean1 = mattrList.get(0).getAttr_options().get(pos1);
					cookAttrOptionBeans.add(cookAttrOptionBean1);
				}
				if (mattrList.size() >= 2 && mattrList.get(1).getAttr_options().size()>0) {
					int pos2 = spin_attr2.getSelectedItemPosition();
					cookAttrOptionBean cookAttrOptionBean2 = mattrList.get(1).getAttr_options().get(pos2);
					cookAttrOptionBeans.add(cookAttrOptionBean2);
				}
				if (mattrList.size() >= 3 && mattrList.get(2).getAttr_options().size()>0) {
					int pos3 = spin_attr3.getSelectedItemPosition();
					cookAttrOptionBean cookAttrOptionBean3 = mattrList.get(2).getAttr_options().get(pos3);
					cookAttrOptionBeans.add(cookAttrOptionBean3);
				}
			}
			setCount(num, cookTypeBeans, cookAttrOptionBeans, plus);
		}
	}

	/**
	 * Receives the new count and, for changes made through setNum, non-null lists of the chosen
	 * taste and attribute options; isPlus tells the direction.
	 */
	public abstract void setCount(int count, List<cookTypeBean> cookTypeBeans,
			List<cookAttrOptionBean> cookAttrOptionBeans, Boolean isPlus);

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}
}
