/*
 * When the boost view's animation ends, shows the amount of memory saved and then closes the
 * animation screen.
 */
package com.teltario.onboost;

final class BoostEndCallback implements AnimationEndListener {
  final BoostAnimatorListener parent;

  BoostEndCallback(BoostAnimatorListener parent) {
    this.parent = parent;
  }

  @Override
  public final void onAnimationEnd() {
    this.parent.animation.showSavedMemory();
    this.parent.animation.finish();
  }
}
