/*
 * Runs as a foreground service with a notification. On each start command it hands itself to
 * PandroidApp, which is how PandroidApp reaches it later.
 */
package synoria.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import synoria.android.PandroidApp;
import synoria.android.R;
import synoria.android.service.utilities.Notification;

/**
 * The agent's foreground service; PandroidApp.stopService stops it.
 */
public class PandoraService extends Service {

    private static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PandroidApp.setService(this);
        startForeground(NOTIFICATION_ID, new Notification().setNotification(this,
                getString(R.string.app_name), getString(R.string.service_running), R.drawable.status_icon));
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
