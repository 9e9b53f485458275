package org.vv.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view half a turn about the vertical axis through (centerX, centerY), like a card being
 * flipped. Past half way the angle jumps by 180 degrees, so the second half shows the view
 * unmirrored. Each interpolated time is reported to the listener, which swaps the faces.
 */
public class RotateAnimation extends Animation {
	public static final long DURATION= 600;

	private final float centerX;
	private final float centerY;
	/** true turns to the left, false to the right. */
	private final boolean toLeft;
	private Camera camera;
	private InterpolatedTimeListener listener;

	public RotateAnimation(float centerX, float centerY, boolean toLeft) {
		this.centerX= centerX;
		this.centerY= centerY;
		this.toLeft= toLeft;
		setDuration(DURATION);
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		this.listener= listener;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera= new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (listener != null) {
			listener.interpolatedTime(interpolatedTime);
		}
		float degrees= 180f * interpolatedTime;
		if (interpolatedTime > 0.5f) {
			degrees-= 180f;
		}
		if (!toLeft) {
			degrees= -degrees;
		}
		Matrix matrix= t.getMatrix();
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

	public interface InterpolatedTimeListener {
		void interpolatedTime(float interpolatedTime);
	}
}
