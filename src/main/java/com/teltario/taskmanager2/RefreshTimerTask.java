/*
 * Timer job that reloads and re-sorts ProcessCleaner's process list on the timer thread. It then
 * posts what 1 to ProcessCleaner's handler.
 */
package com.teltario.taskmanager2;

import android.os.Message;

import java.util.TimerTask;

final class RefreshTimerTask
  extends TimerTask
{
  final ProcessCleaner taskManager;

  RefreshTimerTask(ProcessCleaner taskManager)
  {
    this.taskManager = taskManager;
  }

  public final void run()
  {
    taskManager.updateProcessList(taskManager.mContext);
    taskManager.refreshSortedList();
    Message message = new Message();
    message.what = 1;
    taskManager.handler.sendMessage(message);
  }
}
