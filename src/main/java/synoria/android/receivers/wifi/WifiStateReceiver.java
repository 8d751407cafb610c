/*
 * Watches Wi-Fi through broadcast receivers and turns each event into a fresh WifiState snapshot
 * read from WifiManager and ConnectivityManager. reportListenerAboutChanges compares that snapshot
 * field by field with the previous one and calls the listener once per changed field, tagged with
 * a WifiState.DATA_ code; the snapshot is then kept as mLastWifiState. startListening registers
 * the receivers and stopListening removes them. The static getters can also be used on their own
 * with any Context.
 */
package synoria.android.receivers.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;

public class WifiStateReceiver {

	/**
	 * Sentinel returned by the RSSI getters when no Wi-Fi info is available; buildCurrentWifiState
	 * does not call the setter when it gets this value.
	 */
	public static final int INVALID_RSSI = 999999;

	Context mContext;
	WifiStateListener mListener;
	WifiState mLastWifiState;
	BroadcastReceiver mEnabledReceiver;
	BroadcastReceiver mConnectionReceiver;

	public WifiStateReceiver(Context context) {
		mContext = context;
	}

	/**
	 * Keeps an eyes in the wifi state: Enable/Disable or Connected/Disconnected.
	 */
	public void startListening(WifiStateListener listener) {
		// The listener is set before registering, so the first broadcast reaches it.
		// WIFI_STATE_CHANGED_ACTION is sticky, so registering delivers the current state at once.
		// A second call replaces the first registration instead of adding to it.
		stopListening();
		mListener = listener;
		listenForEnabling();
		listenForConnection();
	}

	/**
	 * Unregisters what startListening registered, so the context and listener are released.
	 */
	public void stopListening() {
		if (mEnabledReceiver != null) {
			mContext.unregisterReceiver(mEnabledReceiver);
			mEnabledReceiver = null;
		}
		if (mConnectionReceiver != null) {
			mContext.unregisterReceiver(mConnectionReceiver);
			mConnectionReceiver = null;
		}
	}

	public void setLastWifiState(WifiState state) {
		mLastWifiState = state;
	}

	protected void listenForConnection() {
		mConnectionReceiver = new WifiConnectionReceiver();
		mContext.registerReceiver(mConnectionReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
	}

	protected void listenForEnabling() {
		mEnabledReceiver = new WifiEnabledReceiver();
		mContext.registerReceiver(mEnabledReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
	}

	/**
	 * Lookups that yield nothing leave the defaults in place: an empty SSID, an RSSI of 0 and a
	 * null level.
	 */
	public WifiState buildCurrentWifiState() {
		final WifiState state = new WifiState();
		state.setEnabled(isWifiEnabled(mContext));
		state.setConnected(isWifiConnected(mContext));

		final String ssid = getWifiSsid(mContext);
		if (!TextUtils.isEmpty(ssid)) {
			state.setSsid(ssid);
		}

		final int rssid = getWifiRSsid(mContext);
		if (rssid != INVALID_RSSI) {
			state.setRssid(rssid);
		}

		final int rssidLevel = getWifiRSsidLevel(mContext);
		if (rssidLevel != INVALID_RSSI) {
			state.setRssidLevel(rssidLevel);
		}

		return state;
	}

	public static boolean isWifiEnabled(Context context) {
		boolean isWifiEnabled = false;

		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			isWifiEnabled = wifiManager.isWifiEnabled();
		}

		return isWifiEnabled;
	}

	public static boolean isWifiConnected(Context context) {
		boolean isWifiConnected = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// Only a Wi-Fi active network counts, so this returns false when there is no active
		// network or it is of another type.
		if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
			isWifiConnected = activeNetwork.isConnected();
		}

		return isWifiConnected;
	}

	public static String getWifiSsid(Context context) {
		String ssid = null;

		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo connectionInfo = null;
		if (wifiManager != null) {
			connectionInfo = wifiManager.getConnectionInfo();
		}

		if (connectionInfo != null) {
			ssid = connectionInfo.getSSID();

			// WifiInfo.getSSID() returns the SSID including quotes if its there
			if (ssid != null && ssid.matches("^\".*\"$")) {
				// Example: "Home" in quotes becomes Home. Every quote in the string is removed,
				// not only the outer pair, and names without surrounding quotes are returned
				// unchanged.
				ssid = ssid.replace("\"", "");
			}
		}

		return ssid;
	}

	public static int getWifiRSsid(Context context) {
		int rssi = INVALID_RSSI;

		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo connectionInfo = null;
		if (wifiManager != null) {
			connectionInfo = wifiManager.getConnectionInfo();
		}

		if (connectionInfo != null) {
			rssi = connectionInfo.getRssi();
		}

		return rssi;
	}

	public static int getWifiRSsidLevel(Context context) {
		int rssiLevel = INVALID_RSSI;

		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo connectionInfo = null;
		if (wifiManager != null) {
			connectionInfo = wifiManager.getConnectionInfo();
		}

		if (connectionInfo != null) {
			// Buckets the RSSI into RSSID_LEVEL_NUM_LEVELS levels, which gives values from 0 to 4.
			rssiLevel = WifiManager.calculateSignalLevel(connectionInfo.getRssi(), WifiState.RSSID_LEVEL_NUM_LEVELS);
		}

		return rssiLevel;
	}

	public static String getWifiAddress(Context context) {
		String formatedIpAddress = null;

		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo connectionInfo = null;
		if (wifiManager != null) {
			connectionInfo = wifiManager.getConnectionInfo();
		}

		if (connectionInfo != null) {
			final int ipAddress = connectionInfo.getIpAddress();

			// Convert little-endian to big-endianif needed
			long longIp = ipAddress;
			if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
				longIp = Integer.reverseBytes(ipAddress);
			}

			// Obtain the IP address in a string format
			byte[] ipByteArray = BigInteger.valueOf(longIp).toByteArray();
			try {
				// toByteArray drops leading zero bytes, so an address of 0 yields a single byte.
				// getByAddress then throws, and null is returned.
				formatedIpAddress = InetAddress.getByAddress(ipByteArray).getHostAddress();
			} catch (UnknownHostException ex) {
				Log.e("WifiStateReceiver", "Unable to get host address");
			}
		}

		return formatedIpAddress;
	}

	/**
	 * Callers store the new snapshot with setLastWifiState only after this returns. Storing it
	 * earlier would make every comparison see no change.
	 */
	protected void reportListenerAboutChanges(final WifiState state) {
		if (mListener == null) {
			return;
		}
		// With no previous snapshot every field is reported, so the first event after
		// startListening announces the full state.
		if (mLastWifiState == null || mLastWifiState.isEnabled() != state.isEnabled()) {
			mListener.onWifiStateChanged(WifiState.DATA_ENABLED, state.isEnabled());
		}
		if (mLastWifiState == null || mLastWifiState.isConnected() != state.isConnected()) {
			mListener.onWifiStateChanged(WifiState.DATA_CONNECTED, state.isConnected());
		}
		if (mLastWifiState == null || !mLastWifiState.getSsid().equals(state.getSsid())) {
			mListener.onWifiStateChanged(WifiState.DATA_SSID, state.getSsid());
		}
		if (mLastWifiState == null || mLastWifiState.getRssid() != state.getRssid()) {
			mListener.onWifiStateChanged(WifiState.DATA_RSSID, state.getRssid());
		}
		if (mLastWifiState == null || mLastWifiState.getRssidLevel() != state.getRssidLevel()) {
			mListener.onWifiStateChanged(WifiState.DATA_RSSID_LEVEL, state.getRssidLevel());
		}

	}

	/**
	 * Fires on each Wi-Fi enable or disable broadcast and rebuilds the whole state instead of
	 * reading the intent extras.
	 */
	private class WifiEnabledReceiver extends BroadcastReceiver {

		public WifiEnabledReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final WifiState state = buildCurrentWifiState();
			reportListenerAboutChanges(state);
			setLastWifiState(state);
		}
	}

	/**
	 * Triggered by RSSI_CHANGED_ACTION, so connection changes are picked up whenever a
	 * signal-strength update arrives; each one rebuilds and compares the full state.
	 */
	private class WifiConnectionReceiver extends BroadcastReceiver {

		public WifiConnectionReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final WifiState state = buildCurrentWifiState();
			reportListenerAboutChanges(state);
			setLastWifiState(state);
		}
	}

	/**
	 * Receives one call per changed field. state is a Boolean for DATA_ENABLED and DATA_CONNECTED,
	 * a String for DATA_SSID, and an Integer for the two RSSI codes; the level can be null.
	 */
	public interface WifiStateListener {

		public void onWifiStateChanged(int type, Object state);

	}
}
