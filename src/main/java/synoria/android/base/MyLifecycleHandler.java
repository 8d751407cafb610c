/*
 * Implements every activity lifecycle callback by writing one info log line per step, naming the
 * step and the activity. It keeps no state and changes nothing, and it takes effect only while
 * registered with the application.
 */
package synoria.android.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * Logs each step of every activity's life.
 */
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "MyLifecycleHandler";

    /**
     * Each line is the step name followed by the activity's simple class name, for example
     * "onActivityResumed BaseActivity", under one fixed tag.
     */
    private static void log(String step, Activity activity) {
        Log.i(TAG, step + " " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        log("onActivityCreated", activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        log("onActivityStarted", activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        log("onActivityResumed", activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        log("onActivityPaused", activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        log("onActivityStopped", activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        log("onActivitySaveInstanceState", activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        log("onActivityDestroyed", activity);
    }
}
