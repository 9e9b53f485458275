/*
 * Draws outlined text by holding a second TextView whose paint strokes the same text with a wide,
 * rounded white stroke, and painting it beneath this view's own text on every draw. Layout params,
 * text, measurement and layout are forwarded to that inner view so both keep the same size and
 * content. Both views get one pixel text size: the largest, stepping down by two from 200, at
 * which a fixed sample line fits within 60% of the screen width. The inner view uses the shared
 * Commons typeface.
 */
package org.vv.baby.riddle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import org.vv.business.Commons;

public class StrokeTextView extends AppCompatTextView {

	/**
	 * Not added to any parent by this class; it is measured, laid out and drawn by hand from this
	 * view's callbacks.
	 */
	private TextView outlineTextView= null;

	/**
	 * Called from each constructor after outlineTextView is assigned; the stroke style makes its
	 * paint trace glyph outlines instead of filling them.
	 */
	public void init() {
		TextPaint tp= outlineTextView.getPaint();
		tp.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.dp8)); // 描边宽度
		tp.setStyle(Paint.Style.STROKE); // 描边种类
		tp.setStrokeCap(Paint.Cap.ROUND);
		tp.setStrokeJoin(Paint.Join.ROUND);

		outlineTextView.setTextColor(Color.WHITE); // 外层text的字体颜色
		outlineTextView.setGravity(getGravity());
		outlineTextView.setTypeface(Commons.tf);

		adjustTextSize();
	}

	/**
	 * Shrinks from 200 px in steps of 2 until the sample line measures no wider than the limit,
	 * e.g. 648 px on a 1080 px screen, then applies that size in pixels to both views so fill and
	 * outline line up.
	 */
	public void adjustTextSize() {
		float width= getResources().getDisplayMetrics().widthPixels;

		float limit= width * 0.6f;
		int textSize= 200;

		TextPaint tp= outlineTextView.getPaint();
		tp.setTextSize(textSize);
		tp.setTypeface(Commons.tf);

		while (limit < tp.measureText("人之初，性本善")) {
			textSize-= 2;
			tp.setTextSize(textSize);
		}

		outlineTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	public StrokeTextView(Context context) {
		super(context);
		outlineTextView= new TextView(context);
		init();
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Passing the same attributes gives the inner view this view's XML settings before init
		// overrides its colour, stroke and size.
		outlineTextView= new TextView(context, attrs);
		init();
	}

	public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		outlineTextView= new TextView(context, attrs, defStyle);
		init();
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		// Both views share one params object, so the inner view follows the same sizing rules.
		outlineTextView.setLayoutParams(params);
	}

	/**
	 * Text changed at runtime reaches the outline view here, also when the new text keeps the
	 * height and this view is not measured again.
	 */
	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// During the superclass constructor the field is still null, since TextView sets its text
		// before this class's fields are assigned.
		if (outlineTextView != null)
			outlineTextView.setText(text);
	}

	/**
	 * Same 5/4 height rule as MidiTextView. The outline view also copies this view's text here.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize= MeasureSpec.getSize(widthMeasureSpec);
		widthSize= widthSize - getPaddingLeft() - getPaddingRight();
		widthSize= widthSize / 4;
		widthSize= widthSize * 5;
		int measureSpec= MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, measureSpec);
		CharSequence s= outlineTextView.getText();
		if (s == null || !s.equals(getText())) {
			outlineTextView.setText(getText());
			postInvalidate();
		}
		// The inner view gets the same width spec and the exact height spec, so both resolve to
		// the same size.
		outlineTextView.measure(widthMeasureSpec, measureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Only the size matters for drawing, as draw paints from the canvas origin without
		// applying the inner view's position.
		outlineTextView.layout(left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Outline first and fill on top, so the white stroke shows only around the edges of the
		// glyphs.
		outlineTextView.draw(canvas);
		super.onDraw(canvas);
	}

}
