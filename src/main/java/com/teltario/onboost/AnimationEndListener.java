/*
 * Single callback through which a boost animation view reports that its animation has ended.
 */
package com.teltario.onboost;

interface AnimationEndListener {
  void onAnimationEnd();
}
