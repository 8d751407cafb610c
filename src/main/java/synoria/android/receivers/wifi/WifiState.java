package synoria.android.receivers.wifi;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class WifiState {

	/**
	 * Type keys passed to WifiStateListener.onWifiStateChanged to say which field changed.
	 */
	public static final int DATA_ENABLED = 0;
	public static final int DATA_CONNECTED = 1;
	public static final int DATA_SSID = 2;
	public static final int DATA_RSSID = 3;
	public static final int DATA_RSSID_LEVEL = 4;

	/**
	 * Levels 0 to 4, as returned by WifiManager.calculateSignalLevel with 5 levels.
	 */
	public static final int RSSID_LEVEL_NUM_LEVELS = 5;
	private static final int RSSID_LEVEL_EXCELENT = 4;
	private static final int RSSID_LEVEL_GOOD = 3;
	private static final int RSSID_LEVEL_MODERATE = 2;
	private static final int RSSID_LEVEL_LOW = 1;
	private static final int RSSID_LEVEL_VERY_LOW = 0;

	private Boolean isEnabled = false;
	private Boolean isConnected = false;
	private String ssid = "";
	private Integer rssid = 0;
	/**
	 * Unlike the other fields, this starts null and stays null when no level was read.
	 */
	private Integer rssidLevel;

	public WifiState() {

	}

	/**
	 * Unboxes isEnabled, so after setEnabled(null) this throws.
	 */
	public boolean isEnabled() {
		return isEnabled;
	}

	public void setEnabled(Boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public Boolean isConnected() {
		return isConnected;
	}

	public void setConnected(Boolean isConnected) {
		this.isConnected = isConnected;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public Integer getRssid() {
		return rssid;
	}

	public void setRssid(Integer rssid) {
		this.rssid = rssid;
	}

	public Integer getRssidLevel() {
		return rssidLevel;
	}

	public void setRssidLevel(Integer rssidLevel) {
		this.rssidLevel = rssidLevel;
	}

	/**
	 * Gets the MAC address of the device's Wi-Fi enabled Network Interface Controller. In a string like AA:BB:CC:00:11:22
	 *
	 * @return a String representing the MAC address of the Wi-Fi NIC.
	 */
	public static String getMacAddress() {
		// Returns "" when there is no wlan0, it has no hardware address, or listing interfaces
		// throws. Bytes {0x0A, 0xFF} become "0A:FF:", then the trailing colon is dropped.
		String macAddress = "";
		try {
			List<NetworkInterface> networkInterface = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : networkInterface) {
				if (nif.getName().equalsIgnoreCase("wlan0")) {
					byte[] nicAdapterAddress = nif.getHardwareAddress();
					if (nicAdapterAddress != null) {
						StringBuilder sb = new StringBuilder();
						for (byte b : nicAdapterAddress) {
							sb.append(String.format("%02X:", b));
						}
						if (sb.length() > 0) {
							sb.deleteCharAt(sb.length() - 1);
						}
						macAddress = sb.toString();
					}
					return macAddress;
				}
			}
		} catch (Exception ignored) {

		}
		return macAddress;
	}


	/**
	 * Gets the IP address of the default gateway. If Wi-Fi is not on, returns an empty String. If
	 * the gateway address cannot be resolved, returns 0.0.0.1.
	 *
	 * @return the addres of the default gateway as a String.
	 */
	public static String getGateWay(Context context) {
		String addrstring = "";
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = null; //there is a chance this might be null, like if you were on Mobile
		if (wifiManager != null) {
			dhcp = wifiManager.getDhcpInfo();
		}
		if (dhcp != null) {
			try {
				byte[] chunks = BigInteger.valueOf(dhcp.gateway).toByteArray();
				ArrayUtils.reverse(chunks);
				addrstring = InetAddress.getByAddress(chunks).getHostAddress();

			} catch (UnknownHostException e) {
				e.printStackTrace();
				addrstring = "0.0.0.1";
			}


		}

		return addrstring;
	}

}
