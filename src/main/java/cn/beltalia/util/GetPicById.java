/*
 * Abstract helper that GETs a list of picture records from the getPicById endpoint, with type,
 * res_id and id as sorted query parameters. Subclasses supply the two hooks: _initAjaxCallback
 * gets the callback before sending, for example to register it for cancellation, and _callback
 * gets the raw JSON plus the parsed list, which is null when the server returns a bare code or
 * unparseable JSON.
 */
package cn.beltalia.util;

import cn.beltalia.bean.BusinessAlbumDetail;
import cn.beltalia.impl.HttpListener;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 * 按id取图片列表
 * type：1 桌位图片（id为桌子id），3 相册（id为相册组id），4 分店（id为分店id）
 */
public abstract class GetPicById {
	private AQuery aQuery;

	public GetPicById(AQuery aQuery) {
		this.aQuery = aQuery;
	}

	public void get(int type, String resId, String id) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("res_id", resId);
		params.put("id", id);
		HttpUtil<List<BusinessAlbumDetail>> httpUtil = new HttpUtil<List<BusinessAlbumDetail>>(aQuery,
				new TypeToken<List<BusinessAlbumDetail>>() {
				}.getType());
		httpUtil.setOnHttpListener(new HttpListener<List<BusinessAlbumDetail>>() {

			@Override
			public void initAjaxCallback(AjaxCallback<?> cb) {
				_initAjaxCallback(cb);
			}

			@Override
			public void callback(String url, String json, List<BusinessAlbumDetail> list, AjaxStatus status) {
				_callback(url, json, list, status);
			}

			@Override
			public void abort() {
			}
		}).get(Constants.getUrl(aQuery.getContext(), "/index.php/GetData133/getPicById"), params);
	}

	public abstract void _callback(String url, String json, List<BusinessAlbumDetail> list, AjaxStatus status);

	public abstract void _initAjaxCallback(AjaxCallback<?> cb);
}
