/*
 * Lets callers switch the main screen between status and setup content.
 */
package synoria.android.base;

public interface BaseView {

    public void openStatusFragment();
    public void openSetupFragment();
}
