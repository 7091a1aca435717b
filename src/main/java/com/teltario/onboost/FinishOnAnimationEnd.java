/*
 * Closes the memory-freeing animation screen as soon as an end notification arrives, without
 * showing saved memory.
 */
package com.teltario.onboost;

final class FinishOnAnimationEnd implements AnimationEndListener {
  final FreeMemoryAnimation animation;

  FinishOnAnimationEnd(FreeMemoryAnimation animation) {
    this.animation = animation;
  }

  @Override
  public final void onAnimationEnd() {
    this.animation.finish();
  }
}
