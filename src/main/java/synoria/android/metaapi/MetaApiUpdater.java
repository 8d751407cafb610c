/*
 * Refreshes the server address the agent reports to by asking a remote endpoint for it, first by
 * IMEI and, when that answer is empty, by Wi-Fi gateway. An alarm broadcast arrives in onReceive,
 * and updateIPAgente builds the shared Retrofit client once, sends the query and schedules the
 * next run twelve hours later. The asynchronous callback then stores the first returned address in
 * Core.serverAddr and in shared preferences. The instance field apiParamether records which query
 * is in flight, so the callback knows whether a gateway retry is still due.
 */
package synoria.android.metaapi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Calendar;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import synoria.android.R;
import synoria.android.base.Core;
import synoria.android.borrar.HyperLogFTP;
import synoria.android.receivers.wifi.WifiState;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MetaApiUpdater extends BroadcastReceiver {
    private static final String TAG = "MetaApiUpdater";


    /**
     * Request code of the alarm PendingIntent. Reusing it with the same intent lets each
     * scheduling replace the previous alarm rather than add another.
     */
    public static final int UPDATE_IP_RECEIVER_REQCODE = 3333;

    public static MetaApi metaApi;
    private static final int API_PARAMETHER_IMEI = 0;
    private static final int API_PARAMETHER_GATEWAY = 1;
    public static final int UPDATE_PERIOD_HOURS = 12;

    /**
     * Handles both queries. An answer to the IMEI query that is null, empty or has a blank first
     * element triggers one retry by gateway, while an empty gateway answer ends the attempt.
     * Network failures are only logged and are not retried.
     */
    Callback<String[]> metaApiCallback = new Callback<String[]>() {
        @Override
        public void onResponse(Call<String[]> call, Response<String[]> response) {
            if (response == null || response.body() == null || response .body().length < 1 || TextUtils.isEmpty(response .body()[0])) {
                if (apiParamether == API_PARAMETHER_IMEI) {
                    Log.i(TAG, "onResponse: respuesta vacía o null con imei");
                    String gateway = WifiState.getGateWay(mContext);
                    apiParamether = API_PARAMETHER_GATEWAY;
                    doMakeCallToApi(null, gateway);
                } else {
                    Log.i(TAG, "onResponse: respuesta vacía o null con gateway");
                }
            } else {
                saveIP(response.body()[0]);
            }
        }

        @Override
        public void onFailure(Call<String[]> call, Throwable t) {
            Log.e(TAG, "onFailure: " + t.getMessage());
        }
    };
    /**
     * Holds which lookup was last sent, API_PARAMETHER_IMEI or API_PARAMETHER_GATEWAY;
     * doMakeCallToApi sets it and metaApiCallback reads it.
     */
    int apiParamether;
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context is kept because the callback and the alarm scheduling use
        // mContext after this receiver call returns.
        updateIPAgente(context.getApplicationContext());
    }

    public void updateIPAgente(Context context){
        // mContext must be set first, because scheduleNextUpdate and the callback's saveIP and
        // gateway lookup all read it.
        mContext = context;
        if (metaApi == null) {
            createMetaApi();
        }
        String imei;
        try {
            imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            // Android refuses the IMEI to apps that may not read it.
            imei = "N/A";
        }
        // The gateway is passed too, but doMakeCallToApi uses it only when there is no usable
        // IMEI; the callback looks it up again for the fallback.
        doMakeCallToApi(imei, WifiState.getGateWay(context));
        // The next run is scheduled whether or not the query later succeeds.
        scheduleNextUpdate();
    }

    /**
     * Builds the static client once per process, with TLS trust taken from the AndroidCAStore key
     * store. If any step throws, okHttpClient stays null and Retrofit falls back to its own
     * default client. Gson parses the JSON array body into String[].
     */
    private static void createMetaApi() {
        OkHttpClient okHttpClient = null;

        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            KeyStore keyStore = KeyStore.getInstance("AndroidCAStore");
            keyStore.load(null, null);
            trustManagerFactory.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            okHttpClient = new OkHttpClient.Builder().sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagerFactory.getTrustManagers()[0]).build();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl("https://console.example/pandora_console/enterprise/meta/include/")
                .addConverterFactory(GsonConverterFactory.create());

        if (okHttpClient != null) {
            builder = builder.client(okHttpClient);
        }

        Retrofit retrofit = builder.build();

        metaApi = retrofit.create(MetaApi.class);
    }

    private void scheduleNextUpdate() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Example: a run at 08:00 schedules the next one for 20:00.
        calendar.add(Calendar.HOUR, UPDATE_PERIOD_HOURS);
        AlarmManager alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr == null) {
            return;
        }
        final Intent triggerIntent = new Intent(mContext, MetaApiUpdater.class);
        PendingIntent alarmIntent;
        // Android 12 and later require an explicit mutability flag on a PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            alarmIntent = PendingIntent.getBroadcast(mContext, UPDATE_IP_RECEIVER_REQCODE, triggerIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            alarmIntent = PendingIntent.getBroadcast(mContext, UPDATE_IP_RECEIVER_REQCODE, triggerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // RTC_WAKEUP with the exact, idle-allowed variant makes the alarm fire at that wall-clock
        // time even while the device is dozing.
        alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
    }

    /**
     * Blank addresses are ignored, so an empty reply never overwrites the stored address.
     * Otherwise the value goes to memory first and is then written with apply under the key
     * serverAddr.
     */
    public void saveIP(String newAddress) {
        if (TextUtils.isEmpty(newAddress)) {
            return;
        }
        //Actualizamos la IP en memoria
        Core.serverAddr = newAddress;
        HyperLogFTP.loguea("MetaApiUpdater","se almacena nueva direccion: "+ newAddress);
        //La escribimos a disco
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getString(R.string.const_string_preferences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Log.i(TAG, "saveIP: se guarda ip: " + newAddress);
        editor.putString("serverAddr", newAddress);
        editor.apply();
    }

    /**
     * Chooses the query. A non-empty IMEI other than the N/A marker is preferred; without one the
     * gateway is used. If the gateway is empty too, nothing is sent and the callback never runs.
     */
    private void doMakeCallToApi(String imei, String gateWay) {
        if (TextUtils.isEmpty(imei) || imei.equals("N/A")) {
            if (TextUtils.isEmpty(gateWay)) {
                return;
            } else {
                apiParamether = API_PARAMETHER_GATEWAY;
                Log.i(TAG, "doMakeCallToApi: se actualiza con gateway");
                metaApi.getIpByGateway("1", gateWay).enqueue(metaApiCallback);
            }
        } else {
            apiParamether = API_PARAMETHER_IMEI;
            Log.i(TAG, "doMakeCallToApi: se actualiza con imei");
            metaApi.getIpByImei("1", imei).enqueue(metaApiCallback);
        }
    }
}
