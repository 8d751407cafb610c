package synoria.android.base;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import synoria.android.R;
import synoria.android.fragments.SetupFragment;
import synoria.android.fragments.StatusFragment;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private static Fragment shown(BaseActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void opensOnStatusAndTabsSwapFragments() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof StatusFragment);

        AHBottomNavigation bottomBar = activity.findViewById(R.id.bottomBar);
        bottomBar.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof SetupFragment);

        bottomBar.setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof StatusFragment);
    }
}
