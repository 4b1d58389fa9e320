/*
 * Lets the user enter a keyword for membership cards and, when it is not empty, opens
 * MineVipCardActivity with it under "search_content" using a slide transition.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.beltalia.R;
import cn.beltalia.util.ToastUtil;

import com.androidquery.AQuery;

/*
 * 搜索会员卡界面
 */
public class SearchVipCardActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_search_vip_card);
		// 点击搜索按钮
		aQuery.id(R.id.searchVipButton).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String content = aQuery.id(R.id.searchVipEdit).getText().toString();
						// isEmpty catches only null or zero-length text; a keyword made of spaces
						// is passed on unchanged.
						if (TextUtils.isEmpty(content)) {
							ToastUtil.showToast(SearchVipCardActivity.this,"关键词不能为空！");
						} else {
							// 跳转到会员卡列表界面
							Intent intent = new Intent();
							intent.setClass(SearchVipCardActivity.this, MineVipCardActivity.class);
							intent.putExtra("search_content", content);
							startActivity(intent);
							// Called right after startActivity so the slide animations apply to
							// this transition.
							overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

						}
					}
				});
	}

}
