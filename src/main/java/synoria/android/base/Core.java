/*
 * Holds the agent's settings and readings in static fields that screens, listeners and the update
 * code all read and write, and copies them to and from shared preferences. initialize starts the
 * signal listener, the Wi-Fi receiver and a meta console address update, but only once per
 * application object, so calling it on every resume is harmless. updateConf always writes
 * serverAddr and processReport together.
 */
package synoria.android.base;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import synoria.android.BuildConfig;
import synoria.android.PandroidApp;
import synoria.android.borrar.HyperLogFTP;
import synoria.android.listeners.SignalListener;
import synoria.android.metaapi.MetaApiUpdater;
import synoria.android.receivers.wifi.WifiLollipopStateReceiver;
import synoria.android.service.PandoraService;
import synoria.android.utils.SharedPrefsDataSource;

/**
 * The agent's state in memory, shared by the whole process, and its start-up.
 */
public class Core {

    /**
     * Starts as the build default. loadConf, the Setup screen and the meta console update replace
     * it.
     */
    public static String serverAddr = BuildConfig.defaultServerAddr;
    /**
     * Keeps the reading as it arrives. A -73 dBm GSM reading gives -73, and no reading gives 99.
     */
    public static int signalStrength;
    /**
     * Holds "enabled" or "disabled". Saying No on the usage-access prompt sets "disabled".
     */
    public static String processReport = "enabled";
    public static boolean permissionsAccepted = false;

    /**
     * The application the listeners were started for; initialize runs on every resume, but starts
     * them once per process.
     */
    private static Context initializedFor;

    public static void initialize(Context context) {
        Context appContext = context.getApplicationContext();
        // The check compares identity, so a new Application object, as each test has, starts the
        // listeners again.
        if (initializedFor == appContext) {
            return;
        }
        // Set before anything starts, so a repeated call returns at the check above.
        initializedFor = appContext;

        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(SignalListener.getInstance(appContext), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        new WifiLollipopStateReceiver(appContext).startListening((type, state) ->
                HyperLogFTP.loguea("WifiState", "change " + type + ": " + state));

        new MetaApiUpdater().updateIPAgente(appContext);
    }

    public static void loadConf(Context context) {
        serverAddr = SharedPrefsDataSource.getSharedData(context,
                SharedPrefsDataSource.SHARED_PREFS_SERVER_ADDRESS_KEY, BuildConfig.defaultServerAddr, "string");
    }

    /**
     * Writes both values at once, so a caller that changes only serverAddr also rewrites the
     * current processReport.
     */
    public static void updateConf(Context context) {
        SharedPrefsDataSource.putSharedData(context,
                SharedPrefsDataSource.SHARED_PREFS_SERVER_ADDRESS_KEY, serverAddr, "string");
        SharedPrefsDataSource.putSharedData(context,
                SharedPrefsDataSource.SHARED_PREFS_PROCESS_REPORT_KEY, processReport, "string");
    }

    /**
     * The flag is stored as the text "true" or "false", with type "boolean".
     */
    public static void updatePermissionsConf(Context context, boolean accepted) {
        SharedPrefsDataSource.putSharedData(context,
                SharedPrefsDataSource.SHARED_PREFS_PERMISSIONS_ACCEPTED_KEY, String.valueOf(accepted), "boolean");
    }

    public static void restartAgentListener(Context context) {
        PandroidApp.stopService();
        ContextCompat.startForegroundService(context, new Intent(context, PandoraService.class));
    }
}
