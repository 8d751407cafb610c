/*
 * Application startup: it registers an activity lifecycle handler, keeps itself in a static field
 * for global access, and subscribes a receiver to battery-change broadcasts while seeding the
 * current charging state. It also holds a static service reference that stopService tears down.
 */
package synoria.android;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import synoria.android.base.MyLifecycleHandler;
import synoria.android.receivers.ChargingPowerReceiver;
import synoria.android.service.PandoraService;

public class PandroidApp extends Application {

    private static PandroidApp mInstance;
    private static PandoraService mService;

    @Override
    public void onCreate() {

        super.onCreate();
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());
        // Stays null until onCreate runs, so getInstance returns null before then.
        mInstance = this;
        setupPowerRegister();
    }

    private void setupPowerRegister() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        ChargingPowerReceiver receiver = new ChargingPowerReceiver();
        registerReceiver(receiver, ifilter);

        // 1 = charging, 2 = not charging
        boolean isCharging = ChargingPowerReceiver.isDeviceCharging(this);
        ChargingPowerReceiver.powerState = isCharging ? 1 : 2;
    }

    public static PandroidApp getInstance(){
        return mInstance;
    }

    public static void setService(PandoraService service) {
        mService = service;
    }

    public static void stopService() {
        if (mService != null) {
            mService.stopForeground(true);
            mService.stopSelf();
            // Clearing the reference makes later stopService calls do nothing.
            mService = null;
        }
    }
}
