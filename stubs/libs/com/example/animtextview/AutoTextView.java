/*
 * Stand-in for com.example.animtextview.AutoTextView (a text switcher widget, not served by any
 * registry), written from the app's calls: a one-line TextSwitcher that makes its own TextViews;
 * next() sets the roll-up animations, so the text given next to setText rolls in from below while
 * the old one rolls out at the top.
 */
package com.example.animtextview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

	private static final long DURATION = 300;

	public AutoTextView(Context context) {
		this(context, null);
	}

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFactory(this);
	}

	@Override
	public View makeView() {
		TextView t = new TextView(getContext());
		t.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
		t.setSingleLine(true);
		t.setEllipsize(TextUtils.TruncateAt.END);
		return t;
	}

	/**
	 * As TextSwitcher.setText, but the hidden child is chosen through getDisplayedChild, which
	 * also holds under Robolectric's ViewAnimator shadow (TextSwitcher's own choice does not).
	 */
	@Override
	public void setText(CharSequence text) {
		int next = getDisplayedChild() == 0 ? 1 : 0;
		((TextView) getChildAt(next)).setText(text);
		setDisplayedChild(next);
	}

	/** 下一条文字从下往上滚入 */
	public void next() {
		setInAnimation(roll(1.0f, 0.0f));
		setOutAnimation(roll(0.0f, -1.0f));
	}

	private Animation roll(float fromY, float toY) {
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		a.setDuration(DURATION);
		return a;
	}
}
