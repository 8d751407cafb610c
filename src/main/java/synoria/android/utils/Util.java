/*
 * Groups stateless static helpers used across the app. They write a private file, format a
 * timestamp as a zero-padded local date-time string, and compute how much of a filesystem is in
 * use. They also ask for usage-stats access through a dialog, and look up or log certificates from
 * the device CA store. The only link between helpers is ensurePackagePermission building its
 * yes/no dialog with createDialog and reporting the choice through PackagePermissionListener.
 */
package synoria.android.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Process;
import android.os.StatFs;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Enumeration;

import synoria.android.R;

public class Util {

    /**
     * Returns false when the file could not be opened, written or closed.
     */
    public static boolean writeFile(Context context,String name, String data){
        // Try-with-resources closes both streams even when the write fails, and MODE_PRIVATE
        // replaces an existing file of that name rather than appending.
        try (FileOutputStream fOut = context.openFileOutput(name, Context.MODE_PRIVATE);
             OutputStreamWriter osw = new OutputStreamWriter(fOut)) {
            osw.write(data);
            osw.flush();
            return true;
        }catch(IOException e){
            return false;
        }
    }
    /**
     * Formats dateTime (epoch milliseconds) in the device's default time zone as yyyy/MM/dd
     * HH:mm:ss. The value -1 keeps the calendar at the current time. For example, a time at hour
     * 9, minute 7, second 3 ends in "09:07:03".
     */
    public static String getHumanDateTime(long dateTime){
        String sDate = null;
        Calendar calendar = Calendar.getInstance();


        if (dateTime != -1){
            calendar.setTimeInMillis(dateTime);
        }

        sDate = calendar.get(Calendar.YEAR)+"/";
        // Calendar.MONTH is zero-based (January is 0), so 1 is added; a month index of 2 becomes
        // "03" after padding.
        int month = calendar.get(Calendar.MONTH) + 1;

        // Each field below 10 gets a leading zero so every part keeps a fixed width.
        if (month < 10){
            sDate += "0";
        }
        sDate += month + "/";

        int day = calendar.get(Calendar.DAY_OF_MONTH);

        if (day < 10){
            sDate += "0";
        }
        sDate += day+" ";

        // HOUR_OF_DAY runs from 0 to 23, so the output uses the 24-hour clock.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        if (hour < 10){
            sDate += "0";
        }
        sDate += hour+":";

        int minutes = calendar.get(Calendar.MINUTE);

        if (minutes < 10){
            sDate += "0";
        }
        sDate += minutes+":";

        int seconds = calendar.get(Calendar.SECOND);

        if (seconds < 10){
            sDate += "0";
        }
        sDate += seconds;

        return sDate;
    }
    /**
     * Returns the used share of the filesystem holding path as a percentage. For example, 1000
     * total blocks with 250 available gives (1000 - 250) / 1000 * 100 = 75.0. Blocks that exist
     * but are not available to apps, such as reserved blocks, count as used.
     */
    public static float getUsedStorage(File path) {
        StatFs stat = new StatFs(path.getAbsolutePath());
        long total = stat.getBlockCountLong();
        long remaining = stat.getAvailableBlocksLong();
        long usedBlocks = total - remaining;
        float percUsed = ((float) usedBlocks / (float) total) * 100;
        return percUsed;
    }
    /**
     * Receives the user's answer from the dialog shown by ensurePackagePermission: true for the
     * positive button.
     */
    public interface PackagePermissionListener {
        public void onPackagePermissionDialogChoose(boolean success);
    }

    /**
     * One listener serves both buttons, so it must check its which argument to tell them apart.
     */
    public static AlertDialog createDialog(Context context, String message, String ok, String no, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(ok, listener)
                .setNegativeButton(no, listener)
                .create();

        return dialog;
    }

    /**
     * Returns true at once when the usage-stats app op is allowed for this app's uid and package.
     * Otherwise it returns false immediately and, only when callback is non-null, shows a dialog
     * whose answer arrives later through the callback. The return value therefore never reflects
     * the user's choice. The context must be able to host a dialog.
     */
    public static boolean ensurePackagePermission(Context context, PackagePermissionListener callback) {
        Log.i("packagepermission","se comprueba");
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        if (mode != AppOpsManager.MODE_ALLOWED) {
            Log.i("packagepermission","se lanza dialogo");
            if (callback != null) {
                createDialog(context,
                        String.format(context.getString(R.string.package_permission_required), context.getString(R.string.app_name)),
                        context.getString(R.string.package_permission_dialog_ok),
                        context.getString(R.string.package_permission_dialog_no),
                        (dialog, which) -> {
                            dialog.dismiss();
                            // which equals BUTTON_POSITIVE only for the ok button, so the negative
                            // button reports false.
                            callback.onPackagePermissionDialogChoose(which == AlertDialog.BUTTON_POSITIVE);
                        }).show();
            }
            return false;
        }

        return true;
    }

    /**
     * Scans the AndroidCAStore keystore and returns the first certificate whose serial number
     * equals serialNumberCert. It returns null if none matches or if the store cannot be opened,
     * in which case the exception is printed. Serial numbers are unique only per issuer, so if two
     * certificates share one, the first in alias order is returned.
     */
    public static X509Certificate getDeviceCertificate (BigInteger serialNumberCert){

        KeyStore trustStore = null;
        try {
            trustStore = KeyStore.getInstance("AndroidCAStore");

            if (trustStore != null){
                // AndroidCAStore takes no stream or password, and load(null, null) must run before
                // aliases can be listed.
                trustStore.load(null, null);
                Enumeration aliases = trustStore.aliases();
                X509Certificate cert;
                while (aliases.hasMoreElements()){
                    String alias = (String)aliases.nextElement();
                    cert = (X509Certificate)trustStore.getCertificate(alias);
                    // This only logs and does not affect which certificate is returned.
                    if ( cert.getIssuerDN().getName().contains("Default") ){
                        Log.d("CERTIFICATE",cert.getIssuerDN().getName());
                    }
                    if (cert.getSerialNumber().equals(serialNumberCert)){
                        return cert;
                    }
                }
            }
        }catch (IOException e){
            e.printStackTrace();
        }catch (KeyStoreException e){
            e.printStackTrace();
        }catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }catch (CertificateException e){
            e.printStackTrace();
        }

        return null;
    }
    /**
     * Walks the same keystore and logs the issuer name of each certificate whose issuer contains
     * "system" or "Default". A certificate whose issuer contains both is logged twice. Load
     * failures are printed and the method returns normally.
     */
    public static void  PrintInstalledCertificates (){
        KeyStore trustStore = null;
        try {
            trustStore = KeyStore.getInstance("AndroidCAStore");

            if (trustStore != null){
                trustStore.load(null, null);
                Enumeration aliases = trustStore.aliases();
                X509Certificate cert;

                while (aliases.hasMoreElements()){
                    String alias = (String)aliases.nextElement();
                    cert = (X509Certificate)trustStore.getCertificate(alias);
                    if ( cert.getIssuerDN().getName().contains("system") ){
                        Log.d("SYSTEM CERTIFICATE",cert.getIssuerDN().getName());
                    }
                    if ( cert.getIssuerDN().getName().contains("Default") ){
                        Log.d("CERTIFICATE",cert.getIssuerDN().getName());
                    }

                }
            }
        }catch (IOException e){
            e.printStackTrace();
        }catch (KeyStoreException e){
            e.printStackTrace();
        }catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }catch (CertificateException e){
            e.printStackTrace();
        }
    }
}
