/*
 * Activity whose setTitle writes the title into titleView and makes backButton finish the
 * activity. Since onCreate sets no layout, setTitle only works after a layout with those ids has
 * been set.
 */
package cn.beltalia.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.beltalia.R;

import com.androidquery.AQuery;

public class CancelTableActivity extends Activity {
	public AQuery aQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aQuery = new AQuery(this);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// A null title is shown as a single space.
		if (title == null)title = " ";

		aQuery.id(R.id.titleView).text(title);
		aQuery.id(R.id.backButton).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

}
