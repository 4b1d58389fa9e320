/*
 * Shows a titled list of city items in an AlertDialog with a custom window layout and a
 * transparent background, and reports the tapped row to an optional listener. The constructor
 * copies the caller's list and shows the dialog, then fills its window and wires the list view in
 * initView, so the dialog is already visible when construction ends.
 */
package cn.beltalia.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.CityBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出列表
 * 
 */
public class ListDialog {

	private AlertDialog dialog;
	private String title;
	private List<CityBean> mList;
	private ListDialogAdapter adapter;
	private Window window;
	private OnSelectedListener mOnselectedListener;

	public ListDialog(Context context, List<CityBean> list, String title) {
		dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		this.title = title;
		// The adapter shares this copy, so later changes to the caller's list don't reach the
		// dialog; a null or empty input leaves it empty.
		mList = new ArrayList<CityBean>();
		if (list != null && list.size() > 0) {
			mList.addAll(list);
		}
		adapter = new ListDialogAdapter(context, mList);
		window = dialog.getWindow();
		window.setContentView(R.layout.popwind_dialog_street);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		window.setBackgroundDrawableResource(R.color.transparent);
		initView();
	}

	private void initView() {
		ListView listView = (ListView) window.findViewById(R.id.lv_street);
		TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
		tvTitle.setText(title);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mOnselectedListener != null) {
					mOnselectedListener.OnselectedListener(position, view);
				}
				// Dismisses after every tap, whether or not a listener is set.
				dialog.dismiss();
			}
		});
	}

	/**
	 * 用新数据替换列表数据并刷新
	 * 
	 * @param newList
	 */
	private void notifyDataSetChanged(List<CityBean> newList) {
		// Refills the same list object the adapter holds, so the notify call shows the new rows; a
		// null newList makes addAll throw NullPointerException.
		mList.clear();
		mList.addAll(newList);
		adapter.notifyDataSetChanged();
	}

	public void setOnSelectedListener(OnSelectedListener mOnselectedListener) {
		this.mOnselectedListener = mOnselectedListener;
	}

	public interface OnSelectedListener {
		void OnselectedListener(int position, View view);
	}

}
