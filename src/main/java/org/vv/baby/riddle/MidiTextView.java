/*
 * A text view whose height is set exactly to five quarters of its content width, giving a fixed
 * 4:5 portrait frame whatever the text.
 */
package org.vv.baby.riddle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

public class MidiTextView extends AppCompatTextView {
	public MidiTextView(Context context) {
		super(context);
	}

	public MidiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MidiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: 400 px wide with 20 px padding on each side leaves 360, 90 per quarter, so the
		// height is 450 px; dividing first drops remainders, so 362 also gives 450.
		int widthSize= MeasureSpec.getSize(widthMeasureSpec);
		widthSize= widthSize - getPaddingLeft() - getPaddingRight();
		widthSize= widthSize / 4;
		widthSize= widthSize * 5;
		heightMeasureSpec= MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
