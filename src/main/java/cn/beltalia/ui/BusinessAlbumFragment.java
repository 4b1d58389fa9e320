/*
 * Lists the picture albums of the restaurant whose id comes from the host
 * BusinessDetailFragmentTabs activity, in an XListView with pull-to-refresh and load-more.
 * getAlbum(true) asks for page 1 and replaces mList; getAlbum(false) asks for mPage, which
 * onLoadMore raises first and the callback lowers again when the request fails. So mPage tracks
 * the last page that loaded. The adapter holds the same mList, so a notifyDataSetChanged after
 * each change is enough to redraw.
 */
package cn.beltalia.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.beltalia.R;
import cn.beltalia.adapter.AlbumAdatper;
import cn.beltalia.bean.BusinessAlbum;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.ProgressDialogUtil;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;

public class BusinessAlbumFragment extends Fragment {

	private AQuery aQuery = null;
	private BusinessDetailFragmentTabs mDetailFragmentTabs = null;
	private String restaurantID = "";
	/**
	 * Page to request on load-more; set back to 1 after a successful refresh.
	 */
	private int mPage = 1;
	private XListView mAdapterView;
	private List<BusinessAlbum> mList = null;
	private AlbumAdatper mAlbumBaseAdatper;
	private ErrorCode mErrorCode;
	private ProgressDialogUtil mProgressDialogUtil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.business_album, container, false);
		aQuery = new AQuery(getActivity(), v);
		// The host activity must be a BusinessDetailFragmentTabs, or this cast throws.
		mDetailFragmentTabs = (BusinessDetailFragmentTabs) getActivity();
		restaurantID = mDetailFragmentTabs.getRestaurantId();
		mErrorCode = ErrorCode.getInstance(getActivity());
		mProgressDialogUtil = ProgressDialogUtil.getInstance(getActivity());

		mAdapterView = (XListView) aQuery.id(R.id.albumView).getView();
		mAdapterView.setPullLoadEnable(true);
		mList = new ArrayList<BusinessAlbum>();
		mAlbumBaseAdatper = new AlbumAdatper(getActivity(), mList,
				restaurantID);
		mAdapterView.setAdapter(mAlbumBaseAdatper);
		mAdapterView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				getAlbum(true);
			}

			@Override
			public void onLoadMore() {
				mPage++;
				getAlbum(false);

			}
		});
		// The dialog opened here is closed by the callback of the request started below.
		mProgressDialogUtil.show();
		mAdapterView.stopLoadMore();
		mAdapterView.stopRefresh();
		getAlbum(true);
		mAlbumBaseAdatper.notifyDataSetChanged();

		return v;

	}

	/**
	 * refresh true replaces the rows; false appends them (load more).
	 */
	private void getAlbum(final boolean refresh) {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("res_id", restaurantID);
		// A refresh always asks for page 1, e.g. even when mPage has reached 3 after two
		// load-mores.
		params.put("current_page", refresh ? 1 : mPage);

		HttpUtil<List<BusinessAlbum>> httpUtil = new HttpUtil<List<BusinessAlbum>>(
				aQuery, new TypeToken<List<BusinessAlbum>>() {
				}.getType());
		httpUtil.setOnHttpListener(new HttpListener<List<BusinessAlbum>>() {
			@Override
			public void callback(String url, String result,
					List<BusinessAlbum> list, AjaxStatus ajaxStatus) {
				mProgressDialogUtil.dismiss();
				mAdapterView.stopLoadMore();
				mAdapterView.stopRefresh();
				int code = ajaxStatus.getCode();
				// Both must hold: a non-200 code with a body still reaches mErrorCode.show.
				if (code != 200 && result == null) {
					mErrorCode.showHttpError(code);
					// Rolls back the earlier increment, e.g. a failed request for page 3 leaves
					// mPage at 2 so the next load-more asks for 3 again.
					if (!refresh) mPage--;
				} else {
					if (!mErrorCode.show(result, false)) {
						if (refresh) {
							// Rows are replaced only once the refresh succeeds, so a failed
							// refresh keeps the old list.
							mList.clear();
							mPage = 1;
						}
						mList.addAll(list);
						mAlbumBaseAdatper.notifyDataSetChanged();
					} else {
						if (!refresh) mPage--;
					}
				}
				
			}

			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {

			}

			@Override
			public void abort() {

			}
		}).get(Constants.getUrl(getActivity(),
				"/index.php/GetData133/getPicGroup"), params);
	}



}
