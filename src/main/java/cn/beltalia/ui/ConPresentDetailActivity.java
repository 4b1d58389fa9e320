/*
 * Shows a voucher gift message for the "pushId" extra, reusing the consume_detail layout with a
 * fixed header. The extra-rows area stays hidden. The text of the server's response is placed
 * straight into the content view.
 */
package cn.beltalia.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.beltalia.R;
import cn.beltalia.bean.VipCard;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.ProgressDialogUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 * 代金券
 *
 */
public class ConPresentDetailActivity extends BaseActivity {

	private ProgressDialogUtil mProgressDialogUtil;
	private ErrorCode mErrorCode;
	private LinearLayout otherLinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.consume_detail);

		mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
		mErrorCode = ErrorCode.getInstance(this);

		otherLinearLayout = (LinearLayout) findViewById(R.id.otherPush);

		// This screen never adds rows, so the container is hidden.
		otherLinearLayout.setVisibility(View.GONE);

		String pushId = getIntent().getStringExtra("pushId");

		aQuery.id(R.id.txt_res_name).text("代金券转赠消息");
		getConsumeDetail(pushId);
	}

	/**
	 * 获取代金券信息
	 * 
	 * @param pushId
	 */
	private void getConsumeDetail(String pushId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pushId", pushId);

		HttpUtil<List<VipCard>> httpUtil = new HttpUtil<List<VipCard>>(aQuery, new TypeToken<List<VipCard>>() {
		}.getType());
		httpUtil.setOnHttpListener(new HttpListener<List<VipCard>>() {

			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {

			}

			@Override
			public void callback(String url, String response, List<VipCard> vipCards, AjaxStatus status) {
				mProgressDialogUtil.dismiss();
				int notHttpCode = status.getCode();
				// The error path returns only when, in addition, the typed vipCards list is null;
				// the list is used for nothing else.
				if (notHttpCode != 200 && response == null) {
					mErrorCode.showHttpError(notHttpCode);
					if (vipCards == null)
						return;
				}

				// The response string is shown verbatim, with no JSON parsing.
				aQuery.id(R.id.content1View).text(response);

			}

			@Override
			public void abort() {

			}
		}).get(Constants.getUrl(getApplicationContext(), "/index.php/Coupon133/getCouponGiftContent"), params);
	}
}
