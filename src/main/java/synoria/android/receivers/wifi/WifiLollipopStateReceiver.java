/*
 * Variant of WifiStateReceiver that tracks Wi-Fi connectivity through a ConnectivityManager
 * network callback limited to Wi-Fi transport, in place of the RSSI broadcast, while keeping the
 * parent's enabled-state broadcast. Every callback event rebuilds a full WifiState, reports the
 * fields that differ from the last snapshot and then stores it as the new snapshot.
 */
package synoria.android.receivers.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

public class WifiLollipopStateReceiver extends WifiStateReceiver {

	private ConnectivityManager.NetworkCallback mNetworkCallback;

	public WifiLollipopStateReceiver(Context context) {
		super(context);
	}

	@Override
	public void stopListening() {
		// The parent unregisters the enabled receiver. This class never creates the parent's
		// connection receiver, so the network callback has to be released separately.
		super.stopListening();
		if (mNetworkCallback != null) {
			((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(mNetworkCallback);
			mNetworkCallback = null;
		}
	}

	@Override
	protected void listenForConnection() {
		final ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The callback is stored while it is registered, so stopListening can later unregister the
        // same object.
        connectivityManager.registerNetworkCallback(
                builder.build(),
                mNetworkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);

                        final WifiState state = buildCurrentWifiState();
                        // Report before storing: reportListenerAboutChanges compares against
                        // mLastWifiState, which must still hold the previous snapshot at that
                        // point.
                        reportListenerAboutChanges(state);
                        setLastWifiState(state);
                    }

                    @Override
                    public void onLosing(Network network, int maxMsToLive) {
                        super.onLosing(network, maxMsToLive);

                        final WifiState state = buildCurrentWifiState();
                        reportListenerAboutChanges(state);
                        setLastWifiState(state);
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);

                        final WifiState state = buildCurrentWifiState();
                        reportListenerAboutChanges(state);
                        setLastWifiState(state);
                    }

                    @Override
                    public void onUnavailable() {
                        super.onUnavailable();

                        final WifiState state = buildCurrentWifiState();
                        reportListenerAboutChanges(state);
                        setLastWifiState(state);
                    }

                    @Override
                    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                        super.onCapabilitiesChanged(network, networkCapabilities);

                        final WifiState state = buildCurrentWifiState();
                        reportListenerAboutChanges(state);
                        setLastWifiState(state);
                    }
                }
        );

	}
}
