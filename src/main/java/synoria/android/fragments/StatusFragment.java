/*
 * Finds six text views once, when the view is built, and fills them in onResume from Core's
 * statics, ChargingPowerReceiver.powerState and a Wi-Fi reading taken at that moment. Nothing
 * listens for later changes, so the shown values stay as they are until the fragment resumes
 * again, for example when switching back from the Setup tab.
 */
package synoria.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import synoria.android.R;
import synoria.android.base.Core;
import synoria.android.receivers.ChargingPowerReceiver;
import synoria.android.receivers.wifi.WifiState;
import synoria.android.receivers.wifi.WifiStateReceiver;

/**
 * Shows the agent's readings, refreshed each time the tab comes back.
 */
public class StatusFragment extends Fragment {

    private TextView serverAddr;
    private TextView signalStrength;
    private TextView charging;
    private TextView processReport;
    private TextView wifiSsid;
    private TextView wifiLevel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status, container, false);
        serverAddr = view.findViewById(R.id.status_server_addr);
        signalStrength = view.findViewById(R.id.status_signal_strength);
        charging = view.findViewById(R.id.status_charging);
        processReport = view.findViewById(R.id.status_process_report);
        wifiSsid = view.findViewById(R.id.status_wifi_ssid);
        wifiLevel = view.findViewById(R.id.status_wifi_level);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each string resource takes the value as a format argument, giving for example "Server
        // address: agent.example.test".
        serverAddr.setText(getString(R.string.status_server_addr, Core.serverAddr));
        signalStrength.setText(getString(R.string.status_signal_strength, Core.signalStrength));
        // Only 1 reads as charging. Both 2 and 0 (the value before any battery broadcast arrives)
        // show not charging.
        charging.setText(ChargingPowerReceiver.powerState == 1 ? R.string.status_charging : R.string.status_not_charging);
        processReport.setText(getString(R.string.status_process_report, Core.processReport));

        // A new receiver builds the Wi-Fi state on each resume, so the SSID and level are current
        // when the tab appears.
        WifiState wifiState = new WifiStateReceiver(requireContext()).buildCurrentWifiState();
        wifiSsid.setText(getString(R.string.status_wifi_ssid, wifiState.getSsid()));
        wifiLevel.setText(getString(R.string.status_wifi_level, wifiState.getRssidLevel()));
    }
}
