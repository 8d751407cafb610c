/*
 * Reads and writes typed values in the app's private SharedPreferences file, whose name comes from
 * the const_string_preferences string resource. Callers pass every value as a string with a type
 * tag ("boolean", "float", "integer", "long" or "string"). The value is parsed into that type
 * before it is stored, and converted back to a string after it is read. The constants are the keys
 * callers use for settings and collected data. Both methods are synchronized on the class, so
 * calls through this class do not interleave.
 */
package synoria.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import synoria.android.R;

public class SharedPrefsDataSource {
    /**
     * These key strings are what is stored on disk, so changing a constant's value leaves data
     * saved under the old string unreachable.
     */
    public static final String SHARED_PREFS_SERVER_ADDRESS_KEY = "serverAddr";
    public static final String SHARED_PREFS_SERVER_PORT_KEY = "serverPort";
    public static final String SHARED_PREFS_INTERVALMS_KEY = "intervalMS";
    public static final String SHARED_PREFS_PASSWORD_KEY = "password";
    public static final String SHARED_PREFS_PASSWORD_CHECK_KEY = "passwordCheck";
    public static final String SHARED_PREFS_AGENT_NAME_KEY = "agentName";
    public static final String SHARED_PREFS_TASK_HUMAN_NAME_KEY = "taskHumanName";
    public static final String SHARED_PREFS_HAS_DEVICE_ID_KEY = "hasDeviceId";
    public static final String SHARED_PREFS_IMEI_KEY = "IMEI";
    public static final String SHARED_PREFS_NETWORK_OPERATOR_KEY = "networkOperator";
    public static final String SHARED_PREFS_ROAMING_KEY = "roaming";
    public static final String SHARED_PREFS_UP_TIME_KEY = "upTime";
    public static final String SHARED_PREFS_CPU_USAGE_KEY = "cpuUsage";
    public static final String SHARED_PREFS_MISSED_CALLS_KEY = "missedCalls";
    public static final String SHARED_PREFS_INCOMING_CALLS_KEY = "incomingCalls";
    public static final String SHARED_PREFS_OUTGOING_CALLS_KEY = "outgoingCalls";
    public static final String SHARED_PREFS_AVAILABLE_RAM_KEY = "availableRam";
    public static final String SHARED_PREFS_TOTAL_RAM_KEY = "totalRam";
    public static final String SHARED_PREFS_BATTERY_LEVEL_KEY = "batteryLevel";
    public static final String SHARED_PREFS_USED_INTERNAL_STORAGE_KEY = "usedInteralStorage";
    public static final String SHARED_PREFS_USED_EXTERNAL_STORAGE_KEY = "usedExternalStorage";
    public static final String SHARED_PREFS_USED_SYSTEM_STORAGE_KEY = "usedSystemStorage";
    public static final String SHARED_PREFS_SIGNAL_STRENGTH_KEY = "signalStrength";
    public static final String SHARED_PREFS_RECEIVED_BYTES_KEY = "receiveBytes";
    public static final String SHARED_PREFS_TRANSMIT_BYTES_KEY = "transmitBytes";
    public static final String SHARED_PREFS_CONTACT_ERROR_KEY = "contactError";
    public static final String SHARED_PREFS_LAST_CONTACT_KEY = "lastContact";
    public static final String SHARED_PREFS_SIGNAL_LATITUDE_KEY = "latitude";
    public static final String SHARED_PREFS_SIGNAL_LONGITUDE_KEY = "longitude";
    public static final String SHARED_PREFS_SIGNAL_SMS_SENT_KEY = "SMSSent";
    public static final String SHARED_PREFS_SIGNAL_SMS_RECEIVED_KEY = "SMSReceived";
    public static final String SHARED_PREFS_PHONE_MANUFACTURER_KEY = "phoneManufacturer";
    public static final String SHARED_PREFS_PHONE_TYPE_KEY = "phoneType";
    public static final String SHARED_PREFS_NETWORK_TYPE_KEY = "networkType";
    public static final String SHARED_PREFS_SIM_ID_KEY = "simID";
    public static final String SHARED_PREFS_TASK_RUN_KEY = "taskRun";
    public static final String SHARED_PREFS_PHONE_MODEL_KEY = "phoneModel";
    public static final String SHARED_PREFS_SERIAL_NUMBER_KEY = "serialNumber";
    public static final String SHARED_PREFS_ANDROID_VERSION_KEY = "androidVersion";
    public static final String SHARED_PREFS_ANDROID_BUILD_KEY = "androidBuild";
    public static final String SHARED_PREFS_SECURITY_PATCH_KEY = "securityPatch";
    public static final String SHARED_PREFS_KERNEL_VERSION_KEY = "kernelVersion";

    public static final String SHARED_PREFS_INVENTORY_REPORT_KEY ="inventoryReport";
    public static final String SHARED_PREFS_NETWORK_REPORT_KEY ="networkReport";
    public static final String SHARED_PREFS_GPS_REPORT_KEY ="gpsReport";
    public static final String SHARED_PREFS_SYSTEM_REPORT_KEY ="systemReport";
    public static final String SHARED_PREFS_WIFI_REPORT_KEY ="wifiReport";
    public static final String SHARED_PREFS_TASK_KEY = "task";
    public static final String SHARED_PREFS_PERMISSIONS_ACCEPTED_KEY = "permissionsAccepted";
    public static final String SHARED_PREFS_PROCESS_REPORT_KEY = "processReport";



    /**
     * Parses value as the given type and stores it under key; for example, putSharedData(ctx,
     * "intervalMS", "60000", "long") stores the long 60000. A value that does not parse, such as
     * "abc" with "integer", throws NumberFormatException before the commit, so nothing is saved.
     * Boolean.parseBoolean never throws and treats anything but "true" (in any case) as false. An
     * unknown type tag writes nothing but still commits.
     */
    public synchronized static void putSharedData(Context context, String key, String value , String type) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.const_string_preferences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if ("boolean".equals(type)) {
            editor.putBoolean(key, Boolean.parseBoolean(value));
        }else if ("float".equals(type)) {
            editor.putFloat(key, Float.parseFloat(value));
        }else if ("integer".equals(type)) {
            editor.putInt(key, Integer.parseInt(value));
        }else if ("long".equals(type)) {
            editor.putLong(key, Long.parseLong(value));
        }else if ("string".equals(type)) {
            editor.putString(key, value);
        }

        // commit writes synchronously, so the value is on disk when this returns; its boolean
        // result is ignored.
        editor.commit();
    }

    /**
     * Reads key as the given type and returns it as a string; defaultValue is parsed to that type
     * and used when the key is absent. For example, getSharedData(ctx, "intervalMS", "10000",
     * "long") returns "10000" when nothing is stored. For numeric and boolean tags the default is
     * parsed even when the key exists, so it must always be parseable. Reading a key under a
     * different type than it was stored with makes SharedPreferences throw ClassCastException.
     */
    public synchronized static String getSharedData(Context context, String key, String defaultValue, String type) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.const_string_preferences), Context.MODE_PRIVATE);

        if ("boolean".equals(type)) {
            return Boolean.valueOf(sharedPreferences.getBoolean(key, Boolean.parseBoolean(defaultValue))).toString();
        }else if ("float".equals(type)) {
            // Float.toString always includes a decimal part, so a stored 2 comes back as "2.0",
            // and callers comparing strings must expect that form.
            return Float.valueOf(sharedPreferences.getFloat(key, Float.parseFloat(defaultValue))).toString();
        }else if ("integer".equals(type)) {
            return Integer.valueOf(sharedPreferences.getInt(key, Integer.parseInt(defaultValue))).toString();
        }else if ("long".equals(type)) {
            return Long.valueOf(sharedPreferences.getLong(key, Long.parseLong(defaultValue))).toString();
        }else if ("string".equals(type)) {
            // If the key is missing, the caller's default is returned as it is, including null.
            return sharedPreferences.getString(key, defaultValue);
        }

        // An unrecognised type tag reads nothing and returns the empty string, not defaultValue.
        return "";
    }
}
