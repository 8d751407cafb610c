/*
 * Keeps the latest cellular signal strength, in dBm, in Core.signalStrength and copies it into
 * shared preferences as an integer string each time the telephony service reports a change. One
 * instance is shared through getInstance, which must receive a Context on its first call; later
 * calls ignore the argument.
 */
package synoria.android.listeners;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import synoria.android.base.Core;
import synoria.android.utils.SharedPrefsDataSource;

public class SignalListener extends PhoneStateListener {

    Context context;

    static SignalListener mInstance;

    public static SignalListener getInstance(Context context){
        if(mInstance == null){
            mInstance = new SignalListener(context);
        }
        return mInstance;
    }


    private SignalListener(Context context) {
        this.context = context;
    }

    /* Get the Signal strength from the provider, each time there is an update */
    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        if(signalStrength.isGsm()){
            // For GSM the reading is in ASU, where 99 means not known. Known readings convert as
            // ASU*2-113, so 20 gives -73 dBm, while 99 is stored unchanged.
            if(signalStrength.getGsmSignalStrength() != 99)
                Core.signalStrength = signalStrength.getGsmSignalStrength() * 2 - 113;
            else
                Core.signalStrength = signalStrength.getGsmSignalStrength();
        }else{
            Core.signalStrength = signalStrength.getCdmaDbm();
        }
        SharedPrefsDataSource.putSharedData(context, "signalStrength", String.valueOf(Core.signalStrength), "integer");
    }


}
