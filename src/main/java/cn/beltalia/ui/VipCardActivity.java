/*
 * Lists the user's cards passed in the "userCardList" extra. Tapping a row opens the card detail
 * screen with that row's "card_id" as the "cardId" extra. Without the list extra, no adapter or
 * click handler is set.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.beltalia.R;
import cn.beltalia.adapter.VipUserCardAdatper;

import java.util.ArrayList;
import java.util.HashMap;

public class VipCardActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_card_all);
		Intent intent = getIntent();
		setTitle(null);
		
		ArrayList<HashMap<String, String>> userCardList = (ArrayList<HashMap<String, String>>)intent.getSerializableExtra("userCardList");
		
		if(userCardList != null){
			VipUserCardAdatper userCardAdatper = new VipUserCardAdatper(this, userCardList);
			aQuery.id(R.id.cardListView).adapter(userCardAdatper);
			
			aQuery.id(R.id.cardListView).itemClicked(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View view, int postion, long arg3) {
					// The row's data map is read from the view tag stored under R.string.key_tag;
					// a tap on a row whose view carries no tag does nothing.
					Object obj = view.getTag(R.string.key_tag);
					if(obj != null){
						@SuppressWarnings("unchecked")
						HashMap<String, String> info = (HashMap<String, String>)obj;
						Intent intent = new Intent(VipCardActivity.this, VipCardADetailActivity.class);
						intent.putExtra("cardId",info.get("card_id"));
						startActivity(intent);
					}
				}
			});
		}
	}
	
	

}
