package com.teltario.onboost;

final class BoostEndCallback implements AnimationEndListener {
  final BoostAnimatorListener parent;

  BoostEndCallback(BoostAnimatorListener parent) {
    this.parent = parent;
  }

  @Override
  public final void onAnimationEnd() {
    FreeMemoryAnimation.access$600(this.parent.animation);
    this.parent.animation.finish();
  }
}
