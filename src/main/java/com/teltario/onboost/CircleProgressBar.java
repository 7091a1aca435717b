/*
 * Custom view that draws a disc with the shadow paint, a full sub-ring, a progress arc over it and
 * a percent label, using the paints and rectangles held by a CirclePainter. Each constructor sets
 * the painter's ring margin and stroke before layout. onSizeChanged hands the new size to the
 * painter so its rects and center are ready for onDraw. Each setter stores its values and calls
 * invalidate to schedule a redraw. The arc follows progress, clamped to 0..maxProgress, while the
 * label shows displayProgress, which is never clamped.
 */
package com.teltario.onboost;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.teltario.taskwidget.AttrIds;
import com.teltario.taskwidget.R;

public class CircleProgressBar extends View {

	private CirclePainter painter;

	/* ****************************
	 * Progress bar config
	 *
	 * ****************************/
	private int maxProgress = 100;
	private int progress = 70;
	private int displayProgress;
	
	public CircleProgressBar(Context context) {
		super(context);
		
		painter = new CirclePainter(this, context);
		
		Resources resources = getResources();
		painter.ringMargin = resources.getDimension(R.dimen.circle_margin);
		painter.ringStroke = resources.getDimension(R.dimen.circle_width);
		
		setProgress(this.progress);
	}
	
	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		painter = new CirclePainter(this, context);
		
		// Indexes 0 and 1 of AttrIds.attrIds give margin and stroke; 29 and 89 pixels are used
		// when the layout XML leaves them out.
		TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.attrIds);
		
		int ringMargin = a.getDimensionPixelSize(0, 29);
		int ringStroke = a.getDimensionPixelSize(1, 89);
		
		painter.ringMargin = ringMargin;
		painter.ringStroke = ringStroke;
		
		a.recycle();
		
		setProgress(this.progress);
	}
	
	public final void setDisplayProgress(int displayProgress) {
		// The ring is reset to empty while only the label takes the given value, so 75 shows an
		// empty arc with the text 75%.
		this.progress = 0;

		this.displayProgress = displayProgress;
		if (this.progress < 0) {
			this.progress = 0;
		}
		if (this.progress > this.maxProgress) {
			this.progress = this.maxProgress;
		}
		
		painter.setColor(100);
		invalidate();
	}

	public final synchronized void setProgressAndText(int number) {
		this.progress = number;
		this.displayProgress = number;
		if (this.progress < 0) {
			this.progress = 0;
		}
		if (this.progress > this.maxProgress) {
			this.progress = this.maxProgress;
		}
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// background
		canvas.drawArc(painter.contentRect, 0, 360, true, painter.shadowPaint);
		canvas.drawArc(painter.arcRect, 0, 360, false, painter.subRingPaint);
		
		canvas.save();
		// Rotating by -92 and starting at 2 degrees puts the arc's start at -90, the top of the
		// circle, since 0 degrees is at three o'clock; save and restore keep the rotation off the
		// text.
		canvas.rotate(-92, painter.centerX, painter.centerY);

		// The float cast keeps the fraction: 70 of 100 sweeps 252 degrees, whereas integer
		// division would give 0 for any progress below max.
		float arc = 360 * ((float) progress / maxProgress);
		canvas.drawArc(painter.arcRect, 2, arc, false, painter.ringPaint);
		canvas.restore();
		
		// text
		canvas.drawText(String.valueOf(displayProgress) + "%", painter.centerX, painter.textY, painter.textPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH)
	{
		super.onSizeChanged(w, h, oldW, oldH);
		painter.updateBounds(w, h);
	}

	public final synchronized void setProgress(int number) {
		this.progress = number;
		if (this.progress < 0) {
			this.progress = 0;
		}
		if (this.progress > this.maxProgress) {
			this.progress = this.maxProgress;
		}
		invalidate();
	}

}
