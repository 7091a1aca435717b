package com.teltario.onboost;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The boost screen's view: it takes the progress (0-100) and the memory freed, in bytes, and tells
 * its end listener when its animation is over.
 */
public abstract class BoostAnimationBase extends View {
  int progress;
  long elapsedTime;
  boolean elapsedTimeKnown;
  private AnimationEndListener endListener;

  public BoostAnimationBase(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setProgress(int progress) {
    this.progress = progress;
  }

  public void setElapsedTime(long elapsedTime) {
    this.elapsedTime = elapsedTime;
    this.elapsedTimeKnown = true;
  }

  final void setEndListener(AnimationEndListener listener) {
    this.endListener = listener;
  }

  public abstract void prepare();

  public abstract void showDone();

  final void notifyAnimationEnd() {
    if(this.endListener != null) {
      this.endListener.onAnimationEnd();
    }
  }
}
