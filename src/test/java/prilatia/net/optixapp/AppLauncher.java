/*
 * Robolectric entry point that runs the app as a device would at startup and reports where it
 * lands. After an optional login it builds MainActivity, then idles the main looper until some
 * activity is started and builds that one from its intent. It stops when a round of waiting brings
 * nothing new or when ten screens have been followed. The visible texts of the screen it settles
 * on are printed from its view tree, and its decor view is drawn to a PNG.
 */
package prilatia.net.optixapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import prilatia.net.optixapp.activities.MainActivity;
import prilatia.net.optixapp.utilities.PersistenceUtil;

/**
 * The start command (see README): starts the stub backend, launches MainActivity through
 * PrilatiaApplication, follows the screens the app starts until it settles, then prints the screen and
 * its texts and saves target/screen.png. -Dlogin=email:password logs in first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        StubBackend.start();
        String login = System.getProperty("login", "");
        if (!login.isEmpty()) {
            // The value must contain a colon. Splitting at the first colon only lets the password
            // hold colons of its own, so "user:pa:ss" gives "user" and "pa:ss".
            String[] parts = login.split(":", 2);
            StubBackend.login(RuntimeEnvironment.getApplication(), parts[0], parts[1]);
            // As after the welcome screen, which a login through it passes.
            PersistenceUtil.setOnboardingFinished(RuntimeEnvironment.getApplication());
        }
        // The manifest's process-lifecycle provider, which a device creates before the first screen.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                "prilatia.net.optixapp.lifecycle-process");
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int step = 0; step < 10; step++) {
            // Each screen gets up to three seconds to start the next one, checked every 50 ms.
            long end = System.currentTimeMillis() + 3000;
            Intent next = null;
            while (next == null && System.currentTimeMillis() < end) {
                shadowOf(activity.getMainLooper()).idle();
                Thread.sleep(50);
                // The last activity started is the one on top.
                for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                    next = i;
                }
            }
            // A started intent with no component, such as an implicit one, cannot be built here,
            // so the walk ends on the current screen.
            if (next == null || next.getComponent() == null) {
                break;
            }
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(root);
        // Drawing or encoding failures, including a LinkageError from native graphics code, are
        // printed instead of failing the run, so the texts already printed remain the result.
        try {
            // A view that has not been laid out has zero size, which createBitmap rejects, so each
            // side is at least one pixel.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/screen.png");
        } catch (RuntimeException | LinkageError e) {
            System.out.println("No screenshot: " + e);
        }
    }

    private static void printTexts(View view) {
        // Hidden or gone views are skipped along with everything under them; the children of a
        // visible group are visited depth first, in order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
