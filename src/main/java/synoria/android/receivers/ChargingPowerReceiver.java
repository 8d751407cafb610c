package synoria.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Keeps powerState from the battery broadcasts: 1 charging (or full), 2 not charging.
 */
public class ChargingPowerReceiver extends BroadcastReceiver {

    public static int powerState;

    @Override
    public void onReceive(Context context, Intent intent) {
        powerState = isCharging(intent) ? 1 : 2;
    }

    /**
     * Reads the sticky battery broadcast; false when there is none yet.
     */
    public static boolean isDeviceCharging(Context context) {
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return batteryStatus != null && isCharging(batteryStatus);
    }

    private static boolean isCharging(Intent batteryStatus) {
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }
}
