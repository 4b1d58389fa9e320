/*
 * Shows one article whose id comes from the "newId" extra, fetched by a POST to getNewsDetail and
 * rendered as filtered HTML in a WebView with its title and date. Any failure hides the scroll
 * view and shows neterrorLayout; tapping it retries with the same id. doShare requests a share
 * link and hands it, with a message containing the loaded title, to ShareUtil.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.beltalia.R;
import cn.beltalia.bean.SubjectDetailBean;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.FilterHtml;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.ShareUtil;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * 专题详情
 * 
 */
public class SubjectDetailActivity extends BaseActivity {
	private ErrorCode mErrorCode;// 结果编码
	private ProgressDialogUtil mProgressDialogUtil;// 等待加载d对话框
	/**
	 * Kept so that retries and doShare reuse the same article id.
	 */
	private String newId;
	/**
	 * Set only after a successful load; doShare reads its title.
	 */
	private SubjectDetailBean subjectDetailBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		setTitle(null);
		mErrorCode = ErrorCode.getInstance(this);
		mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
		mProgressDialogUtil.setOnDismissListener(new ProgressDialogUtil.DismissListener() {

			@Override
			public void onDismiss() {
			}
		});
		Intent intent = getIntent();

		newId = intent.getStringExtra("newId");
		getDetail(newId);
		aQuery.id(R.id.neterrorLayout).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDetail(newId);
			}
		});
	}

	private void getDetail(final String newId) {
		// The dialog is shown for each request and dismissed first thing in the callback, whatever
		// the outcome.
		mProgressDialogUtil.show();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("newsId", newId);
		HttpUtil<SubjectDetailBean> httpUtil = new HttpUtil<SubjectDetailBean>(
				aQuery, new TypeToken<SubjectDetailBean>() {
				}.getType());
		httpUtil.setOnHttpListener(new HttpListener<SubjectDetailBean>() {

			@Override
			public void callback(String url, String returnJson, SubjectDetailBean t,
					AjaxStatus status) {
				mProgressDialogUtil.dismiss();
				int httpCode = status.getCode();
				// A non-200 status counts as a network failure only when no body came back.
				if (httpCode != 200 && returnJson == null) {
					mErrorCode.showHttpError(httpCode);
					aQuery.id(R.id.scrollview).gone();
					aQuery.id(R.id.neterrorLayout).visible();
					return;
				}
				// 判断是否出错
				boolean isError = mErrorCode.show(returnJson);
				if (isError) {
					aQuery.id(R.id.scrollview).gone();
					aQuery.id(R.id.neterrorLayout).visible();
					return;
				}

				// A missing bean is treated like an error: the retry layout is shown along with
				// the "-10" message.
				if (t == null) {
					// 数据为空
					aQuery.id(R.id.scrollview).gone();
					aQuery.id(R.id.neterrorLayout).visible();
					mErrorCode.show("-10");
					return;
				}

				subjectDetailBean = t;
				// The share buttons are shown only once the article has loaded, as sharing reads
				// its title.
				aQuery.id(R.id.newShareButton_top).visibility(View.VISIBLE);
				aQuery.id(R.id.newShareButton_bottom).visibility(View.VISIBLE);
				WebView descView = aQuery.id(R.id.descView)
						.getWebView();
				WebSettings webSettings = descView.getSettings();
				webSettings
						.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				// Links, paragraphs and breaks are filtered from the description, and a style rule
				// is appended that stretches images to full width with auto height, so they fit
				// the screen.
				descView.loadDataWithBaseURL(
						null,
						FilterHtml.filterHtmlTag_a_p_br(t.getDescription())
								+ "<style>img{width:100%;height:auto;overflow:hidden;}</style>",
						"text/html", "UTF-8", null);
				aQuery.id(R.id.newsTitleView).text(t.getTitle());
				// Cleared because this layout's restaurant-name field has nothing to show for a
				// subject article.
				aQuery.id(R.id.resNameView).text("");
				aQuery.id(R.id.dateView).text(t.getCreate_time());

			}

			@Override
			public void initAjaxCallback(AjaxCallback<?> cb) {

			}

			@Override
			public void abort() {
			}
		}).post(Constants.getUrl(getApplicationContext(),
				"/index.php/News/getNewsDetail"), params);
	}

	/**
	 * Posts the article id with type 1 to generateShareLink, then passes the raw reply JSON to
	 * ShareUtil along with a ready-made message.
	 */
	public void doShare(View v) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", newId);
		params.put("type", 1);
		HttpUtil<Object> httpUtil = new HttpUtil<Object>(aQuery,
				new TypeToken<Object>() {
				}.getType());
		httpUtil.setOnHttpListener(new HttpListener<Object>() {

			@Override
			public void callback(String url, String returnJson, Object t,
					AjaxStatus status) {
				mProgressDialogUtil.dismiss();
				// For a title "X", the message ends with "：X。".
				String content = "向您分享一篇【美食易】专题文章："+subjectDetailBean.getTitle()+"。";
				new ShareUtil(SubjectDetailActivity.this.aQuery,
						2).doShare(true, content, returnJson);
			}

			@Override
			public void initAjaxCallback(AjaxCallback<?> cb) {

			}

			@Override
			public void abort() {
			}
		}).post(Constants.getUrl(getApplicationContext(),
				"/index.php/Share133/generateShareLink"), params);
	}

}
