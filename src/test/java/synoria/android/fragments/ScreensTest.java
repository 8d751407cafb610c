/*
 * Builds BaseActivity and moves through its bottom bar to check each screen. Status must format
 * Core's values, the charging state and the Wi-Fi reading. Setup must reject an empty address and
 * save any other, and About must show a tappable link. Inputs are set before the activity is
 * built, because StatusFragment reads them only in onResume.
 */
package synoria.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static synoria.android.AgentTestSupport.app;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;

import synoria.android.R;
import synoria.android.base.AboutActivity;
import synoria.android.base.BaseActivity;
import synoria.android.base.Core;
import synoria.android.utils.SharedPrefsDataSource;

/** The Status, Setup and About screens, as the bottom bar opens them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Returns a TextView's current text as a plain string.
     */
    private static String text(BaseActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Switches tabs, then idles the main looper so the new fragment is attached and resumed before
     * the caller reads its views.
     */
    private static void tab(BaseActivity activity, int position) {
        ((AHBottomNavigation) activity.findViewById(R.id.bottomBar)).setCurrentItem(position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void statusShowsTheAgentsReadings() {
        Core.serverAddr = "agent.example.test";
        Core.signalStrength = -73;
        Core.processReport = "disabled";
        // Sent sticky and delivered by idling, so powerState is already 1 when the screen is
        // built.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        ShadowLooper.idleMainLooper();
        WifiManager wifiManager = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // This is the reading StatusFragment takes on resume: SSID agent-net at an RSSI of -50.
        shadowOf(wifiManager).setConnectionInfo(new WifiInfo.Builder()
                .setSsid("agent-net".getBytes(StandardCharsets.UTF_8)).setRssi(-50).build());

        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("Server address: agent.example.test", text(activity, R.id.status_server_addr));
        assertEquals("Signal strength: -73 dBm", text(activity, R.id.status_signal_strength));
        assertEquals("Charging", text(activity, R.id.status_charging));
        assertEquals("Process report: disabled", text(activity, R.id.status_process_report));
        assertEquals("Wi-Fi SSID: agent-net", text(activity, R.id.status_wifi_ssid));
        // The expected level is computed with WifiManager.calculateSignalLevel over five levels
        // rather than written out.
        assertEquals("Wi-Fi signal level: " + WifiManager.calculateSignalLevel(-50, 5),
                text(activity, R.id.status_wifi_level));
    }

    @Test
    public void setupSavesANonEmptyAddress() {
        Core.serverAddr = "old.example.test";
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        tab(activity, 1);
        EditText address = activity.findViewById(R.id.setup_server_addr);
        assertEquals("old.example.test", address.getText().toString());

        // An empty entry leaves Core unchanged and puts the error text on the field.
        address.setText("");
        activity.findViewById(R.id.setup_save).performClick();
        assertEquals("old.example.test", Core.serverAddr);
        assertEquals(activity.getString(R.string.setup_empty_address), address.getError().toString());

        // A non-empty entry goes into Core and then into preferences.
        address.setText("new.example.test");
        activity.findViewById(R.id.setup_save).performClick();
        assertEquals("new.example.test", SharedPrefsDataSource.getSharedData(app(),
                SharedPrefsDataSource.SHARED_PREFS_SERVER_ADDRESS_KEY, "", "string"));

        // Back on Status, onResume reads Core again and shows the new address.
        tab(activity, 0);
        assertEquals("Server address: new.example.test", text(activity, R.id.status_server_addr));
    }

    @Test
    public void aboutOpensTheAboutScreenWithATappableLink() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        tab(activity, 1);
        activity.findViewById(R.id.setup_about).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());

        // The captured intent is used to build AboutActivity here, since Robolectric records the
        // start without launching it.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        TextView link = about.findViewById(R.id.url_pandora);
        // LinkMovementMethod is what makes the URLSpan respond to taps.
        assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
        assertNotNull(((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0].getURL());
    }
}
