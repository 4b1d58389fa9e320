/*
 * Shows the detail of a benefits push message named by the "pushId" extra. getConsumeDetail
 * requests it from the server, and the callback reads the raw JSON array, ignoring the typed
 * result. Each element's "type" decides where its "content" goes: a fixed text view, the stored
 * cardId, or a new row in the otherPush layout that may open the coupon or member-card screen when
 * tapped.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.VipCard;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.GsonJsonUtil;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.ProgressDialogUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 * 消费详情
 * 
 */
public class ConDetailActivity extends BaseActivity {

	private ProgressDialogUtil mProgressDialogUtil;
	private ErrorCode mErrorCode;
	private LinearLayout otherLinearLayout;
	/**
	 * Set from the type "6" element and read only when a row is tapped, so it is found wherever
	 * that element sits in the array.
	 */
	private String cardId; // 用于跳转到会员卡详情

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.consume_detail);

		mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
		mErrorCode = ErrorCode.getInstance(this);

		otherLinearLayout = (LinearLayout) findViewById(R.id.otherPush);

		String pushId = getIntent().getStringExtra("pushId");

		getConsumeDetail(pushId);
	}

	/**
	 * 获取消费信息
	 * @param pushId
	 */
	private void getConsumeDetail(String pushId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pushId", pushId);

		HttpUtil<List<VipCard>> httpUtil = new HttpUtil<List<VipCard>>(aQuery, new TypeToken<List<VipCard>>() {
		}.getType());

		// The callback dismisses the dialog first, on success and failure alike.
		mProgressDialogUtil.show();
		httpUtil.setOnHttpListener(new HttpListener<List<VipCard>>() {

			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {

			}

			@Override
			public void callback(String url, String response, List<VipCard> vipCards, AjaxStatus status) {
				mProgressDialogUtil.dismiss();
				int notHttpCode = status.getCode();
				// Stops when the request failed.
				// Otherwise the raw response is parsed below.
				if (notHttpCode != 200) {
					mErrorCode.showHttpError(notHttpCode);
					return;
				}

				// 数组解析
				JsonArray root = GsonJsonUtil.optJsonArray(GsonJsonUtil.parse(response));
				for (int i = 0; i < root.size(); i++) {
					// Type "1" fills the main text and type "0" the header name; neither adds a
					// row.
					if ("1".equals(root.get(i).getAsJsonObject().get("type").getAsString())) {
						aQuery.id(R.id.content1View).text(root.get(i).getAsJsonObject().get("content").getAsString());
					} else if ("0".equals(root.get(i).getAsJsonObject().get("type").getAsString())) {
						aQuery.id(R.id.txt_res_name).text(root.get(i).getAsJsonObject().get("content").getAsString());
					} else if ("6".equals(root.get(i).getAsJsonObject().get("type").getAsString())) {
						cardId = root.get(i).getAsJsonObject().get("content").getAsString();
					} else {
						// Every other type, unknown ones included, becomes a row showing its
						// content; only the types checked below get a click action.
						LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(aQuery.getContext())
								.inflate(R.layout.other_push_item, null);
						TextView contentView = (TextView) linearLayout.findViewById(R.id.contentView);

						contentView.setText(root.get(i).getAsJsonObject().get("content").getAsString());

						// Types "2" and "4" open the user's coupon list.
						if ("2".equals(root.get(i).getAsJsonObject().get("type").getAsString())
								|| "4".equals(root.get(i).getAsJsonObject().get("type").getAsString())) {
							linearLayout.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(ConDetailActivity.this, MineCouPonActivity.class);
									startActivity(intent);
								}
							});
						}
						// Types "7", "3" and "5" open the member card named by cardId.
						if ("7".equals(root.get(i).getAsJsonObject().get("type").getAsString())
								|| "3".equals(root.get(i).getAsJsonObject().get("type").getAsString())
								|| "5".equals(root.get(i).getAsJsonObject().get("type").getAsString())) {
							linearLayout.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(ConDetailActivity.this, VipCardADetailActivity.class);
									intent.putExtra("cardId", cardId);
									startActivity(intent);
								}
							});
						}
						otherLinearLayout.addView(linearLayout);
					}
				}

			}

			@Override
			public void abort() {

			}
		}).get(Constants.getUrl(getApplicationContext(), "/index.php/GetData133/getBenefitsPushDetail"), params);
	}

}
