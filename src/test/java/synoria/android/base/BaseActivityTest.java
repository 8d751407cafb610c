/*
 * Drives BaseActivity through Robolectric to check its start-up gate: the Status/Setup tab swap,
 * the permission request and what a denial does, the usage-access prompt with each answer, and
 * saving and reloading settings. Whether start-up ran is judged by the next started service, which
 * must be PandoraService, and by the saved permission flag. Each test runs against a
 * MetaConsoleStub, which is closed afterwards.
 */
package synoria.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static synoria.android.AgentTestSupport.app;

import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import metaconsole.MetaConsoleStub;
import synoria.android.AgentTestSupport;
import synoria.android.BuildConfig;
import synoria.android.R;
import synoria.android.fragments.SetupFragment;
import synoria.android.fragments.StatusFragment;
import synoria.android.service.PandoraService;
import synoria.android.utils.SharedPrefsDataSource;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private MetaConsoleStub console;

    /**
     * Resets the static values that an earlier test may have changed, since Core and BaseActivity
     * keep them in static fields.
     */
    @Before
    public void setUp() throws Exception {
        // No idle callback is passed because these tests never wait on the console's answers.
        console = AgentTestSupport.startMetaConsole(null);
        BaseActivity.askingAboutProcessPermission = BaseActivity.SHOULD_ASK_ABOUT_PROCESS_PERMISSION;
        Core.processReport = "enabled";
        Core.serverAddr = BuildConfig.defaultServerAddr;
    }

    @After
    public void tearDown() {
        console.close();
    }

    private static Fragment shown(BaseActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Robolectric hands out each started service once, so null here means start-up has not started
     * the service.
     */
    private static String startedService() {
        Intent started = shadowOf(app()).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    /**
     * The default of "false" means a key that was never written reads the same as a saved denial.
     */
    private static String pref(String key, String type) {
        return SharedPrefsDataSource.getSharedData(app(), key, "false", type);
    }

    @Test
    public void opensOnStatusAndTabsSwapFragments() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Idling lets the fragment transaction commit before the check.
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof StatusFragment);

        AHBottomNavigation bottomBar = activity.findViewById(R.id.bottomBar);
        // Position 1 is Setup and position 0 is Status.
        bottomBar.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof SetupFragment);

        bottomBar.setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof StatusFragment);
    }

    @Test
    public void missingPermissionsAreRequestedAndADenialClosesTheScreen() {
        // No permissions are granted, so setup stops at the request and start-up waits.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(222, request.requestCode);
        // Nine permissions are requested, two more than the seven that grantCheckedPermissions
        // grants.
        assertEquals(9, request.requestedPermissions.length);
        assertNull(startedService());

        // Zeros are PERMISSION_GRANTED, so only the third permission is denied. That single denial
        // must still close the screen.
        int[] results = new int[9];
        results[2] = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(222, request.requestedPermissions, results);

        assertEquals("Es obligatorio aceptar todos los permisos para utilizar la aplicación",
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals("false", pref(SharedPrefsDataSource.SHARED_PREFS_PERMISSIONS_ACCEPTED_KEY, "boolean"));
        assertNull(startedService());
    }

    @Test
    public void grantedPermissionsRunStartUp() {
        // With the checked permissions granted and usage access allowed, start-up runs within
        // setup and no prompt appears.
        AgentTestSupport.grantCheckedPermissions();
        AgentTestSupport.setUsageAccess(AppOpsManager.MODE_ALLOWED);

        Robolectric.buildActivity(BaseActivity.class).setup();

        assertTrue(Core.permissionsAccepted);
        assertEquals("true", pref(SharedPrefsDataSource.SHARED_PREFS_PERMISSIONS_ACCEPTED_KEY, "boolean"));
        assertEquals(PandoraService.class.getName(), startedService());
    }

    @Test
    public void noOnTheUsagePromptDisablesTheProcessReportAndStartsUp() {
        AgentTestSupport.grantCheckedPermissions();
        // MODE_IGNORED means usage access is off, so the prompt appears and start-up waits for an
        // answer.
        AgentTestSupport.setUsageAccess(AppOpsManager.MODE_IGNORED);
        Robolectric.buildActivity(BaseActivity.class).setup();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertNull(startedService());

        // No turns the process report off and lets start-up go on without usage access.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("disabled", Core.processReport);
        assertEquals(PandoraService.class.getName(), startedService());
    }

    @Test
    public void okOnTheUsagePromptOpensSettingsAndStartUpRunsOnReturn() {
        AgentTestSupport.grantCheckedPermissions();
        AgentTestSupport.setUsageAccess(AppOpsManager.MODE_IGNORED);
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets anything the click posted run before the checks.
        ShadowLooper.idleMainLooper();

        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS,
                shadowOf(controller.get()).getNextStartedActivity().getAction());
        assertNull(startedService());

        // The user allows usage access in the settings and comes back.
        AgentTestSupport.setUsageAccess(AppOpsManager.MODE_ALLOWED);
        // The resume reruns the check. With access now allowed, start-up runs and processReport
        // stays "enabled".
        controller.pause().resume();

        assertEquals("enabled", Core.processReport);
        assertEquals(PandoraService.class.getName(), startedService());
    }

    @Test
    public void settingsAreSavedOnPauseAndLoadedByANewActivity() {
        AgentTestSupport.grantCheckedPermissions();
        AgentTestSupport.setUsageAccess(AppOpsManager.MODE_ALLOWED);
        ActivityController<BaseActivity> first = Robolectric.buildActivity(BaseActivity.class).setup();
        // These values change after start-up. Pausing the first activity is what must store them.
        Core.serverAddr = "agent.example.test";
        Core.processReport = "disabled";
        first.pause().stop().destroy();

        // Overwritten so the check below passes only if the new activity reloads the address from
        // preferences.
        Core.serverAddr = "changed in memory";
        Robolectric.buildActivity(BaseActivity.class).setup();

        assertEquals("agent.example.test", Core.serverAddr);
        assertEquals("disabled", SharedPrefsDataSource.getSharedData(app(),
                SharedPrefsDataSource.SHARED_PREFS_PROCESS_REPORT_KEY, "", "string"));
    }
}
