/*
 * Shows the pictures of one dish in a ViewPager with a position counter. onCreate reads dishesId
 * from the intent and binds AlbumPicAdatper over mDetailList. getPic then posts the id to
 * getDishesPics. Each returned PicBean becomes a BusinessAlbumDetail with only its URL set, and
 * empty strings for title and description. A "6700" response instead adds one blank page and shows
 * 0/0. Paging updates the counter from the current position and list size.
 */
package cn.beltalia.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import cn.beltalia.R;
import cn.beltalia.adapter.AlbumPicAdatper;
import cn.beltalia.bean.BusinessAlbumDetail;
import cn.beltalia.bean.PicBean;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.ToastUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DishPicDetailActivity extends BaseActivity {
	private ProgressDialogUtil mProgressDialogUtil;
	private ErrorCode mErrorCode;
	private String dishesId;
	private ViewPager mCoverView;
	private AlbumPicAdatper mCoverAdatper;
	private List<BusinessAlbumDetail> mDetailList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_album_detail);
		setTitle(null);
		mErrorCode = ErrorCode.getInstance(this);
		mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
		// Dismissing the progress dialog triggers no further action on this screen.
		mProgressDialogUtil.setOnDismissListener(new ProgressDialogUtil.DismissListener() {

			@Override
			public void onDismiss() {

			}
		});
		dishesId = getIntent().getStringExtra("dishesId");
		mCoverView = (ViewPager) aQuery.id(R.id.picViewPager).getView();
		mDetailList = new ArrayList<BusinessAlbumDetail>();
		mCoverAdatper = new AlbumPicAdatper(this, mDetailList, true);
		mCoverView.setAdapter(mCoverAdatper);
		mCoverView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Positions are zero-based. The third of five pages shows 3/5.
				aQuery.id(R.id.countView).text((position + 1) + "/" + mDetailList.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		getPic();
	}

	private void getPic() {
		mProgressDialogUtil.show();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("dishesId", dishesId);
		HttpUtil<List<PicBean>> httpUtil = new HttpUtil<List<PicBean>>(aQuery, new TypeToken<List<PicBean>>() {
		}.getType());
		httpUtil.setOnHttpListener(new HttpListener<List<PicBean>>() {

			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
			}

			@Override
			public void callback(String url, String response, List<PicBean> t, AjaxStatus status) {
				mProgressDialogUtil.dismiss();
				int notHttpCode = status.getCode();
				// Goes on when the status is 200 or any body arrived. Only a non-200 status with
				// no body shows the HTTP error.
				if (notHttpCode == 200 || response != null) {
					if ("6700".equals(response)) {
						ToastUtil.showToast(DishPicDetailActivity.this, "没有更多图片!");
						BusinessAlbumDetail businessAlbumDetail = new BusinessAlbumDetail();
						businessAlbumDetail.setPic_url("");
						businessAlbumDetail.setPic_desc("");
						businessAlbumDetail.setPic_title("");
						mDetailList.add(businessAlbumDetail);
						mCoverAdatper.notifyDataSetChanged();
						// This always holds, since the blank page was just added, so the counter
						// reads 0/0 although one page exists.
						if (mDetailList.size() > 0) {
							aQuery.id(R.id.countView).text("0" + "/" + "0");
						}
					} else if (t != null) {
						// An empty list adds nothing and leaves the counter unchanged. A null t
						// with any response other than "6700" also changes nothing.
						for (PicBean alBean : t) {
							BusinessAlbumDetail businessAlbumDetail = new BusinessAlbumDetail();
							businessAlbumDetail.setPic_url(alBean.getPicURL());
							businessAlbumDetail.setPic_desc("");
							businessAlbumDetail.setPic_title("");
							mDetailList.add(businessAlbumDetail);
						}
						mCoverAdatper.notifyDataSetChanged();
						if (mDetailList.size() > 0) {
							// Set to 1/n because the pager shows the first picture after the data
							// loads.
							aQuery.id(R.id.countView).text("1" + "/" + mDetailList.size());
						}
					}

				} else {
					mErrorCode.showHttpError(notHttpCode);
				}
			}

			@Override
			public void abort() {
			}

		}).post(Constants.getUrl(getApplicationContext(), "/index.php/GetData133/getDishesPics"), params);
	}
}
