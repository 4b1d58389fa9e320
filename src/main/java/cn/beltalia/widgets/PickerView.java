package cn.beltalia.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：选中项在中间放大显示，上下拖动换选中项，松手停在最近的一项
 */
public class PickerView extends View {
	/** 中间一项的文字大小（sp），两边依次变小变淡 **/
	private static final float MAX_TEXT_SIZE = 22f;
	private static final float MIN_TEXT_SIZE = 14f;

	private List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected = 0;
	private Paint mPaint;
	private float mItemHeight;
	private float mLastDownY;
	/** 拖动的距离 **/
	private float mMoveLen = 0;

	public PickerView(Context context) {
		this(context, null);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mItemHeight = 40 * getResources().getDisplayMetrics().density;
	}

	public void setData(List<String> datas) {
		mDataList = datas;
		mCurrentSelected = 0;
		mMoveLen = 0;
		invalidate();
	}

	/**
	 * 选中与text相同的一项
	 */
	public void setSelected(String text) {
		int index = mDataList.indexOf(text);
		if (index >= 0) {
			mCurrentSelected = index;
			mMoveLen = 0;
			invalidate();
		}
	}

	/**
	 * 当前选中的文字，没有数据时为null
	 */
	public String getCurrentSelect() {
		if (mDataList.isEmpty()) {
			return null;
		}
		return mDataList.get(mCurrentSelected);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize((int) (80 * getResources().getDisplayMetrics().density), widthMeasureSpec);
		int height = resolveSize((int) (mItemHeight * 5), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDataList.isEmpty()) {
			return;
		}
		float density = getResources().getDisplayMetrics().scaledDensity;
		float centerY = getHeight() / 2f;
		int visible = (int) (getHeight() / mItemHeight / 2) + 1;
		for (int i = -visible; i <= visible; i++) {
			int index = mCurrentSelected + i;
			if (index < 0 || index >= mDataList.size()) {
				continue;
			}
			float y = centerY + i * mItemHeight + mMoveLen;
			// 离中间越远字越小越淡
			float scale = Math.max(0f, 1 - Math.abs(y - centerY) / (getHeight() / 2f));
			mPaint.setTextSize((MIN_TEXT_SIZE + (MAX_TEXT_SIZE - MIN_TEXT_SIZE) * scale) * density);
			mPaint.setColor(Color.argb((int) (80 + 175 * scale), 0x33, 0x33, 0x33));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			canvas.drawText(mDataList.get(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDataList.isEmpty()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastDownY;
			mLastDownY = event.getY();
			// 拖过半项换一项
			while (mMoveLen > mItemHeight / 2 && mCurrentSelected > 0) {
				mCurrentSelected--;
				mMoveLen -= mItemHeight;
			}
			while (mMoveLen < -mItemHeight / 2 && mCurrentSelected < mDataList.size() - 1) {
				mCurrentSelected++;
				mMoveLen += mItemHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMoveLen = 0;
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}
}
