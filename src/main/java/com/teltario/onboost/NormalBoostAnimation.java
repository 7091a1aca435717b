/*
 * Keeps one animState that prepare, setProgress, the drawer's ticks and showDone move forward.
 * onDraw reads it to draw either the moving speedway with the live percentage, or the still
 * speedway with the freed megabytes. The drawer only exists once the view has a size, so a prepare
 * that comes earlier is held in preparePending and replayed in onSizeChanged. Ticks are posted on
 * the view's own Handler, one runnable at a time.
 */
package com.teltario.onboost;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;

import com.teltario.taskwidget.R;

/**
 * Draws the boost as a speedway through SpeedWayDrawer. States: 0 prepared, 1 running, 2 finish
 * line coming in, 3 finish line reached, 5 done (the freed memory is shown, and the view ends 2 s
 * later).
 */
public class NormalBoostAnimation extends BoostAnimationBase {
  int animState = 0;
  int idleCounter = 0;
  final Paint paint = new Paint();
  private final Paint textPaint = new Paint();
  final Handler mHandler = new Handler();
  private SpeedWayDrawer drawer;
  private boolean preparePending = false;
  private boolean ticking = false;

  public NormalBoostAnimation(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint.setColor(Color.WHITE);
    textPaint.setColor(Color.WHITE);
    textPaint.setAntiAlias(true);
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setTextSize(48f);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldW, int oldH) {
    super.onSizeChanged(w, h, oldW, oldH);
    // A new drawer is built on every size change, so the speedway is laid out again for the new
    // width and height.
    this.drawer = new SpeedWayDrawer(this, w, h);
    if(this.preparePending) {
      this.preparePending = false;
      this.drawer.prepare();
    }
  }

  /** Lays out the speedway once the view has a size; SpeedWayDrawer then starts the ticking. */
  @Override
  public void prepare() {
    this.animState = 0;
    this.idleCounter = 0;
    if(this.drawer != null) {
      this.drawer.prepare();
    } else {
      this.preparePending = true;
    }
  }

  @Override
  public void setProgress(int progress) {
    super.setProgress(progress);
    // The finish line is entered only when both 100 percent and the freed amount are known. The
    // state is checked against 2 so that a late progress call cannot pull a view at state 3 or 5
    // back to 2.
    if(progress >= 100 && this.elapsedTimeKnown && this.animState < 2) {
      this.animState = 2;
    }
  }

  @Override
  public void showDone() {
    this.animState = 5;
    startTicking();
    invalidate();
  }

  void startTicking() {
    if(this.animState == 0) {
      this.animState = 1;
    }
    // The ticking flag keeps repeated calls, such as prepare followed by showDone, from posting a
    // second tick runnable.
    if(!this.ticking) {
      this.ticking = true;
      this.mHandler.post(new AnimationTickRunnable(this));
    }
  }

  static Rect moveDown(Rect bounds, int speed) {
    // Returns a new Rect moved down by speed pixels and leaves the argument untouched. For
    // example, top 10 and bottom 50 with speed 5 give 15 and 55.
    return new Rect(bounds.left, bounds.top + speed, bounds.right, bounds.bottom + speed);
  }

  void reachFinishLine() {
    this.animState = 3;
    // showDone sets state 5 at once and keeps the ticks running, so state 3 is seen only between
    // these two lines.
    showDone();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if(this.drawer == null) {
      return;
    }
    if(this.animState == 5) {
      this.drawer.drawStatic(canvas);
      // elapsedTime holds bytes, and two integer divisions by 1024 give whole megabytes. For
      // example, 104857600 gives 100 and a remainder is dropped.
      String text = getContext().getString(R.string.savedMemory, (int)(this.elapsedTime / 1024L / 1024L));
      canvas.drawText(text, getWidth() / 2, getHeight() / 2, this.textPaint);
    } else {
      this.drawer.draw(canvas);
      canvas.drawText(this.progress + "%", getWidth() / 2, getHeight() / 2, this.textPaint);
    }
  }
}
