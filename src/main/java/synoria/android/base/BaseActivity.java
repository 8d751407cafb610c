/*
 * Runs the main screen: a two-tab bottom bar swaps status and setup fragments into one container,
 * and the activity gates start-up of the shared Core state. On each resume it checks runtime
 * permissions and requests them if any is missing. Only once they are held does it run the
 * process-permission prompt and then initialize Core, load its configuration and restart the agent
 * listener. The prompt's progress lives in static fields, so it outlasts this instance. Pausing or
 * destroying the activity hands Core's configuration to updateConf, and a refused permission
 * request closes the activity.
 */
package synoria.android.base;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import java.util.ArrayList;
import java.util.List;

import synoria.android.R;
import synoria.android.fragments.SetupFragment;
import synoria.android.fragments.StatusFragment;
import synoria.android.utils.Util;

public class BaseActivity extends AppCompatActivity implements BaseView {

    private AHBottomNavigation bottomBar;
    private Intent mServiceIntent;
    private Context mContext;
    private boolean requestedAvoidStandBy = false;

    /**
     * Scans every running service, with no cap on the list size, and matches by fully qualified
     * class name, returning true at the first match and false otherwise.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i ("isMyServiceRunning?", "true");
                return true;
            }
        }
        Log.i ("isMyServiceRunning?", "false");
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // use it.
        setTheme(R.style.AppTheme);

        super.onCreate(savedInstanceState);

        this.mContext = this;

        setContentView(R.layout.activity_base);

        // Bottom Navigation Bar initialization

        bottomBar = findViewById(R.id.bottomBar);

        // The order of addItem fixes the tab positions, status at 0 and setup at 1, which the
        // listener below relies on.
        AHBottomNavigationItem status = new AHBottomNavigationItem(getString(R.string.status_str),
                R.drawable.status_icon, android.R.color.white);
        AHBottomNavigationItem setup = new AHBottomNavigationItem(getString(R.string.setup_str),
                R.drawable.setup_icon, android.R.color.white);

        bottomBar.addItem(status);
        bottomBar.addItem(setup);

        bottomBar.setAccentColor(Color.parseColor("#000000"));

        bottomBar.setInactiveColor(Color.parseColor("#aaaaaa"));

        bottomBar.setNotificationBackgroundColor(Color.parseColor("#910000"));

        // wasSelected is ignored, so reselecting the current tab replaces its fragment with a
        // fresh instance; a position other than 0 or 1 does nothing but still returns true.
        bottomBar.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                if (position == 0) openStatusFragment();
                else if (position == 1) openSetupFragment();

                return true;
            }
        });

        // Runs on every onCreate, including recreation after a configuration change, so the status
        // content is rebuilt each time.
        openStatusFragment();

    }


    /**
     * Returns true only when all seven checked permissions are granted. With requestIfNo set it
     * asks for nine permissions under request code 222 and returns false, so the outcome arrives
     * later in onRequestPermissionsResult; without it, it simply returns false.
     */
    public boolean checkPermissions(boolean requestIfNo) {
        boolean areAllPermissionsAccepted = (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) &&
                (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) &&
                (checkSelfPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED) == PackageManager.PERMISSION_GRANTED) &&
                (checkSelfPermission(Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) &&
                (checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED);

        if (areAllPermissionsAccepted) {
            Core.permissionsAccepted = true;
            Core.updatePermissionsConf(getApplicationContext(), true);
            return true;
        } else {
            if (requestIfNo) {
                // Request all permissions at once
                List<String> permList = new ArrayList<>();

                permList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                permList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                permList.add(Manifest.permission.READ_PHONE_STATE);
                permList.add(Manifest.permission.READ_CONTACTS);
                permList.add(Manifest.permission.RECEIVE_BOOT_COMPLETED);
                permList.add(Manifest.permission.WAKE_LOCK);
                permList.add(Manifest.permission.ACCESS_NETWORK_STATE);
                permList.add(Manifest.permission.ACCESS_WIFI_STATE);
                permList.add(Manifest.permission.READ_EXTERNAL_STORAGE);

                String permsArray[] = permList.toArray(new String[0]);

                // 222 must match the case in onRequestPermissionsResult; the system shows its
                // dialog asynchronously and this call returns at once.
                requestPermissions(permsArray, 222);
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 222:
                // Decides from the current grant state rather than from grantResults, so a partial
                // grant counts as a refusal.
                if (checkPermissions(false)) {

                    if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // Open the usage access settings so the user can let the app read usage information
                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        startActivity(intent);
                    }
                    Core.permissionsAccepted = true;
                    Core.updatePermissionsConf(getApplicationContext(), true);
                } else {

                    // On refusal the flag and configuration are cleared, a toast says every
                    // permission is required, and the activity closes; the next launch asks again
                    // through onResume.
                    Core.permissionsAccepted = false;
                    Core.updatePermissionsConf(getApplicationContext(), false);

                    Toast.makeText(getApplicationContext(),
                            "Es obligatorio aceptar todos los permisos para utilizar la aplicación",
                            Toast.LENGTH_SHORT).show();

                    finish();
                }
                break;
        }

    }


    /**
     * State of the process-permission prompt, static and so shared by every instance: SHOULD_ASK
     * (0) prompts on the next initialization, WAITING_REPLY (1) blocks initialization until the
     * callback fires, and DONT_ASK (2) skips the prompt for as long as the process lives, since
     * nothing shown resets it.
     */
    static public int WAITING_REPLY_ABOUT_PROCESS_PERMISSION = 1;
    static public int SHOULD_ASK_ABOUT_PROCESS_PERMISSION = 0;
    static public int DONT_ASK_ABOUT_PROCESS_PERMISSION = 2;
    static public int askingAboutProcessPermission = SHOULD_ASK_ABOUT_PROCESS_PERMISSION;

    private void initializeComponents() {

        // While waiting for a reply, Core stays uninitialized. A decline switches to DONT_ASK,
        // disables the process report and re-enters, so start-up continues. An OK opens the
        // settings and goes back to SHOULD_ASK, so the check runs again on return.
        if (askingAboutProcessPermission == SHOULD_ASK_ABOUT_PROCESS_PERMISSION) {

            // A false return means a prompt is pending and its answer comes through this callback;
            // a true return falls through to Core initialization at once.
            if (!Util.ensurePackagePermission(this, response -> {
                if (response) {
                    askingAboutProcessPermission = SHOULD_ASK_ABOUT_PROCESS_PERMISSION;

                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    startActivity(intent);
                } else {
                    askingAboutProcessPermission = DONT_ASK_ABOUT_PROCESS_PERMISSION;

                    Core.processReport = "disabled";
                    initializeComponents();
                }
            })) {
                askingAboutProcessPermission = WAITING_REPLY_ABOUT_PROCESS_PERMISSION;
                return;
            }
        } else if (askingAboutProcessPermission == WAITING_REPLY_ABOUT_PROCESS_PERMISSION) {
            // A further resume while the prompt is open must neither start a second prompt nor
            // initialize Core early.
            return;
        }

        // Reached on every resume that passes both gates, so Core is initialized, configured and
        // its listener restarted each time the activity comes back to the foreground, in this
        // order.
        Core.initialize(BaseActivity.this);
        Core.loadConf(BaseActivity.this);
        Core.restartAgentListener(getApplicationContext());
    }

    public void openStatusFragment() {
        showFragment(StatusFragment.class, true);
    }

    public void openSetupFragment() {
        showFragment(SetupFragment.class, true);
    }


    @Override
    public void onPause() {
        Log.i("=======", "========onPause Activity!");
        super.onPause();
        // Uses the application context, which outlives this activity.
        Core.updateConf(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        Log.i("=======", "========onDestroy Activity!");
        super.onDestroy();
        // super.onDestroy has already run, so the update relies on the application context rather
        // than on this activity.
        Core.updateConf(getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the system dialog is up this returns false. The activity resumes when the dialog
        // closes, so initialization runs on that pass if everything was granted.
        if (checkPermissions(true)) {
            Log.i("packagepermission", "despues de checkpermissions");
            initializeComponents();
        }
    }

    /**
     * Passes clearFragments as false, so no back-stack entry is recorded; addToBackStack here only
     * turns on the slide animations.
     */
    public <T extends Fragment> void showFragment(Class<T> fragmentClass,
                                                  boolean addToBackStack) {
        showFragment(fragmentClass, null, false, true, addToBackStack);
    }

    public <T extends Fragment> void showFragment(Class<T> fragmentClass) {
        showFragment(fragmentClass, null, false, true, false);
    }

    /**
     * Replaces the contents of fragment_container with a new instance of fragmentClass, tagged
     * with its simple name. The class needs an accessible no-argument constructor, otherwise
     * reflection fails and a RuntimeException is thrown. clearFragments is what adds the
     * transaction to the back stack, while addToBackStack only selects the animations.
     */
    public <T extends Fragment> void showFragment(Class<T> fragmentClass, Bundle fragmentBundle,
                                                  boolean clearFragments, boolean createNew, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment newFragment = getSupportFragmentManager().findFragmentByTag(fragmentClass.getSimpleName());
        if (createNew) {
            try {
                newFragment = fragmentClass.newInstance();
                newFragment.setArguments(fragmentBundle);
            } catch (InstantiationException e) {
                throw new RuntimeException("New Fragment should have been created", e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("New Fragment should have been created", e);
            }
        } else {
            try {
                newFragment = fragmentClass.newInstance();
                newFragment.setArguments(fragmentBundle);
            } catch (InstantiationException e) {
                throw new RuntimeException("New Fragment should have been created", e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("New Fragment should have been created", e);
            }
        }
        if (addToBackStack)
            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // Do create or replacement
        transaction.replace(R.id.fragment_container, newFragment, fragmentClass.getSimpleName());
        // Set if we will be able to use back button
        if (clearFragments)
            transaction.addToBackStack(null);
        // commit schedules the transaction to run later on the main thread; committing after the
        // activity has saved its state throws IllegalStateException.
        transaction.commit();
    }
}
