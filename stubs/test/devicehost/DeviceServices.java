package devicehost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.teltario.mobilemanagerservice.MobileManagerService;
import com.teltario.system.api.DoctorBoosterService;

/**
 * Puts the stand-ins for the phone's process and mobile manager services where the app binds them,
 * so that ProcessCleaner's own bindServices connects to them.
 */
public final class DeviceServices {
    private DeviceServices() {
    }

    public static void install(Application app) {
        Intent process = new Intent("com.teltario.system.api.DoctorBoosterService");
        process.setPackage("com.teltario.system.api");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(process,
                new ComponentName("com.teltario.system.api", "com.teltario.system.api.DoctorBoosterService"),
                new DoctorBoosterService(app));
        ComponentName mobile = new ComponentName("com.teltario.mobilemanagerservice",
                "com.teltario.mobilemanagerservice.MobileManagerService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(mobile), mobile,
                new MobileManagerService(app));
    }
}
