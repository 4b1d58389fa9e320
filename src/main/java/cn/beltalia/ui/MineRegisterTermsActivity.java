/*
 * Shows the registration terms. onCreate shows a progress dialog and fetches the terms with a GET.
 * It then renders the first returned entry's HTML content in a WebView, or shows an HTTP error
 * when the list is null or empty.
 */
package cn.beltalia.ui;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.beltalia.R;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.ProgressDialogUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class MineRegisterTermsActivity extends BaseActivity {
	private ProgressDialogUtil mProgressDialogUtil;
	private ErrorCode mErrorCode;
	/**
	 * Gson target for one terms entry; only content is displayed.
	 */
	public class TermsBean {
		private String		id;
		private String		content;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_register_terms);
		setTitle("注册条款");
		
		mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
		// The dismiss listener does nothing, so closing the dialog does not cancel the request.
		mProgressDialogUtil.setOnDismissListener(new ProgressDialogUtil.DismissListener() {
			@Override
			public void onDismiss() {

			}
		});
		mErrorCode = ErrorCode.getInstance(this);
		final WebView contentView =aQuery.id(R.id.contentView).getWebView();
		WebSettings webSettings = contentView.getSettings();
		// Single-column layout with overview mode fits the page to the screen width.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		
		// The response is parsed as a list of TermsBean, and the GET below sends no parameters.
		HttpUtil<List<TermsBean>> httpUtil = new HttpUtil<List<TermsBean>>(
				aQuery, new TypeToken<List<TermsBean>>() {
				}.getType());
		mProgressDialogUtil.show();
		httpUtil.setOnHttpListener(
				new HttpListener<List<TermsBean>>() {

					@Override
					public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
					}

					@Override
					public void callback(String url, String response,
							List<TermsBean> result, AjaxStatus status) {
						mProgressDialogUtil.dismiss();
						int notHttpCode = status.getCode();
						// A failed parse and an empty list are treated alike: the error shown is
						// the one for whatever status code arrived.
						if (result == null || result.isEmpty()) {
							mErrorCode.showHttpError(notHttpCode);
						} else {
							// Wraps the content in a page that declares UTF-8. The format call
							// only pads it with two spaces on each side, and the null base URL
							// loads it as about:blank.
							String html = "<html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'/><body  style=\"display:inline\">"+result.get(0).getContent()+"</body></html>";
							contentView.loadDataWithBaseURL(null,
									String.format("  %s  ", html),
									"text/html", "UTF-8", null);
											
						}
					}

					@Override
					public void abort() {
					}
				}).get(
				Constants.getUrl(getApplicationContext()
						,"/index.php/GetData133/getTerms"), null);
	}

}
