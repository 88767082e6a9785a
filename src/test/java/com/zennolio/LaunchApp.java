/*
 * Each step runs in the order a device would see it, and the main looper is advanced explicitly
 * with idleFor and TestSupport.await so posted work gets to run. The launcher is taken from the
 * launch intent rather than named, and the activity it starts next is rebuilt as
 * XinxinH5GameActivity by hand. The dump helper prints a view tree as indented lines.
 */
package com.zennolio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolio.gamesdk.floatView.XxFloatView;
import com.zennolio.mobile.activity.XinxinH5GameActivity;
import com.zennolio.mobile.webview.H5X5CacheWebview;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric, its host here, as the system would: the stand-in game server on the
 * XINXIN_HOST port, the manifest's launcher, the permissions it asks for granted, then the game screen until
 * login and page load end; prints what the screen shows. Not picked by surefire's default pattern:
 *   mvn -q test -Dtest=LaunchApp            (add -Dlaunch.png=/path/x.png for a picture)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets a known ANDROID_ID, which MilitaryBox.getAndroid returns when no telephony ID is
        // available.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4086");
        // Marks the permissions as dangerous, so the launcher has to request them at runtime.
        TestSupport.declareDangerousPermissions();
        // Uses the fixed GameServer.PORT instead of TestSupport.startServer's free port, so the
        // app's own XINXIN_HOST setting reaches it without a meta-data override.
        GameServer server = GameServer.start(GameServer.PORT);
        PackageManager pm = app.getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible in that order.
        Activity launcher = Robolectric.buildActivity(cls, launch).setup().get();
        System.out.println("=== launcher " + cls.getSimpleName() + " ===");
        dump(launcher.findViewById(android.R.id.content), 0);
        // Advances main-looper time by three seconds, so delayed work posted during setup runs
        // before the permission request is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Null when the launcher requested no permissions, and then the grant step below is
        // skipped.
        String[] asked = shadowOf(launcher).getLastRequestedPermission() == null ? null
                : shadowOf(launcher).getLastRequestedPermission().requestedPermissions;
        if (asked != null) {
            System.out.println("permissions asked and granted: " + String.join(", ", asked));
            // A permission request starts the system's screen as an activity. Taking it off the
            // queue here lets the later check see the game screen as the next started activity.
            shadowOf(launcher).getNextStartedActivity(); // the system's permission screen
            shadowOf(app).grantPermissions(asked);
            // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so
            // every requested permission is reported as granted.
            int[] granted = new int[asked.length];
            launcher.onRequestPermissionsResult(1, asked, granted);
        }
        // peek leaves the intent queued, so the next line can still take it.
        TestSupport.await("the game screen", () -> shadowOf(launcher).peekNextStartedActivity() != null);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        System.out.println("launcher finished: " + launcher.isFinishing() + ", next: " + next.getComponent().getShortClassName());

        // Only create() runs here, so the web view exists and can be given its load callbacks
        // before start and resume.
        ActivityController<XinxinH5GameActivity> controller = Robolectric.buildActivity(XinxinH5GameActivity.class, next).create();
        Activity game = controller.get();
        // The id is resolved by name against the app's own package at runtime.
        View webView = game.findViewById(game.getResources().getIdentifier("xx_game_webview", "id", app.getPackageName()));
        // the page loads as a device's WebView would load it
        shadowOf(webView instanceof H5X5CacheWebview ? (android.webkit.WebView) ((H5X5CacheWebview) webView).getView()
                : (android.webkit.WebView) webView).performSuccessfulPageLoadClientCallbacks();
        controller.start().postCreate(null).resume().visible();
        // Becoming visible is taken as the sign that both login and page load have finished.
        TestSupport.await("login and page load", () -> webView.getVisibility() == View.VISIBLE);
        View root = game.getWindow().getDecorView();
        System.out.println("=== " + game.getClass().getSimpleName() + " window " + root.getWidth() + "x" + root.getHeight() + " ===");
        dump(game.findViewById(android.R.id.content), 0);
        String url = webView instanceof H5X5CacheWebview ? ((H5X5CacheWebview) webView).getUrl() : ((android.webkit.WebView) webView).getUrl();
        System.out.println("WebView url: " + url);
        System.out.println("float ball showing: " + XxFloatView.getInstance().isShowing());
        String png = System.getProperty("launch.png");
        // NATIVE graphics mode lets draw render real pixels into the bitmap that is saved as PNG.
        if (png != null && !png.isEmpty()) {
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            try (FileOutputStream out = new FileOutputStream(png)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png);
        }
        server.stop();
    }

    /**
     * Prints one line per view: two spaces per depth level, class name, the id's entry name (or
     * its hex value when the name cannot be resolved), size, "gone" or "invisible" when not
     * visible, and a TextView's text. For example, a visible 1080x200 TextView with id title at
     * depth 1 prints "  TextView #title [1080x200] text="..."".
     */
    static void dump(View v, int depth) {
        StringBuilder sb = new StringBuilder("  ".repeat(depth)).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception e) {
                sb.append(" #0x").append(Integer.toHexString(v.getId()));
            }
        }
        sb.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v.getVisibility() != View.VISIBLE) sb.append(v.getVisibility() == View.GONE ? " gone" : " invisible");
        if (v instanceof TextView) sb.append(" text=\"").append(((TextView) v).getText()).append('"');
        System.out.println(sb);
        // WebView is itself a ViewGroup, and its internal children are skipped so only app views
        // are listed.
        if (v instanceof ViewGroup && !(v instanceof android.webkit.WebView)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
