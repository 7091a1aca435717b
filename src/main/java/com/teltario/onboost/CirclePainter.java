package com.teltario.onboost;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Paints and bounds for CircleProgressBar: a shadow disc, a faint full ring, the progress ring and
 * the percentage text in the centre.
 */
final class CirclePainter {
	float ringMargin;
	float ringStroke;
	final RectF contentRect = new RectF();
	final RectF arcRect = new RectF();
	final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Paint subRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	float centerX;
	float centerY;
	float textY;

	CirclePainter(View view, Context context) {
		shadowPaint.setColor(0x40000000);
		subRingPaint.setStyle(Paint.Style.STROKE);
		subRingPaint.setColor(0x33FFFFFF);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeCap(Paint.Cap.ROUND);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		setColor(0);
	}

	/**
	 * The ring sits ringMargin inside the view, centred on its stroke; the text is as high as a third
	 * of the circle.
	 */
	void updateBounds(int w, int h) {
		float size = Math.min(w, h);
		contentRect.set((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
		float inset = ringMargin + ringStroke / 2;
		arcRect.set(contentRect.left + inset, contentRect.top + inset, contentRect.right - inset, contentRect.bottom - inset);
		subRingPaint.setStrokeWidth(ringStroke);
		ringPaint.setStrokeWidth(ringStroke);
		centerX = contentRect.centerX();
		centerY = contentRect.centerY();
		textPaint.setTextSize(size / 3);
		textY = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
	}

	/**
	 * Green below 60 percent, orange below 85, red from there on.
	 */
	void setColor(int percentage) {
		if (percentage < 60) {
			ringPaint.setColor(0xFF00A292);
		} else if (percentage < 85) {
			ringPaint.setColor(0xFFF5A623);
		} else {
			ringPaint.setColor(0xFFE04848);
		}
	}
}
