/*
 * Reacts only to the start of a memory-freeing animator: it prepares the boost view and registers
 * a callback that fires when the view's own animation ends.
 */
package com.teltario.onboost;

import android.animation.Animator;

final class BoostAnimatorListener implements Animator.AnimatorListener {
  final FreeMemoryAnimation animation;

  BoostAnimatorListener(FreeMemoryAnimation animation) {
    this.animation = animation;
  }

  @Override
  public final void onAnimationCancel(Animator animator) {
  }

  @Override
  public final void onAnimationEnd(Animator animator) {
  }

  @Override
  public final void onAnimationRepeat(Animator animator) {
  }

  @Override
  public final void onAnimationStart(Animator animator) {
    this.animation.boostView.prepare();
    this.animation.boostView.setEndListener(new BoostEndCallback(this));
  }
}
