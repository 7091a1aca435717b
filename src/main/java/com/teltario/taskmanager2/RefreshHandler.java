package com.teltario.taskmanager2;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class RefreshHandler
  extends Handler
{
  final ProcessCleaner taskManager;

  RefreshHandler(ProcessCleaner paramProcessCleaner)
  {
    taskManager = paramProcessCleaner;
  }

  public final void handleMessage(Message paramMessage)
  {
    // Only message 1, sent by RefreshTimerTask, turns into a broadcast. TaskWidgetProvider2
    // handles that broadcast as TIMING_REFRESH.
    if (paramMessage.what == 1)
    {
      Intent localIntent = new Intent();
      localIntent.setAction("com.teltario.taskwidget.TIMING_REFRESH");
      taskManager.mContext.sendBroadcast(localIntent);
    }
    super.handleMessage(paramMessage);
  }
}
