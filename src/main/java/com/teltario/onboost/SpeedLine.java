package com.teltario.onboost;

import android.graphics.Rect;

final class SpeedLine {
  Rect bounds;

  private SpeedLine() {
    this.bounds = new Rect();
  }

  SpeedLine(byte unused) {
    this();
  }
}
