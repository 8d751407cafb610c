/*
 * Checks the listeners that Core.initialize starts. Signal readings set on the telephony shadow
 * must reach Core.signalStrength and preferences. Each Wi-Fi broadcast must reach the change
 * callback once, which the test sees through log lines tagged WifiState. It also checks that
 * WifiLollipopStateReceiver keeps one network callback and one broadcast receiver however often it
 * is started, and removes both on stop. A MetaConsoleStub runs in each test because initialize
 * also sends an address update.
 */
package synoria.android.listeners;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static synoria.android.AgentTestSupport.app;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import metaconsole.MetaConsoleStub;
import synoria.android.AgentTestSupport;
import synoria.android.base.Core;
import synoria.android.receivers.wifi.WifiLollipopStateReceiver;
import synoria.android.utils.SharedPrefsDataSource;

/** The listeners that Core.initialize starts: signal strength and Wi-Fi state. */
@RunWith(RobolectricTestRunner.class)
public class AgentListenersTest {

    private MetaConsoleStub console;

    @Before
    public void setUp() throws Exception {
        console = AgentTestSupport.startMetaConsole(null);
        // The singleton keeps the first application it saw; each test has a new one.
        SignalListener.mInstance = null;
    }

    @After
    public void tearDown() {
        console.close();
    }

    /**
     * Only the GSM part carries a value, and the other technologies get their default readings.
     * Idling delivers the change to the registered listener.
     */
    private static void signalReading(CellSignalStrengthGsm gsm) {
        TelephonyManager telephonyManager = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephonyManager).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), gsm,
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(),
                new CellSignalStrengthNr()));
        ShadowLooper.idleMainLooper();
    }

    /**
     * The default of "0" means a value that was never saved fails both checks below.
     */
    private static String savedSignal() {
        return SharedPrefsDataSource.getSharedData(app(), SharedPrefsDataSource.SHARED_PREFS_SIGNAL_STRENGTH_KEY, "0", "integer");
    }

    @Test
    public void signalReadingsReachCoreAndThePreferencesInDbm() {
        Core.initialize(app());

        // A GSM reading of -73 dBm must arrive in Core and in preferences as -73.
        signalReading(new CellSignalStrengthGsm(-73, 0, Integer.MAX_VALUE));
        assertEquals(-73, Core.signalStrength);
        assertEquals("-73", savedSignal());

        // No reading: ASU 99 is kept as it is.
        signalReading(new CellSignalStrengthGsm());
        assertEquals(99, Core.signalStrength);
        assertEquals("99", savedSignal());
    }

    /**
     * Idles first so pending callbacks can log. It then collects the WifiState messages and clears
     * the log, so the next call sees only newer ones.
     */
    private static List<String> wifiChanges() {
        ShadowLooper.idleMainLooper();
        List<String> changes = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WifiState")) {
            changes.add(item.msg);
        }
        ShadowLog.clear();
        return changes;
    }

    @Test
    public void wifiChangesReachTheListenerOnceEach() {
        WifiManager wifiManager = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        shadowOf(wifiManager).setConnectionInfo(new WifiInfo.Builder()
                .setSsid("agent-net".getBytes(StandardCharsets.UTF_8)).setRssi(-50).build());
        // Start-up runs on every resume; the listeners start once.
        Core.initialize(app());
        Core.initialize(app());
        // Drains the messages logged during start-up, so the checks below see only the
        // broadcast's.
        wifiChanges();

        // One broadcast while connected logs five messages. The third reports type 2 with the
        // SSID.
        app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        List<String> first = wifiChanges();
        assertEquals(5, first.size());
        assertEquals("change 2: agent-net", first.get(2));

        // With Wi-Fi off, the same broadcast logs just one message: type 0 with state false.
        wifiManager.setWifiEnabled(false);
        app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        assertEquals(List.of("change 0: false"), wifiChanges());
    }

    @Test
    public void wifiListeningRestartsWithoutStackingAndStops() {
        ConnectivityManager connectivityManager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        Intent enabling = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
        WifiLollipopStateReceiver receiver = new WifiLollipopStateReceiver(app());
        // A second start must replace the first, not add to it, leaving one network callback and
        // one receiver.
        receiver.startListening((type, state) -> { });
        receiver.startListening((type, state) -> { });
        assertEquals(1, shadowOf(connectivityManager).getNetworkCallbacks().size());
        assertEquals(1, shadowOf(app()).getReceiversForIntent(enabling).size());

        // Stopping unregisters both, leaving none.
        receiver.stopListening();
        assertEquals(0, shadowOf(connectivityManager).getNetworkCallbacks().size());
        assertEquals(0, shadowOf(app()).getReceiversForIntent(enabling).size());
    }
}
