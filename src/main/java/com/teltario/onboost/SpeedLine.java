/*
 * Holds the rectangle of one road marking drawn by the speed way.
 */
package com.teltario.onboost;

import android.graphics.Rect;

final class SpeedLine {
  Rect bounds;

  SpeedLine() {
    this.bounds = new Rect();
  }
}
