/*
 * Displays a news item that is passed whole as the serializable "NewsBean" extra, with no network
 * request. The filtered description goes into the WebView with a full-width image style, the text
 * views are filled, and the picture is loaded only when the item has a URL.
 */
package cn.beltalia.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.beltalia.R;
import cn.beltalia.bean.NewsBean;
import cn.beltalia.util.AnimateFirstDisplayListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.FilterHtml;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class NewsDetailActivity extends BaseActivity {

	private NewsBean newsBean;
	/**
	 * Uses the shared ImageLoader instance, while the first-display listener belongs to this
	 * activity.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		setTitle(null);

		// The intent must carry this extra, because the fields are read below without a null
		// check.
		newsBean = (NewsBean) getIntent().getSerializableExtra("NewsBean");

		WebView descView = aQuery.id(R.id.descView).getWebView();
		WebSettings webSettings = descView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setJavaScriptEnabled(true);
		String str = newsBean.getDescription();
		str = FilterHtml.filterHtmlTag_a_p_br(str);
		descView.loadDataWithBaseURL(null,
				str + "<style>img{width:100%;height:auto;overflow:hidden;}</style>",
				"text/html", "UTF-8", null);

		aQuery.id(R.id.newsTitleView).text(newsBean.getTitle());
		aQuery.id(R.id.dateView).text(newsBean.getUpdate_time());
		// The picture view is made visible only when the URL is non-empty, and otherwise it keeps
		// its layout default.
		if (!TextUtils.isEmpty(newsBean.getPicURL())) {
			aQuery.id(R.id.picView).visible();
			imageLoader.displayImage(newsBean.getPicURL(),
					aQuery.id(R.id.picView).getImageView(),
					Constants.IMAGE_OPTIONS, animateFirstListener);
		}
		aQuery.id(R.id.resNameView).text(newsBean.getRes_name());

	}

}
