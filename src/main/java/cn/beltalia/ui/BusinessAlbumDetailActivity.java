/*
 * Shows the pictures of one album taken from an album list passed in the Intent, one per page in a
 * ViewPager, and lets a horizontal drag past the last or first picture move to the next or
 * previous album. onCreate reads the list, restaurant id and start index, wires the pager and a
 * touch listener, then calls getPic. reLoad points currentAlbum at the new mainCurrentIndex,
 * empties mDetailList and calls getPic again. mDetailList is shared by the adapter, the page
 * listener and the network callback, and is filled only in getPic's callback.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cn.beltalia.R;
import cn.beltalia.adapter.AlbumPicAdatper;
import cn.beltalia.bean.BusinessAlbum;
import cn.beltalia.bean.BusinessAlbumDetail;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.GetPicById;
import cn.beltalia.util.ProgressDialogUtil;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.List;

public class BusinessAlbumDetailActivity extends BaseActivity {

	/**
	 * Page position inside the current album; the touch listener compares it with 0 and with the
	 * last index to decide when a drag leaves the album.
	 */
	private int currentIndex = 0;

	private ViewPager mCoverView;

	private AlbumPicAdatper mCoverAdatper;

	private List<BusinessAlbum> mList;

	private String restaurantID;

	/**
	 * Position of currentAlbum in mList; the drag handler changes it and undoes the change when it
	 * would leave the list's range.
	 */
	private int mainCurrentIndex;

	private BusinessAlbum currentAlbum;

	private List<BusinessAlbumDetail> mDetailList;

	private ProgressDialogUtil mProgressDialogUtil;
	private ErrorCode mErrorCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_album_detail_2);
		setTitle(null);
		mErrorCode = ErrorCode.getInstance(this);
		mProgressDialogUtil = ProgressDialogUtil.getInstance(this);

		mProgressDialogUtil.setOnDismissListener(new ProgressDialogUtil.DismissListener() {
			@Override
			public void onDismiss() {
				
			}
		});

		Intent intent = getIntent();
		// The list must be non-null and the index inside it, or the get that follows throws.
		mList = (List<BusinessAlbum>) intent.getSerializableExtra("AlbumList");
		restaurantID = intent.getStringExtra("restaurantID");
		mainCurrentIndex = intent.getIntExtra("index", 0);

		currentAlbum = mList.get(mainCurrentIndex);

		aQuery.id(R.id.titleView).text(currentAlbum.getGroup_title());

		mCoverView = (ViewPager) aQuery.id(R.id.picViewPager).getView();
		mDetailList = new ArrayList<BusinessAlbumDetail>();

		mCoverAdatper = new AlbumPicAdatper(this, mDetailList, false);
		mCoverView.setAdapter(mCoverAdatper);
		mCoverView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				currentIndex = arg0;
				// Assumes mDetailList already holds page arg0, which holds once the callback has
				// filled the list the adapter shows.
				BusinessAlbumDetail detail = mDetailList.get(arg0);
				aQuery.id(R.id.detailView).text(detail.getPic_desc());
				aQuery.id(R.id.nameView).text(detail.getPic_title());
				// Shows a one-based counter, e.g. the third of 8 pictures reads "3/8".
				aQuery.id(R.id.countView).text((arg0 + 1) + "/" + mDetailList.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		mCoverView.setOnTouchListener(new View.OnTouchListener() {

			private int lastX = 0;
			private long time = 0l;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 记录按下位置的X坐标和时间
					lastX = (int) event.getX();
					time = System.currentTimeMillis();
					break;
				case MotionEvent.ACTION_MOVE:
					// Moves forward only when more than 100 ms have passed since the press or the
					// last switch, the finger is over 100 px left of lastX, and the last picture
					// is showing; resetting time stops one long drag from switching several albums
					// at once.
					if (System.currentTimeMillis() - time > 100 && lastX - event.getX() > 100 && currentIndex == mDetailList.size() - 1) {
						// 切换到下一个相册
						time = System.currentTimeMillis();
						mainCurrentIndex++;
						if (mainCurrentIndex < mList.size()) {
							reLoad();
							mProgressDialogUtil.setMessage("\u63d0\u793a", "\u6b63\u5728\u52a0\u8f7d\u4e0b\u4e00\u4e2a\u76f8\u518c");
						} else {
							// Undoes the increment when there is no next album, so
							// mainCurrentIndex stays a valid index into mList.
							mainCurrentIndex--;
							mProgressDialogUtil.setMessage("\u63d0\u793a", "\u6b63\u5728\u52a0\u8f7d...");
							Toast.makeText(BusinessAlbumDetailActivity.this, "\u66f4\u591a\u76f8\u518c\u8bf7\u8fd4\u56de\u4e0b\u62c9..", Toast.LENGTH_LONG).show();
						}
					} else if (System.currentTimeMillis() - time > 100 && lastX - event.getX() < -100 &&  currentIndex == 0) {
						// 切换到上一个相册
						time = System.currentTimeMillis();
						// On the backward path the start point also moves to the finger, so a
						// further switch needs another 100 px from here.
						lastX = (int) event.getX();
						mainCurrentIndex--;
						if (mainCurrentIndex >= 0) {
							reLoad();
							mProgressDialogUtil.setMessage("\u63d0\u793a", "\u6b63\u5728\u52a0\u8f7d\u4e0a\u4e00\u4e2a\u76f8\u518c");
						} else {
							// Undoes the decrement when already at the first album, keeping the
							// index at 0.
							mainCurrentIndex++;
							Toast.makeText(BusinessAlbumDetailActivity.this, "\u5df2\u7ecf\u662f\u7b2c\u4e00\u4e2a\u76f8\u518c\u4e86.", Toast.LENGTH_LONG).show();
						}
					}
					break;
				default:
					break;
				}
				// Returning false leaves the event to the ViewPager, so normal paging still works
				// during these drags.
				return false;
			}
		});

		getPic();

	}

	/**
	 * Needs mainCurrentIndex already inside mList; the drag handler checks this before calling.
	 */
	private void reLoad() {
		currentAlbum = mList.get(mainCurrentIndex);
		// Clearing first matters because the callback appends, so old pictures would otherwise
		// stay in front of the new album's.
		mDetailList.clear();

		aQuery.id(R.id.detailView).text("\u2026");
		aQuery.id(R.id.nameView).text("\u2026");
		aQuery.id(R.id.countView).text("");

		aQuery.id(R.id.titleView).text(currentAlbum.getGroup_title());
		mCoverAdatper = new AlbumPicAdatper(this, mDetailList, false);
		// Attaching a fresh adapter over the emptied list resets the pager to the new album,
		// matching currentIndex being set back to 0.
		mCoverView.setAdapter(null);
		mCoverView.setAdapter(mCoverAdatper);
		
		currentIndex = 0 ;
		getPic();
	}

	/**
	 * Shows the progress dialog and requests the current album's pictures; the callback dismisses
	 * the dialog, shows an HTTP error when the code is not 200 and there is no body, and otherwise
	 * appends the list and fills the text fields from the first picture.
	 */
	private void getPic() {
		mProgressDialogUtil.show();
		GetPicById getPicById = new GetPicById(aQuery) {

			@Override
			public void _callback(String url, String result, List<BusinessAlbumDetail> list, AjaxStatus ajaxStatus) {
				mProgressDialogUtil.dismiss();
				int code = ajaxStatus.getCode();
				// Both conditions must hold, so a non-200 code that still carries a body goes on
				// to mErrorCode.show.
				if (code != 200 && result == null) {
					mErrorCode.showHttpError(code);
				} else {
					// Pictures are added only when mErrorCode.show returns false.
					if (!mErrorCode.show(result, false)) {
						mDetailList.addAll(list);
						mCoverAdatper.notifyDataSetChanged();
						String detail = "";
						String name = "";
						// On an empty album the name and description are set to empty strings and
						// the counter is left as reLoad set it.
						if (mDetailList.size() > 0) {
							detail = mDetailList.get(0).getPic_desc();
							name = mDetailList.get(0).getPic_title();
							aQuery.id(R.id.countView).text("1" + "/" + mDetailList.size());
						}
						aQuery.id(R.id.detailView).text(detail);
						aQuery.id(R.id.nameView).text(name);
					}
				}
			}
			@Override
			public void _initAjaxCallback(AjaxCallback<?> ajaxCallback) {
				
			}
		};

		getPicById.get(3, restaurantID, currentAlbum.getGroup_id());
	}

}
