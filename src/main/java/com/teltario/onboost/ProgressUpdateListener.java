/*
 * Copies each animated integer value onto the boost view's progress, except that the value 100
 * posts the animation's runnable on its handler instead of drawing it.
 */
package com.teltario.onboost;

import android.animation.ValueAnimator;

final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
  final FreeMemoryAnimation animation;

  ProgressUpdateListener(FreeMemoryAnimation animation) {
    this.animation = animation;
  }

  @Override
  public final void onAnimationUpdate(ValueAnimator animator) {
    int progress = ((Integer)animator.getAnimatedValue()).intValue();
    if(progress == 100) {
      this.animation.mHandler.post(this.animation.animationRunnable);
    } else {
      this.animation.boostView.setProgress(progress);
      this.animation.boostView.invalidate();
    }
  }
}
