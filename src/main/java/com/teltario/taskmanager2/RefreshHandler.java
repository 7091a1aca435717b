/*
 * Turns message what 1, the one RefreshTimerTask posts, into the TIMING_REFRESH broadcast that
 * TaskWidgetProvider2 handles. Other messages get only Handler's default handling.
 */
package com.teltario.taskmanager2;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class RefreshHandler
  extends Handler
{
  final ProcessCleaner taskManager;

  RefreshHandler(ProcessCleaner taskManager)
  {
    this.taskManager = taskManager;
  }

  public final void handleMessage(Message msg)
  {
    if (msg.what == 1)
    {
      Intent intent = new Intent();
      intent.setAction("com.teltario.taskwidget.TIMING_REFRESH");
      taskManager.mContext.sendBroadcast(intent);
    }
    super.handleMessage(msg);
  }
}
