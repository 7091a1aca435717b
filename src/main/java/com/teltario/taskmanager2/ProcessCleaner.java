/*
 * Keeps one shared tracker of running app processes, folds them into a per-package cache that the
 * UI reads as a sorted list, and kills unlocked cache entries to free memory. updateProcessList
 * drives each scan: it reads the running processes from the remote service when it is bound, and
 * from ActivityManager otherwise. It keys them by process name in runningProcesses, measures their
 * PSS and drops stale entries. It then merges them by package into cachedProcesses and adds
 * whitelisted packages that are not running. runCleanup, killApp and boost use that cache to kill
 * entries, and they add the freed sizes to availableMemory before any new measurement. An update
 * flag is cleared at the start of every scan and set for each process seen, and it decides which
 * entries survive pruning and trimming. A Timer rescheduled by scheduleTimer runs
 * RefreshTimerTask, and low-memory detection compares availableMemory with fractions of
 * totalMemory.
 */
package com.teltario.taskmanager2;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Debug;
import android.os.Handler;
import android.os.RemoteException;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.android.internal.util.MemInfoReader;
import com.teltario.service.aidl.LocationService;
import com.teltario.service.aidl.RemoteProcessService;
import com.teltario.quickclean.BoostServer;
import com.teltario.quickclean.SettingProvider;
import com.teltario.taskmanager2.analytics.AnalyticsManager;
import com.teltario.taskwidget.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Created only through getInstance. The constructor binds the remote services and reads total
 * memory once, so every later call shares those bindings and that total.
 */
public final class ProcessCleaner {

    /**
     * Set on the first getInstance call. checkAndNotifyLowMemory also reads availability through
     * it.
     */
    private static ProcessCleaner instance;

    /**
     * Kept apart from cachedActivityManager and set lazily only by killApp and updateProcessList.
     * killPackage, killProcess and updateAllPss use it without a null check, so one of those two
     * entry points must have run first.
     */
    ActivityManager activityManager;
    /**
     * When non-null, it is preferred over ActivityManager both for listing processes and for force
     * kills.
     */
    RemoteProcessService remoteService;
    LocationService locationService;
    AnalyticsManager analyticsManager;

    public static boolean initialized = false;
    /**
     * Read once in the constructor. The 20%, 25% and 5% thresholds in the low-memory code are
     * fractions of it.
     */
    private static long totalMemory;

    /**
     * Static, yet every access goes through the instance. It is overwritten by refreshes and
     * raised by the recorded size of each entry that gets killed, so between refreshes it is an
     * estimate.
     */
    private static long availableMemory;
    /**
     * Set to the cache size at the end of each updateProcessList, and lowered by one for each
     * removeProcess call.
     */
    private int processCount;

    /**
     * Op code that is defined in AppOpsManager.java
     */
    public static int OP_AUTO_RUN = 48;

    static {
        // Reads the platform's value by reflection. If the class or field is missing, the default
        // above stays and only a warning is logged.
        try {
            Class<?> appOpsClz = Class
                    .forName("android.app.AppOpsManager");
            Field f = appOpsClz.getField("OP_AUTO_RUN");
            OP_AUTO_RUN = f.getInt(null);
        } catch (Exception ex) {
            Log.w("ControlCenter",
                    "Get AppOpsManager field failed, err: "
                            + ex.getMessage());
        }
    }

    /**
     * Package names that updateProcessList never adds to runningProcesses. They are matched
     * exactly against the first package of each process.
     */
    private final ArrayList systemWhiteList = new ArrayList();

    /**
     * Keyed by process name. cachedProcesses below is keyed by package name, and several processes
     * of one package merge into one entry there.
     */
    private HashMap runningProcesses = new HashMap();
    private HashMap cachedProcesses = new HashMap();

    /**
     * Used as a set, with the package name as both key and value.
     */
    private final HashMap launcherPackages = new HashMap();

    private File fontFile = new File("/system/fonts/Roboto-Thin.ttf");

    /**
     * Null when the font file is missing. createNumberBitmap checks the same file before applying
     * it.
     */
    private Typeface numberTypeface = fontFile.exists() ? Typeface.createFromFile(fontFile) : null;
    /**
     * Rebuilt in place by refreshSortedList. getSortedList hands out this same list object.
     */
    private ArrayList sortedProcesses = new ArrayList();

    private Paint paint;

    /**
     * Each flag is set only when bindService returns true, and nothing here sets them back to
     * false.
     */
    boolean isBound = false;
    boolean mobileBound = false;

    private ArrayList blackList = new ArrayList();

    /**
     * Maps each package name to the pids killed for it. runCleanup creates a new map every run,
     * and killPackage needs it to be non-null.
     */
    Map killedPids;

    private ServiceConnection connection = new ControlCenterConnection(this);
    private ServiceConnection mobileConnection = new IMobileManagerConnection(
            this);
    private boolean autoBoosting = false;

    /**
     * Available memory recorded when low memory was first detected. checkAndNotifyLowMemory
     * measures the current availability against it.
     */
    public long lowMemoryMark;

    public boolean lowMemoryFlag = false;
    /**
     * While this is true, computeTotalCachedSize does not move lowMemoryMark. It starts out true.
     */
    public boolean lowMemoryNotified = true;

    /**
     * Filled by updateProcessList with background packages, cleared at the start of each scan, and
     * killed by runCleanup.
     */
    ArrayList pendingKillPackages = new ArrayList();

    final String doctorServiceAction = "com.teltario.system.api.DoctorBoosterService";
    final String doctorServicePackage = "com.teltario.system.api";
    final String doctorServiceName = "DoctorBoosterService";

    /**
     * Mirrors the period last passed to the timer by scheduleTimer.
     */
    private long timerPeriod = 60000L;

    /**
     * scheduleTimer replaces both the timer and the task each time, because a cancelled
     * java.util.Timer or TimerTask cannot be scheduled again.
     */
    private Timer timer = new Timer();
    private TimerTask refreshTask = new RefreshTimerTask(this);
    Handler handler = new RefreshHandler(this);

    Context mContext;
    private ActivityManager cachedActivityManager;
    PackageManager packageManager;
    private TaskPrefs settings;
    private ContentResolver mResolver;
    private NotificationManager mNotificationManager;
    private boolean boosting = false;

    /**
     * Binds the services first and fills the fixed whitelist. It then takes the system services
     * and reads total memory through MemInfoReader for getTotalMemory.
     */
    private ProcessCleaner(Context ctx) {
        mContext = ctx;
        initialized = true;

        // isBound is false on a fresh instance, so construction always tries to bind.
        if (!isBound)
            bindServices();

        systemWhiteList.add("com.teltario.launcher");
        systemWhiteList.add("com.teltario.taskwidget");
        systemWhiteList.add("com.google.android.syncadapters.contacts");
        systemWhiteList.add("com.android.providers.calendar");
        systemWhiteList.add("com.teltario.as");
        systemWhiteList.add("com.android.providers.userdictionary");
        systemWhiteList.add("m.android.cellbroadcastreceiver");
        systemWhiteList.add("com.google.android.partnersetup");
        systemWhiteList.add("com.google.android.gms");
        systemWhiteList.add("com.qualcomm.qcrilmsgtunnel");
        systemWhiteList.add("com.qualcomm.fastdormancy");
        systemWhiteList.add("com.teltario.powersaver");
        systemWhiteList.add("com.qti.diagservices");
        systemWhiteList.add("com.android.smspush");
        systemWhiteList.add("com.teltario.playto");
        systemWhiteList.add("com.android.providers.telephony");
        systemWhiteList.add("com.android.providers.media");
        systemWhiteList.add("com.teltario.flipcover");
        systemWhiteList.add("dk.icepower.icesound");
        systemWhiteList.add("com.android.server.telecom");
        systemWhiteList.add("com.android.systemui");
        systemWhiteList.add("com.android.defcontainer");
        systemWhiteList.add("com.teltario.inputdevices");
        systemWhiteList.add("com.teltario.ime");
        systemWhiteList.add("com.google.android.googlequicksearchbox");
        systemWhiteList.add("com.teltario.lock");

        if (cachedActivityManager == null) {
            cachedActivityManager = (ActivityManager) ctx
                    .getSystemService(Context.ACTIVITY_SERVICE);
        }

        if (packageManager == null) {
            packageManager = ctx.getPackageManager();
        }

        if (settings == null) {
            settings = TaskPrefs.getInstance(mContext);
        }

        if (mResolver == null) {
            mResolver = ctx.getContentResolver();
        }

        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        MemInfoReader minfo = new MemInfoReader();
        minfo.readMemInfo();
        totalMemory = minfo.getTotalSize();

    }

    /**
     * Goes through killProcess for each name, so locked cache entries and foreground processes are
     * left alive.
     */
    private void killBlackListedProcesses() {
        for (Object o : this.blackList) {
            String s = (String) o;
            killProcess(s);
        }
    }

    /**
     * Drops cache entries that the last merge did not flag as updated, and recycles their icons.
     * Locked entries stay, with their size set to zero, so they count for nothing in
     * computeTotalCachedSize. Keys are collected first, because removing from the map during the
     * entry iteration would throw ConcurrentModificationException.
     */
    private synchronized void trimCachedProcesses() {

        Set<Entry<String, AppItem>> cps = this.cachedProcesses.entrySet();

        Iterator<Entry<String, AppItem>> i = cps.iterator();
        ArrayList toRemove = new ArrayList();
        while (i.hasNext()) {
            Map.Entry me = i.next();
            AppItem task = (AppItem) me.getValue();
            if (!task.isUpdate()) {
                if (task.isLocked()) {
                    task.setMemorySize(0L);
                } else {
                    toRemove.add(me.getKey());
                }
            }
        }

        for (Object o : toRemove) {
            String key = (String) o;
            if (this.cachedProcesses.get(key) != null) {
                Bitmap bitmap = ((AppItem) this.cachedProcesses.get(key))
                        .getIcon();
                if ((bitmap != null) && (!bitmap.isRecycled())) {
                    bitmap.recycle();
                }

                this.cachedProcesses.remove(key);
            }

        }

        toRemove.clear();
    }

    /**
     * Marks every entry as protected once a merge has finished. On the next merge, the first
     * running process that matches a protected entry zeroes its size before adding its own. For
     * example, a package with processes of 10 MB and 5 MB shows 15 MB each scan instead of growing
     * by 15 MB every scan.
     */
    private synchronized void markCachedProcesses() {
        Set<Entry<String, AppItem>> cps = this.cachedProcesses.entrySet();

        for (Map.Entry<String, AppItem> e : cps) {
            e.getValue().setProtectedApp(true);
        }
    }

    /**
     * Uses killPackage, which skips locked entries and does nothing for packages that are not in
     * the cache.
     */
    private void killPendingPackages() {
        for (Object o : this.pendingKillPackages) {
            String s = (String) o;
            killPackage(s);
        }
    }

    /**
     * Draws the drawable at its intrinsic size. That size must be positive, since
     * Bitmap.createBitmap rejects a width or height of zero or less.
     */
    private synchronized Bitmap drawableToBitmap(Drawable drawable) {

        // Opaque drawables get the smaller RGB_565 format and everything else keeps alpha.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        // Forces full opacity, so an alpha set elsewhere on the drawable does not fade the icon.
        drawable.setAlpha(255);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The context from the first call is kept for the life of the singleton. Contexts passed later
     * are ignored.
     */
    public static ProcessCleaner getInstance(Context ctx) {
        if (instance == null) {
            instance = new ProcessCleaner(ctx);
        }
        return instance;
    }

    /**
     * Icons of system apps are not recycled. The entry is removed by package name, and
     * processCount drops by one even when no entry had that key.
     */
    private synchronized void removeProcess(AppItem process) {
        Bitmap bitmap = process.getIcon();
        if (!process.isSystemApp()) {
            if ((bitmap != null) && (!bitmap.isRecycled())) {
                bitmap.recycle();
            }
        }
        this.cachedProcesses.remove(process.getPkgName());
        this.processCount -= 1;

    }

    /**
     * Acts only on packages already in the cache. It locks or unlocks the entry, adds it to or
     * removes it from the user whitelist, and returns true. It returns false for an unknown
     * package and leaves the whitelist untouched.
     */
    private boolean setAutoStart(Context context, String packageName,
            boolean autoStart) {
        if (this.cachedProcesses.containsKey(packageName)) {
            AppItem task = (AppItem) this.cachedProcesses.get(packageName);

            if (task != null) {
                task.setLocked(autoStart);
            }
            UserWhitelist wl = UserWhitelist.getInstance(context);
            if (autoStart) {
                wl.addToWhitelist(packageName);
            } else {
                wl.removeFromWhitelist(packageName);
            }
            return true;
        }

        return false;

    }

    /**
     * Queries one pid per call and stores the PSS in bytes. getTotalPss reports kilobytes, so for
     * example 2048 kB becomes 2,097,152 bytes.
     */
    private synchronized void updateAllPss() {
        Iterator i = this.runningProcesses.entrySet().iterator();
        int[] pids = new int[1];

        while (i.hasNext()) {
            Map.Entry me = (Map.Entry) i.next();
            AppItem task = (AppItem) me.getValue();

            pids[0] = task.getTaskId();
            Debug.MemoryInfo[] memInfos = activityManager
                    .getProcessMemoryInfo(pids);

            task.setMemorySize(memInfos[0].getTotalPss() * 1024);
        }
    }

    /**
     * Runs after a scan. It removes processes that were not seen in that scan, whose update flag
     * is still false, and recycles their icons.
     */
    private synchronized void pruneRunningProcesses() {
        Set<Entry<String, AppItem>> rps = this.runningProcesses.entrySet();

        Iterator<Entry<String, AppItem>> i = rps.iterator();
        ArrayList toRemove = new ArrayList();
        while (i.hasNext()) {
            Map.Entry me = i.next();
            AppItem task = (AppItem) me.getValue();
            String key = (String) me.getKey();
            if (!task.isUpdate()) {
                toRemove.add(key);
            }
        }

        for (Object o : toRemove) {
            String key = (String) o;
            Bitmap bitmap = ((AppItem) this.runningProcesses.get(key))
                    .getIcon();
            if (bitmap != null && (!bitmap.isRecycled())) {
                bitmap.recycle();
            }

            this.runningProcesses.remove(key);
        }

        toRemove.clear();
    }

    /**
     * Clears every running entry's flag before a scan, so that only the processes the scan sees
     * end up flagged.
     */
    private synchronized void resetRunningFlags() {
        Set<Entry<String, AppItem>> rps = this.runningProcesses.entrySet();

        for (Map.Entry<String, AppItem> e : rps) {
            e.getValue().setUpdate(false);
        }
    }

    /**
     * Called at the start of mergeCachedProcesses, so that trimCachedProcesses keeps only the
     * packages the merge touched, plus locked ones.
     */
    private synchronized void resetCachedFlags() {
        Set<Entry<String, AppItem>> rps = this.cachedProcesses.entrySet();

        for (Map.Entry<String, AppItem> e : rps) {
            e.getValue().setUpdate(false);
        }
    }

    /**
     * Refresh currently available memory size, and save it in
     * {@link #availableMemory}.
     *
     * @return The size of available memory, in bytes.
     */
    private long refreshAvailableMemory() {
        // Make sure we have activity manager service and package manager
        // instances.
        if (cachedActivityManager == null) {
            cachedActivityManager = (ActivityManager) mContext
                    .getSystemService(Context.ACTIVITY_SERVICE);
        }
        if (packageManager == null) {
            packageManager = mContext.getPackageManager();
        }

        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();

        cachedActivityManager.getMemoryInfo(info);

        // availMem is in bytes. This replaces any estimate built up by earlier kills.
        availableMemory = info.availMem;

        return availableMemory;
    }

    /**
     * Binds both services through the application context and sets each flag only when the bind
     * succeeds. The connection arrives asynchronously after bindService returns, which is why the
     * callers below wait 50 ms before checking remoteService.
     */
    private void bindServices() {
        if (!isBound) {
            Log.d("ControlCenter", "=========bindAsusService()");
            Intent i = new Intent(doctorServiceAction);
            // Setting the package makes the action intent explicit, which bindService requires on
            // Android 5.0 and later.
            i.setPackage(doctorServicePackage);
            if (this.mContext
                    .getApplicationContext()
                    .bindService(i, this.connection,
                            Context.BIND_AUTO_CREATE)) {
                isBound = true;
            }
        }

        if (!mobileBound) {
            Log.d("ControlCenter", "=========bindMobileManagerService()");
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(
                    "com.teltario.mobilemanagerservice",
                    "com.teltario.mobilemanagerservice.MobileManagerService"));
            if (this.mContext
                    .getApplicationContext()
                    .bindService(intent, this.mobileConnection,
                            Context.BIND_AUTO_CREATE))
                mobileBound = true;
        }
    }

    /**
     * Folds the running processes into the per-package cache. The key is the process name that
     * updateProcessList replaced with the first package name. The order matters: flags are reset,
     * each matched package is flagged, and then marking and trimming remove the packages that were
     * not matched.
     */
    private synchronized void mergeCachedProcesses(Context ctx) {
        Iterator<Entry<String, AppItem>> i = this.runningProcesses.entrySet()
                .iterator();

        resetCachedFlags();

        UserWhitelist wl = UserWhitelist.getInstance(ctx);

        while (i.hasNext()) {
            Map.Entry<String, AppItem> me = i.next();
            AppItem pi = me.getValue();

            String pkgName = pi.getProcessName();

            pi.setPkgName(pkgName);

            if (!this.cachedProcesses.containsKey(pkgName)) {
                // This is a new process.
                // Processes without an app name, or whose app name contains a
                // dot, are skipped.
                try {
                    if ((pi.getAppName() != null)
                            && ((pi.getAppName() == null) || (!pi.getAppName()
                                    .contains(".")))) {
                        if (wl.isInUserWhitelist(pkgName)) {
                            pi.setLocked(true);
                        } else {
                            pi.setLocked(false);
                        }

                        pi.setProtectedApp(false);
                        // The cache stores the copy from copyItem, flagged as updated, rather than
                        // the running entry itself.
                        AppItem cpy = pi.copyItem();
                        cpy.setUpdate(true);
                        this.cachedProcesses.put(pkgName, cpy);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            } else {
                AppItem cpt = (AppItem) this.cachedProcesses.get(pkgName);
                cpt.setUpdate(true);

                // This is where the sizes from the previous scan are dropped, before the process's
                // current size is added below.
                if (cpt.isProtectedApp()) {
                    cpt.setMemorySize(0L);
                    cpt.setProtectedApp(false);
                }

                cpt.setMemorySize(cpt.getMemorySize() + pi.getMemorySize());

                // Only fills in a missing icon. An existing cache icon is kept.
                if (cpt.getIcon() == null && pi.getIcon() != null) {
                    cpt.setIcon(Bitmap.createBitmap(pi.getIcon()));
                }

                // The lock is re-read from the user whitelist on every scan, so whitelist changes
                // made elsewhere take effect on the next merge.
                if (wl.isInUserWhitelist(pkgName)) {
                    cpt.setLocked(true);
                } else {
                    cpt.setLocked(false);
                }
            }
        }

        markCachedProcesses();
        trimCachedProcesses();
    }

    /**
     * Adds user-whitelisted packages that are not running as locked entries with pid 0. They
     * survive trimming because they are locked. Packages that are no longer installed are skipped.
     */
    private void loadInstalledApps(Context ctx) {
        Set<Entry<String, Integer>> whitelist = UserWhitelist.getInstance(ctx)
                .getWhitelistMap().entrySet();
        Iterator<Entry<String, Integer>> iterator = whitelist.iterator();

        ArrayList list = new ArrayList();

        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            if (!this.cachedProcesses.containsKey(entry.getKey())) {
                list.add(entry.getKey());
            }
        }
        for (Object o : list) {
            String key = (String) o;
            try {
                ApplicationInfo ai = this.packageManager
                        .getApplicationInfo(key, PackageManager.GET_META_DATA);
                // These entries live only in cachedProcesses, so updateAllPss never measures them
                // and mergeCachedProcesses never adds to their size.
                AppItem pi = new AppItem(0, key);
                pi.setProcessName(key);
                pi.setAppName(this.packageManager.getApplicationLabel(ai)
                        .toString());

                Drawable iconDrawable = this.packageManager
                        .getApplicationIcon(ai);

                Bitmap iconBitmap = drawableToBitmap(iconDrawable);

                pi.setIcon(iconBitmap);
                pi.setLocked(true);

                this.cachedProcesses.put(key, pi);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        list.clear();
    }

    /**
     * Get total memory, in bytes.
     *
     * @return Total memory of the device, in bytes.
     */
    public static long getTotalMemory() {
        return totalMemory;
    }

    /**
     * Force cleanup a process.
     *
     * @param pkgName
     */
    private synchronized boolean killPackage(String pkgName) {
        // Returns false for a locked entry and true in every other case, including a package that
        // is not in the cache and so is not killed. The pid is recorded under the package before
        // the kill. killedPids must already exist, which runCleanup ensures.
        if (this.cachedProcesses.containsKey(pkgName)) {
            AppItem p = (AppItem) this.cachedProcesses.get(pkgName);

            if (p.isLocked()) {
                return false;
            }

            // Record the pid of the killed package.
            if (!this.killedPids.containsKey(p.getPkgName())) {
                this.killedPids.put(p.getPkgName(), new ArrayList());
            }
            List pids = (List) this.killedPids.get(p.getPkgName());
            pids.add(Integer.valueOf(p.getTaskId()));

            this.activityManager.killBackgroundProcesses(pkgName);

            removeProcess(p);
            return true;
        }

        return true;
    }

    /**
     * Force kill the running processes of a package through the remote
     * service.
     *
     * @param packageName
     */
    private synchronized boolean killProcess(String packageName) {
        // Looks for the package in every process's package list. The process list comes from the
        // remote service when possible and from ActivityManager otherwise.
        List s = null;

        AppItem pi = (AppItem) this.cachedProcesses.get(packageName);

        if ((pi != null) && (pi.isLocked())) {
            return false;
        }

        if (this.remoteService != null) {
            try {
                s = this.remoteService.getRunningProcessList();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        if (s == null) {
            s = this.activityManager.getRunningAppProcesses();
        }

        Iterator i = s.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo p = (ActivityManager.RunningAppProcessInfo) i
                    .next();
            String[] pkgs = p.pkgList;
            int heaviness = 0;

            for (String pkg : pkgs) {
                if (pkg.equals(packageName)) {
                    // A foreground process that contains the package stops the whole search with
                    // false.
                    if (p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return false;
                    }

                    int[] pids = {
                        p.pid
                    };
                    Debug.MemoryInfo[] memInfos = activityManager
                            .getProcessMemoryInfo(pids);
                    heaviness = memInfos[0].getTotalPss();

                    heaviness *= 1024;

                    // The PSS in bytes is added to availableMemory only when a remote service can
                    // do the kill. The method returns that service's result for the first matching
                    // process. A RemoteException lets the search go on to the next process.
                    if (this.remoteService != null) {
                        availableMemory += heaviness;
                        try {
                            return this.remoteService.forceKillProcesses(pids,
                                    "ForceKill", false);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Any NameNotFoundException from the package lookup counts as not installed.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = this.mContext.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;

        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public final boolean isBoosting() {
        return this.boosting;
    }

    /**
     * Stop smart auto boost.
     */
    public final void stopAutoBoost() {
        autoBoosting = false;
        TaskPrefs.setAutoBoost(false);
    }

    /**
     * When either service is available, the first non-null location string from the location
     * service, or else the remote service, is inserted into the display-time provider, and insert
     * failures are only logged. After that, all unlocked cache entries except the widget's own
     * package are killed, then the pending packages, then the blacklist, and the three restart
     * checks start last. It always returns false.
     */
    public final synchronized boolean runCleanup() {

        if (this.locationService != null || this.remoteService != null) {
            String result = null;
            if (this.locationService != null) {
                try {
                    result = locationService.getLocation();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            if (this.remoteService != null && result == null) {
                try {
                    result = remoteService.getLocation();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            Uri uri = Uri
                    .parse("content://com.teltario.focusapplistener.DisplayTimeInfoProvider/displayTimeInfo");
            ContentResolver resolver = mContext.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("pkg_activity", result);
            try {
                resolver.insert(uri, values);
            } catch (RuntimeException e) {
                Log.e("ControlCenter", e.toString());
            }
        }

        this.analyticsManager = AnalyticsManager.getInstance(this.mContext);

        this.killedPids = new HashMap();

        // In a compound assignment Java reads the left operand before it evaluates the right. The
        // sum is therefore added to the value held before computeTotalCachedSize ran, and any
        // refresh inside that call is overwritten.
        this.availableMemory += computeTotalCachedSize();

        // Names are collected first because killPackage removes entries from cachedProcesses,
        // which would break this iteration.
        Iterator i = this.cachedProcesses.entrySet().iterator();
        ArrayList toRemove = new ArrayList();
        while (i.hasNext()) {
            Map.Entry me = (Map.Entry) i.next();
            AppItem task = (AppItem) me.getValue();
            if (!task.isLocked()) {
                toRemove.add(task.getPkgName());
            }
        }

        for (Object o : toRemove) {
            String pkgName = (String) o;
            if (!"com.teltario.taskwidget".equals(pkgName)) {
                killPackage(pkgName);
            }
        }

        killPendingPackages();

        killBlackListedProcesses();

        new RestartCheckTask(this).execute(new Integer[]{
            Integer.valueOf(5)
        });
        new RestartCheckTask(this).execute(new Integer[]{
            Integer.valueOf(10)
        });
        new RestartCheckTask(this).execute(new Integer[]{
            Integer.valueOf(15)
        });

        return false;
    }

    /**
     * Copies the cache values and sorts them by AppItem's own natural ordering.
     */
    public final synchronized void refreshSortedList() {
        this.sortedProcesses.clear();

        Set<Entry<String, AppItem>> rps = this.cachedProcesses.entrySet();
        for (Map.Entry<String, AppItem> e : rps) {
            this.sortedProcesses.add(e.getValue());
        }
        Collections.sort(this.sortedProcesses);
    }

    public final synchronized ArrayList getSortedList() {
        return this.sortedProcesses;
    }

    /**
     * Sums the sizes of unlocked entries, which is what runCleanup would free. As a side effect,
     * it raises lowMemoryFlag when availability drops below a fifth of total memory. For example,
     * with 4,294,967,296 bytes total the threshold is 858,993,459 bytes, after integer division.
     */
    public final synchronized long computeTotalCachedSize() {
        Iterator i = this.cachedProcesses.entrySet().iterator();

        long total = 0L;
        while (i.hasNext()) {
            Map.Entry me = (Map.Entry) i.next();
            AppItem pi = (AppItem) me.getValue();
            if (!pi.isLocked()) {
                total += pi.getMemorySize();
            }
        }

        if (!TaskPrefs.isLowMemoryCheckDisabled()) {
            long currentAvailable = getAvailableMemory();
            if (currentAvailable < totalMemory / 5L) {
                lowMemoryFlag = true;
                if (lowMemoryNotified) {
                } else {
                    lowMemoryMark = currentAvailable;
                    lowMemoryNotified = true;
                }
            }
        }

        return total;
    }

    public final boolean checkAndNotifyLowMemory() {
        boolean shouldNotify = false;
        // Notifies when availability is within 5% of total memory above lowMemoryMark, or has
        // fallen below it. With 4 GB total that margin is about 214.7 MB.
        if (getAvailableMemory() - lowMemoryMark < totalMemory * 0.05) {
            shouldNotify = true;
        }
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // When memory is really low and Mobile Manager is installed, notify
        // user about auto start items, unless the user chose to ignore it forever.
        if (shouldNotify && !TaskPrefs.isIgnoreNotification()
                && isPackageInstalled("com.teltario.mobilemanager")
                && instance.getAvailableMemory() < totalMemory * 0.25) {
            NotificationManager notificationManager = mNotificationManager;

            Intent i;
            PendingIntent ignoreBroadcast, autoStartBroadcast;
            i = new Intent(mContext, FreshReceiver.class);
            i.setAction("ntf_ACTION");
            i.putExtra("ntf_type", "ignore");
            // The two broadcasts differ only in their extras, and PendingIntent matching ignores
            // extras. The separate request codes 1024 and 2048 keep FLAG_UPDATE_CURRENT from
            // merging them into one.
            ignoreBroadcast = PendingIntent.getBroadcast(mContext,
                    1024, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            i = new Intent(mContext, FreshReceiver.class);
            i.setAction("ntf_ACTION");
            i.putExtra("ntf_type", "auto_start");
            autoStartBroadcast = PendingIntent.getBroadcast(mContext,
                    2048, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            long availableMB = getAvailableMemory() / 1024 / 1024;
            String contentTitle = mContext.getString(R.string.ntf_content,
                    (int) availableMB);
            String title = mContext.getString(R.string.ntf_title);
            SpannableStringBuilder style = new SpannableStringBuilder(title);
            // The text between the first and last asterisk is coloured, and then both asterisks
            // are removed. For "Free *more* memory", the span covers 5 to 10 and the first delete
            // removes index 5. The second delete removes index 9, which is one less than the
            // original 10 because the first delete shifted the text.
            int htmlStart = title.indexOf('*');
            if (htmlStart >= 0 && title.lastIndexOf("*") > htmlStart) {
                style.setSpan(new ForegroundColorSpan(0xff19b2d8), htmlStart,
                        title.lastIndexOf('*'),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                style.delete(htmlStart, htmlStart + 1);
                htmlStart = title.lastIndexOf("*");
                style.delete(htmlStart - 1, htmlStart);
            }
            Notification notification = new Notification.Builder(mContext)
                    .setSmallIcon(R.drawable.clean)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setContentTitle(contentTitle)
                    .setContentText(style)
                    .addAction(R.drawable.asus_ic_ignore_forever,
                            mContext.getString(R.string.ntf_ignore_forever),
                            ignoreBroadcast)
                    .addAction(R.drawable.asus_ic_start_manager,
                            mContext.getString(R.string.ntf_goto_auto_start),
                            autoStartBroadcast).setAutoCancel(true)
                    .setFullScreenIntent(autoStartBroadcast, true)
                    .setCategory(Notification.CATEGORY_MESSAGE).build();
            // Uses the same notification id that cancelNotification cancels.
            notificationManager.notify(1,
                    notification);
        }
        return shouldNotify;
    }

    public final void cancelNotification() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        mNotificationManager.cancel(1);

    }

    public final void openMobileManager() {
        ComponentName componentName = new ComponentName("com.teltario.mobilemanager",
                "com.teltario.mobilemanager.MainActivity");
        Intent intent = new Intent();
        intent.setComponent(componentName);
        intent.putExtra("showNotice", true);
        // Needed because mContext may not be an Activity, and starting an activity from any other
        // context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Scan all the packages and load launcher packages.
     */
    public final synchronized void loadLauncherPackages() {
        List list = null;
        this.launcherPackages.clear();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        try {
            list = this.packageManager.queryIntentActivities(intent,
                    0);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        for (Object o : list) {
            ResolveInfo resolve = (ResolveInfo) o;
            String pkgName = resolve.activityInfo.packageName;
            this.launcherPackages.put(pkgName, pkgName);
        }
    }

    public final Bitmap createNumberBitmap(Context ctx, int number) {
        // The paint is built once and cached, so the colour, font and text size come from the
        // first call's context.
        if (paint == null) {
            paint = new Paint();

            if (this.fontFile.exists()) {
                paint.setTypeface(this.numberTypeface);
            }
            paint.setAntiAlias(true);
            paint.setSubpixelText(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(Color.rgb(0, 162, 146));
            // read font size
            float fontsize = ctx.getApplicationContext().getResources()
                    .getDimension(R.dimen.task_num_size);

            paint.setTextSize(fontsize);
        }

        String numberString;
        // Any number below 10 except 0, negatives included, gets a leading zero. For example, 7
        // gives "07" and 12 gives "12".
        if (number < 10 && number != 0) {
            StringBuilder sb = new StringBuilder("0");
            sb.append(Integer.toString(number));
            numberString = sb.toString();
        } else {
            numberString = Integer.toString(number);
        }

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // The bitmap is as wide as the measured text and as tall as the font's top-to-bottom
        // extent. Drawing at the centre x with baseline height minus bottom places the descent
        // exactly at the bottom edge.
        int length = (int) paint.measureText(numberString);
        int height = (int) (fontMetrics.bottom - fontMetrics.top);

        // create a true color bitmap
        Bitmap symbol = Bitmap.createBitmap(length, height,
                Bitmap.Config.ARGB_8888);
        symbol.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(symbol);
        // draw font
        canvas.drawText(numberString, length / 2, height - fontMetrics.bottom,
                paint);
        return symbol;
    }

    /**
     * Force cleanup a process.
     *
     * @param pkgName
     */
    public final synchronized boolean killApp(String pkgName, Context ctx) {
        if (this.activityManager == null) {
            this.activityManager = (ActivityManager) ctx
                    .getSystemService(Context.ACTIVITY_SERVICE);
        }

        if (this.remoteService == null || !isBound) {
            bindServices();
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if ((this.remoteService != null) && (isBound)) {
            AppItem task = (AppItem) this.cachedProcesses.get(pkgName);
            if (task == null) {
                return true;
            }
            this.availableMemory += task.getMemorySize();

            UserWhitelist wl = UserWhitelist.getInstance(ctx);
            // The default whitelist is a separate list in UserWhitelist from the user whitelist
            // used for locking.
            boolean isSystemCritical = wl.isInDefaultWhitelist(pkgName);
            // Packages in the default whitelist are only killed in background.
            if (isSystemCritical) {
                this.activityManager.killBackgroundProcesses(pkgName);
            } else {
                try {
                    this.remoteService.forceStopPackage(pkgName);
                } catch (RemoteException e) {
                    // Fall back to killBackgroundProcesses when the remote
                    // call fails.
                    this.activityManager.killBackgroundProcesses(pkgName);
                    e.printStackTrace();
                }
            }
            removeProcess(task);
        } else if (this.cachedProcesses.containsKey(pkgName)) {
            AppItem task = (AppItem) this.cachedProcesses.get(pkgName);
            if (task.isLocked()) {
                return false;
            }
            this.availableMemory += task.getMemorySize();
            this.activityManager.killBackgroundProcesses(pkgName);

            removeProcess(task);
        }

        return true;
    }

    /**
     * Takes its value from one of three sources, chosen by preferences. With constant memory it
     * returns the last stored value. With direct query it asks ActivityManager. Otherwise it reads
     * the value published to the settings provider.
     */
    public final long getAvailableMemory() {
        if (!TaskPrefs.isConstantMemory()) {
            if (TaskPrefs.isDirectMemoryQuery()) {
                refreshAvailableMemory();
            } else {
                availableMemory = SettingProvider
                        .getAvailableMemorySize(mResolver);
            }
        }
        return availableMemory;
    }

    public final synchronized int getProcessCount() {
        return this.processCount;
    }

    public final boolean isServiceBound() {
        return this.isBound;
    }

    /**
     * Can still return null if the connection has not arrived within the 50 ms wait.
     */
    public final RemoteProcessService getRemoteService() {
        if (this.remoteService == null || !isBound) {
            bindServices();
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return this.remoteService;
    }

    /**
     * Update and get a list of running processes. 1. go through running
     * processes, add new ones to runningProcess list. 2. mark any detected
     * process as updated.
     */
    public final synchronized HashMap updateProcessList(Context ctx) {
        if (this.activityManager == null) {
            this.activityManager = (ActivityManager) ctx
                    .getSystemService(Context.ACTIVITY_SERVICE);
        }

        // Must run before the scan, because pruneRunningProcesses later removes every entry this
        // scan did not flag.
        resetRunningFlags();

        if (this.remoteService == null || !isBound) {
            bindServices();
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        List s = null;
        if ((this.remoteService != null) && (isBound)) {
            try {
                s = this.remoteService.getRunningProcessList();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        if (s == null) {
            s = this.activityManager.getRunningAppProcesses();
        }

        // Rebuilt on every scan from the importance of newly seen processes.
        this.pendingKillPackages.clear();

        TaskPrefs.isConstantMemory();
        Log.e("xxx", "updateProcessMemorySize ==============start");

        Iterator i = s.iterator();
        ActivityManager.RunningAppProcessInfo p = null;
        while (i.hasNext()) {
            p = (ActivityManager.RunningAppProcessInfo) i.next();

            if (!this.runningProcesses.containsKey(p.processName)) {
                // A process is added only when its package is neither whitelisted nor missing a
                // launcher activity, and its label and icon resolve.
                AppItem pi = new AppItem(p.uid, p.processName);

                pi.setTaskId(p.pid);
                pi.setUid(p.uid);

                String pkg;
                // Takes the first package of the process as its package name, or the process name
                // when the list is empty. The cache merge keys on this value.
                if ((p.pkgList != null) && (p.pkgList.length > 0)) {
                    pkg = p.pkgList[0];
                } else {
                    pkg = p.processName;
                }
                pi.setProcessName(pkg);

                if (!this.systemWhiteList.contains(pkg)) {
                    boolean foreground = false;

                    // Importance at or above IMPORTANCE_BACKGROUND queues the package for
                    // killing in runCleanup.
                    if (p.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        if ((p.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)
                                && (!"com.teltario.taskwidget".equals(pkg))) {
                            this.pendingKillPackages.add(pkg);
                        }

                        if (this.launcherPackages.size() <= 0) {

                            loadLauncherPackages();
                        }
                        // Despite its name, this flag is true exactly when the package has a
                        // launcher activity. Launcher packages are loaded lazily, the first time
                        // the map is empty.
                        foreground = this.launcherPackages.containsKey(pkg);
                    }

                    if (foreground) {
                        try {
                            ApplicationInfo ai = this.packageManager
                                    .getApplicationInfo(pkg, PackageManager.GET_META_DATA);
                            pi.setAppName(this.packageManager
                                    .getApplicationLabel(ai).toString());
                            Drawable iconDrawable = this.packageManager
                                    .getApplicationIcon(ai);
                            Bitmap iconBitmap = drawableToBitmap(iconDrawable);
                            pi.setIcon(iconBitmap);

                            // Stored under the process name, which is what the containsKey check
                            // above uses to recognise the process on later scans.
                            this.runningProcesses.put(p.processName, pi);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // A known process gets its current pid and activity time, and is flagged so that
                // pruning keeps it.
                AppItem pi = (AppItem) this.runningProcesses.get(p.processName);
                pi.setTaskId(p.pid);

                Date d = new Date();
                pi.setActiveTime(d.getTime());
                pi.setUpdate(true);
            }
        }

        Resources contextResources = ctx.getResources();

        // Reloaded from resources on every scan, for killBlackListedProcesses in runCleanup.
        this.blackList.clear();
        this.blackList
                .addAll(Arrays.asList(contextResources.getStringArray(R.array.black_list)));

        // PSS is measured before the merge so that the merged sums use this scan's sizes.
        // Whitelisted packages are loaded after trimming, so the same pass cannot drop them, and
        // processCount includes them.
        updateAllPss();
        pruneRunningProcesses();
        this.mergeCachedProcesses(ctx);
        refreshAvailableMemory();

        loadInstalledApps(ctx);
        this.processCount = this.cachedProcesses.size();
        return this.cachedProcesses;
    }

    public final boolean enableAutoStart(Context context, String packageName) {
        return setAutoStart(context, packageName, true);
    }

    public final boolean disableAutoStart(Context context, String packageName) {
        return setAutoStart(context, packageName, false);
    }

    /**
     * Captures availability before the scan and publishes the old value plus the freeable total to
     * the settings provider, then passes the freeable total to the callbacks. For example, 1.0 GB
     * available and 300 MB freeable publishes 1.3 GB. The boosting flag is cleared before
     * runCleanup does the actual kills.
     */
    public final void boost(BoostServer server) {
        boosting = true;
        SettingProvider.setStopAnimation(mResolver, false);

        long oldAvailableMemory = availableMemory;
        TaskPrefs.setBoostTime(System.currentTimeMillis());

        updateProcessList(mContext);
        long newMemory = computeTotalCachedSize();

        SettingProvider.setAvailableMemorySize(mResolver, oldAvailableMemory + newMemory);

        server.notifyCallbacks(newMemory);

        boosting = false;

        runCleanup();
    }

    /**
     * Always cancels and replaces both the timer and the task. The event code then picks the delay
     * and period in milliseconds: most codes use 10 s then every 60 s, 2004 starts immediately,
     * and 2003 and 2006 repeat every 172,800,000 ms, which is 48 hours.
     */
    public final void scheduleTimer(int event) {
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.timer = new Timer();
        if (this.refreshTask != null) {
            this.refreshTask.cancel();
        }
        this.refreshTask = new RefreshTimerTask(this);
        switch (event) {
            case 2005:
                // Stops refreshing entirely, and timerPeriod keeps its previous value.
                this.timer.cancel();
                this.refreshTask.cancel();
                return;
            case 2004:
                Log.w("ControlCenter", "switch to TIMER_REFRESH_APP_IMMEDIALY.");
                this.timer.schedule(this.refreshTask, 0L, 60000L);
                this.timerPeriod = 60000L;
                return;
            case 2003:
                Log.w("ControlCenter", "switch to TIMER_SUSPEND.");
                this.timer
                        .schedule(this.refreshTask, 172800000L, 172800000L);
                this.timerPeriod = 172800000L;
                return;
            case 2002:
                Log.w("ControlCenter", "switch to TIMER_RUNING_OTHER_APP.");
                this.timer.schedule(this.refreshTask, 10000L, 60000L);
                this.timerPeriod = 60000L;
                return;
            case 2001:
                Log.w("ControlCenter", "switch to TIMER_CLOSE_ALL.");
                this.timerPeriod = 60000L;
                this.timer.schedule(this.refreshTask, 10000L, 60000L);
                return;
            case 2000:
                Log.w("ControlCenter", "switch to TIMER_HOME_PAGER.");
                this.timer.schedule(this.refreshTask, 10000L, 60000L);
                this.timerPeriod = 60000L;
                return;
            case 2006:
                Log.w("ControlCenter", "switch to TIMER_BOOST_NO_WIDGET.");
                this.timerPeriod = 172800000L;
                this.timer.schedule(this.refreshTask, 10000L,
                        this.timerPeriod);
                return;
        }
        // For an unknown code the new timer stays idle, so refreshing stops until the next valid
        // call.
        Log.w("ControlCenter", "You just have set a wrong Refresh Freqency.");
    }

}
