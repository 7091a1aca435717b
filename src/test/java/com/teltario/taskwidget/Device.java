/*
 * Models the phone around the app in Robolectric tests: installed launchable apps, running
 * processes with their PSS, total and available memory, and home-screen widgets. Building a Device
 * resets the app's process-wide static state and sets memory to 4096 MB total and 1024 MB
 * available, so each test must build its own Device; the tests do this in field initializers.
 * install, run and memory return this so calls can be chained, and standard chains them into the
 * fixed phone the tests share. deliver hands explicit broadcasts to the registered receiver of
 * that class and drains the main looper, while widget, rows and text read back what a launcher
 * would show.
 */
package com.teltario.taskwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import devicehost.ShadowDeviceActivityManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * The phone and home screen around the app in tests and the start: installed apps, running
 * processes with their memory, and widgets put on the home screen.
 */
public final class Device {
    /**
     * Bytes in a megabyte, as a long so that products such as 4096 * MB (4,294,967,296) do not
     * overflow int.
     */
    public static final long MB = 1024L * 1024L;
    public final Application app = RuntimeEnvironment.getApplication();
    public final ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    public final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    /**
     * Widget ids start at 1 for each Device and go up by one with each addWidget.
     */
    private int nextWidgetId = 1;

    public Device() {
        // The reset runs first, so no singleton left from an earlier test reads this test's memory
        // or apps.
        resetApp();
        memory(4096, 1024);
    }

    /** Total and available memory, in MB. */
    public Device memory(long totalMb, long availMb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = totalMb * MB;
        info.availMem = availMb * MB;
        shadowOf(am).setMemoryInfo(info);
        return this;
    }

    /** Installs a launchable app. */
    public Device install(String pkg, String label) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        // The remainder lies between -999 and 999, so the uid is in 10000..10999; run uses the
        // same formula so a process's uid matches its package's, and packages whose hashes agree
        // modulo 1000 get the same uid.
        ai.uid = 10000 + Math.abs(pkg.hashCode() % 1000);
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        shadowOf(app.getPackageManager()).installPackage(pi);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // A MAIN and LAUNCHER filter on the package's Main activity makes the app show up in
        // launcher-app queries.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        return this;
    }

    /** Runs a process of the package with this importance and total PSS, in MB. */
    public Device run(String pkg, String processName, int pid, int importance, int pssMb) {
        // The package list holds only pkg, which isRunning compares through pkgList[0].
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(processName, pid, new String[] {pkg});
        p.importance = importance;
        p.uid = 10000 + Math.abs(pkg.hashCode() % 1000);
        // The new process is appended to the list the shadow reports and the whole list is set
        // back.
        List<ActivityManager.RunningAppProcessInfo> processes = running();
        processes.add(p);
        shadowOf(am).setProcesses(processes);
        // PSS is stored per pid in kilobytes, so 40 MB is stored as 40960.
        ShadowDeviceActivityManager.setPss(pid, pssMb * 1024);
        return this;
    }

    public List<ActivityManager.RunningAppProcessInfo> running() {
        return am.getRunningAppProcesses();
    }

    public boolean isRunning(String pkg) {
        for (ActivityManager.RunningAppProcessInfo p : running()) {
            // Only the first package of each process is compared, so any process of the package
            // counts, such as com.example.maps:location.
            if (p.pkgList[0].equals(pkg)) return true;
        }
        return false;
    }

    public long availMb() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Integer division rounds down to whole megabytes.
        return info.availMem / MB;
    }

    /** The standard phone of the tests and the start: five apps, one of them filtered, one with two processes. */
    public Device standard() {
        // System UI is installed and running because the widget filters it out of its list.
        install("com.example.mail", "Mail").install("com.example.maps", "Maps").install("com.example.music", "Music")
                .install("com.example.news", "News").install("com.android.systemui", "System UI");
        // The app's own process, pid 900.
        run("com.teltario.taskwidget", "com.teltario.taskwidget", 900, 100, 20);
        run("com.android.systemui", "com.android.systemui", 1000, 100, 60);
        run("com.example.mail", "com.example.mail", 2001, 400, 40);
        run("com.example.maps", "com.example.maps", 2002, 300, 30);
        // Maps's second process, so the Maps row sums the PSS of two processes.
        run("com.example.maps", "com.example.maps:location", 2003, 400, 10);
        run("com.example.music", "com.example.music", 2004, 300, 25);
        run("com.example.news", "com.example.news", 2005, 400, 15);
        return this;
    }

    /** Puts a widget of this provider on the home screen, as a launcher does: binds an id and sends APPWIDGET_UPDATE. */
    public int addWidget(Class<?> provider) {
        // Ids are handed out by this Device and never reused within a test.
        int id = nextWidgetId++;
        ComponentName component = new ComponentName(app, provider);
        shadowOf(widgets).bindAppWidgetId(id, component);
        // The update carries every id bound to this provider, as a launcher's update does.
        deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgets.getAppWidgetIds(component)));
        return id;
    }

    /**
     * Delivers an explicit broadcast to its component alone, as Android does (Robolectric would also
     * hand it to every receiver whose filter matches its action).
     */
    public void deliver(Intent intent) {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // Receivers are matched by class name only, and the first match alone gets the intent;
            // the intent must carry a component.
            if (w.broadcastReceiver.getClass().getName().equals(intent.getComponent().getClassName())) {
                w.broadcastReceiver.onReceive(app, intent);
                // The looper is drained so work the receiver posted has run before deliver
                // returns.
                idle();
                return;
            }
        }
        // Fails the test when no receiver of that class is registered, for example when no widget
        // of that provider has been added.
        throw new AssertionError("no receiver " + intent.getComponent());
    }

    /** The next service the app started of this class, passing over the others (binds included). */
    public Intent startedService(Class<?> service) {
        // Each intent read is removed from Robolectric's record, so services passed over here
        // cannot be found by a later call.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            // Intents without a component are skipped.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName())) return i;
        }
        return null;
    }

    /** Whether the app has sent a broadcast with this action. */
    public boolean sent(String action) {
        // Searches every broadcast the app has sent during the test, not only the latest one.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) return true;
        return false;
    }

    public View widget(int id) {
        return shadowOf(widgets).getViewFor(id);
    }

    public String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The rows the widget's RemoteViewsService gives, applied as a launcher shows them. */
    public List<View> rows(Class<? extends RemoteViewsService> service, int widgetId) {
        Intent intent = new Intent(app, service).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // A fresh service and factory are built on each call and run through onCreate and
        // onDataSetChanged, so the rows reflect the current processes.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(service, intent).create().get().onGetViewFactory(intent);
        factory.onCreate();
        factory.onDataSetChanged();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            RemoteViews rv = factory.getViewAt(i);
            // Each row's RemoteViews is applied with a FrameLayout as its parent, giving a real
            // view tree whose children can be found by id.
            rows.add(rv.apply(app, new FrameLayout(app)));
        }
        return rows;
    }

    public void idle() {
        // Runs only the main-looper tasks that are due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void idleFor(long ms) {
        // Moves the main looper's clock forward by ms and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds, letting the app's own threads work meanwhile. */
    public void waitFor(java.util.function.BooleanSupplier condition, long timeoutMs) {
        // The deadline is wall-clock time, because the work waited for runs on real threads.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each round moves the looper clock 20 ms and sleeps 10 ms of real time, so both
            // delayed main-thread tasks and background threads make progress.
            idleFor(20);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt while sleeping ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /** The app's process-wide singletons start anew for each test, as in a new process. */
    private static void resetApp() {
        try {
            Class<?> cleaner = Class.forName("com.teltario.taskmanager2.ProcessCleaner");
            Object instance = get(cleaner, "instance");
            // Any ProcessCleaner instance left from an earlier test gets scheduleTimer(2005)
            // before the static reference to it is dropped.
            if (instance != null) cleaner.getMethod("scheduleTimer", int.class).invoke(instance, 2005);
            // Each named static field is reset, so the next getInstance call builds a new object
            // as in a new process.
            clear(cleaner, "instance", "totalMemory", "availableMemory");
            clear(Class.forName("com.teltario.taskmanager2.TaskPrefs"), "instance", "prefs", "mContext");
            clear(Class.forName("com.teltario.taskmanager2.UserWhitelist"), "instance", "prefs", "mContext");
            clear(Class.forName("com.teltario.taskmanager2.TaskWidgetProvider2"), "refreshCount", "widgetShown");
            clear(Class.forName("com.teltario.taskmanager2.analytics.AnalyticsManager"), "instance", "analyticsInstance", "tracker");
            clear(Class.forName("com.google.analytics.tracking.android.GoogleAnalytics"), "instance");
            clear(TaskWidgetDataUtils.class, "sInstance");
            clear(RunningState.class, "sInstance");
            clear(TaskWidgetUIUtils.class, "sInstance");
            clear(TaskUtilsInterface.class, "sInstance");
            clear(TaskWidgetProvider.class, "sUtils", "sInstance");
            clear(TaskRemoteViewsFactory.class, "sUtils", "mem_total");
            // The static package filters are emptied and allService is set back to false.
            DomParseXml.packageFilter.clear();
            DomParseXml.prefixPackageFilter.clear();
            DomParseXml.allService = false;
        } catch (ReflectiveOperationException e) {
            // A field or class that cannot be found fails the test setup straight away.
            throw new AssertionError(e);
        }
    }

    private static Object get(Class<?> c, String name) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // The null target reads a static field.
        return f.get(null);
    }

    private static void clear(Class<?> c, String... names) throws ReflectiveOperationException {
        for (String name : names) {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            Class<?> t = f.getType();
            // boolean fields get false, int, long and double fields get zero, and every other type
            // gets null; a field of another primitive type, such as float, would get null, which
            // Field.set rejects with IllegalArgumentException.
            f.set(null, t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : t == long.class ? (Object) 0L
                    : t == double.class ? (Object) 0.0 : null);
        }
    }
}
