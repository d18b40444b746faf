// Stand-in for zxing's Android client ViewfinderView: a mask around a centred square frame with a laser line.
package com.google.zxing;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drarirex.R;

/**
 * Masks all but a centred square three quarters of the shorter side (360 for 480); unlike zxing,
 * it ignores CameraManager's framing rectangle and draws no result points.
 */
public final class ViewfinderView extends View {

	private final Paint paint = new Paint();
	private final int maskColor;
	private final int frameColor;
	private final int laserColor;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources resources = context.getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		frameColor = resources.getColor(R.color.viewfinder_frame);
		laserColor = resources.getColor(R.color.viewfinder_laser);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		int side = Math.min(width, height) * 3 / 4;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		int right = left + side;
		int bottom = top + side;

		paint.setColor(maskColor);
		canvas.drawRect(0, 0, width, top, paint);
		canvas.drawRect(0, top, left, bottom, paint);
		canvas.drawRect(right, top, width, bottom, paint);
		canvas.drawRect(0, bottom, width, height, paint);

		paint.setColor(frameColor);
		canvas.drawRect(left, top, right, top + 2, paint);
		canvas.drawRect(left, top, left + 2, bottom, paint);
		canvas.drawRect(right - 2, top, right, bottom, paint);
		canvas.drawRect(left, bottom - 2, right, bottom, paint);

		paint.setColor(laserColor);
		int middle = top + side / 2;
		canvas.drawRect(left + 2, middle - 1, right - 2, middle + 1, paint);
	}

	public void drawViewfinder() {
		invalidate();
	}
}
