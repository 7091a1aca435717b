/*
 * Tests the boost service through the interface it hands out on bind, and through raw Binder
 * transactions on the same binder. Each test creates the service with Robolectric and calls
 * onBind. It then checks the return codes of the boost calls, the available memory written through
 * SettingProvider, the progress values passed to a registered callback, the activity that gets
 * started and the broadcasts sent. The results differ depending on whether a TaskWidgetProvider2
 * widget is present.
 */
package com.teltario.quickclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.teltario.onboost.FreeMemoryAnimation;
import com.teltario.taskmanager2.ProcessCleaner;
import com.teltario.taskmanager2.TaskWidgetProvider2;
import com.teltario.taskwidget.Device;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The boost service other apps bind, jobs 20-26. */
@RunWith(RobolectricTestRunner.class)
public class BoostServerTest {
    /**
     * Token written at the head of every transaction in call(), and the name INTERFACE_TRANSACTION
     * must return.
     */
    private static final String IBOOST = "com.teltario.quickclean.IBoost";
    private final Device device = new Device().standard();
    private final List<Long> progress = new ArrayList<>();
    /**
     * Records every progress value it receives, so a test can check how many arrive and what they
     * are.
     */
    private final BoostCallbackStub callback = new BoostCallbackStub() {
        @Override
        public void onProgress(long value) {
            progress.add(value);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    };

    /** Binds the service as another app does: the system creates it and hands out its binder. */
    private IBinder bind() {
        Intent intent = new Intent(device.app, BoostServer.class);
        // Calls onBind directly on the created service, as the system would after a bind.
        return Robolectric.buildService(BoostServer.class, intent).create().get().onBind(intent);
    }

    private IBoostService boost() {
        // On a binder from this process, queryLocalInterface returns the service object itself, so
        // these calls run without parcels.
        return (IBoostService) bind().queryLocalInterface(IBOOST);
    }

    private Intent started() {
        return shadowOf(device.app).getNextStartedActivity();
    }

    private long published() {
        // Converts the stored bytes back to whole megabytes.
        return SettingProvider.getAvailableMemorySize(device.app.getContentResolver()) / Device.MB;
    }

    @Test
    public void availableMemoryAndNotBoosting() {
        IBoostService boost = boost();
        assertEquals(1024 * Device.MB, boost.getAvailableMemory());
        assertFalse(boost.isBoosting());
    }

    @Test
    public void withTheWidgetOnABoostPublishesOpensTheAnimationAndHandsTheBoostToTheWidget() throws RemoteException {
        device.addWidget(TaskWidgetProvider2.class);
        IBoostService boost = boost();
        boost.registerCallback(BoostCallbackStub.asInterface(callback));
        // With the widget present, the call returns 2.
        assertEquals(2, boost.boostAsync(true));
        // 1024 MB free and 120 MB in unlocked apps
        assertEquals(1144, published());
        // The callback gets exactly one value: the 120 MB the boost frees.
        assertEquals(List.of(120 * Device.MB), progress);
        Intent animation = started();
        assertEquals(FreeMemoryAnimation.class.getName(), animation.getComponent().getClassName());
        assertEquals(1024 * Device.MB, animation.getLongExtra("START_AVAIL_MEMO", 0));
        // Lets the queued work run, after which the widget has stopped the mail app.
        device.idle();
        assertFalse("the widget boosted", device.isRunning("com.example.mail"));

        // within 10 s of a boost: nothing new, the last result is shown again
        assertEquals(0, boost.boostAsync(true));
        assertTrue(device.sent("com.teltario.intent.action.FREE_MEMORY1"));

        boost.unregisterCallback(BoostCallbackStub.asInterface(callback));
        // After unregistering, a further boost must not reach the callback, so the list keeps its
        // single entry.
        assertEquals(0, boost.boostAsync(false));
        assertEquals(1, progress.size());
    }

    @Test
    public void withoutAnimationNoScreenOpens() throws RemoteException {
        device.addWidget(TaskWidgetProvider2.class);
        assertEquals(2, boost().boostWithoutAnimation());
        assertNull(started());
        assertTrue(device.sent("com.teltario.taskwidget.BOOST"));
    }

    @Test
    public void withTheWidgetOffTheServiceBoostsInTheBackground() throws Exception {
        IBoostService boost = boost();
        // ProcessCleaner's private boosting field is set by reflection to simulate a boost already
        // in progress, which makes boostAsync return -1.
        Field boosting = ProcessCleaner.class.getDeclaredField("boosting");
        boosting.setAccessible(true);
        boosting.set(ProcessCleaner.getInstance(device.app), true);
        assertEquals(-1, boost.boostAsync(true));
        // Cleared again so that the next call is not rejected.
        boosting.set(ProcessCleaner.getInstance(device.app), false);

        // Without the widget, the call returns 1 and the service does the boost itself, so the
        // test waits up to 5 s for its effects.
        assertEquals(1, boost.boostAsync(true));
        assertEquals(FreeMemoryAnimation.class.getName(), started().getComponent().getClassName());
        device.waitFor(() -> !device.isRunning("com.example.mail"), 5000);
        device.waitFor(() -> SettingProvider.isStopAnimation(device.app.getContentResolver()), 5000);
        assertEquals(1144, published());
    }

    @Test
    public void prepareRecordsTheStartThenBoostsAndShowsDone() throws RemoteException {
        device.addWidget(TaskWidgetProvider2.class);
        IBoostService boost = boost();
        // The first call, with false, returns 0. The later call is expected to report 1024 MB as
        // the start, the figure from before device.memory changed it.
        assertEquals(0, boost.prepareBoost(false));
        device.memory(4096, 1500);
        assertEquals(2, boost.prepareBoost(true));
        Intent animation = started();
        assertTrue(animation.getBooleanExtra("SHOW_BOOST_DONE", false));
        assertEquals(1024 * Device.MB, animation.getLongExtra("START_INPUT_AVAIL_MEMORY", 0));
    }

    @Test
    public void theGestureBroadcastBoosts() {
        device.addWidget(TaskWidgetProvider2.class);
        // The service is created first, so it is there when the gesture broadcast is sent.
        bind();
        device.app.sendBroadcast(new Intent("com.teltario.taskmanager.gesture"));
        device.idle();
        assertEquals(FreeMemoryAnimation.class.getName(), started().getComponent().getClassName());
        assertFalse(device.isRunning("com.example.mail"));
    }

    private Parcel call(IBinder binder, int code, Integer arg, IBinder strong) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // Written in this order: token, then the optional int, then the optional binder. A test
        // can therefore send a single int argument or a callback binder.
        data.writeInterfaceToken(IBOOST);
        if (arg != null) data.writeInt(arg);
        if (strong != null) data.writeStrongBinder(strong);
        // transact must report the code as handled. A false result means the service did not
        // recognise it.
        assertTrue(binder.transact(code, data, reply, 0));
        data.recycle();
        // The reply's position sits at its end after the service writes it, so it is rewound
        // before the header and result are read.
        reply.setDataPosition(0);
        reply.readException();
        return reply;
    }

    @Test
    public void theSameCallsAsBinderTransactions() throws RemoteException {
        device.addWidget(TaskWidgetProvider2.class);
        IBinder binder = bind();
        // Code 8 with 0 returns 0, like prepareBoost(false) above. Code 2 returns the 1024 MB
        // available, and code 5 reads 0 while nothing is boosting.
        assertEquals(0, call(binder, 8, 0, null).readLong());
        assertEquals(1024 * Device.MB, call(binder, 2, null, null).readLong());
        assertEquals(0, call(binder, 5, null, null).readInt());
        // Codes 6 and 7 take the callback as a strong binder. The progress from code 1 arrives
        // between them, and none arrives after code 7.
        call(binder, 6, null, callback);
        assertEquals(2, call(binder, 1, null, null).readLong());
        assertEquals(List.of(120 * Device.MB), progress);
        call(binder, 7, null, callback);
        // Within the 10 s after the boost, codes 3 and 4 both return 0.
        assertEquals(0, call(binder, 3, null, null).readLong());
        assertEquals(0, call(binder, 4, 1, null).readLong());
        assertEquals(1, progress.size());

        Parcel reply = Parcel.obtain();
        // Sent with no token at all, since the stub answers this code without checking one.
        binder.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0);
        reply.setDataPosition(0);
        assertEquals(IBOOST, reply.readString());
    }
}
