/*
 * Runs MetaApiUpdater's alarm handler against MetaConsoleStub and checks which address it adopts.
 * The node mapped to the device IMEI comes first, then the node mapped to the Wi-Fi gateway, and
 * nothing changes when neither is known. An adopted address must land in Core and in preferences,
 * and the next alarm must be set about twelve hours ahead. Each test waits on a semaphore that the
 * HTTP client releases when idle, so the asserts run only after the console has answered.
 */
package synoria.android.metaapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static synoria.android.AgentTestSupport.app;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import metaconsole.MetaConsoleStub;
import synoria.android.AgentTestSupport;
import synoria.android.base.Core;
import synoria.android.utils.SharedPrefsDataSource;

@RunWith(RobolectricTestRunner.class)
public class MetaApiUpdaterTest {

    /**
     * Set as the telephony device ID in setUp and used as the console's lookup key.
     */
    private static final String IMEI = "356938035643809";
    // 192.168.1.1 as WifiManager's DhcpInfo holds it, low byte first; only a lookup key.
    private static final int GATEWAY = (1 << 24) | (1 << 16) | (168 << 8) | 192;

    /**
     * Released by the OkHttp dispatcher's idle callback each time all calls have finished.
     */
    private final Semaphore answered = new Semaphore(0);
    private MetaConsoleStub console;

    @Before
    public void setUp() throws Exception {
        console = AgentTestSupport.startMetaConsole(answered::release);
        AgentTestSupport.grantCheckedPermissions();
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = GATEWAY;
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // The starting address, so each test can tell whether the update replaced it.
        Core.serverAddr = "old.example.test";
    }

    @After
    public void tearDown() {
        console.close();
    }

    /** Runs the alarm's update and waits until the meta console has answered every call. */
    private void alarmFires() throws InterruptedException {
        // Calls onReceive directly, as the alarm would. tryAcquire fails the test if the calls are
        // not all answered within ten seconds.
        new MetaApiUpdater().onReceive(app(), new Intent(app(), MetaApiUpdater.class));
        assertTrue(answered.tryAcquire(10, TimeUnit.SECONDS));
    }

    private static String savedAddress() {
        return SharedPrefsDataSource.getSharedData(app(), SharedPrefsDataSource.SHARED_PREFS_SERVER_ADDRESS_KEY, "", "string");
    }

    @Test
    public void knownImeiSavesItsNodeAddressAndSchedulesTheNextRun() throws Exception {
        // Both are mapped, so the IMEI match must win over the gateway.
        console.mapImei(IMEI, "node-by-imei.example.test");
        console.mapGateway("192.168.1.1", "node-by-gateway.example.test");
        long now = System.currentTimeMillis();

        alarmFires();

        assertEquals("node-by-imei.example.test", Core.serverAddr);
        assertEquals("node-by-imei.example.test", savedAddress());

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.isAllowWhileIdle());
        assertEquals(MetaApiUpdater.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // toHours truncates, so the minute's margin keeps a trigger just under twelve hours from
        // reading as 11. For example, 11 h 59 m 30 s plus 60 s gives 12 h 0 m 30 s, which reads as
        // 12.
        long hoursAhead = TimeUnit.MILLISECONDS.toHours(alarm.getTriggerAtMs() - now + 60_000);
        assertEquals(12, hoursAhead);
    }

    @Test
    public void unknownImeiFallsBackToTheGateway() throws Exception {
        console.mapGateway("192.168.1.1", "node-by-gateway.example.test");

        alarmFires();

        assertEquals("node-by-gateway.example.test", Core.serverAddr);
        assertEquals("node-by-gateway.example.test", savedAddress());
    }

    @Test
    public void unknownImeiAndGatewayChangeNothing() throws Exception {
        alarmFires();

        assertEquals("old.example.test", Core.serverAddr);
        // Nothing was saved, so the read returns its "" default.
        assertEquals("", savedAddress());
    }
}
