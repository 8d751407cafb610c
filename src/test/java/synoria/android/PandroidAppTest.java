/*
 * Checks that battery broadcasts drive ChargingPowerReceiver, both its powerState (set on receipt)
 * and isDeviceCharging, which reads the sticky broadcast back.
 */
package synoria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static synoria.android.AgentTestSupport.app;

import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import synoria.android.receivers.ChargingPowerReceiver;

@RunWith(RobolectricTestRunner.class)
public class PandroidAppTest {

    /**
     * Sent sticky so isDeviceCharging can read the latest one back. Idling delivers it to the
     * registered receiver before the asserts.
     */
    private static void battery(int status) {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void batteryBroadcastsSetThePowerState() {
        battery(BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(1, ChargingPowerReceiver.powerState);

        // Discharging gives 2 and false. Full then counts as charging in both checks.
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals(2, ChargingPowerReceiver.powerState);
        assertFalse(ChargingPowerReceiver.isDeviceCharging(app()));

        battery(BatteryManager.BATTERY_STATUS_FULL);
        assertEquals(1, ChargingPowerReceiver.powerState);
        assertTrue(ChargingPowerReceiver.isDeviceCharging(app()));
    }
}
