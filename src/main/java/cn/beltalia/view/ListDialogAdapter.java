package cn.beltalia.view;

import android.content.Context;

import cn.beltalia.adapter.CityAdatper;
import cn.beltalia.bean.CityBean;

import java.util.List;

/**
 * 弹出列表（ListDialog）的地区名列表，与地区列表一样显示
 */
public class ListDialogAdapter extends CityAdatper {

	public ListDialogAdapter(Context context, List<CityBean> list) {
		super(context, list);
	}
}
