/*
 * Forwards a tag and message to the Android log at info level.
 */
package synoria.android.borrar;

import android.util.Log;

public class HyperLogFTP {

    public static void loguea(String tag, String message) {
        Log.i(tag, message);
    }
}
