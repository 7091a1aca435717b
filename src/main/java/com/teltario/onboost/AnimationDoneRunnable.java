/*
 * Runs once after the tick loop's final delay and tells the owning boost animation that it has
 * ended.
 */
package com.teltario.onboost;

final class AnimationDoneRunnable implements Runnable {
  final AnimationTickRunnable parent;

  AnimationDoneRunnable(AnimationTickRunnable parent) {
    this.parent = parent;
  }

  @Override
  public final void run() {
    this.parent.animation.notifyAnimationEnd();
  }
}
