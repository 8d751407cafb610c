package synoria.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;

import metaconsole.MetaConsoleStub;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import synoria.android.metaapi.MetaApi;
import synoria.android.metaapi.MetaApiUpdater;

/** Sets up what the agent finds on a device: permissions, usage access and the meta console. */
public final class AgentTestSupport {

    private AgentTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The seven permissions that BaseActivity checks before start-up. */
    public static void grantCheckedPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_BOOT_COMPLETED,
                Manifest.permission.WAKE_LOCK, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    public static void setUsageAccess(int mode) {
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(), mode);
    }

    /**
     * Starts a meta console stand-in and points the agent's MetaApi at it; whenIdle, if given,
     * runs each time the agent's calls to it are all answered.
     */
    public static MetaConsoleStub startMetaConsole(Runnable whenIdle) throws Exception {
        MetaConsoleStub console = new MetaConsoleStub();
        OkHttpClient client = new OkHttpClient();
        client.dispatcher().setIdleCallback(whenIdle);
        MetaApiUpdater.metaApi = new Retrofit.Builder().baseUrl(console.baseUrl()).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(MetaApi.class);
        return console;
    }
}
