/*
 * Waits on the main handler for the boost to report completion, then shows how much memory was
 * gained and fills the progress to 100.
 */
package com.teltario.onboost;

import com.teltario.quickclean.SettingProvider;

final class MemoryPollRunnable implements Runnable {
  final FreeMemoryAnimation animation;
  int retryCount;

  MemoryPollRunnable(FreeMemoryAnimation animation) {
    this.animation = animation;
    this.retryCount = 0;
  }

  @Override
  public final void run() {
    // Re-posts every 16 ms while the stop flag is unset and retryCount is 0 to 5, so after six
    // re-posts the seventh run finishes whatever the flag says.
    if(!SettingProvider.isStopAnimation(this.animation.getContentResolver()) && this.retryCount <= 5) {
      this.animation.mHandler.postDelayed(this, 16L);
      this.retryCount++;
    } else {
      // The stored available size minus the size at start gives the memory gained; a stored value
      // below the start makes it negative.
      long memoryDelta = SettingProvider.getAvailableMemorySize(this.animation.getContentResolver()) - this.animation.startMemory;
      this.animation.boostView.setElapsedTime(memoryDelta);
      this.animation.boostView.setProgress(100);
    }

    // Invalidates on every run, so each poll also redraws the view.
    this.animation.boostView.invalidate();
  }
}
