/*
 * Part of the stand-in for the pull-to-refresh library com.lee.pullrefresh (not served by any
 * registry): the header / footer row that shows the refresh state, built in code (no resources).
 */
package com.lee.pullrefresh;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

class LoadingLayout extends LinearLayout {

	static final int STATE_RESET = 0;
	static final int STATE_RELEASE = 1;
	static final int STATE_REFRESHING = 2;
	static final int STATE_NO_MORE = 3;

	private final ProgressBar mProgress;
	private final TextView mStateText;
	private final TextView mTimeText;
	private final String[] mLabels;
	private int mState = -1;

	/**
	 * @param labels 空闲、松开、加载中、没有更多 四种状态的文字
	 */
	LoadingLayout(Context context, String[] labels) {
		super(context);
		mLabels = labels;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(mProgress, new LayoutParams(dp(20), dp(20)));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		mStateText = new TextView(context);
		mStateText.setTextColor(Color.parseColor("#666666"));
		mStateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		texts.addView(mStateText);
		mTimeText = new TextView(context);
		mTimeText.setTextColor(Color.parseColor("#999999"));
		mTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mTimeText.setVisibility(View.GONE);
		texts.addView(mTimeText);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = dp(8);
		addView(texts, lp);
		setState(STATE_RESET);
	}

	int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	void setState(int state) {
		if (state == mState) {
			return;
		}
		mState = state;
		mProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		mStateText.setText(mLabels[state]);
	}

	int getState() {
		return mState;
	}

	void setLastUpdatedLabel(CharSequence label) {
		mTimeText.setText("最后更新：" + label);
		mTimeText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}
}
