/*
 * Redraws the boost animation about every 16 ms by re-posting itself until the state reaches 5,
 * then hands off to a done callback after two seconds.
 */
package com.teltario.onboost;

final class AnimationTickRunnable implements Runnable {
  final NormalBoostAnimation animation;

  AnimationTickRunnable(NormalBoostAnimation animation) {
    this.animation = animation;
  }

  @Override
  public final void run() {
    this.animation.invalidate();
    if(this.animation.animState != 5) {
      this.animation.mHandler.postDelayed(this, 16L);
    } else if(this.animation.animState == 5) {
      this.animation.mHandler.postDelayed(new AnimationDoneRunnable(this), 2000L);
    }

  }
}
