package com.teltario.taskwidget;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide snapshot of the running app processes, split into background (cached) processes and
 * the others, with their counts and memory. Each snapshot hands out new lists, so a caller can tell
 * a new snapshot from the one it holds by reference.
 */
public class RunningState {
    private static RunningState sInstance = null;
    static final int MSG_REFRESH_UI = 3;

    /** Callers read the lists and the figures under this lock. */
    public final Object mLock = new Object();

    private final Context mContext;
    private final ActivityManager mAm;
    private TaskUtilis.OnRefreshUiListener mRefreshUiListener;
    private boolean mHaveData = false;

    private ArrayList<MergedItem> mBackgroundItems = new ArrayList<MergedItem>();
    private ArrayList<MergedItem> mMergedItems = new ArrayList<MergedItem>();

    public int mNumBackgroundProcesses;
    public int mNumForegroundProcesses;
    public int mNumServiceProcesses;
    /** In bytes. */
    public long mBackgroundProcessMemory;
    public long mForegroundProcessMemory;
    public long mServiceProcessMemory;

    public static class BaseItem {
        public PackageItemInfo mPackageInfo;
        public CharSequence mDisplayLabel;

        public PackageItemInfo getPackageItemInfo() {
            return mPackageInfo;
        }
    }

    public static class ProcessItem extends BaseItem {
        public int mPid;
        public int mUid;
        public String mProcessName;
        private final String mPackageName;

        ProcessItem(ActivityManager.RunningAppProcessInfo info) {
            mPid = info.pid;
            mUid = info.uid;
            mProcessName = info.processName;
            mPackageName = (info.pkgList != null && info.pkgList.length > 0) ? info.pkgList[0] : info.processName;
        }

        /** Loads the package's info and label once; a package that is not installed keeps none. */
        public void ensureLabel(PackageManager pm) {
            if (mPackageInfo != null) {
                return;
            }
            try {
                mPackageInfo = pm.getApplicationInfo(mPackageName, 0);
                mDisplayLabel = mPackageInfo.loadLabel(pm);
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("TaskManager.RunningState", "no package for " + mProcessName);
            }
        }
    }

    /** One process as a list row; package info and label are taken from the process when asked. */
    public static class MergedItem extends BaseItem {
        public ProcessItem mProcess;
        /** In megabytes. */
        public double mSizeDob;
    }

    private RunningState(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mAm = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static RunningState getInstance(Context context) {
        synchronized (RunningState.class) {
            if (sInstance == null) {
                sInstance = new RunningState(context);
            }
            return sInstance;
        }
    }

    /**
     * Remembers the listener and takes the first snapshot on a thread of its own; the listener then
     * hears of it on the main thread with MSG_REFRESH_UI.
     */
    public void resume(TaskUtilis.OnRefreshUiListener listener) {
        mRefreshUiListener = listener;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread("RunningState") {
            @Override
            public void run() {
                update();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshUiListener.onRefreshUi(MSG_REFRESH_UI);
                    }
                });
            }
        }.start();
    }

    /** Takes a fresh snapshot now, then tells the listener. */
    public void updateNow(int arg) {
        update();
        if (mRefreshUiListener != null) {
            mRefreshUiListener.onRefreshUi(arg);
        }
    }

    /** Returns once a snapshot is there, waiting for one being taken elsewhere. */
    public void waitForData() {
        synchronized (mLock) {
            while (!mHaveData) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public ArrayList<MergedItem> getCurrentBackgroundItems() {
        synchronized (mLock) {
            return mBackgroundItems;
        }
    }

    public ArrayList<MergedItem> getCurrentMergedItems() {
        synchronized (mLock) {
            return mMergedItems;
        }
    }

    private void update() {
        List<ActivityManager.RunningAppProcessInfo> processes = mAm.getRunningAppProcesses();
        if (processes == null) {
            processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        }
        int[] pids = new int[processes.size()];
        for (int i = 0; i < pids.length; i++) {
            pids[i] = processes.get(i).pid;
        }
        Debug.MemoryInfo[] memInfos = mAm.getProcessMemoryInfo(pids);

        ArrayList<MergedItem> background = new ArrayList<MergedItem>();
        ArrayList<MergedItem> merged = new ArrayList<MergedItem>();
        int numBackground = 0, numForeground = 0, numService = 0;
        long backgroundMemory = 0, foregroundMemory = 0, serviceMemory = 0;
        for (int i = 0; i < pids.length; i++) {
            ActivityManager.RunningAppProcessInfo info = processes.get(i);
            // Total PSS is in kilobytes.
            long sizeKb = (memInfos != null && i < memInfos.length && memInfos[i] != null) ? memInfos[i].getTotalPss() : 0;
            MergedItem item = new MergedItem();
            item.mProcess = new ProcessItem(info);
            item.mSizeDob = sizeKb / 1024.0;
            if (info.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED) {
                numBackground++;
                backgroundMemory += sizeKb * 1024;
                background.add(item);
            } else if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                numService++;
                serviceMemory += sizeKb * 1024;
                merged.add(item);
            } else {
                numForeground++;
                foregroundMemory += sizeKb * 1024;
                merged.add(item);
            }
        }

        synchronized (mLock) {
            mBackgroundItems = background;
            mMergedItems = merged;
            mNumBackgroundProcesses = numBackground;
            mNumForegroundProcesses = numForeground;
            mNumServiceProcesses = numService;
            mBackgroundProcessMemory = backgroundMemory;
            mForegroundProcessMemory = foregroundMemory;
            mServiceProcessMemory = serviceMemory;
            mHaveData = true;
            mLock.notifyAll();
        }
    }
}
