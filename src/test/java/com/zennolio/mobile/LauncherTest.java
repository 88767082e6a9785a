/*
 * Drives the launcher through its splash, a request for dangerous permissions and the start of the
 * game screen. Each step is switched by manifest meta and declared permissions set through
 * TestSupport. The first test refuses both permissions, confirms the dialog that asks again, then
 * grants them and expects the game activity to start and the launcher to finish. The second turns
 * the splash off and declares no dangerous permissions, and expects no request before the game
 * starts.
 */
package com.zennolio.mobile;

import static com.zennolio.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.zennolio.TestSupport;
import com.zennolio.mobile.activity.XinxinH5GameActivity;
import com.zennolio.mobile.activity.XinxinH5InitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The launcher runs in a JVM of its own (surefire forks one per class): X5 is set up once per process. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void setUp() throws Exception {
        // Only shared state is reset, because these tests start no game server.
        TestSupport.reset();
    }

    private View view(Activity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    @Test
    public void launcherShowsSplashAsksPermissionsAgainAfterRefusalThenOpensGame() throws Exception {
        TestSupport.declareDangerousPermissions();
        XinxinH5InitActivity launcher = Robolectric.buildActivity(XinxinH5InitActivity.class).setup().get();
        assertEquals(View.VISIBLE, view(launcher, "xx_splash_third").getVisibility());
        assertEquals(View.GONE, view(launcher, "xx_homepage_readypage").getVisibility());
        // Three seconds of main-looper time end the splash, reveal the ready page and bring a
        // request for two permissions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, view(launcher, "xx_homepage_readypage").getVisibility());
        String[] asked = shadowOf(launcher).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);

        // Kept so that identity can show a new request is made once the refusal dialog is
        // confirmed.
        Object firstRequest = shadowOf(launcher).getLastRequestedPermission();
        // -1 is PackageManager.PERMISSION_DENIED for both permissions, and later 0 is
        // PERMISSION_GRANTED.
        launcher.onRequestPermissionsResult(1, asked, new int[]{-1, -1});
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame("asked again", firstRequest, shadowOf(launcher).getLastRequestedPermission());
        // Clears already started activities, so the later peek only sees the start that follows
        // the grant.
        shadowOf(launcher).clearNextStartedActivities();

        // The permissions are granted in the shadow application as well as reported granted in the
        // result array.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        launcher.onRequestPermissionsResult(1, asked, new int[]{0, 0});
        await("game screen", () -> shadowOf(launcher).peekNextStartedActivity() != null);
        assertEquals(XinxinH5GameActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void launcherWithoutSplashOrDangerousPermissionsGoesStraightOn() throws Exception {
        TestSupport.setMeta("H5GAME_ISNEEDSPLASH", false);
        XinxinH5InitActivity launcher = Robolectric.buildActivity(XinxinH5InitActivity.class).setup().get();
        assertEquals(View.GONE, view(launcher, "xx_splash_third").getVisibility());
        assertNull(shadowOf(launcher).getLastRequestedPermission());
        await("game screen", () -> shadowOf(launcher).peekNextStartedActivity() != null);
    }
}
