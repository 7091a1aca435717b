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

  private RestartCheckTask(ProcessCleaner paramProcessCleaner)
  {
    taskManager = paramProcessCleaner;
  }

  /**
   * The byte argument is ignored. This constructor only delegates.
   */
  RestartCheckTask(ProcessCleaner paramProcessCleaner, byte paramByte)
  {
    this(paramProcessCleaner);
  }

  /**
   * paramArrayOfInteger[0] is the delay in seconds. For example, 30 sleeps 30000 ms and logs under
   * "RestartsAfterBoost_30sec".
   */
  private Void runRestartCheck(Integer[] paramArrayOfInteger) {
        List localList = null;

        try
        {
            Thread.sleep(1000 * paramArrayOfInteger[0].intValue());
        }
        catch (InterruptedException localInterruptedException)
        {
            localInterruptedException.printStackTrace();
        }
        if (taskManager.remoteService != null){

            try
            {
                localList = taskManager.remoteService.getRunningAppProcesses();
            }
            catch (RemoteException localRemoteException)
            {
                localRemoteException.printStackTrace();

            }

        }

        HashMap<String, ArrayList<Integer>> hashMap = new HashMap();
         // Falls back to the local ActivityManager list when there is no remote service, the call
         // throws, or it returns null.
         if (localList == null){
            localList = taskManager.activityManager.getRunningAppProcesses();
        }

         Iterator localIterator2 = localList.iterator();
         while (localIterator2.hasNext()) {
             ActivityManager.RunningAppProcessInfo localRunningAppProcessInfo = (ActivityManager.RunningAppProcessInfo)localIterator2.next();
                // A process that hosts several packages has its pid added under each of them.
                for (String localObject : localRunningAppProcessInfo.pkgList) {
                    if (!hashMap.containsKey(localObject))
                    hashMap.put(localObject, new ArrayList<Integer>());
                    ((ArrayList<Integer>)hashMap.get(localObject)).add(Integer.valueOf(localRunningAppProcessInfo.pid));
                  }
                }

             for (Object localEntry : taskManager.killedPids.entrySet())
             {
                 String pkgName = (String)((Map.Entry)localEntry).getKey();
                 ApplicationInfo localApplicationInfo = null;

                 try
                        {
                          localApplicationInfo = taskManager.packageManager.getApplicationInfo(pkgName, 1);
                        }
                 catch (PackageManager.NameNotFoundException localNameNotFoundException)
                        {
                        localNameNotFoundException.printStackTrace();
                        }

                        String str = "Unknown";

                        if(taskManager.locationService != null && localApplicationInfo != null)
                        {
                             try{
                                 int i = this.taskManager.locationService.checkOp(ProcessCleaner.OP_AUTO_RUN, localApplicationInfo.uid, localApplicationInfo.packageName);
                                 // A checkOp result of 0 is recorded as "Allow", and any other
                                 // result as "Deny". The value stays "Unknown" without the service,
                                 // for a package no longer installed, or when the call throws.
                                 str = i != 0 ? "Deny" : "Allow"  ;
                             }catch(RemoteException localRemoteException3){
                                 localRemoteException3.printStackTrace();
                             }

                        }

             // Value 0 means the package is not running at all. Value 1 means it runs again only
             // under pids different from those killed. If a killed pid is still present, no event
             // is sent.
             if(!hashMap.containsKey(pkgName))
             {
                taskManager.appCache.sendEvent("RestartsAfterBoost_" + paramArrayOfInteger[0] + "sec", pkgName, str, Long.valueOf(0L));
             }else if (Collections.disjoint((Collection)((Map.Entry) localEntry).getValue(),(Collection)hashMap.get(pkgName)))
             {
                taskManager.appCache.sendEvent("RestartsAfterBoost_" + paramArrayOfInteger[0] + "sec", pkgName, str, Long.valueOf(1L));
              }
    }
     return null;
}

    @Override
    protected Object doInBackground(Object[] paramArrayOfParams) {
        return runRestartCheck((Integer[]) paramArrayOfParams);
    }
}
