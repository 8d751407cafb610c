/*
 * Starts PandoraService under Robolectric and uses its shadow to check that the service runs in
 * the foreground with a notification titled with the app name that opens BaseActivity, and that
 * PandroidApp.stopService() later ends both the foreground state and the service.
 */
package synoria.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowService;

import synoria.android.PandroidApp;
import synoria.android.R;
import synoria.android.base.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class PandoraServiceTest {

    @Test
    public void runsInTheForegroundWithItsNotificationUntilStopped() {
        // create() and then startCommand(0, 1) run the creation and start-command steps with flags
        // 0 and start id 1, so the foreground notification must already be posted once get()
        // returns.
        PandoraService service = Robolectric.buildService(PandoraService.class).create().startCommand(0, 1).get();
        ShadowService shadow = shadowOf(service);

        Notification notification = shadow.getLastForegroundNotification();
        assertEquals(service.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(BaseActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertFalse(shadow.isForegroundStopped());

        // This is a static call, yet the checks after it require it to end the foreground state
        // and make this running instance stop itself.
        PandroidApp.stopService();

        assertTrue(shadow.isForegroundStopped());
        assertTrue(shadow.isStoppedBySelf());
    }
}
