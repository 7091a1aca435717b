/*
 * After a delay, checks which packages recorded in the ProcessCleaner's killedPids are running
 * again and reports them to analytics. It reads killedPids, remoteService, locationService,
 * activityManager, packageManager and analyticsManager from the shared ProcessCleaner and changes
 * none of them. The current process list comes from remoteService when it is connected and
 * answers, and from the ActivityManager otherwise. The auto-run state comes from
 * locationService.checkOp. All of this runs on the AsyncTask background thread, so the sleep
 * doesn't block the caller.
 */
package com.teltario.taskmanager2;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

 final class RestartCheckTask extends AsyncTask
{
  final ProcessCleaner taskManager;

  RestartCheckTask(ProcessCleaner taskManager)
  {
    this.taskManager = taskManager;
  }

  /**
   * delaySeconds[0] is the delay in seconds. For example, 30 sleeps 30000 ms and logs under
   * "RestartsAfterBoost_30sec".
   */
  private Void runRestartCheck(Integer[] delaySeconds) {
        List processes = null;

        try
        {
            // Sleeps the delay times 1000 ms. An interrupt only prints the trace, and the check
            // then runs early.
            Thread.sleep(1000 * delaySeconds[0].intValue());
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        // No service, a RemoteException or a null result each leave processes null, which falls
        // back to the ActivityManager below.
        if (taskManager.remoteService != null){

            try
            {
                processes = taskManager.remoteService.getRunningAppProcesses();
            }
            catch (RemoteException e)
            {
                e.printStackTrace();

            }

        }

        // Maps each package to the pids of all running processes that list it. A process that
        // lists several packages adds its pid under each one: pid 205 listing packages a and b
        // gives a→[205] and b→[205].
        HashMap<String, ArrayList<Integer>> runningPids = new HashMap();
         if (processes == null){
            processes = taskManager.activityManager.getRunningAppProcesses();
        }

         Iterator iterator = processes.iterator();
         while (iterator.hasNext()) {
             ActivityManager.RunningAppProcessInfo processInfo = (ActivityManager.RunningAppProcessInfo)iterator.next();
                for (String pkg : processInfo.pkgList) {
                    if (!runningPids.containsKey(pkg))
                    runningPids.put(pkg, new ArrayList<Integer>());
                    ((ArrayList<Integer>)runningPids.get(pkg)).add(Integer.valueOf(processInfo.pid));
                  }
                }

             // Each entry pairs a package name with a collection of pids, which is compared below
             // against the pids now running.
             for (Object entry : taskManager.killedPids.entrySet())
             {
                 String pkgName = (String)((Map.Entry)entry).getKey();
                 ApplicationInfo appInfo = null;

                 try
                        {
                          appInfo = taskManager.packageManager.getApplicationInfo(pkgName, PackageManager.GET_ACTIVITIES);
                        }
                 catch (PackageManager.NameNotFoundException e)
                        {
                        e.printStackTrace();
                        }

                        String autoRun = "Unknown";

                        if(taskManager.locationService != null && appInfo != null)
                        {
                             try{
                                 int mode = this.taskManager.locationService.checkOp(ProcessCleaner.OP_AUTO_RUN, appInfo.uid, appInfo.packageName);
                                 // A checkOp result of 0 is recorded as "Allow", and any other
                                 // result as "Deny". The value stays "Unknown" without the service,
                                 // for a package no longer installed, or when the call throws.
                                 autoRun = mode != 0 ? "Deny" : "Allow"  ;
                             }catch(RemoteException e){
                                 e.printStackTrace();
                             }

                        }

             // Value 0 is sent when the package has no running process. Value 1 is sent when it
             // runs but shares no pid with its recorded ones, for example recorded [101, 102]
             // against running [205]. No event is sent when any pid matches, for example running
             // [102].
             if(!runningPids.containsKey(pkgName))
             {
                taskManager.analyticsManager.sendEvent("RestartsAfterBoost_" + delaySeconds[0] + "sec", pkgName, autoRun, Long.valueOf(0L));
             }else if (Collections.disjoint((Collection)((Map.Entry) entry).getValue(),(Collection)runningPids.get(pkgName)))
             {
                taskManager.analyticsManager.sendEvent("RestartsAfterBoost_" + delaySeconds[0] + "sec", pkgName, autoRun, Long.valueOf(1L));
              }
    }
     return null;
}

    /**
     * The cast requires the array given to execute to be an Integer[]. Only its first element, the
     * delay in seconds, is read.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return runRestartCheck((Integer[]) params);
    }
}
